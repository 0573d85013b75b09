package com.syroZo;

/**
 * The value of a column of the row.
 */
public class ColumnExpression extends SQLExpression {

	Column source;

	ColumnExpression(Column source) {
		this.source = source;
	}

	/** an unknown or ambiguous column is an error */
	public Value exec(SQLTable table, Record record) throws Exception {
		// -1 means no column matched. More than one match throws inside getColumnPos.
		int pos = record.getRecordColumns().getColumnPos(source);
		if (pos == -1)
			throw new SQLEngineException();
		return record.getValue(pos);
	}

	int getFunctionKind() {
		return 11;
	}

	public String getAlias() {
		// Without an alias, the label is the bare column name, without its table.
		return alias != null ? alias : source.getName();
	}
}
