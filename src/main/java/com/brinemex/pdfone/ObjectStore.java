/*
 * Abstract base holding the current bookmark node and the owning document; subclasses supply
 * deletion, insertion and outline writing. Both getters synchronize on the store, and attachTo
 * does nothing here.
 */
package com.brinemex.pdfone;

/**
 * Abstract store for the nodes of a document.
 */
abstract class ObjectStore {

	BookmarkNode2 current = null;
	PdfStdDocument document;

	synchronized BookmarkNode2 getCurrent() {
		return current;
	}

	void attachTo(ObjectStore objectStore) {}

	synchronized PdfStdDocument getDocument() {
		return document;
	}

	ObjectStore() {}

	ObjectStore(PdfStdDocument document) {
		this.document = document;
	}

	abstract void delete(int index) throws PdfException;

	abstract void insert(BookmarkNode2 node) throws PdfException;

	abstract void insert(int index, BookmarkNode2 node) throws PdfException;

	abstract void writeOutlines() throws java.io.IOException, PdfException;

}
