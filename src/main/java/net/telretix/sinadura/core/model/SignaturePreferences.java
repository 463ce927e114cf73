/*
 * Plain holder of the settings that both signing services read: the key store and alias that pick
 * the signer's key, an optional cache key store for finding the issuer, the password, the
 * timestamp server and the OCSP switch.
 */
package net.telretix.sinadura.core.model;

import java.security.KeyStore;

/**
 * Options shared by the PDF and the XAdES signature.
 */
public class SignaturePreferences {

	private KeyStore ks;
	private KeyStore ksCache;
	/**
	 * Signer calls getPassword on this without a null check, so it must be set before signing.
	 */
	private KeyStore.PasswordProtection passwordProtection;
	private String alias;
	/**
	 * Null means no timestamp: the PDF is then signed without a TSA client, and XAdES uses the BES
	 * profile instead of T.
	 */
	private String timestampUrl;
	private String timestampUser;
	private String timestampPassword;
	private boolean addOCSP;

	public KeyStore getKs() { return ks; }
	public void setKs(KeyStore ks) { this.ks = ks; }
	public KeyStore getKsCache() { return ksCache; }
	public void setKsCache(KeyStore ksCache) { this.ksCache = ksCache; }
	public KeyStore.PasswordProtection getPasswordProtection() { return passwordProtection; }
	public void setPasswordProtection(KeyStore.PasswordProtection passwordProtection) { this.passwordProtection = passwordProtection; }
	public String getAlias() { return alias; }
	public void setAlias(String alias) { this.alias = alias; }
	public String getTimestampUrl() { return timestampUrl; }
	public void setTimestampUrl(String timestampUrl) { this.timestampUrl = timestampUrl; }
	public String getTimestampUser() { return timestampUser; }
	public void setTimestampUser(String timestampUser) { this.timestampUser = timestampUser; }
	public String getTimestampPassword() { return timestampPassword; }
	public void setTimestampPassword(String timestampPassword) { this.timestampPassword = timestampPassword; }
	public boolean isAddOCSP() { return addOCSP; }
	public void setAddOCSP(boolean addOCSP) { this.addOCSP = addOCSP; }
}
