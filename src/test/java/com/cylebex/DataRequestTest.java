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

	@TempDir
	Path dir;

	/** The modules directory that mvn lays out, given as an absolute path (every call gets it). */
	private static final String MODULES = "modulesdir=" + new File("target/modules").getAbsolutePath();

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

	@Test
	void pageCountOfAPdf() throws Exception {
		String pdf = threePagePdf();
		assertEquals(3, bridge("source=" + pdf, "totalpages=1").getPageCount(pdf));
	}

	@Test
	void textJsonHasTheWordsOfEachPageWithOneBoxPerCharacter() throws Exception {
		String pdf = threePagePdf();
		String json = bridge("source=" + pdf, "gettextjson=1").getTextJson();
		for (int i = 1; i <= 3; i++) {
			assertTrue(json.contains("{\"number\": " + (i - 1) + ",\"text\":\"Page number " + i + "\""), json);
		}
		String page = json.substring(json.indexOf("\"rectangles\":[") + 14, json.indexOf("]]") + 1);
		assertEquals("Page number 1".length(), page.split("\\],\\[").length, json);

		json = bridge("source=" + pdf, "gettextjson=1", "gettextpages=2").getTextJson();
		assertTrue(json.contains("Page number 2"), json);
		assertFalse(json.contains("Page number 1") || json.contains("Page number 3"), json);
	}

	@Test
	void attributesOfAPngGiveItsSize() throws Exception {
		File png = dir.resolve("image.png").toFile();
		ImageIO.write(new BufferedImage(150, 200, BufferedImage.TYPE_INT_RGB), "png", png);
		String attrs = bridge("source=" + png, "attributes=1", "restroot=Page").getImageAttributes(png.toString());
		assertTrue(attrs.contains("\"imageHeight\":200,\"imageWidth\":150"), attrs);
	}
}
