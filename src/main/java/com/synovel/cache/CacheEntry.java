/*
 * Record for one cached result or open PDF document: source and target files, page size, document
 * handle and a closed flag. Entries order by the time they were constructed, so sorting a
 * collection of them puts the oldest first.
 */
package com.synovel.cache;

import com.brinemex.pdfone.PdfDocument;

import java.io.File;
import java.util.Calendar;

public final class CacheEntry implements Comparable {

	private File sourceFile = null;
	private File targetFile = null;

	private int width = 0;
	private int height = 0;
	/**
	 * Construction time in epoch milliseconds; it is the only input to compareTo.
	 */
	private long createdTime = 0;
	private PdfDocument document = null;
	private boolean closed = false;

	CacheEntry() {
		createdTime = Calendar.getInstance().getTime().getTime();
	}

	public final int getWidth() {
		return width;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final int getHeight() {
		return height;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	public final void setSourceFile(File sourceFile) {
		this.sourceFile = sourceFile;
	}

	public final File getTargetFile() {
		return targetFile;
	}

	public final void setTargetFile(File targetFile) {
		this.targetFile = targetFile;
	}

	public final PdfDocument getDocument() {
		return document;
	}

	public final void setDocument(PdfDocument document) {
		this.document = document;
	}

	@Override
    public final String toString() {
		return "[width: " + width + " height: " + height + " target: " + targetFile + " source: "
                + sourceFile + "]";
	}

	/**
	 * closed is read and written under the entry's own lock, so isClosed sees a markClosed made on
	 * another thread.
	 */
	public final synchronized boolean isClosed() {
		return closed;
	}

	public final synchronized void markClosed(boolean closed) {
		this.closed = true;
	}

	@Override
	public final int compareTo(Object obj) {
		// Throws ClassCastException when obj is not a CacheEntry. Two entries built in the same
		// millisecond compare as equal.
		CacheEntry other = (CacheEntry) obj;
		if (this.createdTime < other.createdTime)
			return -1;
		else if (this.createdTime == other.createdTime)
			return 0;
		else
			return 1;
	}

}
