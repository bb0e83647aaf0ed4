package com.brinemex.pdfone;

import java.io.IOException;

/**
 * An action of a document (go to a page, go to a page of another file, open a URI, a named
 * action). The action type is 1 for go-to, 2 for remote go-to, 3 for URI and 13 for named
 * actions.
 */
public abstract class PdfAction {

	protected int actionType;
	protected PdfDict actionDict;

	protected PdfAction() {
	}

	public synchronized int getActionType() {
		return actionType;
	}

	/**
	 * Builds the action dictionary from the action's properties.
	 */
	protected abstract void prepareActionDict() throws PdfException;

	/**
	 * Takes the action's properties from an action dictionary of the document.
	 */
	protected abstract void applyActionPropertiesFrom(PdfStdDocument document, PdfDict actionDict)
			throws IOException, PdfException;

	/**
	 * Returns the action that an action dictionary of the document describes, or null for a kind
	 * of action that has no class.
	 */
	static PdfAction createActionObject(PdfStdDocument document, PdfDict actionDict)
			throws IOException, PdfException {
		// S may be an indirect reference. It is resolved only when the document has a reader.
		PdfObject type = actionDict.getValue(new PdfName("S"));
		if (document.reader != null)
			type = document.reader.resolveObject(type);
		// A missing S, or an S that is not a name, gives null.
		if (!(type instanceof PdfName))
			return null;
		PdfAction action;
		switch (PdfNameTable.getCode(((PdfName) type).getString())) {
		case PdfNameTable.PDF_GOTO_ACTION:
			action = new PdfGotoAction();
			break;
		case PdfNameTable.PDF_REMOTEGOTO_ACTION:
			action = new PdfRemoteGotoAction();
			break;
		case PdfNameTable.PDF_URI_ACTION:
			action = new PdfURIAction();
			break;
		case PdfNameTable.PDF_NAMED:
			action = new PdfNamedAction();
			break;
		default:
			return null;
		}
		// Each subclass reads its own entries from the dictionary once the object is built.
		action.applyActionPropertiesFrom(document, actionDict);
		return action;
	}

	static String unscrambleString(String s) {
		return s;
	}

	static String decodeString(String s) {
		return s;
	}
}
