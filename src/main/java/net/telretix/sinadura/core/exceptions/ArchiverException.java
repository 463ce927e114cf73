/*
 * Checked exception built from either a message string or a wrapped cause.
 */
package net.telretix.sinadura.core.exceptions;

public class ArchiverException extends Exception{

	public ArchiverException(String ex) {
		super(ex);
	}

	public ArchiverException(Throwable cause) {
		super(cause);
	}

}
