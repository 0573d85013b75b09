package velvinex.jdbc.csv.schema;

import java.util.Vector;

/**
 * The description of a CSV table: its name and its described columns.
 */
public class CSVTableDescr {

	private String tableName;
	private Vector columns;

	/** columns holds CSVColumnDescr elements */
	public CSVTableDescr(String tableName, Vector columns) {
		this.tableName = tableName;
		this.columns = columns;
	}

	public String getTableName() {
		return tableName;
	}

	public Vector getDescribedColumns() {
		// The held vector itself is returned, so changing it changes this description.
		return columns;
	}

	/** the column described at the 1-based position, or null */
	public CSVColumnDescr findColumnDescrByPos(int pos) {
		// When two columns share a position, the first one in the vector wins.
		for (int i = 0; i < columns.size(); i++)
			if (((CSVColumnDescr) columns.get(i)).getPos() == pos)
				return (CSVColumnDescr) columns.get(i);
		return null;
	}

	/** the column described with the name, ignoring case, or null */
	public CSVColumnDescr findColumnDescrByName(String name) {
		for (int i = 0; i < columns.size(); i++)
			if (name.equalsIgnoreCase(((CSVColumnDescr) columns.get(i)).getName()))
				return (CSVColumnDescr) columns.get(i);
		return null;
	}
}
