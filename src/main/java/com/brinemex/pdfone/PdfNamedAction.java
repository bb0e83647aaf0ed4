/*
 * Maps a named action between its code and the N entry of a Named action dictionary:
 * prepareActionDict writes the name for a code, and applyActionPropertiesFrom finds the code for a
 * name read from a document.
 */
package com.brinemex.pdfone;

import java.io.IOException;
import java.util.HashMap;

/**
 * A named action: 5 next page, 6 previous page, 7 first page, 8 last page, 9 open, 10 print,
 * 11 find, 12 search.
 */
public class PdfNamedAction extends PdfAction {

	/**
	 * Indexed by code; codes 0 to 4 have no name.
	 */
	private static final String[] NAMES = { null, null, null, null, null, "NextPage", "PrevPage",
			"FirstPage", "LastPage", "Open", "Print", "Find", "AcroSrch:Query" };

	private int namedAction;

	protected PdfNamedAction() {
		actionType = 13;
	}

	public synchronized int getNamedAction() {
		return namedAction;
	}

	protected void prepareActionDict() throws PdfException {
		HashMap map = new HashMap();
		map.put(new PdfName("Type"), new PdfName("Action"));
		map.put(new PdfName("S"), new PdfName("Named"));
		if (namedAction > 0 && namedAction < NAMES.length)
			map.put(new PdfName("N"), new PdfName(NAMES[namedAction]));
		actionDict = new PdfDict(map);
	}

	protected void applyActionPropertiesFrom(PdfStdDocument document, PdfDict actionDict)
			throws IOException, PdfException {
		PdfObject name = document.reader.resolveObject(actionDict.getValue(new PdfName("N")));
		// A missing or unknown name, or an N that is not a PdfName, leaves code 0; Print gives 10.
		namedAction = 0;
		for (int i = 0; i < NAMES.length && name instanceof PdfName; i++)
			if (NAMES[i] != null && NAMES[i].equals(((PdfName) name).getString()))
				namedAction = i;
		actionType = 13;
	}
}
