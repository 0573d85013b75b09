package com.syroZo;

import java.util.ArrayList;

/**
 * The columns of an ORDER BY, each ascending or descending.
 */
public class SortItems {

	private ArrayList columns = new ArrayList();
	private ArrayList descending = new ArrayList();

	void add(Column column, boolean desc) {
		columns.add(column);
		descending.add(Boolean.valueOf(desc));
	}

	Column getColumn(int index) {
		return (Column) columns.get(index);
	}

	boolean isDescending(int index) {
		return ((Boolean) descending.get(index)).booleanValue();
	}

	public boolean isEmpty() {
		return columns.isEmpty();
	}

	public int size() {
		return columns.size();
	}

	public int getItemCount() {
		return size();
	}

	/** the items of these that are also among the other items, in this order */
	public SortItems restrictTo(SortItems other) {
		SortItems result = new SortItems();
		for (int i = 0; i < size(); i++)
			if (other.columns.contains(getColumn(i)))
				result.add(getColumn(i), isDescending(i));
		return result;
	}
}
