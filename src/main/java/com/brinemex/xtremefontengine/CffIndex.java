/*
 * Stores an index of entries as count+1 offsets over an int array of byte values, and getBytes
 * slices one entry out of that array.
 */
package com.brinemex.xtremefontengine;

import net.sf.retrotranslator.runtime.impl.WeakIdentityTable;
import net.sf.retrotranslator.runtime.java.util._Arrays;

class CffIndex {

	int count;
	int dataSize;
	int[] offsets;
	int data[];

	public CffIndex() {
	}

	public CffIndex(int count) {
		this.count = count;
		this.offsets = new int[count+1];
	}

	public int getCount() {
		return count;
	}

	public String toString() {
		return new StringBuffer().append(this.getClass().getName()).append(
				WeakIdentityTable.g("")).append(count).append(_Arrays.g(""))
				.append(dataSize).append(WeakIdentityTable.g("")).append(
						_Arrays.toString(offsets)).append(
						_Arrays.g("")).append(_Arrays.toString(data))
				.append("").toString();
	}

	/**
	 * The length is the gap between neighbouring offsets, and reading starts at offsets[index]-1,
	 * so offsets count from 1: offsets {1,4} give data[0..2] as three bytes, each cast down to
	 * byte.
	 */
	public byte[] getBytes(int index) {
		int len = offsets[index + 1] - offsets[index];
		byte ret[] = new byte[len];
		for (int i = 0, j = 0; j < len; i++, j++) {
			ret[i] = (byte) data[offsets[index] - 1 + i];
		}
		return ret;
	}
}
