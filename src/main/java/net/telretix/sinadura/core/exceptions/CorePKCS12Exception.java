/*
 * Checked exception wrapping another Exception as its cause; loadKeyStore declares it.
 */
package net.telretix.sinadura.core.exceptions;

public class CorePKCS12Exception extends Exception {

	public CorePKCS12Exception(Exception e) {
		super(e);
	}

}
