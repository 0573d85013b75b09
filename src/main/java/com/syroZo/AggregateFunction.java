package com.syroZo;

/**
 * COUNT(*), COUNT, SUM, AVG, MIN or MAX over the rows it is executed on, until reset.
 * A call on an empty table (as when the result columns are worked out) gathers nothing.
 */
class AggregateFunction extends SQLExpression {

	static final int COUNT_ALL = 0, COUNT = 1, SUM = 2, AVG = 3, MIN = 4, MAX = 5;

	private int function;
	private int count = 0;
	private Value result = null;

	/** the argument is null for COUNT(*) */
	AggregateFunction(int function, SQLExpression argument) {
		this.function = function;
		if (argument != null)
			args = new RecordFilter[] { argument };
	}

	public Value exec(SQLTable table, Record record) throws Exception {
		Value v = function == COUNT_ALL ? null : ((SQLExpression) args[0]).exec(table, record);
		// SUM and AVG turn a text argument into type 7 before adding. Only these two functions
		// reach v here, so v is never null at this point.
		if ((function == SUM || function == AVG) && v.getType() == 0)
			v.convertType(7); // text holds the numbers to add
		// Nothing is gathered for a null or empty table or for a NULL value. COUNT(*) counts every
		// row, because its v stays null.
		if (table != null && !table.isTableEmpty() && (v == null || !v.isNull())) {
			count++;
			if (function >= MIN) {
				int cmp = result == null ? 0 : ((Value) v.clone()).compareTo((Value) result.clone());
				if (result == null || (function == MIN ? cmp < 0 : cmp > 0))
					result = v;
			} else if (function >= SUM)
				result = result == null ? v : Value.execInstr(result, v, 2);
		}
		if (function <= COUNT)
			return new Value(count);
		// When no row was gathered, MIN, MAX and SUM give a NULL of the argument's type.
		if (function != AVG)
			return result != null ? (Value) result.clone() : Value.createNullValue(v.getType());
		if (result == null)
			return Value.createNullValue(5);
		// The sum is converted to type 5 before dividing, so a sum of 7 over 2 rows gives 3.5
		// rather than 3.
		Value sum = (Value) result.clone();
		sum.convertType(5);
		return new Value(sum.getDouble() / count);
	}

	/**
	 * This must run before each new set of rows, or count and result carry over from the last set.
	 */
	void reset() {
		super.reset();
		count = 0;
		result = null;
	}

	int getFunctionKind() {
		return 10;
	}
}
