/*
 * Declares inserts, updates and deletes of records on one stored table, given either as an array
 * or as a StoreRecords sequence, and close to end writing.
 */
package velvinex.database;

/**
 * Writes the records of one stored table.
 */
public interface StoreTableWriterIF {

	void insertRecords(StoreRecordIF[] records) throws StoreException;

	void updateRecords(StoreRecordIF[] records) throws StoreException;

	void deleteRecords(StoreRecordIF[] records) throws StoreException;

	void insertRecords(StoreRecords records) throws StoreException;

	void updateRecords(StoreRecords records) throws StoreException;

	void deleteRecords(StoreRecords records) throws StoreException;

	void close() throws StoreException;
}
