package com.cylebex.mapi;

/**
 * Name of a named MAPI property: a property set GUID with either a string name or a numeric id.
 */
public final class NamedProperty {

	private final Guid guid;
	private final String name;
	private final int id;

	public NamedProperty(Guid guid, String name) {
		this.guid = guid;
		this.name = name;
		// An id of -1 marks a property named by string.
		this.id = -1;
	}

	public NamedProperty(Guid guid, int id) {
		this.guid = guid;
		this.name = null;
		this.id = id;
	}

	@Override
	public final String toString() {
		// The id is printed in lowercase hex, so id 0x81AB gives "guid:0x81ab".
		return guid + ":" + (name != null ? name : "0x" + Integer.toHexString(id));
	}
}
