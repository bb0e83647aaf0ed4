/*
 * Holds a kern table's version, its declared subtable count and its list of KernSubtable objects.
 * The count is stored separately and never checked against the list size.
 */
package com.brinemex.xtremefontengine;

import java.util.LinkedList;
import java.util.List;

final class KernTable 
{
	int version;
    int numOfSubTables;
    List<KernSubtable> kernSubTables;
    
    public KernTable()
    {
        // The list starts empty rather than null, and setKernSubTables replaces it outright.
        kernSubTables = new LinkedList<KernSubtable>();
    }

    public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
		
	public int getNumOfSubTables() {
		return numOfSubTables;
	}
	public void setNumOfSubTables(int numOfSubTables) {
		this.numOfSubTables = numOfSubTables;
	}
	public void setKernSubTables(List<KernSubtable> tables) {
		kernSubTables = tables;
	}
	public List<KernSubtable> getKernSubTables() {
		return kernSubTables;
	}
}
