/*
 * Checked exception built from a message string or any Throwable cause.
 */
package net.telretix.sinadura.core.exceptions;

public class XadesValidationFatalException extends Exception {

	public XadesValidationFatalException(String message) {
		super(message);
	}

	public XadesValidationFatalException(Throwable cause) {
		super(cause);
	}

}
