// Stand-in for the platform's common utilities: file operations.
package com.e1c.g5rt.utils.common.io;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

/**
 * File operations.
 */
public final class FileUtils {
	private FileUtils() {
	}

	/**
	 * Copies a file's bytes over another file.
	 *
	 * @param from the source.
	 * @param to the target.
	 * @throws IOException if the copy fails.
	 */
	public static void copyFile(File from, File to) throws IOException {
		Files.copy(from, to);
	}
}
