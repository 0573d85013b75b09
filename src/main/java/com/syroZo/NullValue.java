/*
 * Single shared instance for SQL NULL. Its equals treats any NullValue, or null, as equal, and
 * every instance has hash code 0, so all nulls match the same hash table key.
 */
package com.syroZo;

import java.io.Serializable;

public class NullValue implements Serializable {

	// single instance
	private static NullValue instance = new NullValue();

	private NullValue() {
	}

	public static NullValue getNullValue() {
		return instance;
	}

	public String toString() {
		return nullText;
	}

	public int hashCode() {
		return 0;
	}

	public boolean equals(Object obj) {
		if( obj == null || obj instanceof NullValue )
			return true;
		else
			return false;
	}

	// reverses the character masking of the text
	private static String decode(String masked) {
		char[] chars = masked.toCharArray();
		for( int i=0;i<chars.length;i++ ) {
			int key;
			switch( i % 5 ) {
				case 0: key = 8; break;
				case 1: key = 47; break;
				case 2: key = 120; break;
				case 3: key = 80; break;
				default: key = 60; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	private static String nullText = decode("");

}
