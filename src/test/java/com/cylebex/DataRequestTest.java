/*
 * Builds small PDFs with PDFBox and a PNG with ImageIO in a per-test temporary folder, then runs
 * each data request through a fresh DocumentConverter2 made by bridge, which adds the modules
 * directory to the arguments before verifying them. The tests check the page count, the text JSON
 * of all pages and of chosen pages, that a later gettextdata request returns the same JSON as the
 * earlier extraction, and the page and document attributes. Most assertions pass the output as
 * their message, so a failure shows it in full.
 */
package com.cylebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylebex.convert.DocumentConverter2;
import com.cylebex.utils.Context;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The data requests (page count, text as JSON, attributes) as Commander runs them after the
 * licence check: arguments through Context.verify, then the bridge DocumentConverter2.
 */
class DataRequestTest {

	/**
	 * JUnit gives each test its own empty folder, so the fixed names three.pdf and mixed.pdf never
	 * clash between tests.
	 */
	@TempDir
	Path dir;

	/** The modules directory that mvn lays out, given as an absolute path (every call gets it). */
	private static final String MODULES = "modulesdir=" + new File("target/modules").getAbsolutePath();

	/**
	 * Copies the arguments into an array one slot longer and fills the last slot with the
	 * modulesdir argument, so every request is verified with it, each on a new Context.
	 */
	private static DocumentConverter2 bridge(String... args) {
		Context context = new Context();
		String[] all = java.util.Arrays.copyOf(args, args.length + 1);
		all[args.length] = MODULES;
		context.verify(all);
		return new DocumentConverter2(context);
	}

	private String threePagePdf() throws Exception {
		String path = dir.resolve("three.pdf").toString();
		PDDocument doc = new PDDocument();
		// The drawn text counts pages from 1, so page i reads "Page number i" while the JSON
		// numbers pages from 0.
		for (int i = 1; i <= 3; i++) {
			PDPage page = new PDPage();
			doc.addPage(page);
			PDPageContentStream text = new PDPageContentStream(doc, page);
			text.beginText();
			text.setFont(PDType1Font.HELVETICA, 12);
			text.moveTextPositionByAmount(72, 700);
			text.drawString("Page number " + i);
			text.endText();
			text.close();
		}
		doc.save(path);
		doc.close();
		return path;
	}

	/** Page 1 letter with the word "Letter", page 2 A4 with the word "Other". */
	private String letterAndA4Pdf() throws Exception {
		String path = dir.resolve("mixed.pdf").toString();
		PDDocument doc = new PDDocument();
		for (String word : new String[] { "Letter", "Other" }) {
			// The word picks the page size, "Letter" a letter page and "Other" an A4 page, so each
			// page's size can be matched to its text.
			PDPage page = new PDPage("Letter".equals(word) ? PDPage.PAGE_SIZE_LETTER : PDPage.PAGE_SIZE_A4);
			doc.addPage(page);
			PDPageContentStream text = new PDPageContentStream(doc, page);
			text.beginText();
			text.setFont(PDType1Font.HELVETICA, 12);
			text.moveTextPositionByAmount(72, 700);
			text.drawString(word);
			text.endText();
			text.close();
		}
		doc.save(path);
		doc.close();
		return path;
	}

	@Test
	void pageCountOfAPdf() throws Exception {
		String pdf = threePagePdf();
		// totalpages=1 selects the page-count request; three pages were drawn, so 3 is expected.
		assertEquals(3, bridge("source=" + pdf, "totalpages=1").getPageCount(pdf));
	}

	@Test
	void textJsonHasTheWordsOfEachPageWithOneBoxPerCharacter() throws Exception {
		String pdf = threePagePdf();
		String json = bridge("source=" + pdf, "gettextjson=1").getTextJson();
		for (int i = 1; i <= 3; i++) {
			// For i = 1 the expected fragment is {"number": 0,"text":"Page number 1", the
			// zero-based number next to the one-based text.
			assertTrue(json.contains("{\"number\": " + (i - 1) + ",\"text\":\"Page number " + i + "\""), json);
		}
		// Takes the first rectangles array, that of page 1: the start skips the 14 characters of
		// "rectangles":[ and the end keeps the first inner ] before ]]. Splitting on ],[ then
		// counts the boxes, which must be 13, the length of "Page number 1" with its spaces.
		String page = json.substring(json.indexOf("\"rectangles\":[") + 14, json.indexOf("]]") + 1);
		assertEquals("Page number 1".length(), page.split("\\],\\[").length, json);

		// gettextpages=2 limits the extraction to the second page, so the text of neither other
		// page may appear.
		json = bridge("source=" + pdf, "gettextjson=1", "gettextpages=2").getTextJson();
		assertTrue(json.contains("Page number 2"), json);
		assertFalse(json.contains("Page number 1") || json.contains("Page number 3"), json);
	}

	@Test
	void textJsonGivesEachPageItsOwnSize() throws Exception {
		// the media box was taken from page 1 for every page
		String json = bridge("source=" + letterAndA4Pdf(), "gettextjson=1").getTextJson();
		// Letter is 612 by 792 points and A4 595.28 by 841.89, so the two pages must carry
		// different width and height fields.
		assertTrue(json.contains("{\"number\": 0,\"text\":\"Letter\",\"width\":612,\"height\":792,"), json);
		assertTrue(json.contains("{\"number\": 1,\"text\":\"Other\",\"width\":595.28,\"height\":841.89,"), json);
	}

	@Test
	void textDataReturnsThePagesExtractedBefore() throws Exception {
		String pdf = threePagePdf();
		String extracted = bridge("source=" + pdf, "gettextjson=1", "gettextpages=2-3").getTextJson();
		assertTrue(extracted.startsWith("{\"pages\":[{\"number\": 1,\"text\":\"Page number 2\""), extracted);
		// On a separate bridge, gettextdata with pages=2-3 must give back exactly the JSON that
		// the gettextjson request above produced for those pages.
		String json = bridge("source=" + pdf, "gettextdata=1", "pages=2-3").getExtractedTextJson();
		assertEquals(extracted, json);
		// Without pages= the request answers with an error object instead of page data.
		assertEquals("{\"error\":\"missing 'page number begin' parameter\"}",
				bridge("source=" + pdf, "gettextdata=1").getExtractedTextJson());
	}

	@Test
	void attributesOfAPdfGivePageSizesAndDocumentInfo() throws Exception {
		String pdf = letterAndA4Pdf();
		String attrs = bridge("source=" + pdf, "attributes=1", "restroot=Page", "pages=2").getImageAttributes(pdf);
		// Page 2 is A4 and the attributes hold whole numbers: 841.89 by 595.28 points become 841
		// and 595, so the fraction is cut off, not rounded.
		assertTrue(attrs.contains("\"imageHeight\":841,\"imageWidth\":595,"), attrs);
		attrs = bridge("source=" + pdf, "attributes=1", "restroot=Document", "pagecount=1", "documentcontenttype=1").getImageAttributes(pdf);
		assertEquals("{\"version\":\"11.1\",\"pageCountConfidence\":50,\"pageCount\":2,\"documentFormat\":\"pdf\","
				+ "\"documentContentType\":\"jpeg,png,swf,svg\"}", attrs);
		// without pagecount= and documentcontenttype= the version was followed by a stray comma
		assertEquals("{\"version\":\"11.1\"}", bridge("source=" + pdf, "attributes=1", "restroot=Document").getImageAttributes(pdf));
	}

	@Test
	void attributesOfAPngGiveItsSize() throws Exception {
		File png = dir.resolve("image.png").toFile();
		// A blank 150 by 200 image, so the attributes must give height 200 and width 150.
		ImageIO.write(new BufferedImage(150, 200, BufferedImage.TYPE_INT_RGB), "png", png);
		String attrs = bridge("source=" + png, "attributes=1", "restroot=Page").getImageAttributes(png.toString());
		assertTrue(attrs.contains("\"imageHeight\":200,\"imageWidth\":150"), attrs);
	}
}
