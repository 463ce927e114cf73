package net.telretix.sinadura.core.exceptions;

/**
 * CoreException Esta exception extiende de Exception, y nos será útil en las llamadas
 * críticas para devolver excepciones.
 */

public class CoreException extends Exception {

	/**
	 * Only wraps another exception; there is no message-only constructor.
	 */
	public CoreException(Exception e) {
		super(e);
	}

}
