/*
 * Ties a named group of columns to one column kind.
 */
package velvinex.jdbc.csv.schema;

import java.util.Hashtable;

/**
 * Maps individual columns to a specific column type.
 * 
 */
class CsvColumnKindMap 
{
	String name;
	int kind;
	String[] columns;
	public CsvColumnKindMap(String name, int kind, String[] columns) {
		this.name = name;
		this.kind = kind;
		this.columns = columns;
	}
	/**
	 * Builds a new table mapping every listed column name to this kind; a repeated name just
	 * occupies one entry.
	 */
	public Hashtable constructSQL2engineHash() {
		Hashtable table = new Hashtable();
		for(int cnt = 0; cnt<columns.length;cnt++) {
			table.put(columns[cnt],new Integer(kind));
		}
		return table;
	}
	
}
