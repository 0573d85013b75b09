/*
 * Presents a SwapList as a table's rows with a forward cursor and index access. Removal is
 * deferred: remove only records an index, and pack rebuilds the list without the marked rows, so
 * indexes stay stable in between. Checked exceptions from the list are rethrown as
 * IllegalStateException.
 */
package velvinex.utils.swap;

import com.syroZo.DataIF;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;

import velvinex.utils.sorting.BalancedMergeSort;

/**
 * The rows of a table kept in a SwapList.
 */
public class SwapData implements DataIF {

	private SwapList list;
	private int cursor = -1;
	private HashSet removed = new HashSet();

	public SwapData(SwapList list) {
		this.list = list;
	}

	public void beforeFirst() {
		cursor = -1;
	}

	public boolean hasNext() {
		return cursor + 1 < size();
	}

	public ArrayList next() {
		cursor++;
		// The cursor moves even past the end, where get gives null instead of throwing.
		return get(cursor);
	}

	public ArrayList get(int index) {
		if (index < 0 || index >= size())
			return null;
		try {
			return list.get(index);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void add(ArrayList row) {
		try {
			list.add(row);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void set(int index, ArrayList row) {
		list.set(index, row);
	}

	/** only marks the row; pack() drops it */
	public void remove(int index) {
		// Marked rows still count in size() and are still returned by get, next and cloneData
		// until pack runs; marking an index twice has no further effect.
		removed.add(new Integer(index));
	}

	public void pack() {
		if (removed.isEmpty())
			return;
		SwapList packed = new SwapList(list.fields);
		try {
			// For 5 rows with 1 and 3 marked, rows 0, 2 and 4 are copied and the new size is 3; if
			// copying throws, the old list and its marks are kept.
			for (int i = 0; i < size(); i++)
				if (!removed.contains(new Integer(i)))
					packed.add(list.get(i));
			list.clear();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		list = packed;
		removed.clear();
	}

	/** sorts through swap files with SwapManager's sort parameters */
	public DataIF sort(Comparator comparator) throws Exception {
		return BalancedMergeSort.execute(this, list.fields, SwapManager.sortRecordsBuffer, SwapManager.sortNumberOfFiles, comparator);
	}

	public int size() {
		return list.size();
	}

	public DataIF cloneData() {
		SwapData data = new SwapData(new SwapList(list.fields));
		for (int i = 0; i < size(); i++)
			data.add(get(i));
		return data;
	}

	public boolean isMemoryOnly() {
		return false;
	}

	public void flush() {
		try {
			list.flush();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void closeReader() {
	}

	public void clear() {
		cursor = -1;
		removed.clear();
		try {
			list.clear();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
