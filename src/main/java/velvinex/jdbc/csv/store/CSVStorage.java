package velvinex.jdbc.csv.store;

import java.io.File;

/**
 * The folder that holds the CSV files of a connection.
 */
public class CSVStorage {

	private File folder;

	public CSVStorage(File folder) {
		this.folder = folder;
	}

	public boolean exists(String fileName) {
		// A directory with this name does not count as existing.
		return new File(folder, fileName).isFile();
	}

	public String getPath() {
		// The trailing separator lets callers append a file name directly.
		return folder.getPath() + File.separator;
	}

	public CSVFileManager getFileManager(String fileName) {
		return new CSVFileManager(new File(folder, fileName));
	}

	public boolean supportsRandomAccess() {
		return true;
	}

	/** files are written through: nothing is pending */
	public void flush() {
	}
}
