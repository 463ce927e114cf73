/*
 * Checked exception built only from a message; loadKeyStore declares it among its failures.
 */
package net.telretix.sinadura.core.exceptions;

public class PKCS11Exception extends Exception {

	public PKCS11Exception(String message) {
		super(message);
	}
}
