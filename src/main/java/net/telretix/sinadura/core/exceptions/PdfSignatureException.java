/*
 * Checked exception built from a message or a cause; signPdf declares it.
 */
package net.telretix.sinadura.core.exceptions;

public class PdfSignatureException extends Exception{

	public PdfSignatureException(String string) {
		super(string);
	}

	public PdfSignatureException(Throwable cause) {
		super(cause);
	}

}
