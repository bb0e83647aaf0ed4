package com.brinemex.pdfone;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A node of one of the document's trees (the page tree or the outline tree):
 * its dictionary, its parent and its children.
 */
abstract class BookmarkNode2 {

	static final PdfName TYPE = new PdfName("Type");
	static final PdfName PARENT = new PdfName("Parent");

	PdfDict dict;
	BookmarkNode2 parent;
	/**
	 * Stays null until the first addChild; getChild answers null both for a node without children
	 * and for an index out of range.
	 */
	List childList;
	boolean deleted;
	PdfStdDocument originDoc;

	BookmarkNode2() {
		dict = new PdfDict(new HashMap());
	}

	BookmarkNode2(PdfDict dict) {
		this.dict = dict;
	}

	synchronized PdfDict getDict() {
		return dict;
	}

	synchronized BookmarkNode2 getParent() {
		return parent;
	}

	synchronized List getChildList() {
		return childList;
	}

	synchronized BookmarkNode2 getChild(int index) {
		if (childList == null || index < 0 || index >= childList.size())
			return null;
		return (BookmarkNode2) childList.get(index);
	}

	/**
	 * Only this node's list and the child's parent are changed; a child still listed under another
	 * node stays there as well.
	 */
	synchronized void addChild(BookmarkNode2 child) {
		if (childList == null)
			childList = new ArrayList();
		childList.add(child);
		child.parent = this;
	}

	/**
	 * Gives the node its object number for the document being written; a dictionary read from
	 * a file gets the number its references are mapped to.
	 */
	void set(PdfStdDocument document) throws IOException, PdfException {
		// A dictionary read from a file has a non-zero original number, which is mapped through
		// the document it came from, or through this document if it has no other origin. A new
		// dictionary takes the next free number, and objectRun moves on by one.
		if (dict.originalObjNo != 0)
			dict.setObjectNumber(document.getNewObjNo(originDoc != null ? originDoc : document, dict.originalObjNo));
		else
			dict.setObjectNumber(document.objectRun++);
	}

	/**
	 * Writes the node's dictionary as an indirect object of the document.
	 */
	void write(PdfStdDocument document) throws IOException, PdfException {
		// The offset is taken before writing, so it points at the start of the object. set() must
		// have run first, because the object number indexes the offset table.
		document.offset[dict.getObjectNumber()] = document.bytesWritten;
		document.bytesWritten += document.writer.writeIndirectObject(dict);
	}
}
