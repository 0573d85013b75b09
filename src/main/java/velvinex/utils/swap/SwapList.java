/*
 * Holds a table's rows as ArrayLists. The first maxInMemory rows stay in a list, and any later
 * rows are appended to a SwapVarFile that is opened on the first overflow. Reads past the
 * in-memory part flush pending writes and walk the file one record at a time. The file is rewound
 * only when the wanted record lies behind the read position. Rows replaced beyond the in-memory
 * part are kept in a table keyed by index, and get checks it before the file.
 */
package velvinex.utils.swap;

import com.syroZo.NullValue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import velvinex.database.StoreFieldIF;

/**
 * The rows of one table: the first ones in memory, the others in a swap file.
 */
public class SwapList {

	StoreFieldIF[] fields;
	private int maxInMemory;
	private String prefix = "";
	private String filename = null;
	private ArrayList memory = new ArrayList();
	private SwapFile file = null;
	private int fileCount = 0;
	private int readPos = 0;
	private boolean unflushed = false;
	private Hashtable changed = new Hashtable();

	/** rows kept in memory up to SwapManager.maxRecsInMemory */
	public SwapList(StoreFieldIF[] fields) {
		this(fields, 0, "", null);
	}

	/** rows kept in memory up to maxItems (SwapManager.maxRecsInMemory if not above 0) */
	public SwapList(StoreFieldIF[] fields, int maxItems, String dirPrefix, String readWrite) {
		this.fields = fields;
		// A maxItems of 0 or less falls back to the shared SwapManager limit.
		maxInMemory = maxItems > 0 ? maxItems : SwapManager.maxRecsInMemory;
		prefix = dirPrefix;
	}

	/** every row in the given file */
	public SwapList(String file, StoreFieldIF[] fields) {
		this.fields = fields;
		filename = file;
		// With a limit of 0, the first add already opens the file, so every row goes to it.
		maxInMemory = 0;
	}

	public int size() {
		return memory.size() + fileCount;
	}

	public void add(ArrayList row) throws Exception {
		if (memory.size() < maxInMemory) {
			memory.add(row);
			return;
		}
		if (file == null) {
			if (filename == null)
				filename = SwapManager.getIncrementingTempFile(prefix, "");
			new File(filename).deleteOnExit();
			file = new SwapVarFile(filename, fields, false);
			file.setCharset(SwapManager.charset);
			readPos = 0;
		}
		// NullValue entries become real nulls on the way into the file, and get turns nulls back
		// into NullValue.
		Object[] values = row.toArray();
		for (int i = 0; i < values.length; i++)
			if (values[i] instanceof NullValue)
				values[i] = null;
		file.addRecord(values);
		fileCount++;
		unflushed = true;
	}

	public ArrayList get(int index) throws Exception {
		if (index < memory.size())
			return (ArrayList) memory.get(index);
		Integer key = new Integer(index);
		if (changed.containsKey(key))
			return (ArrayList) changed.get(key);
		int pos = index - memory.size();
		// Flushing first makes records still buffered by add visible to the reads below.
		flush();
		// Example: with 3 rows in memory, index 5 gives pos 2. If readPos is 4, the file rewinds,
		// two records are skipped and the third is returned, leaving readPos at 3.
		if (pos < readPos) {
			file.rewind();
			readPos = 0;
		}
		while (readPos < pos) {
			file.nextRecord();
			readPos++;
		}
		Object[] values = file.nextRecord().getObjects();
		readPos++;
		for (int i = 0; i < values.length; i++)
			if (values[i] == null)
				values[i] = NullValue.getNullValue();
		return new ArrayList(Arrays.asList(values));
	}

	public void set(int index, ArrayList row) {
		if (index < memory.size())
			memory.set(index, row);
		else
			changed.put(new Integer(index), row);
	}

	public void flush() throws Exception {
		if (unflushed)
			file.flush();
		unflushed = false;
	}

	/** drops every row and deletes the swap file */
	public void clear() throws Exception {
		memory.clear();
		changed.clear();
		if (file != null)
			file.close();
		if (filename != null)
			new File(filename).delete();
		file = null;
		fileCount = 0;
		unflushed = false;
	}
}
