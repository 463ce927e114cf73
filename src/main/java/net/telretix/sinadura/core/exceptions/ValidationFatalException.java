/*
 * Checked exception built from a message or a wrapped Exception, a narrower type than Throwable.
 */
package net.telretix.sinadura.core.exceptions;

public class ValidationFatalException extends Exception{

	public ValidationFatalException (String message){
		super(message);
	}

	public ValidationFatalException (Exception e){
		super(e);
	}

}
