/*
 * Stores one sid with its name; the protected constructor and package-private fields limit changes
 * to this package and its subclasses.
 */
package com.brinemex.xtremefontengine;

import edu.emory.mathcs.backport.java.util.AbstractCollection;

class SidNamePair { 
	
	String name; 
	
	public int getSID() { 
		return sid; 
	} 
	public String getName() { 
		return name; 
	} 
	int sid; 	
	
	public String toString() { 
		return new StringBuffer().insert(0, FontFactory.decodeString("")).append(sid).append(AbstractCollection.g("")).append(name).append("").toString(); 
	} 
	protected SidNamePair(int sid,String name) { 
		this.sid = sid; 
		this.name = name; 
	} 
}
