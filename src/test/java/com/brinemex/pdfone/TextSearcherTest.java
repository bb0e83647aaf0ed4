package com.brinemex.pdfone;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.Vector;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Words found by the text search of a document (TextSearcher over the text PageTextExtractor
 * takes from the page) in a PDF made by PDFBox.
 */
class TextSearcherTest {

	@TempDir
	Path dir;

	private PdfDocument load(String text) throws Exception {
		PDDocument pd = new PDDocument();
		PDPage page = new PDPage();
		pd.addPage(page);
		PDPageContentStream cs = new PDPageContentStream(pd, page);
		cs.beginText();
		cs.setFont(PDType1Font.HELVETICA, 12);
		cs.moveTextPositionByAmount(72, 700);
		cs.drawString(text);
		cs.endText();
		cs.close();
		Path file = dir.resolve("text.pdf");
		pd.save(file.toString());
		pd.close();
		PdfDocument doc = new PdfDocument();
		doc.load(file.toString());
		return doc;
	}

	private static Vector firstPage() {
		Vector pages = new Vector();
		pages.add(Integer.valueOf(1));
		return pages;
	}

	@Test
	void findsAWordOnThePage() throws Exception {
		PdfDocument doc = load("Hello searching world");
		List found = new TextSearcher(doc).search(new PdfSearchItem("world"), firstPage());
		assertEquals(1, found.size());
		PdfSearchElement element = (PdfSearchElement) found.get(0);
		assertEquals("world", element.getMatchString());
		assertEquals(1, element.getPageNum());
	}

	@Test
	void wholeWordSearchSkipsPartsOfWords() throws Exception {
		PdfDocument doc = load("worldwide world");
		TextSearcher searcher = new TextSearcher(doc);
		assertEquals(2, searcher.search(new PdfSearchItem("world"), firstPage()).size());
		assertEquals(1, searcher.search(new PdfSearchItem("world", 0, 2), firstPage()).size());
	}
}
