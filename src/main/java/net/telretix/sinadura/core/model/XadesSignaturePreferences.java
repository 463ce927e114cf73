/*
 * Adds only the XAdES signature form to the shared settings; Detached is the single choice.
 */
package net.telretix.sinadura.core.model;

/**
 * XAdES signature options.
 */
public class XadesSignaturePreferences extends SignaturePreferences {

	public enum Type { Detached }

	private Type type;

	public void setType(Type type) { this.type = type; }
}
