/*
 * Signs a PDF in memory. Signer loads the key and chain, refuses a certificate outside its dates
 * and, with addOCSP, fetches an OCSP response. The PDF settings then go onto an iText appearance,
 * and MakeSignature embeds the signature with that response and, when a URL is set, a timestamp.
 * XadesService also uses Signer, so its checks run before either format reads its input.
 */
package net.telretix.sinadura.core.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Collections;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfSignatureAppearance;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.security.BouncyCastleDigest;
import com.itextpdf.text.pdf.security.CertificateUtil;
import com.itextpdf.text.pdf.security.MakeSignature;
import com.itextpdf.text.pdf.security.MakeSignature.CryptoStandard;
import com.itextpdf.text.pdf.security.PrivateKeySignature;
import com.itextpdf.text.pdf.security.TSAClientBouncyCastle;

import net.telretix.sinadura.core.exceptions.ConnectionException;
import net.telretix.sinadura.core.exceptions.OCSPCoreException;
import net.telretix.sinadura.core.exceptions.OCSPIssuerRequiredException;
import net.telretix.sinadura.core.exceptions.OCSPUnknownUrlException;
import net.telretix.sinadura.core.exceptions.PdfSignatureException;
import net.telretix.sinadura.core.exceptions.RevokedException;
import net.telretix.sinadura.core.model.PdfSignaturePreferences;
import net.telretix.sinadura.core.model.SignaturePreferences;

import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.jcajce.JcaCertificateID;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Signs PDF files with iText.
 */
public class PdfService {

	/**
	 * Returns the PDF at inputPath with a SHA-256 CMS signature appended; earlier signatures stay valid.
	 */
	public static byte[] sign(String inputPath, PdfSignaturePreferences preferences) throws IOException, PdfSignatureException,
			CertificateExpiredException, CertificateNotYetValidException, OCSPIssuerRequiredException, OCSPUnknownUrlException,
			ConnectionException, OCSPCoreException, RevokedException {
		try {
			Signer signer = new Signer(preferences);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// '\0' keeps the input's PDF version, the null temp file keeps the whole result in the
			// byte stream, and true writes the signature as an incremental update after the
			// original bytes.
			PdfSignatureAppearance appearance = PdfStamper.createSignature(new PdfReader(inputPath), out, '\0', null, true)
					.getSignatureAppearance();
			preferences.apply(appearance);
			String url = preferences.getTimestampUrl();
			// The OCSP lambda ignores its arguments and returns Signer's bytes, which are null
			// when addOCSP is off, so nothing is embedded. No CRLs are passed, and a size of 0
			// lets iText reserve its default space.
			MakeSignature.signDetached(appearance, new BouncyCastleDigest(), new PrivateKeySignature(signer.key, "SHA-256", null),
					signer.chain, null, (cert, issuer, ocspUrl) -> signer.ocsp,
					url == null ? null : new TSAClientBouncyCastle(url, preferences.getTimestampUser(), preferences.getTimestampPassword()),
					0, CryptoStandard.CMS);
			return out.toByteArray();
		} catch (CertificateExpiredException | CertificateNotYetValidException e) {
			// Both are GeneralSecurityExceptions, so this catch must stay ahead of the wrapping
			// one below.
			throw e;
		} catch (GeneralSecurityException | DocumentException e) {
			// An unreadable input is not caught here and leaves as IOException.
			throw new PdfSignatureException(e);
		}
	}
}

/**
 * The signer's key and chain. It refuses a certificate outside its validity dates and, with addOCSP,
 * keeps the good response of its OCSP responder; the issuer comes from the chain, else the cache.
 */
class Signer {

	final PrivateKey key;
	final Certificate[] chain;
	byte[] ocsp;

	Signer(SignaturePreferences preferences) throws GeneralSecurityException, OCSPIssuerRequiredException,
			OCSPUnknownUrlException, ConnectionException, OCSPCoreException, RevokedException {
		KeyStore ks = preferences.getKs();
		chain = ks.getCertificateChain(preferences.getAlias());
		key = (PrivateKey) ks.getKey(preferences.getAlias(), preferences.getPasswordProtection().getPassword());
		// An alias with no chain leaves chain null, and the job fails here.
		X509Certificate cert = (X509Certificate) chain[0];
		cert.checkValidity();
		if (!preferences.isAddOCSP()) {
			return;
		}
		Certificate issuer = chain.length > 1 ? chain[1] : null;
		KeyStore cache = preferences.getKsCache();
		if (issuer == null && cache != null) {
			// Every cache alias is scanned, and the last certificate whose subject equals the
			// signer's issuer name wins, so with duplicates the result follows the key store's
			// alias order.
			for (String alias : Collections.list(cache.aliases())) {
				if (cache.getCertificate(alias) instanceof X509Certificate candidate
						&& candidate.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
					issuer = candidate;
				}
			}
		}
		if (issuer == null) {
			throw new OCSPIssuerRequiredException();
		}
		// iText reads the URL from the certificate's Authority Information Access extension and
		// gives null when there is none.
		String url = CertificateUtil.getOCSPURL(cert);
		if (url == null) {
			throw new OCSPUnknownUrlException();
		}
		try {
			// The ID hashes the issuer's name and key with SHA-1 and holds the signer's serial.
			// The request carries only this ID, which is why only the first single response is
			// read below.
			byte[] request = new OCSPReqBuilder().addRequest(new JcaCertificateID(new JcaDigestCalculatorProviderBuilder().build()
					.get(CertificateID.HASH_SHA1), (X509Certificate) issuer, cert.getSerialNumber())).build().getEncoded();
			byte[] response;
			try {
				// Setting doOutput makes the HTTP request a POST of the DER request; refused
				// connections and HTTP error statuses surface as IOException.
				URLConnection connection = new URL(url).openConnection();
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/ocsp-request");
				connection.getOutputStream().write(request);
				response = connection.getInputStream().readAllBytes();
			} catch (IOException e) {
				throw new ConnectionException(e);
			}
			// getResponseObject gives null when the responder's status is not successful, such as
			// tryLater or unauthorized.
			BasicOCSPResp basic = (BasicOCSPResp) new OCSPResp(response).getResponseObject();
			if (basic == null) {
				throw new OCSPCoreException("OCSP response not successful");
			}
			CertificateStatus status = basic.getResponses()[0].getCertStatus();
			// Bouncy Castle's GOOD is null, so any other non-revoked status, such as
			// UnknownStatus, is refused.
			if (status instanceof RevokedStatus) {
				throw new RevokedException();
			} else if (status != CertificateStatus.GOOD) {
				throw new OCSPCoreException("OCSP certificate status unknown");
			}
			ocsp = basic.getEncoded();
		} catch (IOException | OCSPException | OperatorCreationException e) {
			// The inner catch already wrapped network errors, so an IOException here comes from
			// encoding or parsing.
			throw new OCSPCoreException(e);
		}
	}
}
