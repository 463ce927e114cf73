package net.telretix.sinadura.core.console;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Properties;

/**
 * The console's preferences, with the paths of the preferences file, the input and the output.
 */
public class PreferencesUtil {

	public static final String PREFERENCES_PATH = "preferences.path";
	public static final String INPUT_PATH = "input.path";
	public static final String OUTPUT_PATH = "output.path";

	private static final Properties preferences = new Properties();

	public static Properties read(String path) throws IOException {
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(path)) {
			properties.load(in);
		}
		return properties;
	}

	/**
	 * Loads the preferences file at path and keeps the paths under their keys.
	 */
	public static void load(String path, String input, String output) throws IOException {
		preferences.putAll(read(path));
		preferences.setProperty(PREFERENCES_PATH, path);
		preferences.setProperty(INPUT_PATH, input);
		preferences.setProperty(OUTPUT_PATH, output);
	}

	public static String getString(String key) {
		return preferences.getProperty(key);
	}

	public static boolean getBoolean(String key) {
		return Boolean.parseBoolean(getString(key));
	}

	public static int getInteger(String key) {
		return Integer.parseInt(getString(key));
	}

	/**
	 * Opens the certificate cache key store.
	 */
	public static KeyStore loadKeystorePreferences(String path, String password) throws GeneralSecurityException, IOException {
		return KeyStore.getInstance(new File(path), password.toCharArray());
	}
}
