/*
 * Checked exception with no message or cause; signPdf and signXades both declare it.
 */
package net.telretix.sinadura.core.exceptions;

public class RevokedException extends Exception{

}
