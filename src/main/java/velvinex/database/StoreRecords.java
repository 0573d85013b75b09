package velvinex.database;

/**
 * A sequence of records to be written to a store.
 */
public interface StoreRecords {

	void beforeFirst() throws StoreException;

	boolean hasNext() throws StoreException;

	StoreRecordIF nextRecord() throws StoreException;
}
