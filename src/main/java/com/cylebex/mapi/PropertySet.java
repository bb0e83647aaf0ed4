package com.cylebex.mapi;

/**
 * The properties of one message, recipient or attachment.
 */
public final class PropertySet {

	private final MapiProperty[] properties;

	public PropertySet(MapiProperty[] properties) {
		this.properties = properties;
	}

	public final MapiProperty[] getProperties() {
		return properties;
	}

	/**
	 * Value of the first property with the given id, or null.
	 */
	public final Object getValue(int tag) {
		// Null properties read as no match; the first match wins, and its value is converted anew
		// on every call.
		for (int i = 0; properties != null && i < properties.length; i++) {
			if (properties[i].getTag() == tag) {
				return properties[i].getValue();
			}
		}
		return null;
	}
}
