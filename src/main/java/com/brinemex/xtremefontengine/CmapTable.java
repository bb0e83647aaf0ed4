package com.brinemex.xtremefontengine;

import java.util.LinkedList;
import java.util.List;

final class CmapTable {
	int version;
	int numOfEncodingTables;
	List<CmapSubtable> encodingTables = new LinkedList<CmapSubtable>();

	public CmapTable() {
	}

	/***
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}

	/***
	 * @param version
	 *            the version to set
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	/***
	 * @return the numOfEncodingTables
	 */
	public int getNumOfEncodingTables() {
		return numOfEncodingTables;
	}

	/***
	 * @param numOfEncodingTables
	 *            the numOfEncodingTables to set
	 */
	public void setNumOfEncodingTables(int numOfEncodingTables) {
		this.numOfEncodingTables = numOfEncodingTables;
	}

	/***
	 * @return the encodingTables
	 */
	public List<CmapSubtable> getEncodingTables() {
		return encodingTables;
	}

	/***
	 * @param encodingTables
	 *            the encodingTables to set
	 */
	public void setEncodingTables(List<CmapSubtable> encodingTables) {
		this.encodingTables = encodingTables;
	}
}
