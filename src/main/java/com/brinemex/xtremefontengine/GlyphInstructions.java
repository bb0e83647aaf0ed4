/*
 * Holds an int array; the setter stores the caller's array itself, uncopied.
 */
package com.brinemex.xtremefontengine;

final class GlyphInstructions
{
	public int[] getInstructions() { return instructions; }

	public void setInstructions(int[] instructions) {
		this.instructions = instructions;
	}
	
	int[] instructions;	
}
