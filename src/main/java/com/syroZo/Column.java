package com.syroZo;

import java.sql.Types;

/**
 * A column of a table: its name, the table it belongs to and its kind (a Value type code).
 */
public class Column implements Cloneable {

	private String name;
	private String tableName = null;
	/**
	 * Kind 0 is the default, the same kind getKindFromSQLType gives for text types.
	 */
	private int kind = 0;
	private Class columnClass = null;
	private Column origin = null;

	public Column(String name) {
		this.name = name;
	}

	public Column(String name, int kind) {
		this.name = name;
		this.kind = kind;
	}

	/** a column written as table.name */
	Column(String tableName, String name) {
		// The table name comes first here, while Column(name, kind) takes the name first.
		this.name = name;
		this.tableName = tableName;
	}

	public String getName() {
		return name;
	}

	String getTableName() {
		return tableName;
	}

	void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getFullName() {
		return tableName == null ? name : tableName + "." + name;
	}

	public int getKind() {
		return kind;
	}

	public Class getColumnClass() {
		return columnClass;
	}

	public void setColumnClass(Class columnClass) {
		this.columnClass = columnClass;
	}

	/** the table column a result column was selected from */
	public Column getOrigin() {
		return origin;
	}

	public void setOrigin(Column origin) {
		this.origin = origin;
	}

	/**
	 * Tells whether this column stands for the other: the same name and, where
	 * both name their table, the same table.
	 */
	boolean matches(Column other) {
		// Names are compared ignoring case. A null table name on either side matches any table, so
		// NAME matches both T.NAME and U.NAME.
		return name.equalsIgnoreCase(other.name)
				&& (tableName == null || other.tableName == null || tableName.equalsIgnoreCase(other.tableName));
	}

	public Object clone() {
		try {
			// This is a shallow copy, so origin and columnClass are shared with the original.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Column implements Cloneable, so this branch is not reached.
			throw new InternalError(e);
		}
	}

	/** the kind of the values of a java.sql.Types column */
	public static int getKindFromSQLType(int sqlType) {
		// Kinds 6, 8, 9 and 10 are never returned. Any type not listed gives 11.
		switch (sqlType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
			return 0;
		case Types.FLOAT:
		case Types.REAL:
			return 1;
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
			return 2;
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			return 3;
		case Types.BIGINT:
			return 4;
		case Types.DOUBLE:
			return 5;
		case Types.NUMERIC:
		case Types.DECIMAL:
			return 7;
		default:
			return 11;
		}
	}

	/** the java.sql.Types code of a kind; the second argument is not used */
	public static int getSQLTypeFromKind(int kind, Object unused) {
		// The round trip is not exact. CHAR gives 0, which maps back to VARCHAR, and DATE or TIME
		// come back as TIMESTAMP.
		switch (kind) {
		case 0:
			return Types.VARCHAR;
		case 1:
			return Types.FLOAT;
		case 2:
			return Types.INTEGER;
		case 3:
			return Types.TIMESTAMP;
		case 4:
			return Types.BIGINT;
		case 5:
			return Types.DOUBLE;
		case 7:
			return Types.NUMERIC;
		default:
			return Types.JAVA_OBJECT;
		}
	}
}
