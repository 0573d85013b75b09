package com.syroZo;

import java.util.Vector;

/**
 * An expression that gives a Value for a row of a table.
 */
public abstract class SQLExpression extends RecordFilter {

	/** the name of the result column */
	String alias = null;

	public abstract Value exec(SQLTable table, Record record) throws Exception;

	/**
	 * A non-null value must hold a Boolean, otherwise the cast throws ClassCastException.
	 */
	Boolean evaluate(SQLTable table, Record record) throws Exception {
		Value value = exec(table, record);
		return value.isNull() ? null : (Boolean) value.getObject();
	}

	public Vector findFunctions(int kind) {
		return getFunctions(kind);
	}

	public String getAlias() {
		return alias;
	}

	/**
	 * Resets each whole tree in the list, including the aggregates nested in it.
	 */
	public static void resetAllFunc(Vector expressions) {
		for (int i = 0; i < expressions.size(); i++)
			((RecordFilter) expressions.get(i)).reset();
	}

	/** a text value that meets a number is taken as that number's type */
	static void matchTextToNumber(Value a, Value b) throws SQLEngineException {
		// Only the text side is converted. When both sides are text or both are numbers, nothing
		// changes.
		if (a.getType() == 0 && isNumber(b))
			a.convertType(b.getType());
		else if (b.getType() == 0 && isNumber(a))
			b.convertType(a.getType());
	}

	static boolean isNumber(Value v) {
		int t = v.getType();
		return t == 1 || t == 2 || t == 4 || t == 5 || t == 7;
	}
}
