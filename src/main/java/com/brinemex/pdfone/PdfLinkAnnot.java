package com.brinemex.pdfone;

import java.util.ArrayList;
import java.util.List;

/**
 * A link on a page: the area and the actions (PdfAction) a click on it runs.
 */
public class PdfLinkAnnot extends PdfAnnot {

	List actions = new ArrayList();

	public synchronized List getAllActions() {
		// The list itself, not a copy: changes to it change the actions of the link.
		return actions;
	}
}
