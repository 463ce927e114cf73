package net.telretix.sinadura.core.exceptions;

/**
 * Carries either a message or an underlying cause for OCSP failures.
 */
public class OCSPCoreException extends Exception {

	public OCSPCoreException(String message) {
		super(message);
	}

	public OCSPCoreException(Throwable cause) {
		super(cause);
	}

}
