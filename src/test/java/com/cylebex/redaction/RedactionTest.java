package com.cylebex.redaction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.brinemex.pdfone.PdfDocument;
import com.cylebex.convert.DocumentConverter2;
import com.cylebex.redaction.shape.RedactionShape;
import com.cylebex.utils.Context;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.io.RandomAccessFile;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDCcitt;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDPixelMap;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDXObjectImage;
import org.apache.pdfbox.pdmodel.interactive.action.type.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Redaction and e-signature as DocumentConverter2 runs them after the licence check (arguments
 * through Context.verify). The PDFs are made and read back with PDFBox. The library's save does
 * not produce a file yet, so the parts are checked where they work: the layout loading against
 * the loaded document, the image and link redaction on a saved PDF, and the text styles.
 */
class RedactionTest {

	@TempDir
	Path dir;

	private static DocumentConverter2 converter(String... args) {
		Context ctx = new Context();
		ctx.verify(args);
		return new DocumentConverter2(ctx);
	}

	/**
	 * The annotation is inserted as raw XML into the single page of the layout.
	 */
	private String layout(String root, String page, String annotation) throws Exception {
		Path p = dir.resolve(root + ".xml");
		Files.write(p, ("<" + root + "><pages><page id=\"" + page + "\">" + annotation + "</page></pages></" + root + ">")
				.getBytes(StandardCharsets.UTF_8));
		return p.toString();
	}

	private static BufferedImage filled(int type, Color color) {
		BufferedImage img = new BufferedImage(200, 100, type);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 200, 100);
		g.dispose();
		return img;
	}

	/**
	 * This returns the first image XObject of the given class, or null when the page has none.
	 */
	private static PDXObjectImage image(PDPage page, Class type) throws Exception {
		for (Iterator i = page.findResources().getXObjects().values().iterator(); i.hasNext();) {
			Object o = i.next();
			if (type.isInstance(o)) {
				return (PDXObjectImage) o;
			}
		}
		return null;
	}

	/**
	 * Redacts a box over the top 58 rows of an image at (100,100)-(300,200) from the top left of
	 * a letter page (and over a link at (150,122)-(250,142)), and loads the result.
	 */
	private static PDDocument redactTopOfImage(File file) throws Exception {
		Map boxes = new HashMap();
		// Page index 0 is the first page. In top-left points on a 612x792 page, the box spans x
		// 61.2 to 367.2 and y 79.2 to 158.4. That covers the full image width, its rows 100 to
		// 158.4, and the whole link.
		boxes.put(0, Collections.singletonList(new Rectangle2D.Double(61.2, 79.2, 306, 79.2)));
		ImageRedactor redactor = new ImageRedactor(file, "", boxes);
		redactor.redact();
		assertFalse(redactor.hasFailed());
		return PDDocument.load(file);
	}

	@Test
	void filledBoxBlacksOutImageAndRemovesLink() throws Exception {
		// a red image at (100,100)-(300,200) from the top left of a letter page, and a link at
		// (150,122)-(250,142)
		PDDocument doc = new PDDocument();
		PDPage page = new PDPage(PDPage.PAGE_SIZE_LETTER);
		doc.addPage(page);
		PDPageContentStream cs = new PDPageContentStream(doc, page);
		// The bottom edge is at 592 = 792 - 100 - 100 in PDF coordinates. 200x100 points gives one
		// point per pixel.
		cs.drawXObject(new PDPixelMap(doc, filled(BufferedImage.TYPE_INT_RGB, Color.RED)), 100, 592, 200, 100);
		cs.close();
		PDAnnotationLink link = new PDAnnotationLink();
		PDRectangle rect = new PDRectangle();
		rect.setLowerLeftX(150);
		// 650 and 670 are 792 - 142 and 792 - 122, the link's y range from the top.
		rect.setLowerLeftY(650);
		rect.setUpperRightX(250);
		rect.setUpperRightY(670);
		link.setRectangle(rect);
		PDActionURI uri = new PDActionURI();
		uri.setURI("http://127.0.0.1/");
		link.setAction(uri);
		page.getAnnotations().add(link);
		File file = dir.resolve("in.pdf").toFile();
		doc.save(file);
		doc.close();

		doc = redactTopOfImage(file);
		try {
			page = (PDPage) doc.getDocumentCatalog().getAllPages().get(0);
			for (Iterator i = page.getAnnotations().iterator(); i.hasNext();) {
				assertFalse(i.next() instanceof PDAnnotationLink, "link left under the box");
			}
			BufferedImage rgb = image(page, PDPixelMap.class).getRGBImage();
			// Row 20 lies inside the 58 covered rows and must be black. Row 90 lies below the box
			// and keeps its red.
			assertEquals(0x000000, rgb.getRGB(100, 20) & 0xFFFFFF);
			assertEquals(0xFF0000, rgb.getRGB(100, 90) & 0xFFFFFF);
		} finally {
			doc.close();
		}
	}

	@Test
	void faxImageKeepsItsWhiteOutsideTheBox() throws Exception {
		// a white 1-bit image stored as CCITT G4: only the part under the box may turn black
		File tiff = dir.resolve("fax.tif").toFile();
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		// CCITT T.6 compression gives the G4 data that PDCcitt embeds.
		param.setCompressionType("CCITT T.6");
		try (ImageOutputStream out = ImageIO.createImageOutputStream(tiff)) {
			writer.setOutput(out);
			writer.write(null, new IIOImage(filled(BufferedImage.TYPE_BYTE_BINARY, Color.WHITE), null, null), param);
		}
		PDDocument doc = new PDDocument();
		PDPage page = new PDPage(PDPage.PAGE_SIZE_LETTER);
		doc.addPage(page);
		PDPageContentStream cs = new PDPageContentStream(doc, page);
		cs.drawXObject(new PDCcitt(doc, new RandomAccessFile(tiff, "r")), 100, 592, 200, 100);
		cs.close();
		File file = dir.resolve("fax.pdf").toFile();
		doc.save(file);
		doc.close();

		doc = redactTopOfImage(file);
		try {
			page = (PDPage) doc.getDocumentCatalog().getAllPages().get(0);
			BufferedImage rgb = image(page, PDXObjectImage.class).getRGBImage();
			assertEquals(0x000000, rgb.getRGB(100, 20) & 0xFFFFFF);
			// Only the covered rows may change. Row 90 must still be white.
			assertEquals(0xFFFFFF, rgb.getRGB(100, 90) & 0xFFFFFF);
		} finally {
			doc.close();
		}
	}

	@Test
	void esignFieldIsPlacedOnItsOwnPage() throws Exception {
		// page 2 is smaller than page 1, so its field geometry shows which page it was taken from
		PDDocument doc = new PDDocument();
		doc.addPage(new PDPage(PDPage.PAGE_SIZE_LETTER));
		doc.addPage(new PDPage(new PDRectangle(400, 500)));
		File file = dir.resolve("pages.pdf").toFile();
		doc.save(file);
		doc.close();
		String xml = layout("esign", "2", "<annotation drawType=\"eSignText\" x_percent=\"0.1\" y_percent=\"0.5\""
				+ " width_percent=\"0.5\" height_percent=\"0.1\">Signed by Jane Roe</annotation>");
		DocumentConverter2 dc = converter("source=" + file, "target=" + dir.resolve("out.pdf"), "esign=" + xml);

		PdfDocument pdf = new PdfDocument();
		pdf.load(file.getPath());
		ImageRegistry registry = new ImageRegistry(new RedactionProcessor(dc), RedactionMode.ESIGN);
		registry.parse(xml, dc, pdf);
		// The layout describes only page 2, so that page is the first entry.
		PageRedaction signed = (PageRedaction) registry.getPages().get(0);
		assertEquals(2, signed.getPageNumber());
		RedactionShape field = (RedactionShape) signed.getShapes().get(0);
		// 10% of 400 plus the 2-point nudge; 50% of 500 less 1% of the 50-point height
		assertEquals(42.0, field.getPdfX(), 1e-6);
		assertEquals(249.5, field.getPdfY(), 1e-6);
		// 50% of the 400-point width of page 2.
		assertEquals(200.0, field.getPdfWidth(), 1e-6);
	}

	@Test
	void boldTagSetsTheFontStyle() throws Exception {
		PDDocument doc = new PDDocument();
		doc.addPage(new PDPage(PDPage.PAGE_SIZE_LETTER));
		File file = dir.resolve("page.pdf").toFile();
		doc.save(file);
		doc.close();
		String xml = layout("redaction", "1", "<annotation drawType=\"text_redact\" x_percent=\"0.1\" y_percent=\"0.3\""
				+ " width_percent=\"0.6\" height_percent=\"0.05\"><![CDATA[<TEXTFORMAT><P ALIGN=\"LEFT\">"
				+ "<FONT FACE=\"Courier\" SIZE=\"12\"><B>Approved</B></FONT></P></TEXTFORMAT>]]></annotation>");
		DocumentConverter2 dc = converter("source=" + file, "target=" + dir.resolve("out.pdf"), "redaction=" + xml);

		RedactionProcessor processor = new RedactionProcessor(dc);
		processor.setInputPath(file.getPath());
		processor.setOutputPath(dir.resolve("redacted.pdf").toString());
		processor.setLayoutPath(xml);
		processor.redact(RedactionMode.REDACTION);
		// the text was drawn with the processor's cached font, styled from the B tag
		assertEquals(2, processor.loadFont("Courier", 0).getStyle() & 2);
	}
}
