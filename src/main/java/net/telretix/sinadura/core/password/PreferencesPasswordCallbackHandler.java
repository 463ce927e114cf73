/*
 * Reads certificate.password once and hands that value both to password callbacks, such as a
 * KeyStore.Builder prompt, and as a PasswordProtection for later access to the key.
 */
package net.telretix.sinadura.core.password;

import java.io.IOException;
import java.security.KeyStore;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;

import net.telretix.sinadura.core.console.PreferencesUtil;

/**
 * Answers the password callback with "certificate.password" of the preferences file.
 */
public class PreferencesPasswordCallbackHandler implements CallbackHandler, PasswordExtractor {

	private final char[] password;

	public PreferencesPasswordCallbackHandler(String preferencesPath) throws IOException {
		// If the file has no certificate.password, getProperty gives null and the constructor
		// fails with a NullPointerException.
		password = PreferencesUtil.read(preferencesPath).getProperty("certificate.password").toCharArray();
	}

	@Override
	public void handle(Callback[] callbacks) {
		// Callbacks other than PasswordCallback are left unanswered.
		for (Callback callback : callbacks) {
			if (callback instanceof PasswordCallback passwordCallback) {
				passwordCallback.setPassword(password);
			}
		}
	}

	@Override
	public KeyStore.PasswordProtection getPasswordProtection() {
		return new KeyStore.PasswordProtection(password);
	}
}
