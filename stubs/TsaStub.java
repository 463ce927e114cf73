/*
 * Loads the tsa key and certificate from stubs/tsa.p12, then answers each request on the given
 * port with an RFC 3161 response, and prints one line once it is listening.
 */
import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

/**
 * Stand-in TSA for tries and tests, not a real timestamp authority: an RFC 3161 server over HTTP on
 * 127.0.0.1:&lt;port&gt;, signing with the key in stubs/tsa.p12. Run from the project's folder.
 */
public class TsaStub {

	public static void main(String[] args) throws Exception {
		KeyStore ks = KeyStore.getInstance(new File("stubs/tsa.p12"), "changeit".toCharArray());
		X509Certificate cert = (X509Certificate) ks.getCertificate("tsa");
		TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA",
				(PrivateKey) ks.getKey("tsa", "changeit".toCharArray()), cert), new JcaDigestCalculatorProviderBuilder().build()
				.get(CertificateID.HASH_SHA1), new ASN1ObjectIdentifier("1.2.3.4"));
		TimeStampResponseGenerator responses = new TimeStampResponseGenerator(tokens, TSPAlgorithms.ALLOWED);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			try {
				byte[] body = responses.generate(new TimeStampRequest(exchange.getRequestBody()),
						BigInteger.valueOf(System.nanoTime()), new Date()).getEncoded();
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} catch (Exception e) {
				exchange.sendResponseHeaders(500, -1);
			}
			exchange.close();
		});
		server.start();
		System.out.println("TSA stub on 127.0.0.1:" + args[0]);
	}
}
