package com.cylebex.redaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylebex.convert.DocumentConverter2;
import com.cylebex.utils.Context;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDPixelMap;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDXObjectImage;
import org.apache.pdfbox.pdmodel.interactive.action.type.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.util.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Redaction, e-signature and the PDF watermark as Commander runs them after the licence check:
 * arguments through Context.verify, then DocumentConverter2. The PDFs are made and read back with
 * PDFBox.
 */
class RedactionTest {

	@TempDir
	Path dir;

	private static DocumentConverter2 converter(String... args) {
		Context ctx = new Context();
		ctx.verify(args);
		return new DocumentConverter2(ctx);
	}

	/** A letter page with a red 200x100 image at (100,100)-(300,200) from the top left, and a link over it. */
	private File pdfWithImageAndLink() throws Exception {
		PDDocument doc = new PDDocument();
		PDPage page = new PDPage(PDPage.PAGE_SIZE_LETTER);
		doc.addPage(page);
		BufferedImage img = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 200, 100);
		g.dispose();
		PDPageContentStream cs = new PDPageContentStream(doc, page);
		cs.drawXObject(new PDPixelMap(doc, img), 100, 592, 200, 100);
		cs.close();
		PDAnnotationLink link = new PDAnnotationLink();
		PDRectangle rect = new PDRectangle();
		rect.setLowerLeftX(150);
		rect.setLowerLeftY(650);
		rect.setUpperRightX(250);
		rect.setUpperRightY(670);
		link.setRectangle(rect);
		PDActionURI uri = new PDActionURI();
		uri.setURI("http://127.0.0.1/");
		link.setAction(uri);
		page.getAnnotations().add(link);
		File f = dir.resolve("in.pdf").toFile();
		doc.save(f);
		doc.close();
		return f;
	}

	private File pdfWithPages(int count) throws Exception {
		PDDocument doc = new PDDocument();
		for (int i = 1; i <= count; i++) {
			PDPage page = new PDPage(PDPage.PAGE_SIZE_LETTER);
			doc.addPage(page);
			PDPageContentStream cs = new PDPageContentStream(doc, page);
			cs.beginText();
			cs.setFont(PDType1Font.HELVETICA, 12);
			cs.moveTextPositionByAmount(72, 720);
			cs.drawString("Page " + i);
			cs.endText();
			cs.close();
		}
		File f = dir.resolve("pages.pdf").toFile();
		doc.save(f);
		doc.close();
		return f;
	}

	private String layout(String root, String page, String annotation) throws Exception {
		Path p = dir.resolve(root + ".xml");
		Files.write(p, ("<" + root + "><pages><page id=\"" + page + "\" pageWidth=\"612\" pageHeight=\"792\">" + annotation
				+ "</page></pages></" + root + ">").getBytes(StandardCharsets.UTF_8));
		return p.toString();
	}

	private static String pageText(File pdf, int page) throws Exception {
		PDDocument doc = PDDocument.load(pdf);
		try {
			PDFTextStripper stripper = new PDFTextStripper();
			stripper.setStartPage(page);
			stripper.setEndPage(page);
			return stripper.getText(doc);
		} finally {
			doc.close();
		}
	}

	@Test
	void filledBoxBlacksOutImageAndRemovesLink() throws Exception {
		File in = pdfWithImageAndLink();
		File out = dir.resolve("out.pdf").toFile();
		// box (61.2,79.2)-(367.2,158.4) from the top left: the top 58 rows of the image and the whole link
		String xml = layout("redaction", "1", "<annotation drawType=\"rectangle_filled_redact\" alpha=\"255\""
				+ " x_percent=\"0.1\" y_percent=\"0.1\" width_percent=\"0.5\" height_percent=\"0.1\"/>");
		String result = converter("source=" + in, "target=" + out, "redaction=" + xml).applyRedaction();
		assertTrue(result.contains("REDACTION SUCCESS"), result);
		assertFalse(result.contains("WARNING"), result);

		PDDocument doc = PDDocument.load(out);
		try {
			PDPage page = (PDPage) doc.getDocumentCatalog().getAllPages().get(0);
			for (Iterator i = page.getAnnotations().iterator(); i.hasNext();) {
				assertFalse(i.next() instanceof PDAnnotationLink, "link left under the box");
			}
			PDXObjectImage image = null;
			for (Iterator i = page.findResources().getXObjects().values().iterator(); i.hasNext();) {
				Object o = i.next();
				if (o instanceof PDXObjectImage) {
					image = (PDXObjectImage) o;
				}
			}
			BufferedImage pixels = image.getRGBImage();
			assertEquals(0x000000, pixels.getRGB(100, 20) & 0xFFFFFF);
			assertEquals(0xFF0000, pixels.getRGB(100, 90) & 0xFFFFFF);
		} finally {
			doc.close();
		}
	}

	@Test
	void esignTextGoesOnItsPage() throws Exception {
		File in = pdfWithPages(2);
		File out = dir.resolve("signed.pdf").toFile();
		String xml = layout("esign", "2", "<annotation drawType=\"eSignText\" x_percent=\"0.1\" y_percent=\"0.5\""
				+ " width_percent=\"0.5\" height_percent=\"0.05\">Signed by Jane Roe</annotation>");
		String result = converter("source=" + in, "target=" + out, "esign=" + xml).applyEsign();
		assertTrue(result.contains("ESIGN SUCCESS"), result);
		assertTrue(pageText(out, 2).contains("Signed by Jane Roe"), pageText(out, 2));
		assertFalse(pageText(out, 1).contains("Jane Roe"), pageText(out, 1));
	}

	@Test
	void watermarkOnEachPage() throws Exception {
		File in = pdfWithPages(2);
		File out = dir.resolve("marked.pdf").toFile();
		String result = converter("source=" + in, "target=" + out, "wtmtext=CONFIDENTIAL").createWatermark();
		assertTrue(result.startsWith("watermark file created"), result);
		assertTrue(pageText(out, 1).contains("CONFIDENTIAL"), pageText(out, 1));
		assertTrue(pageText(out, 2).contains("CONFIDENTIAL"), pageText(out, 2));
	}
}
