package com.syroZo;

import java.util.Vector;

/**
 * The ON of a join: equalities of a column of each side, joined with AND.
 */
class JoinFilter {

	private int joinType;

	/** pairs of columns, each a Column[2] */
	private Vector pairs = new Vector();

	JoinFilter(int joinType) {
		this.joinType = joinType;
	}

	void addPair(Column first, Column second) {
		pairs.add(new Column[] { first, second });
	}

	int getJoinType() {
		return joinType;
	}

	/** each column must belong to one of the tables */
	void checkForUnknownNames(SQLTable left, SQLTable right) throws SQLEngineException {
		for (int i = 0; i < pairs.size(); i++)
			for (int j = 0; j < 2; j++)
				if (position(left, pair(i)[j]) == -1 && position(right, pair(i)[j]) == -1)
					throw new SQLEngineException();
	}

	/** no column may belong to both tables */
	void checkForAmbiguousNames(SQLTable left, SQLTable right) throws SQLEngineException {
		for (int i = 0; i < pairs.size(); i++)
			for (int j = 0; j < 2; j++)
				if (position(left, pair(i)[j]) != -1 && position(right, pair(i)[j]) != -1)
					throw new SQLEngineException();
	}

	/** the table's column of each pair */
	Columns getOwnedCols(SQLTable table) throws SQLEngineException {
		Columns owned = new Columns();
		for (int i = 0; i < pairs.size(); i++) {
			int pos = position(table, pair(i)[0]);
			if (pos == -1)
				pos = position(table, pair(i)[1]);
			if (pos == -1)
				throw new SQLEngineException();
			owned.add(table.getColumns().get(pos));
		}
		return owned;
	}

	private Column[] pair(int i) {
		return (Column[]) pairs.get(i);
	}

	private static int position(SQLTable table, Column column) throws SQLEngineException {
		// Gives -1 for a null table, the same as for a column the table does not have.
		return table == null ? -1 : table.getColumns().getColumnPos(column);
	}
}
