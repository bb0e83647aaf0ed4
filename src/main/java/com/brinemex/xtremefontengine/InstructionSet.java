/*
 * Wraps a single int array of instructions, null until setInstructions stores the caller's array
 * itself.
 */
package com.brinemex.xtremefontengine;

final class InstructionSet {

    int[] instructions;

    public int[] getInstructions() {
        return instructions;
    }

    public void setInstructions(int[] instructions) {
        this.instructions = instructions;
    }
}
