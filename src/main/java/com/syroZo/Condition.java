/*
 * Evaluates a filter tree to TRUE, FALSE or null for unknown. AND and OR stop at the first operand
 * that decides them; the other types evaluate argument 0 against each later argument, and IN stops
 * at the first TRUE match.
 */
package com.syroZo;

import velvinex.utils.StringUtils;

/**
 * AND, OR, NOT, a comparison, IS NULL, LIKE or IN (list), in three-valued logic.
 */
class Condition extends RecordFilter {

	static final int AND = 0, OR = 1, NOT = 2, COMPARE = 3, IS_NULL = 4, LIKE = 5, IN = 6;

	private int type;

	/** for COMPARE, the code of Value.compareWithOperator */
	private int operator;

	Condition(int type, int operator, RecordFilter... operands) {
		this.type = type;
		this.operator = operator;
		args = operands;
	}

	boolean isAnd() {
		return type == AND;
	}

	Boolean evaluate(SQLTable table, Record record) throws Exception {
		if (type == AND || type == OR) {
			// Starts at TRUE for AND and FALSE for OR; an unknown operand makes the result null
			// only if no later operand decides it, so FALSE AND NULL is FALSE.
			Boolean result = Boolean.valueOf(type == AND);
			for (int i = 0; i < args.length; i++) {
				Boolean b = args[i].evaluate(table, record);
				if (b == null)
					result = null;
				else if (b.booleanValue() != (type == AND))
					return b;
			}
			return result;
		}
		if (type == NOT) {
			Boolean b = args[0].evaluate(table, record);
			return b == null ? null : Boolean.valueOf(!b.booleanValue());
		}
		Value a = value(0, table, record);
		if (type == IS_NULL)
			return Boolean.valueOf(a.isNull());
		Boolean result = Boolean.FALSE;
		for (int i = 1; i < args.length; i++) {
			Value b = value(i, table, record);
			Boolean match;
			if (type == LIKE)
				match = a.isNull() || b.isNull() ? null
						: Boolean.valueOf(StringUtils.isLike(a.getObject().toString(), b.getObject().toString(), '%', '_'));
			else {
				SQLExpression.matchTextToNumber(a, b);
				// IN compares with code 0, the code the parser gives to =.
				match = Value.compareSupportNull(a, b, type == IN ? 0 : operator);
			}
			// Types other than IN return their single comparison; IN goes on after FALSE or
			// unknown and ends null if any element was unknown.
			if (type != IN || match != null && match.booleanValue())
				return match;
			if (match == null)
				result = null;
		}
		return result;
	}

	private Value value(int i, SQLTable table, Record record) throws Exception {
		return ((SQLExpression) args[i]).exec(table, record);
	}
}
