/*
 * Pairs a field array with a value array that share one index; getSize counts the values, and the
 * arrays are kept as given, not copied.
 */
package velvinex.database;

/**
 * A record holding one value for each of its fields.
 */
public class DefaultStoreRecord implements StoreRecordIF {

	private StoreFieldIF[] fields;
	private Object[] values;

	public DefaultStoreRecord(StoreFieldIF[] fields, Object[] values) {
		this.fields = fields;
		this.values = values;
	}

	public int getSize() {
		return values.length;
	}

	public StoreFieldIF[] getFields() {
		return fields;
	}

	public Object getObject(int index) {
		return values[index];
	}

	public Object[] getObjects() {
		return values;
	}
}
