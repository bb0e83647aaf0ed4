/*
 * Holds a list of numeric operands with a parent Operator and a kind key; the accessors fetch an
 * operand by index and check its runtime type.
 */
package com.brinemex.xtremefontengine;

import java.util.ArrayList;
import java.util.List;

import net.sf.retrotranslator.runtime.java.lang._String;
import net.sf.retrotranslator.runtime.java.util.IllegalFormatException_;

class LookupEntry {
	List<Number> operands = new ArrayList<>();
	Operator parent = null;
	IntArrayKey kind = null;

	/**
	 * Accepts only an Integer 0 or 1; a Double 1.0 or an Integer 2 falls through to
	 * IllegalArgumentException, and a bad index throws from List.get.
	 */
	public Boolean getBoolean(int index) {
		Number value = operands.get(index);
		if (value instanceof Integer)
			switch (value.intValue()) {
			case 0:
				return Boolean.FALSE;
			case 1:
				return Boolean.TRUE;
			}
		throw new IllegalArgumentException();
	}

	public String toString() {
		return new StringBuffer().insert(0, getClass().getName())
				.append(IllegalFormatException_.g("")).append(operands)
				.append(_String.g(""))
				.append(parent).append("")
				.toString();
	}

	public Number getNumber(int index) {
		Number value = operands.get(index);
		return value;
	}

	public Integer getSID(int index) {
		Number value = operands.get(index);
		if (value instanceof Integer)
			return (Integer) value;
		else
			throw new IllegalArgumentException();
	}

	/**
	 * Both this and getArray return the operands list itself, so changes a caller makes show up in
	 * the entry.
	 */
	public List<Number> getDelta() {
		return operands;
	}

	public List<Number> getArray() {
		return operands;
	}

}
