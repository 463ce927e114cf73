/*
 * Checked exception built from a message or a cause; signXades declares it.
 */
package net.telretix.sinadura.core.exceptions;

public class XadesSignatureException extends Exception{

	public XadesSignatureException(String message) {
		super(message);
	}

	public XadesSignatureException(Throwable cause) {
		super(cause);
	}

}
