package net.telretix.sinadura.core.keystore;

import java.io.File;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Provider;
import java.security.Security;

import net.telretix.sinadura.core.exceptions.CorePKCS12Exception;
import net.telretix.sinadura.core.exceptions.PKCS11Exception;

/**
 * Opens the signing key stores through KeyStore.Builder, which asks the protection for the password.
 */
public class KeyStoreBuilderFactory {

	public enum KeyStoreTypes { PKCS11, PKCS12 }

	/**
	 * PKCS12 opens the file at path; PKCS11 adds a SunPKCS11 provider for the module at path.
	 */
	public static KeyStore getKeyStore(String name, KeyStoreTypes type, String path, KeyStore.ProtectionParameter protection)
			throws CorePKCS12Exception, PKCS11Exception {
		if (type == KeyStoreTypes.PKCS12) {
			try {
				return KeyStore.Builder.newInstance("PKCS12", null, new File(path), protection).getKeyStore();
			} catch (KeyStoreException e) {
				throw new CorePKCS12Exception(e);
			}
		}
		try {
			Provider provider = Security.getProvider("SunPKCS11").configure("--name=" + name + "\nlibrary=" + path);
			Security.removeProvider(provider.getName());
			Security.addProvider(provider);
			return KeyStore.Builder.newInstance("PKCS11", provider, protection).getKeyStore();
		} catch (KeyStoreException | RuntimeException e) {
			throw new PKCS11Exception(e.getMessage() + ": " + e.getCause());
		}
	}
}
