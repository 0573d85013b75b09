package com.syroZo;

/**
 * Told of each row inserted, updated or deleted in an SQLTable.
 */
public interface SQLTableListener {

	/**
	 * Called with an event that says whether the row was inserted, updated or deleted.
	 */
	void recordChanged(RecordEvent event) throws Exception;
}
