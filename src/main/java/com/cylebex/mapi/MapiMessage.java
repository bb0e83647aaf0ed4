package com.cylebex.mapi;

import java.util.ArrayList;
import java.util.List;

/**
 * A message: its entries (properties, recipients) and attachments.
 */
public final class MapiMessage {

	/**
	 * Entries are kept in the order added; duplicates with the same id are kept too.
	 */
	private final List<PropertyEntry> entries = new ArrayList<PropertyEntry>();
	private List<MapiAttachment> attachments = new ArrayList<MapiAttachment>();

	public final void addEntry(PropertyEntry entry) {
		entries.add(entry);
	}

	/**
	 * First entry with the given id, or null.
	 */
	public final PropertyEntry getEntry(int id) {
		// Only the first entry with a matching id is ever returned.
		for (PropertyEntry entry : entries) {
			if (entry.id == id) {
				return entry;
			}
		}
		return null;
	}

	public final void setAttachments(List attachments) {
		// Keeps the given list itself, so later changes by the caller show here.
		this.attachments = attachments;
	}

	public final List<MapiAttachment> getAttachments() {
		return attachments;
	}
}
