/*
 * Casts office objects to specific UNO interfaces with UnoRuntime.queryInterface. That call yields
 * null when an object lacks the requested interface, so each method here returns null for
 * unsupported objects.
 */
package com.cylebex.utils;

import com.sun.star.drawing.XDrawPagesSupplier;
import com.sun.star.frame.XModel;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.XComponent;
import com.sun.star.sheet.XSpreadsheetDocument;
import com.sun.star.text.XTextDocument;
import com.sun.star.uno.UnoRuntime;

/**
 * Typed UNO interface queries on office objects.
 *
 */
public final class OfficeDocumentUtils {

	public static XModel toModel(Object instance) {
		return UnoRuntime.queryInterface(XModel.class, instance);
    }

    public static XComponent toComponent(Object instance) {
		return UnoRuntime.queryInterface(XComponent.class, instance);
    }

    public static XSpreadsheetDocument toSpreadsheet(Object instance) {
		return UnoRuntime.queryInterface(XSpreadsheetDocument.class,
				instance);
    }

    /**
     * A non-null result comes only from objects that supply draw pages and are not text documents.
     * Callers can therefore treat a null result as either an unsupported object or a text
     * document.
     */
    public static XDrawPagesSupplier toDrawPages(Object instance) {
    	// Newer offices give text documents draw pages too; they are no drawing and get none here.
    	if (UnoRuntime.queryInterface(XTextDocument.class, instance) != null) return null;
    	return UnoRuntime.queryInterface(XDrawPagesSupplier.class,
				instance);
    }

    public static XStorable toStorable(Object instance) {
    	return UnoRuntime.queryInterface(XStorable.class, instance);
    }
}
