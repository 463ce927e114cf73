/*
 * Checked exception with only the default constructor, so it carries no message or cause.
 */
package net.telretix.sinadura.core.exceptions;

public class ValidationInterruptedException extends Exception {

}
