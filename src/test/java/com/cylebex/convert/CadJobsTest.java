package com.cylebex.convert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;


import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.Test;

/**
 * CAD drawings. Both jobs need the licence's AUTOCAD feature, which no test has: Commander checks
 * it before it calls convertCad2 (DGN), while for DWG/DWF/DXF the check is also the first step of
 * CadConverter.runConversion and of the page count. The tests begin behind those checks; cad2pdf
 * and c2s_dgn_tool are the stand-ins in the modules directory.
 */
class CadJobsTest extends JobsTestBase {

	private File drawing(String name) throws Exception {
		File file = dir.resolve(name).toFile();
		Files.write(file.toPath(), "AC1015 drawing".getBytes("US-ASCII"));
		return file;
	}

	@Test
	void dwgJobsStopAtTheAutocadCheck() throws Exception {
		File dwg = drawing("plan.dwg");
		File pdf = dir.resolve("plan.pdf").toFile();
		DocumentConverter2 bridge = bridge("source=" + dwg, "target=" + pdf);
		String[] result = bridge.convertCad();
		// An empty target in result[0] marks a failed job, and result[1] holds the message.
		assertEquals("", result[0]);
		assertTrue(result[1].contains("missing AutoCAD feature flag"), result[1]);
		assertFalse(pdf.exists());
		// A refused page count returns 0 and keeps the error as the last error.
		assertEquals(0, bridge.getPageCount(dwg.toString()));
		assertTrue(bridge.getLastError().getMessage().contains("missing AutoCAD feature flag"));
	}

	@Test
	void dwgBecomesAPdfThroughCad2pdf() throws Exception {
		File dwg = drawing("plan.dwg");
		DocumentConverter2 bridge = bridge("source=" + dwg, "target=" + dir.resolve("plan.pdf"), "caddpi=100");
		// the step of runConversion after its licence check
		CadConverter cad = new CadConverter(bridge);
		// convertCad is reached by reflection, so the licence check in runConversion is skipped.
		// outputPath names the written file.
		Method convertCad = CadConverter.class.getDeclaredMethod("convertCad");
		convertCad.setAccessible(true);
		String log = (String) convertCad.invoke(cad);
		Field outputPath = CadConverter.class.getDeclaredField("outputPath");
		outputPath.setAccessible(true);
		PDDocument doc = PDDocument.load(new File((String) outputPath.get(cad)));
		try {
			assertEquals(1, doc.getNumberOfPages(), log);
			// a 7:9 page box scaled from caddpi
			PDPage page = (PDPage) doc.getDocumentCatalog().getAllPages().get(0);
			assertEquals(70, page.getMediaBox().getWidth(), 0.01);
			assertEquals(90, page.getMediaBox().getHeight(), 0.01);
		} finally {
			doc.close();
		}
	}

	@Test
	void dgnBecomesAPng() throws Exception {
		File dgn = drawing("site.dgn");
		File png = dir.resolve("site.png").toFile();
		String[] result = bridge("source=" + dgn, "target=" + png, "caddpi=100").convertCad2();
		// the target is reported, as Commander takes an empty one for a failed job
		assertEquals(png.toString(), result[0], result[1]);
		// one page image per drawing, numbered like the pages of other sources
		BufferedImage image = ImageIO.read(dir.resolve("site_1.png").toFile());
		assertNotNull(image, result[1]);
		assertEquals(307, image.getWidth());
		assertEquals(230, image.getHeight());
	}
}
