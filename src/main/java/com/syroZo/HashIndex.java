package com.syroZo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Implements hashing with grouping
 */
public class HashIndex implements SQLTableListener {

	// each value stores records with the given key into a SQLTable
	private Hashtable hashTable = new Hashtable();

	// parent table
	private SQLTable table = null;

	// columns to hash on
	private Columns indexColumns = null;

	private int[] columnPositions = null;
	
	// inits the class
	public HashIndex(SQLTable table,Columns cols) throws Exception {
		this.table = table;	
		indexColumns = cols;			

		// cache positions of the columns
		columnPositions = new int[cols.size()];
		for( int i=0;i<cols.size();i++ ) {
			Column col = cols.get(i);
			int pos = table.getColumns().getColumnPos(col);
			if( pos != -1 )
				columnPositions[i] = pos;
			else
				throw new SQLEngineException(errorMessages[2] + col.getFullName() +errorMessages[1]);
		}

		// fill the index
		rebuildIndex();

		// register as a listener
		table.addSQLTableListener(this);
	}

	String getTableName() {
		return table.getTableName();
	}

	// rebuilds the entire hash index
	void rebuildIndex() throws Exception {
	    hashTable.clear();
		table.beforeFirst();
		while( table.hasNext() ) {
			Record rec = table.next();
			addRecord(rec);
		}
	}

	// extracts the key of the record (indexColumns)
	private Vector extractKey(Record rec) throws Exception {
		Vector key = new Vector();
		for( int i=0;i<columnPositions.length;i++ )
			key.add(rec.getObject(columnPositions[i]));
        return key;
	}

	// adds a new reocrd
	private void addRecord(Record rec) throws Exception {
		// extract search key
		Vector key = extractKey(rec);

		SQLTable set = null;
		if( hashTable.containsKey(key) == false ) {
			set = new SQLTable(table.getColumns(), 0);
			if(Catalog.isMemoryMode()) set.insertRecord(rec); else set.insertRecord(rec.cloneByValues());
			hashTable.put(key,set);
		}
		else {
			set = (SQLTable)hashTable.get(key);
			if(Catalog.isMemoryMode()) set.insertRecord(rec); else set.insertRecord(rec.cloneByValues());
		}
	    set.getData().flush();
	}

	// returns rows with the given key
	SQLTable lookupTable(List row) throws Exception {
		if( row.size() != indexColumns.size() )
			throw new SQLEngineException(errorMessages[3]);

		SQLTable res = (SQLTable)hashTable.get(row);
		if( res == null )
			res = new SQLTable(table.getColumns(), 0);

		return res;
	}

	// change one of the records
	public void recordChanged(RecordEvent event) throws Exception {
		if( event.isInserted() ) {
			addRecord(event.getRec());
		}
		else if( event.isDeleted() ) {
			removeRecord(event.getRec());
		}
		else if( event.isUpdated() ) {
			updateRecord(event.getOldRec(),event.getRec());
		}
	}

	// update the given record
	private void updateRecord(Record oldRec,Record newRec) throws Exception {
		Vector oldKey = extractKey(oldRec);
		Vector newKey = extractKey(newRec);

		//the in memory sqltables will be automatically updated beecause they referencing the same record object!
		if(Catalog.isMemoryMode()){
			//be smarter! if the hash indexes has no changes just leave and do nothing, thus saving cpu!
			if(newKey.equals(oldKey)) return;
		}

		SQLTable set = lookupTable(oldKey);
		set.beforeFirst();
		int pos = 0;
		if( !newKey.equals(oldKey) ) {
			// new and old keys are different
			// remove the old one, add the new one

			// slow alg.
			// compares records using the rowEquals method (full row)
			while( set.hasNext() ) {
				Record rec = set.next();
				boolean rowEquals =false;
				if(Catalog.isMemoryMode()){ 
					//the same object will be depected, thus compare to updated object
					rowEquals = rec.rowEquals(newRec);
				}else{
					rowEquals = rec.rowEquals(oldRec);
				}
				if(  rowEquals  ) {
					set.removeRow(pos); 
					set.packData();
					
					if( set.getRowCount() == 0 )
						hashTable.remove(oldKey);
					addRecord(newRec);
					
					return;
				}
				pos++;
			}
		}
		else {
			// same key: replace the record in place
			while( set.hasNext() ) {
				Record rec = set.next();
				if( rec.rowEquals(oldRec) ) {
					set.setRecord(pos,newRec);
					set.flushData();
					return;
				}
				pos++;
			}
		}
		throw new SQLEngineException(errorMessages[0]);
	}

	// removes the record
	private void removeRecord(Record rec) throws Exception {
		Vector key = extractKey(rec);
	    SQLTable set = lookupTable(key);
		set.beforeFirst();
		int pos = 0;
		while( set.hasNext() ) {
			Record r = set.next();
			if( r.rowEquals(rec) ) {
				set.removeRow(pos);
				set.packData();
				if( set.getRowCount() == 0 )
					hashTable.remove(key);
				return;
			}
			pos++;
		}
		throw new SQLEngineException(errorMessages[4]);			
	}

	public void clear() {
		Enumeration enume = hashTable.elements();
		while( enume.hasMoreElements() ) {
			SQLTable table = (SQLTable)enume.nextElement();
			table.clear();
		}
		hashTable.clear();
		table.removeSQLTableListener(this);
	}

	public String toString() {
		return "";
	}

	// reverses the character masking of the message texts
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for( int i=0;i<chars.length;i++ ) {
			int key;
			switch( i % 5 ) {
				case 0: key = 117; break;
				case 1: key = 19; break;
				case 2: key = 122; break;
				case 3: key = 97; break;
				default: key = 95; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	static private String[] errorMessages = new String[] {
			decode("")	,

			decode(""),

			decode("")	,

			decode(""),

			decode("")
	};


}
