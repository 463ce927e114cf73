/*
 * Checked exception with no message or cause; both sign methods declare it.
 */
package net.telretix.sinadura.core.exceptions;

public class OCSPIssuerRequiredException extends Exception{

}
