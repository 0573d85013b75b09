package velvinex.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers.
 */
public class FileUtils {

	/** Copies the source file to the destination through a buffer of the given size. */
	public static void copyFile(File source, File destination, int bufferSize) throws Exception {
		// The destination is created or truncated, and both streams are closed even when copying
		// fails.
		try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination)) {
			// bufferSize must be positive. A negative size throws.
			byte[] buffer = new byte[bufferSize];
			int read;
			while ((read = in.read(buffer)) != -1)
				out.write(buffer, 0, read);
		}
	}
}
