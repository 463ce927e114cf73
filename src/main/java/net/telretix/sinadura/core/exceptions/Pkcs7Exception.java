/*
 * Checked exception built from either a message string or a wrapped cause.
 */
package net.telretix.sinadura.core.exceptions;

public class Pkcs7Exception extends Exception {

	public Pkcs7Exception(String string) {
		super(string);
	}


	public Pkcs7Exception(Throwable cause) {
		super(cause);
	}

}
