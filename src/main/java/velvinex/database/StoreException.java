package velvinex.database;

/**
 * Error raised by the readers and writers of a store.
 */
public class StoreException extends Exception {

	public StoreException(String message) {
		super(message);
	}
}
