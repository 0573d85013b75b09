/*
 * Pairs the column an UPDATE assigns with the expression that gives its new value, both fixed at
 * construction.
 */
package com.syroZo;

/**
 * One column = expression of an UPDATE.
 */
class SetClause {

	private Column column;
	private SQLExpression expression;

	SetClause(Column column, SQLExpression expression) {
		this.column = column;
		this.expression = expression;
	}

	Column getColumn() {
		return column;
	}

	SQLExpression getExpression() {
		return expression;
	}
}
