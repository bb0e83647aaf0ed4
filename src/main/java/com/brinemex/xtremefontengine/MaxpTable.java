/*
 * Plain mutable holder: a float version and fourteen int fields, each with a setter that stores
 * its argument without checks and a getter that returns it.
 */
package com.brinemex.xtremefontengine;

final class MaxpTable { 
	
	/**
	 * Declared apart from the other fields but handled the same way; like every field here, it
	 * reads as 0 until its setter runs.
	 */
	int maxStackElements; 
	public int getMaxTwilightPoints() { 
		return maxTwilightPoints; 
	} 
	public int getMaxInstructionDefs() { 
		return maxInstructionDefs; 
	} 
	public void setMaxComponentElements(int maxComponentElements) { 
		this.maxComponentElements = maxComponentElements; 
	} 	
	public void setMaxCompositePoints(int maxCompositePoints) { 
		this.maxCompositePoints = maxCompositePoints; 
	} 	
	public void setMaxComponentDepth(int maxComponentDepth) { 
		this.maxComponentDepth = maxComponentDepth; 
	} 
	public void setMaxInstructionDefs(int maxInstructionDefs) { 
		this.maxInstructionDefs = maxInstructionDefs; 
	} 
	public void setMaxStorage(int maxStorage) { 
		this.maxStorage = maxStorage; 
	} 
	public int getNumOfGlyphs() { 
		return numOfGlyphs; 
	} 
	public int getMaxSizeOfInstructions() { 
		return maxSizeOfInstructions; 
	} 
	public float getVersion() { 
		return version; 
	} 
	public void setMaxFunctionDefs(int maxFunctionDefs) { 
		this.maxFunctionDefs = maxFunctionDefs; 
	} 
	public void setMaxZones(int maxZones) { 
		this.maxZones = maxZones; 
	} 
	public int getMaxZones() { 
		return maxZones; 
	} 
	public int getMaxCompositeContours() { 
		return maxCompositeContours; 
	} 
	public void setMaxSizeOfInstructions(int maxSizeOfInstructions) { 
		this.maxSizeOfInstructions = maxSizeOfInstructions; 
	} 
	public void setMaxContours(int maxContours) { 
		this.maxContours = maxContours; 
	} 
	public void setNumOfGlyphs(int numOfGlyphs) { 
		this.numOfGlyphs = numOfGlyphs; 
	} 
	public int getMaxStackElements() { 
		return maxStackElements; 
	} 
	public int getMaxFunctionDefs() { 
		return maxFunctionDefs; 
	} 
	public int getMaxComponentDepth() { 
		return maxComponentDepth; 
	} 
	public int getMaxPoints() { 
		return maxPoints; 
	} 
	public int getMaxContours() { 
		return maxContours; 
	} 
	public void setMaxTwilightPoints(int maxTwilightPoints) { 
		this.maxTwilightPoints = maxTwilightPoints; 
	} 
	public void setVersion(float version) { 
		this.version = version; 
	} 
	public void setMaxPoints(int maxPoints) { 
		this.maxPoints = maxPoints; 
	} 
	public void setMaxStackElements(int maxStackElements) { 
		this.maxStackElements = maxStackElements; 
	} 
	public void setMaxCompositeContours(int maxCompositeContours) { 
		this.maxCompositeContours = maxCompositeContours; 
	} 
	public int getMaxComponentElements() { 
		return maxComponentElements; 
	} 
	public int getMaxStorage() { 
		return maxStorage; 
	} 
	public int getMaxCompositePoints() { 
		return maxCompositePoints; 
	} 
	/**
	 * The fields are package-private, so code in this package can bypass the setters and assign
	 * them directly.
	 */
	float version; 
	int numOfGlyphs; 
	int maxPoints; 
	int maxContours; 
	int maxCompositePoints; 
	int maxCompositeContours; 
	int maxZones; 
	int maxTwilightPoints; 
	int maxStorage; 
	int maxFunctionDefs; 
	int maxInstructionDefs; 
	int maxSizeOfInstructions; 
	int maxComponentElements; 
	int maxComponentDepth; 
}
