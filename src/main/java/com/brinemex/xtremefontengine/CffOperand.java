/*
 * Pairs an index with an integer value. The static setters assign a field of the given operand and
 * return the assigned value, and toString joins the class name, index and value into one string.
 */
package com.brinemex.xtremefontengine;

import net.sf.retrotranslator.runtime.java.util._Arrays;

class CffOperand
{
	private int index;
	private int value;

	public String toString()
	{
		return this.getClass().getName() + FontPropertyInfo.decodeString("") + this.index + _Arrays.g("") + this.value + "";
	}

	static int setValue(final CffOperand cffOperand, final int n)
	{
		return cffOperand.value = n;
	}

	int getValue()
	{
		return this.value;
	}

	static int setIndex(final CffOperand cffOperand, final int n)
	{
		return cffOperand.index = n;
	}

	int getIndex()
	{
		return this.index;
	}
}
