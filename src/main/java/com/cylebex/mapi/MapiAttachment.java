/*
 * Attachment whose file name and data come from an explicit setter when one was called, and
 * otherwise from its property set. It renders its properties as XML or as properties lines
 * numbered by the index, leaving out the data property in both, and can write its data to a file.
 */
package com.cylebex.mapi;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * An attachment: its properties, and either data (0x3701) or an embedded message.
 */
public final class MapiAttachment {

	/**
	 * Property ids compared against MapiProperty.getTag.
	 */
	private static final int ATTACH_DATA = 0x3701;
	private static final int ATTACH_FILENAME = 0x3704;
	private static final int ATTACH_LONG_FILENAME = 0x3707;

	/**
	 * Starts as an empty set rather than null, so the getters and renderers can run before
	 * setPropertySet is called.
	 */
	private PropertySet propertySet = new PropertySet(new MapiProperty[0]);
	private MapiMessage embeddedMessage;
	private ByteReader data;
	private String fileName;
	private int index;

	public final PropertySet getPropertySet() {
		return propertySet;
	}

	public final void setPropertySet(PropertySet propertySet) {
		this.propertySet = propertySet;
	}

	public final MapiMessage getEmbeddedMessage() {
		return embeddedMessage;
	}

	public final void setEmbeddedMessage(MapiMessage embeddedMessage) {
		this.embeddedMessage = embeddedMessage;
	}

	public final void setData(ByteReader data) {
		this.data = data;
	}

	/**
	 * The data set (OLE CONTENTS), else PR_ATTACH_DATA_BIN; null if there is neither.
	 */
	public final ByteReader getData() {
		// The explicit data wins; a data property is used only when its value is a ByteReader, and
		// any other value type gives null.
		if (data != null) {
			return data;
		}
		Object value = propertySet.getValue(ATTACH_DATA);
		return value instanceof ByteReader ? (ByteReader) value : null;
	}

	/**
	 * The name set, else PR_ATTACH_LONG_FILENAME, else PR_ATTACH_FILENAME, else "".
	 */
	public final String getFileName() {
		if (fileName != null) {
			return fileName;
		}
		Object name = propertySet.getValue(ATTACH_LONG_FILENAME);
		// An empty long name falls through to the short name, so a long name "" with a short name
		// "REPORT~1.PDF" returns the short one.
		if (!(name instanceof String) || ((String) name).isEmpty()) {
			name = propertySet.getValue(ATTACH_FILENAME);
		}
		return name instanceof String ? (String) name : "";
	}

	public final void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	public final String getPath() {
		return "";
	}

	public final String toXml(boolean limited) {
		StringBuilder xml = new StringBuilder();
		xml.append("  <Attachment index=\"").append(index).append("\" name=\"")
				.append(MapiProperty.escapeXml(getFileName())).append("\">\n");
		MapiProperty[] props = propertySet.getProperties();
		for (int i = 0; props != null && i < props.length; i++) {
			// The data property is skipped so the attachment's bytes are not dumped into the XML.
			if (props[i].getTag() != ATTACH_DATA) {
				xml.append("    ").append(props[i].toXml(limited));
			}
		}
		return xml.append("  </Attachment>\n").toString();
	}

	public final String toProperties() {
		StringBuilder lines = new StringBuilder();
		lines.append("attachment.").append(index).append(".name=").append(getFileName()).append('\n');
		MapiProperty[] props = propertySet.getProperties();
		for (int i = 0; props != null && i < props.length; i++) {
			if (props[i].getTag() != ATTACH_DATA) {
				// Every line of each property gets the prefix "attachment.<index>.", and values
				// are never shortened here; with index 2, "0x3704001F=a.txt" becomes
				// "attachment.2.0x3704001F=a.txt".
				for (String line : props[i].toPropertyLines(false).split("\n")) {
					lines.append("attachment.").append(index).append('.').append(line).append('\n');
				}
			}
		}
		return lines.toString();
	}

	/**
	 * Writes the attachment data to path.
	 */
	public final void save(String path) {
		ByteReader bytes = getData();
		// Fails before the file is opened, so a missing payload leaves no empty file behind.
		if (bytes == null) {
			throw new IllegalStateException("attachment has no data: " + getFileName());
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			// Passing -1 copies every byte from the reader's start, whatever its read position; an
			// IOException is rethrown unchecked after try-with-resources closes the stream.
			out.write(bytes.getBytes(-1));
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
}
