/*
 * End-to-end tests that run Main on fixture files with generated preferences and check the output
 * with iText's verifier or by text search. Setup runs token.sh to build the token fixtures, starts
 * an openssl OCSP responder on port 8889 and the TSA stub on 8318, and stops both after all tests.
 * Every sign call rewrites the same preferences file and output path, so the tests share these
 * files.
 */
package net.telretix.sinadura.core.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.Security;
import java.util.Base64;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.security.PdfPKCS7;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the jobs through Main with openssl's OCSP responder and the stand-in TSA. Fixtures: a CA, its signers
 * good, revoked (no chain), noaia (no OCSP URL), down (no responder), and expired; passwords changeit.
 */
public class MainTest {

	private static final String DIR = "src/test/fixtures/";
	private static final File OUT = new File("target/out");
	/**
	 * Extra lines for the token runs; each test appends the password value after the final equals
	 * sign.
	 */
	private static final String TOKEN = "preferencias.radioCertType.active=1\ncertificate.password=";
	private static final String OCSP = "sign.ocsp.enable=true\n";
	private static Process ocsp, tsa;

	@BeforeClass
	public static void fixtures() throws Exception {
		assertEquals(0, new ProcessBuilder("bash", "src/test/token.sh", "target/tokens").inheritIO().start().waitFor());
		ocsp = new ProcessBuilder("openssl", "ocsp", "-index", "index.txt", "-port", "8889", "-CA", "ca.der", "-rsigner", "ca.der",
				"-rkey", "ca.key.der").directory(new File(DIR)).start();
		tsa = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "stubs/TsaStub.java", "8318").start();
		// Reading one byte waits until each process writes to its output, which the TSA stub does
		// only after its server has started.
		ocsp.getInputStream().read();
		tsa.getInputStream().read();
		// for iText's PdfPKCS7
		Security.addProvider(new BouncyCastleProvider());
	}

	@AfterClass
	public static void stop() {
		ocsp.destroy();
		tsa.destroy();
	}

	/**
	 * Runs Main on the shipped preferences with the key store p12 of the fixtures, changed by the lines given.
	 */
	private static File sign(String job, String p12, String changes) throws Exception {
		Path file = Path.of("target/test.properties");
		// Change lines come after the shipped ones, and Properties.load keeps the later value for
		// a repeated key, so certificate.password=wrong or ks.cache=none override earlier
		// settings.
		Files.writeString(file, Files.readString(Path.of("preferences.properties")) + "software.dispositive=" + DIR + p12
				+ ".p12\nks.cache=" + DIR + "cache.p12\n" + changes);
		// Deleted first so that the assertFalse in fails checks this run and not an earlier
		// output.
		OUT.delete();
		Main.main(new String[] {job, file.toString(), DIR + (job.equals("pdf") ? "in.pdf" : "index.txt"), OUT.getPath()});
		return OUT;
	}

	private static PdfPKCS7 verify(File pdf) throws Exception {
		PdfPKCS7 signature = new PdfReader(pdf.getPath()).getAcroFields().verifySignature("Signature1");
		assertTrue(signature.verify());
		return signature;
	}

	private static void fails(String exception, String job, String p12, String changes) {
		// Only the simple name of the thrown exception's own class is compared, so a wrapper
		// around the expected exception fails the test.
		assertEquals(exception, assertThrows(Exception.class, () -> sign(job, p12, changes)).getClass().getSimpleName());
		assertFalse(OUT.exists());
	}

	@Test
	public void signsPdf() throws Exception {
		verify(sign("pdf", "good", ""));
		// The second run overwrites OUT, so the reader below sees the visible, certified
		// signature; this test does not set the width of 180.
		verify(sign("pdf", "good", "pdf.visible=true\npdf.certified=1"));
		PdfReader reader = new PdfReader(OUT.getPath());
		assertEquals(1, reader.getCertificationLevel());
		assertEquals(180, reader.getAcroFields().getFieldPositions("Signature1").get(0).position.getWidth(), 0);
	}

	@Test
	public void signsXades() throws Exception {
		String xml = Files.readString(sign("xades", "good", "").toPath());
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(Path.of(DIR + "index.txt")));
		// Proves the file was resolved and digested: the reference names it relatively and carries
		// the Base64 SHA-256 of its bytes.
		assertTrue(xml.contains("URI=\"index.txt\"") && xml.contains(Base64.getEncoder().encodeToString(digest)));
	}

	@Test
	public void refusesWrongPasswordAndExpiredSigner() {
		fails("CorePKCS12Exception", "pdf", "good", "certificate.password=wrong");
		fails("CertificateExpiredException", "pdf", "expired", "");
	}

	@Test
	public void signsWithToken() throws Exception {
		fails("PKCS11Exception", "pdf", "good", TOKEN + "0000");
		verify(sign("pdf", "good", TOKEN + "1234"));
	}

	@Test
	public void timestamps() throws Exception {
		assertTrue(verify(sign("pdf", "good", "sign.ts.enable=true")).verifyTimestampImprint());
		assertTrue(Files.readString(sign("xades", "good", "sign.ts.enable=true").toPath()).contains("SignatureTimeStamp"));
	}

	@Test
	public void checksSignerAtOcsp() throws Exception {
		assertTrue(verify(sign("pdf", "good", OCSP)).getOcsp() != null);
		// revoked.p12 holds no chain: its issuer comes from the cache
		fails("RevokedException", "xades", "revoked", OCSP);
		// With the cache path overridden, no issuer is found for the chainless revoked.p12.
		fails("OCSPIssuerRequiredException", "pdf", "revoked", OCSP + "ks.cache=none");
		fails("OCSPUnknownUrlException", "pdf", "noaia", OCSP);
		fails("ConnectionException", "pdf", "down", OCSP);
	}
}
