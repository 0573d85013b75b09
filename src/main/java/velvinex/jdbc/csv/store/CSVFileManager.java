package velvinex.jdbc.csv.store;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Access to one file of a CSVStorage.
 */
public class CSVFileManager {

	private File file;

	CSVFileManager(File file) {
		this.file = file;
	}

	public InputStream getInputStream() throws IOException {
		return new FileInputStream(file);
	}

	public OutputStream getOutputStream(boolean append) throws IOException {
		// When append is false the file is truncated on open; when true, writes go after the
		// existing content.
		return new FileOutputStream(file, append);
	}

	/** an empty mode opens the file for reading */
	public RandomAccessFile getRandomAccess(String mode) throws IOException {
		// Any other mode is passed to RandomAccessFile, which accepts only "r", "rw", "rws" or
		// "rwd".
		return new RandomAccessFile(file, mode.length() == 0 ? "r" : mode);
	}
}
