/*
 * Wraps one or two ints and compares them by content through Arrays.equals and Arrays.hashCode, so
 * (3,5) equals another (3,5) but not (5,3) or (3).
 */
package com.brinemex.xtremefontengine;

import java.util.Arrays;

/**
 * An int array usable as a HashMap key.
 */
class IntArrayKey {

	public int hashCode() {
		return Arrays.hashCode(getValue());
	}

	public boolean equals(Object obj) {
		if(obj instanceof IntArrayKey){
			IntArrayKey other = (IntArrayKey) obj;
			return Arrays.equals(this.getValue(), other.getValue());
		}
		return false;
	}
	
	private int[] value = null;

	private IntArrayKey(int[] arrInstanceVariable) {
		setValue(arrInstanceVariable);
	}

	public IntArrayKey(int key) {
		this(new int[] { key });
	}

	public IntArrayKey(int key1, int key2) {
		this(new int[] { key1, key2 });
	}

	/**
	 * Returns the live array, so changing an element changes the hash of a key already stored in a
	 * map.
	 */
	public int[] getValue() {
		return value;
	}
	
	private void setValue(int[] value) {
		this.value = value;
	}
	
	//Human readable representation
	public String toString() {
		return Arrays.toString(getValue());
	}
	
}
