/*
 * Console entry point that checks its four arguments, stores the preferences and paths, loads a
 * key store through SignController and runs the chosen signing job.
 */
package net.telretix.sinadura.core.console;

import java.security.KeyStore;

/**
 * The console start.
 */
public class Main {

	public static void main(String[] args) throws Exception {
		// matches tests the whole argument, so only exactly pdf or xades passes.
		if (args.length != 4 || !args[0].matches("pdf|xades")) {
			System.err.println("Usage: Main pdf|xades <preferences file> <input> <output>");
			System.exit(1);
		}
		PreferencesUtil.load(args[1], args[2], args[3]);
		KeyStore ks = SignController.loadKeyStore();
		if (args[0].equals("pdf")) {
			SignController.signPdf(SignController.setPdfProperties(ks));
		} else {
			SignController.signXades(SignController.setXadesProperties(ks));
		}
	}
}
