/*
 * Abstract CffElement that carries an operand array and a separately stored count, reached through
 * static accessors that take the group as their first argument.
 */
package com.brinemex.xtremefontengine;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

abstract class CffOperandGroup extends CffElement
{
	private int count;
	private CffOperand[] operands;

	/**
	 * Returns an immutable empty list when no array is set; otherwise it returns a fixed-size list
	 * view over the array, so writes through the list reach the array.
	 */
	List<CffOperand> operandList()
	{
		return (List<CffOperand>)(this.operands == null ? 
				Collections.emptyList() : Arrays.asList(this.operands));
	}

	static int getCount(CffOperandGroup cffOperandGroup)
	{
		return cffOperandGroup.count;
	}

	static int setCount(CffOperandGroup cffOperandGroup, int n)
	{
		return cffOperandGroup.count = n;
	}

	static CffOperand[] getOperands(CffOperandGroup cffOperandGroup)
	{
		return cffOperandGroup.operands;
	}

	static CffOperand[] setOperands(CffOperandGroup cffOperandGroup, CffOperand[] cffOperands)
	{
		return cffOperandGroup.operands = cffOperands;
	}
}
