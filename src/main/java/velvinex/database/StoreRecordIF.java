package velvinex.database;

/**
 * One stored record: its fields and their values.
 */
public interface StoreRecordIF {

	int getSize();

	StoreFieldIF[] getFields();

	Object getObject(int index);

	Object[] getObjects();
}
