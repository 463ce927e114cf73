/*
 * Checked exception with message or cause constructors; signPdf and signXades declare it.
 */
package net.telretix.sinadura.core.exceptions;

public class ConnectionException extends Exception {

	public ConnectionException(String string) {
		super(string);
	}

	public ConnectionException(Throwable cause) {
		super(cause);
	}

}
