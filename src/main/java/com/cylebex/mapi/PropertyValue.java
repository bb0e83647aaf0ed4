package com.cylebex.mapi;

import java.io.IOException;

/**
 * Raw bytes of one value of a MAPI property, with its type.
 */
public final class PropertyValue {

	final int type;
	final byte[] bytes;

	/**
	 * Consumes exactly length bytes from the reader.
	 */
	public PropertyValue(int type, ByteReader reader, int length) throws IOException {
		this.type = type;
		// The bytes stay raw; MapiProperty.convert reads them by the property's type, not by this
		// type.
		this.bytes = reader.readBytes(length);
	}
}
