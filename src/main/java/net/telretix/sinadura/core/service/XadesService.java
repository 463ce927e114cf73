/*
 * Builds a detached XAdES signature over the input file. Signer supplies and checks the key and
 * chain, xades4j signs a reference to the file into a new empty DOM, and the DOM is serialized to
 * bytes for the caller. The output holds the file's name and digest, not its content.
 */
package net.telretix.sinadura.core.service;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.telretix.sinadura.core.exceptions.ConnectionException;
import net.telretix.sinadura.core.exceptions.OCSPCoreException;
import net.telretix.sinadura.core.exceptions.OCSPIssuerRequiredException;
import net.telretix.sinadura.core.exceptions.OCSPUnknownUrlException;
import net.telretix.sinadura.core.exceptions.RevokedException;
import net.telretix.sinadura.core.exceptions.XadesSignatureException;
import net.telretix.sinadura.core.model.XadesSignaturePreferences;

import org.apache.xml.security.utils.XMLUtils;
import org.apache.xml.security.utils.resolver.implementations.ResolverLocalFilesystem;
import org.w3c.dom.Document;

import xades4j.XAdES4jException;
import xades4j.production.DataObjectReference;
import xades4j.production.SignedDataObjects;
import xades4j.production.XadesBesSigningProfile;
import xades4j.production.XadesTSigningProfile;
import xades4j.providers.impl.DirectKeyingDataProvider;
import xades4j.providers.impl.HttpTsaConfiguration;

/**
 * Makes XAdES signatures with xades4j.
 */
public class XadesService {

	/**
	 * Returns a detached XAdES-BES signature of inputPath, or XAdES-T with a timestamp URL; the
	 * Reference names the input's file, resolved against its folder.
	 */
	public static byte[] signDetached(String inputPath, XadesSignaturePreferences preferences) throws XadesSignatureException,
			CertificateExpiredException, CertificateNotYetValidException, OCSPIssuerRequiredException, OCSPUnknownUrlException,
			ConnectionException, OCSPCoreException, RevokedException {
		try {
			Signer signer = new Signer(preferences);
			// Only the leaf certificate is handed to xades4j, not the rest of the chain.
			var keyingData = new DirectKeyingDataProvider((X509Certificate) signer.chain[0], signer.key);
			String url = preferences.getTimestampUrl();
			// Made absolute so that getParentFile is non-null even for a bare name: index.txt
			// becomes <working folder>/index.txt, the reference URI is index.txt and the base URI
			// is that folder.
			File input = new File(inputPath).getAbsoluteFile();
			// sign receives the document itself as parent, so the Signature element becomes its
			// root.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			(url == null ? new XadesBesSigningProfile(keyingData) : new XadesTSigningProfile(keyingData)
					.with(new HttpTsaConfiguration(url)))
					.newSigner().sign(new SignedDataObjects(new DataObjectReference(input.getName()))
							.withBaseUri(input.getParentFile().toURI().toString()).withResourceResolver(new ResolverLocalFilesystem()), doc);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			XMLUtils.outputDOM(doc, out);
			return out.toByteArray();
		} catch (CertificateExpiredException | CertificateNotYetValidException e) {
			// Both are GeneralSecurityExceptions, so this catch must stay ahead of the wrapping
			// one below.
			throw e;
		} catch (GeneralSecurityException | XAdES4jException | ParserConfigurationException e) {
			throw new XadesSignatureException(e);
		}
	}
}
