/*
 * Keeps rows as ArrayLists in a list, read through a forward cursor; get can also read any
 * position directly. Deletion takes two steps: remove only marks an index, and pack rebuilds the
 * list without the marked rows. Because of this, indexes given to remove refer to positions before
 * the pack. flush and the close methods do nothing here.
 */
package com.syroZo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class MemoryData implements DataIF{
	
	/**
	 * Marked row indexes, stored as Integer keys. Marking the same index twice has the same effect
	 * as marking it once.
	 */
	private Hashtable removedIndexes = new Hashtable();
	protected List records;
	private int cursor = -1; //before first
		
	public MemoryData(){
		records = new ArrayList();
	}
	
	public MemoryData(List data){
		records = data;
	}
	
	public Iterator iterator() {
		return records.iterator();
	}
	
	public void beforeFirst(){
		cursor = -1;
	}
	
	public boolean hasNext(){
		if(cursor + 1 >= records.size()) return false;
		return true;
	}
	
	/**
	 * Advances before reading, so the first call after beforeFirst returns row 0. Beyond the last
	 * row, get yields null instead of throwing.
	 */
	public ArrayList next(){
		cursor++;
		return get(cursor);
	}
	
	public ArrayList get(int index){
		if(!supportsPositioningReading()) throw new UnsupportedOperationException(unsupportedMessage);
		if(index < records.size() && index>=0)
			return (ArrayList) records.get(index);
		else
			return null;
	}
	
	
	public void add(ArrayList record){
		records.add(record);
	}
	
	public void set(int index, ArrayList record){
		records.set(index, record);
	}
	
	public boolean isMemoryOnly(){
		return true;
	}
	
	public boolean supportsUpdates(){
		return true;
	}
	
	public boolean supportsPositioningReading(){
		return true;
	}
	
	// only marks the index; the record is dropped by pack()
	public void remove(int index){
        removedIndexes.put(new Integer(index),"");
	}
	
	/**
	 * Example: with five rows and indexes 1 and 3 marked, rows 0, 2 and 4 remain. The list is
	 * replaced by a new ArrayList, so a list given to the constructor is no longer the backing
	 * list after a pack that drops rows.
	 */
	public void pack(){
		if(removedIndexes.size() ==0) return;
		List newRecords = new ArrayList();
		for (int i = 0; i < records.size(); i++) {
			if(!removedIndexes.containsKey(new Integer(i))){
				newRecords.add(records.get(i));	
			}
		}
		removedIndexes.clear();
		records = newRecords;
	}

	public DataIF sort(Comparator c) throws Exception{
		Collections.sort(records, c);
		return this;
	}
	
	public int size(){
		return records.size();
	}
	
	/**
	 * The copy holds the same row ArrayList objects, so a change to a row's contents shows in
	 * both.
	 */
	public DataIF cloneData(){
		MemoryData data = new MemoryData();
		for (int i = 0; i < size(); i++) {
			data.add(get(i));
		}
		return data;
	}
	
	public void flush(){	
	}
	
	public void closeReader(){		
	}
	
	public void closeWriter(){		
	}
	
	public void close(){	
	}
	
	public void clear(){
		cursor = -1;
		records.clear();
	}
	
	// reverses the character masking of the message text
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for( int i=0;i<chars.length;i++ ) {
			int key;
			switch( i % 5 ) {
				case 0: key = 69; break;
				case 1: key = 36; break;
				case 2: key = 25; break;
				case 3: key = 28; break;
				default: key = 16; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	private static String unsupportedMessage = decode("");
}
