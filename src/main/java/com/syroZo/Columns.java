package com.syroZo;

import java.util.ArrayList;
import java.util.List;

/**
 * The ordered columns of a table.
 */
public class Columns implements Cloneable {

	private ArrayList list = new ArrayList();

	public void add(Column column) {
		list.add(column);
	}

	/** appends all columns of the other */
	public void add(Columns columns) {
		// The Column objects are shared, not copied as clone() does, so a later assignTableName
		// changes both lists.
		list.addAll(columns.list);
	}

	public int size() {
		return list.size();
	}

	public Column get(int index) {
		return (Column) list.get(index);
	}

	/** the column that stands for the given one, or null */
	public Column get(Column column) throws SQLEngineException {
		// An ambiguous column throws instead of returning null.
		int pos = getColumnPos(column);
		return pos == -1 ? null : get(pos);
	}

	/**
	 * The position of the column that stands for the given one, -1 when none
	 * does; more than one is an error.
	 */
	public int getColumnPos(Column column) throws SQLEngineException {
		int pos = -1;
		for (int i = 0; i < list.size(); i++) {
			if (get(i).matches(column)) {
				// A second match means the column is ambiguous.
				if (pos != -1)
					throw new SQLEngineException();
				pos = i;
			}
		}
		return pos;
	}

	/** the position of the first column of that name, -1 when none has it */
	public int getColumnPos(String name) {
		// This compares names only and takes the first match, with no check for ambiguity.
		for (int i = 0; i < list.size(); i++)
			if (get(i).getName().equalsIgnoreCase(name))
				return i;
		return -1;
	}

	/** a copy holding copies of the columns */
	public Object clone() {
		Columns columns = new Columns();
		for (int i = 0; i < list.size(); i++)
			columns.add((Column) get(i).clone());
		return columns;
	}

	public void clear() {
		list.clear();
	}

	public List getColumnList() {
		// This is the live list, so changes to it change this Columns.
		return list;
	}

	public void assignTableName(String tableName) {
		for (int i = 0; i < list.size(); i++)
			get(i).setTableName(tableName);
	}

	/** the sort items that name one of these columns */
	public SortItems intersect(SortItems items) throws SQLEngineException {
		SortItems result = new SortItems();
		// An ambiguous sort column throws here.
		for (int i = 0; i < items.size(); i++)
			if (getColumnPos(items.getColumn(i)) != -1)
				result.add(items.getColumn(i), items.isDescending(i));
		return result;
	}
}
