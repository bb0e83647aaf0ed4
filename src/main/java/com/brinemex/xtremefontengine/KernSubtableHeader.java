/*
 * Holds four int counters and a list of KernPair entries, filled and read through accessors. The
 * class itself neither reads data nor checks values.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;
import java.util.List;

final class KernSubtableHeader {

	int numOfKerningPairs;
	int rangeShift;
	int entrySelector;
	int searchRange;
	/**
	 * Starts as an empty LinkedList, so the getter is non-null until setKernPairValues stores the
	 * caller's list by reference. numOfKerningPairs is kept separately and is never compared with
	 * the list size here.
	 */
	List<KernPair> kernPairValues = new LinkedList<KernPair>();
	
	
	public void setEntrySelector(int entrySelector) {
		this.entrySelector = entrySelector;
	}
	public void setKernPairValues(List<KernPair> kernPairValues) {
		this.kernPairValues = kernPairValues;
	}
	public int getRangeShift() {
		return rangeShift;
	}
	public void setRangeShift(int rangeShift) {
		this.rangeShift = rangeShift;
	}
	public int getSearchRange() {
		return searchRange;
	}
	public void setNumOfKerningPairs(int numOfKerningPairs) {
		this.numOfKerningPairs = numOfKerningPairs;
	}
	public List<KernPair> getKernPairValues() {
		return kernPairValues;
	}
	public void setSearchRange(int searchRange) {
		this.searchRange = searchRange;
	}
	public int getNumOfKerningPairs() {
		return numOfKerningPairs;
	}
	public KernSubtableHeader() {

	}
	public int getEntrySelector() {
		return entrySelector;
	}
}
