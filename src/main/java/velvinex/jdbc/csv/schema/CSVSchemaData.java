package velvinex.jdbc.csv.schema;

import java.util.Hashtable;
import java.util.Vector;

import velvinex.utils.StringUtils;

/**
 * Holds the descriptions of a set of CSV tables, keyed by table name.
 */
public class CSVSchemaData {
	Hashtable tables = new Hashtable();
	Vector tableNames = new Vector();
	/**
	 * Adds a table description under its table name.
	 * @param tableDescr description of the table to add
	 */
	void addTable(CSVTableDescr tableDescr) {
		String name = tableDescr.getTableName();
		tables.put(name,tableDescr);
		tableNames.add(name);
	}
	/**
	 * Removes the description stored under the table name of the given description.
	 * @param tableDescr description of the table to remove
	 */
	void removeTable(CSVTableDescr tableDescr) {
		String name = tableDescr.getTableName();
		tables.remove(name);
		tableNames.remove(name);		
	}
	/**
	 * Retrieves an object describing a table given its name.
	 * The first described table whose name pattern ('*' and '?' wildcards) matches is returned.
	 * @return {@link CSVTableDescr CSVTableDescr}, or null if no described table matches
	 * @param keyName name of table to be described
	 */
	public CSVTableDescr getTableDescription(String keyName) {
		String name = null;
		for(int cnt = 0; cnt<tableNames.size();cnt++) {
			String localName = (String)tableNames.get(cnt);
			if(StringUtils.isLike(keyName.toLowerCase(),localName, '*', '?')) {
				name = localName;
				break;
			}
		}
		if(name==null) return null;
		return (CSVTableDescr)tables.get(name);
	}
	/**
	 * Retrieves the names of the tables whose descriptions 
	 * are made available by this object.
	 * @return {@link Vector Vector} with the names of the tables that have been described
	 */
	public Vector getDescribedTables() {
		return tableNames;
	}	
}
