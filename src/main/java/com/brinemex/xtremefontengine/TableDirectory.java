/*
 * Mutable holder for directory counts and an ordered list of TableRecord entries; numTables is
 * stored separately and is never checked against or updated from the list's size.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;

final class TableDirectory { 
	
	public int getSearchRange() { 
		return searchRange; 
	} 
	public void setNumTables(int numTables) { 
		this.numTables = numTables; 
	} 
	public TableDirectory() {} 
	public void setSfntVersion(float sfntVersion) { 
		this.sfntVersion = sfntVersion; 
	} 
	public float getSfntVersion() { 
		return sfntVersion; 
	} 
	public LinkedList<TableRecord> getTableEntries() { 
		return tableEntries; 
	} 
	public void setEntrySelector(int entrySelector) { 
		this.entrySelector = entrySelector; 
	} 
	public int getNumTables() { 
		return numTables; 
	} 
	public int getRangeShift() { 
		return rangeShift; 
	} 
	public int getEntrySelector() { 
		return entrySelector; 
	} 
	public void setTableEntries(LinkedList<TableRecord> tableEntries) { 
		this.tableEntries = tableEntries; 
	} 
	public void setSearchRange(int searchRange) { 
		this.searchRange = searchRange; 
	} 
	public void setRangeShift(int rangeShift) { 
		this.rangeShift = rangeShift; 
	} 
	
	float sfntVersion; 
	int numTables; 
	int searchRange; 
	int entrySelector; 
	int rangeShift; 
	/**
	 * Starts as an empty list, so getTableEntries returns a live, non-null list until
	 * setTableEntries replaces it, possibly with null.
	 */
	LinkedList<TableRecord> tableEntries = 
		new LinkedList<TableRecord> (); 
	
}
