package com.cylebex.mapi;

import java.util.List;

/**
 * Result of reading one property stream: the properties and the counts from its header.
 */
public final class ParsedProperties {

	/**
	 * This is a plain holder filled in by the stream reader; nothing checks the counts against
	 * properties.
	 */
	public boolean hasNamedProperties;
	public List properties;
	public int recipientCount;
	public int attachmentCount;
}
