package com.syroZo;

import java.util.Vector;

/**
 * A condition on the rows of a table, and the base of the expressions.
 * A result of null stands for SQL's unknown.
 */
public abstract class RecordFilter {

	/** the sub-conditions and sub-expressions */
	RecordFilter[] args = new RecordFilter[0];

	/**
	 * Returns TRUE, FALSE or null for unknown. Callers that keep only TRUE treat unknown as FALSE.
	 */
	abstract Boolean evaluate(SQLTable table, Record record) throws Exception;

	/**
	 * The base node adds no values of its own and only gathers those of its arguments, in argument
	 * order.
	 */
	Vector collectValues(int qryId) {
		Vector values = new Vector();
		for (int i = 0; i < args.length; i++)
			values.addAll(args[i].collectValues(qryId));
		return values;
	}

	/** forgets what was gathered over the rows, such as the running aggregates */
	void reset() {
		for (int i = 0; i < args.length; i++)
			args[i].reset();
	}

	/** the function kind of this node: 10 aggregate, 11 column, 14 subquery, -1 none */
	int getFunctionKind() {
		return -1;
	}

	/** the nodes of the given function kind in this tree */
	public Vector getFunctions(int kind) {
		// Pre-order: a matching node comes before the matches inside its arguments.
		Vector functions = new Vector();
		if (getFunctionKind() == kind)
			functions.add(this);
		for (int i = 0; i < args.length; i++)
			functions.addAll(args[i].getFunctions(kind));
		return functions;
	}
}
