package com.cylebex.mapi;

/**
 * One entry of a message, as in TNEF: level, type, id (0x9003 message properties, 0x9004
 * recipient table) and value.
 */
public final class PropertyEntry {

	final byte level;
	final int type;
	/**
	 * The fields are package-private, so MapiMessage.getEntry can match on id directly.
	 */
	final int id;
	private final Object value;

	public PropertyEntry(byte level, int type, int id, Object value) {
		this.level = level;
		this.type = type;
		this.id = id;
		this.value = value;
	}

	public final Object getValue() {
		return value;
	}
}
