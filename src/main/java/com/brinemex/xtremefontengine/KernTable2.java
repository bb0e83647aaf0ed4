package com.brinemex.xtremefontengine;

class KernTable2 {
	
	public KernPairStart StartKernPair = new KernPairStart();
	public KernPairStart StartKernPair0 = new KernPairStart();
	public KernPairStart StartKernPair1 = new KernPairStart();
	
	
	public KernTable2() {
	}
}
