/*
 * Numbers value kinds from 0x101 to 0x108. TypedValue compares its tag against getValue to choose
 * how it clones.
 */
package com.brabelio.core;

import java.util.HashMap;

enum ValueTag {

	IDENL(0x101),
	HEXL(0x102),
	INTL(0x103),
	DATEL(0x104),
	FLOATL(0x105),
	STRINGL(0x106),
	ENDL(0x107),
	BOOLL(0x108);

	private int value;

	private static HashMap valueMap;

	private static synchronized HashMap getValueMap() {
		if (valueMap == null) valueMap = new HashMap();
		return valueMap;
	}

	ValueTag(int value) {
		this.value = value;
		getValueMap().put(value, this);

	}

	public final int getValue() {
		return this.value;
	}
}
