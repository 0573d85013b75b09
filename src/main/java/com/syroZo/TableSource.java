package com.syroZo;

import java.util.Vector;

/**
 * One item of a FROM: a named table, a subquery, or a lookup in a hash index
 * with key values; joined to the items before it by its join filter.
 */
class TableSource {

	String name = null;
	String alias = null;
	JoinFilter joinFilter = null;
	DataIF data = null;
	private SubqueryFunc subquery = null;
	private Vector keyValues = null;

	TableSource(String name, Vector keyValues) {
		this.name = name;
		this.keyValues = keyValues;
	}

	TableSource(SubqueryFunc subquery) {
		this.subquery = subquery;
	}

	boolean isSubquery() {
		return subquery != null;
	}

	boolean isHashLookup() {
		return keyValues != null;
	}

	boolean isNamedTable() {
		return !isSubquery() && !isHashLookup();
	}

	SubqueryFunc getExpression() {
		return subquery;
	}

	Vector getKeyValues() {
		return keyValues;
	}

	void setName(String name) {
		this.name = name;
	}
}
