/*
 * Groups three KerningInfo objects, each created with the table and exposed as a public field.
 */
package com.brinemex.xtremefontengine;

class KernTable2 {
	
	public KerningInfo StartKernPair = new KerningInfo();
	public KerningInfo StartKernPair0 = new KerningInfo();
	public KerningInfo StartKernPair1 = new KerningInfo();
	
	
	public KernTable2() {
	}
}
