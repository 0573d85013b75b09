/*
 * Filter for an IN (subquery) test. The first evaluate runs the subquery once and caches its
 * first-column values as hash keys. Each row's operand is then checked against that cache, giving
 * true, FALSE or null for unknown. reset drops the cache so that the next evaluate runs the
 * subquery again.
 */
package com.syroZo;

import java.util.Hashtable;
import java.util.Vector;

import velvinex.utils.OtherUtils;

public class InSubqueryCond extends RecordFilter {

	private SQLExpression operand = null;

	private SubqueryFunc subquery = null;

	/**
	 * Keys are the subquery's first-column values, and the mapped string is only filler. It is
	 * null until the first evaluate and again after reset.
	 */
	private Hashtable valueSet = null;

	private int valueKind = 0;

	public InSubqueryCond(SQLExpression e,SubqueryFunc sq) {
		operand = e;
		subquery = sq;
	}

	Boolean evaluate(SQLTable table,Record record) throws Exception {
		// first test the entire set
		if( valueSet == null ) {
			// Saved so the cursor can be walked back to the current row once the subquery has run.
			int pos = table.getCursorPos();
			SQLTable subqueryResult = subquery.getSubquerySQL().select(table.getTableSpace());

			valueKind = subqueryResult.getColumns().get(0).getKind();
			valueSet = new Hashtable();
			subqueryResult.beforeFirst();
			while( subqueryResult.hasNext() ) {
				Record rec = subqueryResult.next();
				Value subqueryValue = rec.getValue(0);
				valueSet.put(subqueryValue,""); 
			}
			// the subquery may have read this table: back to the row being read
			table.beforeFirst();
			while( table.getCursorPos() < pos )
				table.next();
		}

		Value value = operand.exec(table,record);

		// The operand's type must equal the kind of the subquery's first column, or an exception
		// is thrown before any lookup.
		if( value.getType() != valueKind )
			throw new Exception(typeMismatchMessage);

		if( value.isNull() ) // comparison with nulls
			return null;
		else {
			// Example: with cached values {1, 2, NULL}, operand 2 gives true and operand 3 gives
			// null. Without the NULL, operand 3 gives FALSE.
			if( valueSet.containsKey(value) == false ) // unknown when the set holds a NULL
                return valueSet.containsKey(Value.createNullValue(valueKind)) ? null : Boolean.FALSE;
			else
				return true;
		}
	}

	Vector collectValues(int queryId) {
		Vector result = operand.collectValues(queryId);
		OtherUtils.copyList(result,subquery.collectValues(queryId));
		return result;
	}

	void reset() {
		valueSet = null;
		valueKind = 0;
	}

	// reverses the character masking of the message text
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for( int i=0;i<chars.length;i++ ) {
			int key;
			switch( i % 5 ) {
				case 0: key = 1; break;
				case 1: key = 98; break;
				case 2: key = 23; break;
				case 3: key = 43; break;
				default: key = 19; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	static private String typeMismatchMessage = decode("");

}
