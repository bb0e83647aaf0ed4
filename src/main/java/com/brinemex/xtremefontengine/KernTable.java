package com.brinemex.xtremefontengine;

import java.util.LinkedList;
import java.util.List;

final class KernTable 
{
	int version;
    int numOfSubTables;
    List<KernSubTable> kernSubTables;
    
    public KernTable()
    {
        kernSubTables = new LinkedList<KernSubTable>();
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
	public void setKernSubTables(List<KernSubTable> tables) {
		kernSubTables = tables;
	}
	public List<KernSubTable> getKernSubTables() {
		return kernSubTables;
	}
}
