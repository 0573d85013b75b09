package com.syroZo;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Orders the rows of a table by its sort items; NULL comes first. Items that
 * name no column of the table are passed over. The first failure to compare
 * is kept in error.
 */
public class RecordComparator implements Comparator {

	private Columns columns;
	private int[] positions;
	private boolean[] descending;

	Exception error = null;

	public RecordComparator(SQLTable table, SortItems items) throws SQLEngineException {
		columns = table.getColumns();
		positions = new int[items.size()];
		descending = new boolean[items.size()];
		for (int i = 0; i < positions.length; i++) {
			// A column the table does not have gets -1, and compare skips that item.
			positions[i] = columns.getColumnPos(items.getColumn(i));
			descending[i] = items.isDescending(i);
		}
	}

	/**
	 * Both rows are ArrayLists of values in the table's column order. Items are compared in turn,
	 * and the first item that differs decides.
	 */
	public int compare(Object row1, Object row2) {
		try {
			Record rec1 = new Record(columns, (ArrayList) row1);
			Record rec2 = new Record(columns, (ArrayList) row2);
			for (int i = 0; i < positions.length; i++) {
				if (positions[i] == -1)
					continue;
				Value v1 = rec1.getValue(positions[i]);
				Value v2 = rec2.getValue(positions[i]);
				// When ascending, NULL sorts before any value and two NULLs are equal. For a
				// descending item the negation also puts NULL last.
				int cmp = v1.isNull() ? (v2.isNull() ? 0 : -1) : (v2.isNull() ? 1 : v1.compareTo(v2));
				if (cmp != 0)
					return descending[i] ? -cmp : cmp;
			}
		} catch (Exception e) {
			// On failure the rows count as equal so the sort can go on, and only the first
			// exception is kept. The caller has to check error after sorting.
			if (error == null)
				error = e;
		}
		return 0;
	}
}
