/*
 * Builds a signing setup from PreferencesUtil values, signs one input file as PDF or detached
 * XAdES, and writes the signed bytes to the configured output path. loadKeyStore must run first:
 * it opens a PKCS#11 or PKCS#12 key store through a callback handler created by reflection, and it
 * fills the static passwordProtection field. setPdfProperties or setXadesProperties then copy that
 * field, the key store and the other preferences into a preferences object. signPdf or signXades
 * passes that object to the matching service. The static passwordProtection field is the only
 * state the methods share.
 */
package net.telretix.sinadura.core.console;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Image;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;

import javax.security.auth.callback.CallbackHandler;

import net.telretix.sinadura.core.exceptions.ConnectionException;
import net.telretix.sinadura.core.exceptions.CoreException;
import net.telretix.sinadura.core.exceptions.CorePKCS12Exception;
import net.telretix.sinadura.core.exceptions.OCSPCoreException;
import net.telretix.sinadura.core.exceptions.OCSPIssuerRequiredException;
import net.telretix.sinadura.core.exceptions.OCSPUnknownUrlException;
import net.telretix.sinadura.core.exceptions.PKCS11Exception;
import net.telretix.sinadura.core.exceptions.PdfSignatureException;
import net.telretix.sinadura.core.exceptions.RevokedException;
import net.telretix.sinadura.core.exceptions.XadesSignatureException;
import net.telretix.sinadura.core.keystore.KeyStoreBuilderFactory;
import net.telretix.sinadura.core.model.PdfSignaturePreferences;
import net.telretix.sinadura.core.model.XadesSignaturePreferences;
import net.telretix.sinadura.core.password.PasswordExtractor;
import net.telretix.sinadura.core.service.PdfService;
import net.telretix.sinadura.core.service.XadesService;
import net.telretix.sinadura.core.util.FileUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class to provide common sign functionality related with preparation of the simple method of calls.
 */
public class SignController {

	/**
	 * Records failures that are caught and not rethrown: cache loading and stamp image loading.
	 */
	private static Log log = LogFactory.getLog(SignController.class);

	/**
	 * The password extracted from the callback handler
	 */
	public static KeyStore.PasswordProtection passwordProtection = null;

	/**
	 * The handler class is named by "callback.handler". It needs a public constructor taking one
	 * String, which receives the preferences path, and it must implement both CallbackHandler and
	 * PasswordExtractor. Otherwise the reflective call or one of the casts throws. A null cert
	 * type makes equalsIgnoreCase throw a NullPointerException.
	 */
	public static KeyStore loadKeyStore() throws IllegalArgumentException, SecurityException,
			InstantiationException, IllegalAccessException, InvocationTargetException,
			NoSuchMethodException, ClassNotFoundException, NoSuchAlgorithmException, KeyStoreException,
			PKCS11Exception, CoreException, CorePKCS12Exception {
		// Stays null if the cert type is neither "1" nor "0". The method then returns null but
		// still reads the password.
		KeyStore ks = null;

		// Password callback handler
		String passwordCallbackHandler = PreferencesUtil.getString("callback.handler");
		// "1" selects PKCS#11 with the hardware path; "0" selects PKCS#12 with the software path.
		String certType = PreferencesUtil.getString("preferencias.radioCertType.active");
		String hardwarePath = PreferencesUtil.getString("hardware.dispositive");
		String softwarePath = PreferencesUtil.getString("software.dispositive");

		// Creates the password callback handler
		Object callbackHandler = Class.forName(passwordCallbackHandler).getConstructor(String.class)
				.newInstance(PreferencesUtil.getString(PreferencesUtil.PREFERENCES_PATH));

		// Loads the key store
		if (certType.equalsIgnoreCase("1")) {
			// PKCS11
			ks = KeyStoreBuilderFactory.getKeyStore("HARD", KeyStoreBuilderFactory.KeyStoreTypes.PKCS11, hardwarePath,
					new KeyStore.CallbackHandlerProtection((CallbackHandler) callbackHandler));
		} else if (certType.equalsIgnoreCase("0")) {
			// PKCS12
			ks = KeyStoreBuilderFactory.getKeyStore("SOFT", KeyStoreBuilderFactory.KeyStoreTypes.PKCS12, softwarePath,
					new KeyStore.CallbackHandlerProtection((CallbackHandler) callbackHandler));
		}
		// Retrieve the password
		passwordProtection = ((PasswordExtractor) callbackHandler).getPasswordProtection();

		// The password is read only after getKeyStore returns. If getKeyStore throws,
		// passwordProtection keeps whatever an earlier call left in it.
		return ks;
	}

	/**
	 * Uses the passwordProtection from the last loadKeyStore call, so it is null if loadKeyStore
	 * has not run. A failed cache or stamp load is logged, and the object is still returned.
	 */
	public static PdfSignaturePreferences setPdfProperties(KeyStore ks) {

		PdfSignaturePreferences pdfSignaturePreferences = new PdfSignaturePreferences();

		// Cache de certificados
		String ksCache = PreferencesUtil.getString("ks.cache");
		String ksCachePass = PreferencesUtil.getString("ks.cache.pass");

		// Las propiedades generales para la firma van en un objeto PdfSignaturePreferences
		pdfSignaturePreferences.setKs(ks);

		try{
			// Any exception here is logged, and signing continues with no cache set.
			pdfSignaturePreferences.setKsCache(PreferencesUtil.loadKeystorePreferences(ksCache, ksCachePass));
		}catch(Exception e){
			log.error("",e);
		}
		pdfSignaturePreferences.setPasswordProtection(passwordProtection);

		String alias = PreferencesUtil.getString("certificate.alias");
		pdfSignaturePreferences.setAlias(alias);

		Boolean	appearanceVisible = PreferencesUtil.getBoolean("pdf.visible");
		String appearanceReason = PreferencesUtil.getString("pdf.reason");
		String appearanceLocation = PreferencesUtil.getString("pdf.location");

		pdfSignaturePreferences.setVisible(appearanceVisible);
		pdfSignaturePreferences.setReason(appearanceReason);
		pdfSignaturePreferences.setLocation(appearanceLocation);

		// The stamp position and size come straight from integer preferences, whether or not the
		// signature is visible.
		pdfSignaturePreferences.setStartX(PreferencesUtil.getInteger("pdf.stamp.x"));
		pdfSignaturePreferences.setStartY(PreferencesUtil.getInteger("pdf.stamp.y"));
		pdfSignaturePreferences.setWidht(PreferencesUtil.getInteger("pdf.stamp.width"));
		pdfSignaturePreferences.setHeight(PreferencesUtil.getInteger("pdf.stamp.height"));

		// Stays null when "pdf.stamp.enable" is false or the image fails to load, so the
		// preferences then carry no image.
		Image sello = null;
		if(PreferencesUtil.getBoolean("pdf.stamp.enable")){
			try {
				// The configured path string is handed to iText's Image.getInstance. Each of its
				// three failure types is only logged.
				sello = Image.getInstance(PreferencesUtil.getString("pdf.stamp.path"));
			} catch (BadElementException e) {
				log.error("",e);
			} catch (MalformedURLException e) {
				log.error("",e);
			} catch (IOException e) {
				log.error("",e);
			}
		}
		pdfSignaturePreferences.setImage(sello);
		pdfSignaturePreferences.setCertified(PreferencesUtil.getInteger("pdf.certified"));

		// A timestamp URL is set only when "sign.ts.enable" is true; otherwise it is null. User
		// and password are always null below.
		String tsurl = null;
		if(PreferencesUtil.getBoolean("sign.ts.enable")){
			tsurl = PreferencesUtil.getString("sign.ts.tsa");
		}
		pdfSignaturePreferences.setTimestampUrl(tsurl);
		pdfSignaturePreferences.setTimestampUser(null);
		pdfSignaturePreferences.setTimestampPassword(null);

		boolean addOCSP = PreferencesUtil.getBoolean("sign.ocsp.enable");
		pdfSignaturePreferences.setAddOCSP(addOCSP);

		return pdfSignaturePreferences;
	}

	/**
	 * Reads the input path and output path from preferences. Building the File touches nothing on
	 * disk, so a failure in PdfService.sign propagates before any output is written.
	 */
	public static void signPdf(PdfSignaturePreferences pdfSignaturePreferences) throws IOException, PdfSignatureException, OCSPCoreException, RevokedException, ConnectionException, CertificateExpiredException, CertificateNotYetValidException, OCSPIssuerRequiredException, OCSPUnknownUrlException {

		File output = new File(PreferencesUtil.getString(PreferencesUtil.OUTPUT_PATH));

		// Genera el pdf firmado
		byte[] bytes = PdfService.sign(PreferencesUtil.getString(PreferencesUtil.INPUT_PATH), pdfSignaturePreferences);

		// ... y lo guarda en el sistema de archivos
		FileUtil.bytesToFile(bytes, output);
	}

	/**
	 * Does the same cache, password, timestamp and OCSP steps as setPdfProperties, but sets no
	 * appearance or stamp fields.
	 */
	public static XadesSignaturePreferences setXadesProperties(KeyStore ks) {

		XadesSignaturePreferences signaturePreferences = new XadesSignaturePreferences();

		// Detached matches the signDetached call made by signXades.
		signaturePreferences.setType(XadesSignaturePreferences.Type.Detached);

		signaturePreferences.setKs(ks);

		String alias = PreferencesUtil.getString("certificate.alias");
		signaturePreferences.setAlias(alias);

		// Cache de certificados
		String ksCache = PreferencesUtil.getString("ks.cache");
		String ksCachePass =  PreferencesUtil.getString("ks.cache.pass");
		try{
			signaturePreferences.setKsCache(PreferencesUtil.loadKeystorePreferences(ksCache, ksCachePass));
		}catch(Exception e){
			log.error("",e);
		}
		signaturePreferences.setPasswordProtection(passwordProtection);

		String tsurl = null;
		if(PreferencesUtil.getBoolean("sign.ts.enable")){
			tsurl = PreferencesUtil.getString("sign.ts.tsa");
		}
		signaturePreferences.setTimestampUrl(tsurl);
		signaturePreferences.setTimestampUser(null);
		signaturePreferences.setTimestampPassword(null);

		boolean addOCSP = PreferencesUtil.getBoolean("sign.ocsp.enable");
		signaturePreferences.setAddOCSP(addOCSP);

		return signaturePreferences;
	}

	/**
	 * Like signPdf: the signed bytes reach the output file only if signDetached returns without
	 * throwing.
	 */
	public static void signXades(XadesSignaturePreferences xadesPreferences) throws XadesSignatureException, OCSPUnknownUrlException, IOException, CertificateExpiredException, CertificateNotYetValidException, RevokedException, OCSPCoreException, ConnectionException, OCSPIssuerRequiredException {
		File output = new File(PreferencesUtil.getString(PreferencesUtil.OUTPUT_PATH));

		byte[] bytes = XadesService.signDetached(PreferencesUtil.getString(PreferencesUtil.INPUT_PATH), xadesPreferences);

		FileUtil.bytesToFile(bytes, output);
	}
}
