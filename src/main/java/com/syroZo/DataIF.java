package com.syroZo;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * The rows of a table, each an ArrayList of its column values.
 */
public interface DataIF {

	void beforeFirst();

	boolean hasNext();

	ArrayList next();

	/** the row at the index, or null when there is none */
	ArrayList get(int index);

	void add(ArrayList row);

	void set(int index, ArrayList row);

	/** marks the row to be dropped by pack() */
	void remove(int index);

	/**
	 * Drops the rows marked by remove(); until then the marked rows keep their indexes.
	 */
	void pack();

	/**
	 * Returns the sorted rows as a DataIF.
	 */
	DataIF sort(Comparator comparator) throws Exception;

	int size();

	DataIF cloneData();

	boolean isMemoryOnly();

	void flush();

	void closeReader();

	void clear();
}
