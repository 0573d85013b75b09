package com.syroZo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The rows of a table grouped by the values of some of its columns, in the
 * order the groups first appear. Filters given to it are applied first when
 * they all apply to this table alone; the table is then restricted.
 */
class GroupTable2 {

	private SQLTable table;
	private Vector groupValues = new Vector();
	private Hashtable groups = new Hashtable();
	private boolean restricted = false;

	GroupTable2(SQLTable table, Columns groupColumns) throws Exception {
		this(table, groupColumns, null);
	}

	/**
	 * Reads every row of the table into memory before grouping. Throws when a group column is not
	 * a column of the table. Group keys are Vectors of the row's group-column values, in the order
	 * of groupColumns, so two rows fall in one group exactly when Vector.equals holds for their
	 * keys.
	 */
	GroupTable2(SQLTable table, Columns groupColumns, Vector filters) throws Exception {
		this.table = table;
		int[] positions = new int[groupColumns.size()];
		for (int i = 0; i < positions.length; i++) {
			positions[i] = table.getColumns().getColumnPos(groupColumns.get(i));
			if (positions[i] == -1)
				throw new SQLEngineException();
		}
		Vector rows = new Vector();
		// Rewinds the table's cursor; after the loop the cursor is past the last row.
		table.beforeFirst();
		while (table.hasNext())
			rows.add(table.next());
		// An empty table skips the filters and stays unrestricted.
		if (filters != null && !rows.isEmpty()) {
			try {
				Vector kept = new Vector();
				for (int r = 0; r < rows.size(); r++)
					if (passes(filters, (Record) rows.get(r)))
						kept.add(rows.get(r));
				// The rows are replaced only after every row has gone through the filters, so a
				// filter that throws partway keeps all rows.
				rows = kept;
				restricted = true;
			} catch (Exception e) {
				// a filter that does not apply to this table alone leaves it unrestricted
			}
			// Runs whether or not a filter threw, so aggregates gathered while filtering do not
			// carry into later use of the filters.
			SQLExpression.resetAllFunc(filters);
		}
		for (int r = 0; r < rows.size(); r++) {
			Record rec = (Record) rows.get(r);
			Vector key = new Vector();
			for (int i = 0; i < positions.length; i++)
				key.add(rec.getObject(positions[i]));
			// Vector keys may hold nulls, so rows whose group columns are all NULL form one group.
			SQLTable group = (SQLTable) groups.get(key);
			if (group == null) {
				// Each group is a table of its own with the source table's columns and table
				// space.
				group = new SQLTable(table.getColumns());
				group.setTableSpace(table.getTableSpace());
				groups.put(key, group);
				groupValues.add(key);
			}
			group.insertRecord(rec);
		}
	}

	/**
	 * A row passes only when every filter gives TRUE; FALSE and null (unknown) both reject it.
	 */
	private boolean passes(Vector filters, Record rec) throws Exception {
		for (int i = 0; i < filters.size(); i++)
			if (!Boolean.TRUE.equals(((RecordFilter) filters.get(i)).evaluate(table, rec)))
				return false;
		return true;
	}

	boolean isRestricted() {
		return restricted;
	}

	int getGroupCount() {
		return groupValues.size();
	}

	Vector getGroupValues(int g) {
		return (Vector) groupValues.get(g);
	}

	boolean containsGroup(Vector values) {
		return groups.containsKey(values);
	}

	SQLTable getGroupTable(Vector values) {
		return (SQLTable) groups.get(values);
	}

	/** keeps the groups for which the HAVING condition holds */
	void applyHaving(Vector having) throws Exception {
		// Walks backwards so that removing group g does not shift the groups not yet visited.
		for (int g = groupValues.size() - 1; g >= 0; g--) {
			// A HAVING result of null (unknown) drops the group, the same as FALSE.
			if (!Boolean.TRUE.equals(getGroupTable(getGroupValues(g)).evaluateConditions(having)))
				groups.remove(groupValues.remove(g));
		}
	}

	/** one row for each group, its expressions run over the rows of the group */
	SQLTable selectAggregates(Vector selectColumns) throws Exception {
		SQLTable result = new SQLTable(SQLTable.evaluateColumns(table.getColumns(), selectColumns));
		for (int g = 0; g < groupValues.size(); g++) {
			SQLTable group = getGroupTable(getGroupValues(g));
			// Every group holds at least one row, so row is never still null at the insert.
			ArrayList row = null;
			group.beforeFirst();
			while (group.hasNext()) {
				Record rec = group.next();
				row = new ArrayList();
				for (int i = 0; i < selectColumns.size(); i++)
					row.add(((SQLExpression) selectColumns.get(i)).exec(group, rec).getObject());
			}
			// Clears the running aggregates before the next group, so one group's totals do not
			// carry into the next.
			SQLExpression.resetAllFunc(selectColumns);
			result.insertWithoutChecks(row);
		}
		result.getData().flush();
		return result;
	}
}
