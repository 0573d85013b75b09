package com.syroZo;

/**
 * A row inserted (type 0), updated (1) or deleted (2) at a position of a table.
 */
public class RecordEvent {

	private Record oldRec;
	private Record rec;
	private int type;

	/**
	 * For an insert or a delete; the old row stays null.
	 */
	public RecordEvent(int pos, Record rec, int type) {
		this(pos, null, rec, type);
	}

	/**
	 * type is 0, 1 or 2, as tested by isInserted, isUpdated and isDeleted.
	 */
	public RecordEvent(int pos, Record oldRec, Record newRec, int type) {
		this.oldRec = oldRec;
		this.rec = newRec;
		this.type = type;
	}

	public boolean isInserted() {
		return type == 0;
	}

	public boolean isUpdated() {
		return type == 1;
	}

	public boolean isDeleted() {
		return type == 2;
	}

	/** the inserted or deleted row, or the new row of an update */
	public Record getRec() {
		return rec;
	}

	/** the row before an update */
	public Record getOldRec() {
		return oldRec;
	}
}
