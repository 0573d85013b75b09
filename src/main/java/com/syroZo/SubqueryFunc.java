package com.syroZo;

/**
 * A query inside a statement. As an expression it gives the first value of
 * its result, run on the catalog of the table it is executed on.
 */
public class SubqueryFunc extends SQLExpression {

	private SQL sql;
	private SQLTable result = null;

	SubqueryFunc(SQL sql) {
		this.sql = sql;
	}

	public SQL getSubquerySQL() {
		return sql;
	}

	public Value exec(SQLTable table, Record record) throws Exception {
		if (result == null) {
			int pos = table.getCursorPos();
			result = sql.select(table.getTableSpace());
			// the query may have read this table: back to the row being read
			table.beforeFirst();
			while (table.getCursorPos() < pos)
				table.next();
		}
		Record first = result.getRecord(0);
		return first != null ? first.getValue(0) : Value.createNullValue(result.getColumns().get(0).getKind());
	}

	void reset() {
		result = null;
	}

	int getFunctionKind() {
		return 14;
	}
}
