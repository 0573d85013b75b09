/*
 * Holds a field's name and its java.sql.Types code, as DefaultSQLTableAdapter builds them from
 * engine columns. The source type name and length can be set but are not read back here.
 */
package velvinex.database;

/**
 * A field described by its name and its java.sql.Types code.
 */
public class DefaultStoreField implements StoreFieldIF {

	private String name;
	private int sqlType;
	private String sourceTypeName = null;
	/**
	 * Stays -1 until setLength is called.
	 */
	private int length = -1;

	public DefaultStoreField(String name, int sqlType) {
		this.name = name;
		this.sqlType = sqlType;
	}

	public String getName() {
		return name;
	}

	public int getSQLType() {
		return sqlType;
	}

	public void setSourceTypeName(String sourceTypeName) {
		this.sourceTypeName = sourceTypeName;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
