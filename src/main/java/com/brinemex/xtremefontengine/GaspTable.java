package com.brinemex.xtremefontengine;

import java.util.LinkedList;
import java.util.List;

/*
	The master class for Gasp table.
	Holds all the gasp fields including gasp range fields.
	Represents the Gasp table in font file.
*/
final class GaspTable
{
//	Version number of the Grid-fitting And Scan-conversion Procedure.
	int version;

//	Number of record to follow
	int numRanges;

//	Array of GaspRange containing all gasp range
	List<GaspRange> gaspRange = new LinkedList<GaspRange>();

	public GaspTable(){}

	public List<GaspRange> getGaspRange() { return this.gaspRange; }

	public int getVersion() { return this.version; }

	public int getNumRanges() { return this.numRanges; }

	public void setVersion(int version) { this.version = version; }

	public void setGaspRange(List<GaspRange> gaspRange) { this.gaspRange = gaspRange; }

	public void setNumRanges(int numRanges) { this.numRanges = numRanges; }


}
