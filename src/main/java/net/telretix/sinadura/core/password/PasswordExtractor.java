package net.telretix.sinadura.core.password;

import java.security.KeyStore;

/**
 * Gives the password that a callback handler handed to the key store.
 */
public interface PasswordExtractor {

	KeyStore.PasswordProtection getPasswordProtection();
}
