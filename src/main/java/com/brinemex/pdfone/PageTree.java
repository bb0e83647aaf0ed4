package com.brinemex.pdfone;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The page tree of a document: PageTreeNodes whose leaves are the pages. The pages are kept in
 * document order in a list that update() rebuilds from the tree.
 */
class PageTree {

	private static final PdfName kidsKey = new PdfName("Kids");

	PageTreeNode root;
	PdfStdDocument document;
	/* number of the page being written, for the page placeholders */
	int pageCnt;

	/**
	 * This list goes stale after any tree change until update() runs; every insert ends with
	 * update().
	 */
	private List pages;
	/* pages already handed to the document's page read handler */
	private List readPages = new ArrayList();

	PageTree(PdfStdDocument document) {
		this.document = document;
		root = new PageTreeNode();
		pages = new ArrayList();
	}

	synchronized PageTreeNode getRoot() {
		return root;
	}

	synchronized int getPageCount() {
		return pages.size();
	}

	/**
	 * Returns the page with the given number (from 1), or null.
	 */
	synchronized PdfPage getPageWithoutPageRead(int pageNo) {
		if (pageNo < 1 || pageNo > pages.size())
			return null;
		return (PdfPage) pages.get(pageNo - 1);
	}

	/**
	 * Returns the page with the given number (from 1), or null. A page of a loaded document is
	 * handed to the document's page read handler the first time it is asked for.
	 */
	synchronized PdfPage getPage(int pageNo) {
		PdfPage page = getPageWithoutPageRead(pageNo);
		// The page read handler runs at most once per page, tracked in readPages, and only if one
		// is set. The page is returned either way.
		if (page != null && page.state == 2 && document.onPageReadHandler != null && !readPages.contains(page)) {
			readPages.add(page);
			document.invokePageReadHandler(page);
		}
		return page;
	}

	/**
	 * Adds the page after the last page.
	 */
	synchronized void insert(PdfFormContext page) {
		// The new page joins the parent of the current last page, so it stays in a nested node if
		// the last page is in one. In an empty tree it goes under the root.
		BookmarkNode2 parent = pages.isEmpty() ? root : ((BookmarkNode2) pages.get(pages.size() - 1)).parent;
		parent.addChild(page);
		update();
	}

	/**
	 * Adds the page so that it gets the given page number (from 1).
	 */
	synchronized void insert(int pageNo, PdfFormContext page) {
		// A number past the end appends, and a number below 1 counts as 1. With 3 pages, insert(5,
		// p) makes p page 4.
		if (pageNo > pages.size()) {
			insert(page);
			return;
		}
		BookmarkNode2 next = (BookmarkNode2) pages.get(Math.max(pageNo, 1) - 1);
		// The page goes before the page now at that number, in the same parent, and takes over its
		// number. addChild would only append.
		next.parent.childList.add(next.parent.childList.indexOf(next), page);
		page.parent = next.parent;
		update();
	}

	/**
	 * Rebuilds the list of pages from the tree, leaving out deleted pages.
	 */
	synchronized void update() {
		pages = new ArrayList();
		collect(root, pages);
	}

	private static void collect(BookmarkNode2 node, List list) {
		if (node.childList == null)
			return;
		for (int i = 0; i < node.childList.size(); i++) {
			BookmarkNode2 child = (BookmarkNode2) node.childList.get(i);
			// A deleted node is left out together with everything below it.
			if (child.deleted)
				continue;
			if (child instanceof PageTreeNode)
				collect(child, list);
			else
				list.add(child);
		}
	}

	/**
	 * Returns the number of pages below the node.
	 */
	static int count(PageTreeNode node) {
		List list = new ArrayList();
		collect(node, list);
		return list.size();
	}

	/**
	 * Gives every node of the tree its object number for the document being written. The
	 * references in nodes read from a file are mapped to the numbers of the written objects.
	 */
	synchronized void set() throws IOException, PdfException {
		set(root);
	}

	private void set(BookmarkNode2 node) throws IOException, PdfException {
		node.set(document);
		// Kids is dropped from a read node before its references are remapped, so the old kid
		// references are not carried along.
		if (node.dict.originalObjNo != 0) {
			if (node instanceof PageTreeNode)
				node.dict.getMap().remove(kidsKey);
			document.updateIndirectRefs(node.originDoc != null ? node.originDoc : document, node.dict, true);
		}
		if (node.childList == null)
			return;
		for (int i = 0; i < node.childList.size(); i++) {
			BookmarkNode2 child = (BookmarkNode2) node.childList.get(i);
			// Deleted subtrees get no object numbers.
			if (!child.deleted)
				set(child);
		}
	}

	/**
	 * Writes the pages and nodes below the given node, then the node.
	 */
	synchronized void write(PageTreeNode node) throws IOException, PdfException {
		// Children are written before their node. Each page's Parent uses the node's new number,
		// so set() must have run.
		for (int i = 0; node.childList != null && i < node.childList.size(); i++) {
			BookmarkNode2 child = (BookmarkNode2) node.childList.get(i);
			if (child.deleted)
				continue;
			if (child instanceof PageTreeNode) {
				write((PageTreeNode) child);
			} else {
				// The page number is counted from 1; a page missing from the list gives 0.
				pageCnt = pages.indexOf(child) + 1;
				child.dict.getMap().put(BookmarkNode2.PARENT, new PdfIndirectReference(node.dict.getObjectNumber(), 0));
				child.write(document);
			}
		}
		node.write(document);
	}

	/**
	 * Takes back the object numbers given by set() once the document has been written.
	 */
	synchronized void reset(BookmarkNode2 node) {
		pageCnt = 0;
		// Deleted children are reset too. A new node goes back to 0.
		node.dict.setObjectNumber(node.dict.originalObjNo);
		for (int i = 0; node.childList != null && i < node.childList.size(); i++)
			reset((BookmarkNode2) node.childList.get(i));
	}
}
