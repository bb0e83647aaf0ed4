/*
 * Keeps sid and name pairs in insertion order and looks them up in either direction by linear
 * scan, so each lookup costs time proportional to the number of pairs.
 */
package com.brinemex.xtremefontengine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class SidNameMap { 
	
	private List<SidNamePair> sidNamePairs; 
	
	public void add(int sid, String name) { 
		sidNamePairs.add(new SidNamePair(sid, name)); 
	} 
	/**
	 * Duplicate sids are allowed: the first one added wins, and an unknown sid gives null.
	 */
	public String getName(int sid) { 
		Iterator<SidNamePair> sidNamePair = sidNamePairs.iterator(); 
		SidNamePair pair; 		
		while(sidNamePair.hasNext()) { 
			pair = sidNamePair.next(); 
			if(pair.getSID() == sid) { 
				return pair.getName(); 
			} 
		} 
		return null; 
	} 
	/**
	 * Returns -1 when no name matches; a pair stored with a null name throws NullPointerException
	 * once the scan reaches it.
	 */
	public int getSID(String name) { 		
		Iterator<SidNamePair> sidNamePair = sidNamePairs.iterator(); 
		SidNamePair pair; 
		while(sidNamePair.hasNext()) { 
			pair = sidNamePair.next(); 
			if(pair.getName().equals(name)) { 
				return pair.getSID(); 
			} 
		} 
		return -1; 
	} 
	/**
	 * Returns the live list, so additions made through it are seen by later lookups.
	 */
	public List<SidNamePair> getSIDNamePairs() { 
		return sidNamePairs; 
	} 
	public SidNameMap() { 
		sidNamePairs = new ArrayList<SidNamePair>(); 
	} 
}
