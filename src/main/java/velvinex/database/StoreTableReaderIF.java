package velvinex.database;

/**
 * Reads the records of one stored table.
 */
public interface StoreTableReaderIF {

	int getRecordCount() throws StoreException;

	StoreRecordIF nextRecord() throws StoreException;

	StoreFieldIF[] getFields() throws StoreException;

	void close() throws StoreException;
}
