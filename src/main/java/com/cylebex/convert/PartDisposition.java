package com.cylebex.convert;

/**
 * Part disposition value object.
 */
final class PartDisposition {

	/**
	 * Only a non-null filename, together with the disposition, makes a part count as an
	 * attachment.
	 */
	String filename;
	String contentType;
	byte[] data;
	int size;	
	public String name;
	public String disposition;

	/**
	 * True if the part has a file name and is an attachment or inline part.
	 */
	static boolean isAttachment(PartDisposition part) {
		// The disposition check is case-sensitive, so "Attachment" or "INLINE" does not match.
		if (part.filename != null
				&& ("attachment".equals(part.disposition) || "inline".equals(part.disposition))) {
			return true;
		}
		return false;
	}
}
