package com.syroZo;

/**
 * A literal or a bind variable.
 */
class ConstantExpression extends SQLExpression {

	private Value value;

	ConstantExpression(Value value) {
		this.value = value;
	}

	public Value exec(SQLTable table, Record record) {
		// Each call returns a copy, because AggregateFunction converts its argument in place.
		return (Value) value.clone();
	}
}
