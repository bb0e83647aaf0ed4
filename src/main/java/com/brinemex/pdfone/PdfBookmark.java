/*
 * Holds a bookmark's title, style, color and an ordered list of actions, and turns them into its
 * outline dictionary when written. Both write methods first call prepare, which fills the
 * dictionary inherited from BookmarkNode2 with the title, the parent link, sibling and child
 * links, the style and color entries and a chain of actions. Actions are either PdfAction objects
 * or raw action dictionaries. getActionDict and addPageReference give the destinations that have
 * no page of their own a reference to a page. For a PdfGotoAction that is its own page; for a raw
 * dictionary it is the bookmark's pageNo.
 */
package com.brinemex.pdfone;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A bookmark (outline item) of a document: its title, style, color and actions, and its place
 * in the outline tree.
 */
public class PdfBookmark extends BookmarkNode2 {

	static final PdfName TITLE_KEY = new PdfName("Title");
	static final PdfName ACTION_KEY = new PdfName("A");
	static final PdfName DEST_KEY = new PdfName("Dest");
	static final PdfName NEXT_KEY = new PdfName("Next");
	static final PdfName PREV_KEY = new PdfName("Prev");

	private String title;
	private int style;
	private Color color;
	/* PdfAction objects and action dictionaries */
	private List actionList = new ArrayList();
	/* page that the actions without a page of their own go to */
	int pageNo;

	PdfBookmark() {
	}

	public PdfBookmark(String title) {
		this.title = title;
	}

	PdfBookmark(PdfString title) {
		this.title = (title == null) ? "" : title.getString();
	}

	public PdfBookmark(String title, int pageNo) {
		this.title = title;
		this.pageNo = pageNo;
	}

	public synchronized String getTitle() {
		return title;
	}

	public synchronized int getStyle() {
		return style;
	}

	public synchronized void setStyle(int style) {
		this.style = style;
	}

	public synchronized Color getColor() {
		return color;
	}

	public synchronized void setColor(Color color) {
		this.color = color;
	}

	public synchronized PdfBookmark getFirstChild() {
		return (PdfBookmark) getChild(0);
	}

	/**
	 * Returns the next bookmark under the same parent, or null.
	 */
	public synchronized PdfBookmark getNext() {
		if (parent == null)
			return null;
		// Finds this bookmark's position in the parent's child list and asks for the one after it;
		// what comes back past the last child is up to getChild.
		return (PdfBookmark) parent.getChild(parent.getChildList().indexOf(this) + 1);
	}

	synchronized void addToActionList(PdfAction action) {
		actionList.add(action);
	}

	synchronized void addToActionList(PdfDict actionDict) {
		actionList.add(actionDict);
	}

	public synchronized List getAllActions() {
		// Returns a copy, so changing the returned list does not change the bookmark's actions.
		return new ArrayList(actionList);
	}

	/**
	 * Returns the actions of the given action type.
	 */
	public synchronized List getAllActions(int actionType) {
		List list = new ArrayList();
		for (Iterator i = actionList.iterator(); i.hasNext();) {
			Object action = i.next();
			// Raw action dictionaries never match, so removeAllActions leaves them in place.
			if (action instanceof PdfAction && ((PdfAction) action).getActionType() == actionType)
				list.add(action);
		}
		return list;
	}

	public synchronized void removeAllActions(int actionType) {
		actionList.removeAll(getAllActions(actionType));
	}

	void write(PdfStdDocument document) throws IOException, PdfException {
		// The dictionary must be complete before the inherited write puts it out.
		prepare(document);
		super.write(document);
	}

	/**
	 * Writes the bookmark's dictionary with the writer (into an object stream) and returns the
	 * number of bytes written.
	 */
	int write(PdfStdDocument document, PdfWriter writer) throws IOException, PdfException {
		prepare(document);
		return writer.writeObjectBody(dict);
	}

	/* puts the title, the links to the other outline items and the actions into the dictionary */
	private void prepare(PdfStdDocument document) throws IOException, PdfException {
		Map map = dict.getMap();
		map.put(TITLE_KEY, new PdfTextString(title == null ? "" : title));
		// Writing needs the bookmark to sit under a parent, because the parent's object number is
		// read here.
		map.put(PARENT, new PdfIndirectReference(parent.getDict().getObjectNumber(), 0));
		int n;
		// A result of -1 means there is no such sibling, and then the entry is left out.
		if ((n = PdfStreamKeys.previousSiblingNumber(this)) != -1)
			map.put(PREV_KEY, new PdfIndirectReference(n, 0));
		if ((n = PdfStreamKeys.nextSiblingNumber(this)) != -1)
			map.put(NEXT_KEY, new PdfIndirectReference(n, 0));
		// First, Last and Count are written only for a bookmark that has children.
		if (childList != null && !childList.isEmpty()) {
			map.put(PdfStreamKeys.firstKey, new PdfIndirectReference(PdfStreamKeys.firstChildNumber(this), 0));
			map.put(PdfStreamKeys.lastKey, new PdfIndirectReference(PdfStreamKeys.lastChildNumber(this), 0));
			map.put(PdfStreamKeys.countKey, new PdfInteger(PdfStreamKeys.countDescendants(this)));
		}
		// A style of 0 writes no entry.
		if (style != 0)
			map.put(PdfStreamKeys.emptyKey, new PdfInteger(style));
		if (color != null)
			map.put(PdfStreamKeys.emptyKeyAlt, new PdfArray(color.getRGBColorComponents(null)));
		PdfDict first = null, last = null;
		for (Iterator i = actionList.iterator(); i.hasNext();) {
			PdfDict actionDict = getActionDict(document, i.next());
			// Drops any Next left from an earlier write or a loaded dictionary, so the chain
			// follows the list order and ends at the last action.
			actionDict.getMap().remove(NEXT_KEY);
			// With actions A, B and C, A becomes the A entry, A's Next is B and B's Next is C.
			if (last == null)
				first = actionDict;
			else
				last.setValue(NEXT_KEY, actionDict);
			last = actionDict;
		}
		// With no actions, an existing A entry in the map is left as it is.
		if (first != null)
			map.put(ACTION_KEY, first);
	}

	/* the dictionary of an action; a destination without a page gets the reference to its page */
	private PdfDict getActionDict(PdfStdDocument document, Object action) throws IOException, PdfException {
		if (action instanceof PdfAction) {
			PdfAction pdfAction = (PdfAction) action;
			pdfAction.prepareActionDict();
			if (pdfAction instanceof PdfGotoAction) {
				PdfGotoAction gotoAction = (PdfGotoAction) pdfAction;
				// A goto action supplies its own page number, while raw dictionaries use the
				// bookmark's pageNo.
				addPageReference(document, gotoAction.actionDict, gotoAction.getPageNo(), gotoAction);
			}
			return pdfAction.actionDict;
		}
		PdfDict actionDict = (PdfDict) action;
		// A dictionary taken from another document first has its indirect references updated for
		// this one.
		if (originDoc != null)
			document.updateIndirectRefs(originDoc, actionDict, true);
		addPageReference(document, actionDict, pageNo, null);
		return actionDict;
	}

	private static void addPageReference(PdfStdDocument document, PdfDict actionDict, int pageNo,
			PdfGotoAction gotoAction) {
		// With no page tree, or no page for that number, the dictionary is left unchanged.
		PdfPage page = (document.pageTree == null) ? null : document.pageTree.getPageWithoutPageRead(pageNo);
		if (page == null)
			return;
		for (Iterator i = actionDict.getMap().entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			if (!(entry.getValue() instanceof PdfArray))
				continue;
			List dest = ((PdfArray) entry.getValue()).getList();
			// Only an array that starts with a name, such as [/Fit] or [/XYZ 0 792 0], is treated
			// as a destination lacking its page; an array that already starts with a reference is
			// skipped.
			if (dest.isEmpty() || !(dest.get(0) instanceof PdfName))
				continue;
			// Copying the list keeps the insertion below from changing the original array's list.
			dest = (gotoAction != null) ? gotoAction.transformArray(dest, page) : new ArrayList(dest);
			dest.add(0, new PdfIndirectReference(page.getDict().getObjectNumber(), 0));
			// Replacing an entry's value while iterating is allowed, because the map's structure
			// does not change.
			entry.setValue(new PdfArray(dest));
		}
	}
}
