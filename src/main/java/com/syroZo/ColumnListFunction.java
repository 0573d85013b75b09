package com.syroZo;

import java.util.Vector;

/**
 * The * of a select list, or table.*: all the columns of the row, or those of one table.
 */
public class ColumnListFunction extends SQLExpression {

	private String tableName;

	/** the values of the last row, and their columns */
	Vector values = new Vector();
	Vector valueColumns = new Vector();

	ColumnListFunction(String tableName) {
		this.tableName = tableName;
	}

	public Value exec(SQLTable table, Record record) throws Exception {
		// The vectors are replaced, not cleared, so a caller holding the last row's vectors keeps
		// that row's values.
		values = new Vector();
		valueColumns = new Vector();
		Columns columns = record.getRecordColumns();
		for (int i = 0; i < columns.size(); i++) {
			Column column = columns.get(i);
			if (tableName == null || tableName.equalsIgnoreCase(column.getTableName())) {
				values.add(record.getValue(i));
				// These are copies, so a caller can change them without touching the row's own
				// columns.
				valueColumns.add(column.clone());
			}
		}
		// A table name that matches no column is an error. Only the first value is returned; the
		// whole row is left in values.
		if (values.isEmpty())
			throw new SQLEngineException();
		return (Value) values.get(0);
	}

	int getFunctionKind() {
		return 11;
	}
}
