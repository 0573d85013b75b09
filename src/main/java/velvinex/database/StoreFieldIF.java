package velvinex.database;

/**
 * Describes one field (column) of a stored record.
 */
public interface StoreFieldIF {

	String getName();

	/** the java.sql.Types code of the field */
	int getSQLType();
}
