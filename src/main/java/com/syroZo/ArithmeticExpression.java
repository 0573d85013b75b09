/*
 * Evaluates both operands on the same row, lets matchTextToNumber align a text operand with a
 * numeric one, then applies the operator code through Value.execInstr.
 */
package com.syroZo;

/**
 * Two operands joined by + (code 2), - (3), * (4) or / (5).
 */
class ArithmeticExpression extends SQLExpression {

	private int instr;

	ArithmeticExpression(int instr, SQLExpression left, SQLExpression right) {
		this.instr = instr;
		args = new RecordFilter[] { left, right };
	}

	public Value exec(SQLTable table, Record record) throws Exception {
		Value a = ((SQLExpression) args[0]).exec(table, record);
		Value b = ((SQLExpression) args[1]).exec(table, record);
		matchTextToNumber(a, b);
		return Value.execInstr(a, b, instr);
	}
}
