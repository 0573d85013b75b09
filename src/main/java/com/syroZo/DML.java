package com.syroZo;

import java.util.Vector;

/**
 * A statement that changes the catalog: INSERT ... SELECT, UPDATE, DELETE,
 * CREATE TABLE, DROP TABLE, or nothing for an empty statement. INSERT ...
 * VALUES is the subclass InsertDML.
 */
public class DML {

	static final int NOTHING = 0, INSERT_SELECT = 1, UPDATE = 2, DELETE = 3, CREATE = 4, DROP = 5;

	int kind = NOTHING;
	String target = null;
	Columns targetColumns = null;
	SQL query = null;
	Vector setClauses = null;
	Vector filters = null;
	Vector funcs = new Vector();

	/** runs the statement and sets the catalog's processed row count */
	public void execute(Catalog catalog) throws Exception {
		// InsertDML runs its own insert; the fields used below stay unused for it.
		if (this instanceof InsertDML) {
			((InsertDML) this).executeInsert(catalog);
			return;
		}
		int count = 0;
		if (kind != NOTHING) {
			SQLTable table = catalog.getTable(target);
			// CREATE needs the table to be absent and every other kind needs it present, so a
			// CREATE of an existing table or a DROP of a missing one throws.
			if ((table == null) != (kind == CREATE))
				throw new SQLEngineException();
			// INSERT ... SELECT without a column list fills the table's columns in their order.
			if (kind == CREATE)
				catalog.registerTable(new SQLTable(targetColumns), target);
			else if (kind == INSERT_SELECT)
				count = table.insertTableRows(targetColumns != null ? targetColumns : table.getColumns(), query.select(catalog));
			else if (kind == UPDATE)
				count = table.updateRows(setClauses, filters);
			else if (kind == DELETE)
				count = table.deleteWhere(filters);
			else
				catalog.dropTable(target);
		}
		// Set on every path, to 0 for an empty statement, CREATE or DROP.
		catalog.setRowProcessedCount(count);
	}

	/** the table the statement writes */
	public String getPrimaryTableName() {
		return target;
	}

	/** the expressions and conditions of the statement */
	public Vector getFuncs() {
		return funcs;
	}
}
