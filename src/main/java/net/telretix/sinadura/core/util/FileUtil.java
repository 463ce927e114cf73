/*
 * Writes bytes to a file, creating it or replacing any earlier content.
 */
package net.telretix.sinadura.core.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * File helpers.
 */
public class FileUtil {

	public static void bytesToFile(byte[] bytes, File file) throws IOException {
		Files.write(file.toPath(), bytes);
	}
}
