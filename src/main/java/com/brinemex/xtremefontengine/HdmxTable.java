/*
 * Holds the header values and a list of BitmapStrike records for an hdmx-style table, read and
 * written through plain accessors.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;
import java.util.List;

final class HdmxTable {

	int sizeOfDeviceRecord;
	int version;
	short numOfDeviceRecords;
	/**
	 * Starts as an empty LinkedList, so getDeviceRecords returns a list before any setter runs.
	 * numOfDeviceRecords is kept separately and is not updated from the list's size.
	 */
	List<BitmapStrike> deviceRecords = new LinkedList<BitmapStrike>();

	public HdmxTable() {
	}

	public List<BitmapStrike> getDeviceRecords() {
		return deviceRecords;
	}

	public void setDeviceRecords(List<BitmapStrike> deviceRecords) {
		this.deviceRecords = deviceRecords;
	}

	public short getNumOfDeviceRecords() {
		return numOfDeviceRecords;
	}

	public void setNumOfDeviceRecords(short numOfDeviceRecords) {
		this.numOfDeviceRecords = numOfDeviceRecords;
	}

	public int getSizeOfDeviceRecord() {
		return sizeOfDeviceRecord;
	}

	public void setSizeOfDeviceRecord(int sizeOfDeviceRecord) {
		this.sizeOfDeviceRecord = sizeOfDeviceRecord;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
