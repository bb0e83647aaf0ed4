/*
 * Holds three ints and a list of NameRecord entries through plain accessors; nothing here ties
 * numOfNameRecords to the list's actual size.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;

final class NameTableHeader
{
	public LinkedList<NameRecord> getNameRecords() { return nameRecords; }

	public void setNameRecords(LinkedList<NameRecord> nameRecords) {
		this.nameRecords = nameRecords;
	}
	
	public int getNumOfNameRecords() { return numOfNameRecords; }

	public void setNumOfNameRecords(int numOfNameRecords) {
		this.numOfNameRecords = numOfNameRecords;
	}

	public int getOffset() {
		return offset;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}
	
	public NameTableHeader() 
	{		
	}
			
	public int getFormat() {
		return format;
	}

	int format;
	/**
	 * Set only through setNumOfNameRecords and separate from nameRecords, so it can differ from
	 * that list's size.
	 */
	int numOfNameRecords;
	int offset;
	
	/**
	 * Starts empty; setNameRecords replaces it with the caller's list itself, not a copy.
	 */
	LinkedList<NameRecord> nameRecords = new LinkedList<NameRecord>();
}
