/*
 * Holds a parsed INSERT: the target table name, an optional column list and the value expressions.
 * executeInsert looks the table up in the catalog, inserts the values and stores the resulting row
 * count there.
 */
package com.syroZo;

import java.util.Vector;

/**
 * DML for INSERT INTO VALUE(...)
 */
public class InsertDML extends DML {

	Columns columns = null;

	Vector values = null;

	String tableName = null;
	
	public InsertDML(Columns cols,Vector exprs,String tbName) {
		columns = cols;
		values = exprs;
		tableName = tbName;
	}

	/**
	 * Without a column list, columns stays null, and executeInsert then matches the values to all
	 * of the table's columns in table order.
	 */
	public InsertDML(Vector exprs,String tbName) {
		values = exprs;
		tableName = tbName;
	}

	// executes insert, row processed count is set in catalog
	void executeInsert(Catalog catalog) throws Exception {
		SQLTable table = catalog.getTable(tableName);
		// An unknown table name raises SQLEngineException before anything is inserted.
		if( table == null )
			throw new SQLEngineException(errorMessages[0] + tableName + errorMessages[1]);
		int count = 0;
		if (columns != null) count = table.insertByExpressions(columns,values);
		else count = table.insertByExpressions(table.getColumns(), values);
		catalog.setRowProcessedCount(count);
	}

	public String getPrimaryTableName() {
		return tableName;
	}

	/**
	 * Returns the stored vector of value expressions itself, not a copy.
	 */
	public Vector getFuncs() {
		return values;
	}

	// reverses the character masking of the message texts
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for( int i=0;i<chars.length;i++ ) {
			int key;
			switch( i % 5 ) {
				case 0: key = 119; break;
				case 1: key = 57; break;
				case 2: key = 88; break;
				case 3: key = 52; break;
				default: key = 69; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	static private String[] errorMessages = new String[] {
			decode("")	,

			decode("")

	};

}
