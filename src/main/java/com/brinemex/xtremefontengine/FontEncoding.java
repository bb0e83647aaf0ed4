package com.brinemex.xtremefontengine;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of EncodingPair values. Used to store built-in encodings of CFF fonts.
 */
class FontEncoding {
	/**
	 * Store all the EncodingPair values.
	 */
	private List<EncodingPair> encodingPairs = new ArrayList<EncodingPair>();
	
	/**
	 * Add an EncodingPair value.
	 * 
	 * @param code code
	 * @param sid SID
	 */
	public void add(int code, int sid){
		encodingPairs.add(new EncodingPair(code, sid));
	}
	
	/**
	 * Get all EncodingPair values.
	 * 
	 * @return the encodingPairs
	 */
	public List<EncodingPair> getEncodingPairs() {
		return encodingPairs;
		
	}
	/**
	 * Find SID for the given code.
	 * 
	 * @param code code to find SID for
	 * @return SID for the given code, or -1 if lookup fails
	 */
	public int getSID(int code){
			for(EncodingPair encodingPair : encodingPairs){
				if(encodingPair.code == code){
					return encodingPair.sid;
				}
				
			}
			return -1;
	}
	
	/**
	 * Find code for the given SID.
	 * 
	 * @param sid SID to find code for
	 * @return code for the given SID, or -1 if lookup fails
	 */
	
	public int getCode(int sid){
		for(EncodingPair encodingPair : encodingPairs){
			if(encodingPair.sid == sid){
				return encodingPair.code;
			}
			
		}
		return -1;
}
}
