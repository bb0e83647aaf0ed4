/*
 * Builds a one-page form with PDFBox, saves it to a temporary file and loads it with PdfDocument
 * to check how getAllFormFields reaches fields through the page's widget annotations. formPdf
 * writes two text fields: "name", whose one dictionary is both field and widget, and "city", whose
 * only widget is a kid with no /T, tied back to it by /Parent. Each test loads its own fresh copy
 * of the file. The tests cover lookup by name, filling, that a second lookup gives the same field
 * object, and that closing a printer leaves alone a document set on it after its own load.
 */
package com.brinemex.pdfone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Path;
import java.util.List;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Form fields of a PDF made by PDFBox, as a loaded document finds them on its pages
 * (PdfDocument.getAllFormFields), and filled there.
 */
class PdfFormFieldsTest {

	@TempDir
	Path dir;

	/**
	 * Four floats in PDF rectangle order: lower-left x and y, then upper-right x and y.
	 */
	private static COSArray rect(float llx, float lly, float urx, float ury) {
		COSArray r = new COSArray();
		for (float f : new float[] { llx, lly, urx, ury })
			r.add(new COSFloat(f));
		return r;
	}

	/**
	 * A widget 200 wide and 20 high whose bottom edge is at y, for example widget(page, 700) gives
	 * Rect [50 700 250 720]; /P ties it to the page.
	 */
	private static COSDictionary widget(PDPage page, float y) {
		COSDictionary w = new COSDictionary();
		w.setItem(COSName.TYPE, COSName.ANNOT);
		w.setItem(COSName.SUBTYPE, COSName.getPDFName("Widget"));
		w.setItem(COSName.RECT, rect(50, y, 250, y + 20));
		w.setItem(COSName.P, page);
		return w;
	}

	/* a page with a text field "name" (value Bob) and a text field "city" whose widget is its kid */
	private Path formPdf() throws Exception {
		PDDocument pd = new PDDocument();
		PDPage page = new PDPage();
		pd.addPage(page);
		PDAcroForm form = new PDAcroForm(pd);
		pd.getDocumentCatalog().setAcroForm(form);
		// Field keys go onto the widget dictionary itself, so this one dictionary serves as both
		// annotation and field.
		COSDictionary name = widget(page, 700);
		name.setItem(COSName.FT, COSName.getPDFName("Tx"));
		name.setString(COSName.T, "name");
		name.setString(COSName.V, "Bob");
		// The city field has no Rect or Subtype of its own; only its kid is drawn on the page.
		COSDictionary city = new COSDictionary();
		city.setItem(COSName.FT, COSName.getPDFName("Tx"));
		city.setString(COSName.T, "city");
		city.setString(COSName.V, "Oslo");
		COSDictionary cityWidget = widget(page, 650);
		cityWidget.setItem(COSName.PARENT, city);
		COSArray kids = new COSArray();
		kids.add(cityWidget);
		city.setItem(COSName.KIDS, kids);
		COSArray fields = new COSArray();
		fields.add(name);
		fields.add(city);
		form.getDictionary().setItem(COSName.FIELDS, fields);
		// The page lists the city widget, not the city field, so the field is reached only through
		// the kid's /Parent.
		COSArray annots = new COSArray();
		annots.add(name);
		annots.add(cityWidget);
		page.getCOSDictionary().setItem(COSName.ANNOTS, annots);
		Path file = dir.resolve("form.pdf");
		try (OutputStream out = java.nio.file.Files.newOutputStream(file)) {
			pd.save(out);
		}
		pd.close();
		return file;
	}

	@Test
	void findsAndFillsTheTextFieldOfALoadedForm() throws Exception {
		PdfDocument doc = new PdfDocument();
		doc.load(formPdf().toString());
		List fields = doc.getAllFormFields("name");
		assertEquals(1, fields.size());
		PdfFormField field = (PdfFormField) fields.get(0);
		assertTrue(field instanceof PdfFormTextField);
		assertEquals("Bob", field.getValue());
		field.setValue("Alice");
		// the page keeps its fields: what was filled is what the document saves
		PdfFormField again = (PdfFormField) doc.getAllFormFields("name").get(0);
		assertSame(field, again);
		assertEquals("Alice", again.getValue());
	}

	@Test
	void aWidgetWithoutNameBelongsToItsNamedParent() throws Exception {
		PdfDocument doc = new PdfDocument();
		doc.load(formPdf().toString());
		List fields = doc.getAllFormFields("city");
		assertEquals(1, fields.size());
		assertEquals("Oslo", ((PdfFormField) fields.get(0)).getValue());
		// A null name gives every field: "name" and "city", with the kid widget not counted as a
		// third.
		assertEquals(2, doc.getAllFormFields(null).size());
	}

	@Test
	void aFormSetOnAPrinterAfterALoadStaysOpenWhenThePrinterClosesIt() throws Exception {
		// The printer loads its own copy of the file before doc is handed to it with setDocument.
		String file = formPdf().toString();
		PdfPrinter printer = new PdfPrinter();
		printer.loadDocument(file);
		PdfDocument doc = new PdfDocument();
		doc.load(file);
		printer.setDocument(doc);
		printer.closeDocument();
		assertEquals("Bob", ((PdfFormField) doc.getAllFormFields("name").get(0)).getValue());
	}
}
