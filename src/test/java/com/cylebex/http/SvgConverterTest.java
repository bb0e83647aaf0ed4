/*
 * Converts generated PDF pages to SVG through the shared SvgConverter singleton and checks both
 * the written file and the size recorded for it. startPool configures the pool once, with the
 * inkscape-shell script and the XML form of the global Configuration, and then starts it. stopPool
 * stops its instances after all tests. pdf builds documents with one filled rectangle per page.
 * convert runs one 1-based page through the converter, parses the output to check that its root
 * element is svg, and looks up the cached size entry.
 */
package com.cylebex.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylebex.convert.DocumentConverter2;
import com.cylebex.log.Configuration;
import com.cylebex.utils.Context;
import com.synovel.cache.CacheEntry;
import com.synovel.cache.SvgConverter;

import java.io.File;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PDF pages to SVG through the Inkscape pool (the stand-in in stubs/inkscape over Debian's
 * inkscape package).
 */
class SvgConverterTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void startPool() {
		SvgConverter converter = SvgConverter.getInstance();
		converter.configurePool(new File("stubs/inkscape/inkscape-shell").getAbsolutePath(), Configuration.getInstance().toXml());
		converter.startInstance();
	}

	@AfterAll
	static void stopPool() {
		SvgConverter.getInstance().stopInstances();
	}

	/** a PDF with one filled page of each given size (points) */
	private static String pdf(String name, float[][] sizes) throws Exception {
		String path = dir.resolve(name).toString();
		PDDocument doc = new PDDocument();
		for (float[] size : sizes) {
			PDPage page = new PDPage(new PDRectangle(size[0], size[1]));
			doc.addPage(page);
			PDPageContentStream content = new PDPageContentStream(doc, page);
			// The fill leaves a 10-point margin on every side, so a 400 by 200 page gets a 380 by
			// 180 rectangle at (10,10).
			content.fillRect(10, 10, size[0] - 20, size[1] - 20);
			content.close();
		}
		doc.save(path);
		doc.close();
		return path;
	}

	private static CacheEntry convert(String pdf, int page, String svg) throws Exception {
		// The PDF path is passed twice, once as the source and once in the slot before the svg
		// target.
		SvgConverter.getInstance().convertPage(new DocumentConverter2(new Context()), pdf, page, pdf, svg);
		assertTrue(new File(svg).length() > 0, "no svg written");
		assertEquals("svg", DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(svg))
				.getDocumentElement().getNodeName());
		// The entry is keyed by the svg path and the page number as a string, for example "2" for
		// the second page.
		CacheEntry entry = SvgConverter.getInstance().getStatistics().lookup(svg, Integer.toString(page));
		assertNotNull(entry, "size of the svg not cached");
		return entry;
	}

	@Test
	void convertsPageOneToSvg() throws Exception {
		String pdf = pdf("wide.pdf", new float[][] { { 400, 200 } });
		CacheEntry entry = convert(pdf, 1, dir.resolve("wide.svg").toString());
		// A 400 by 200 point page must give an SVG twice as wide as it is tall, within one unit.
		assertEquals(entry.getWidth(), 2 * entry.getHeight(), 1);
	}

	@Test
	void convertsTheRequestedPageOfALongerPdf() throws Exception {
		String pdf = pdf("two.pdf", new float[][] { { 400, 200 }, { 200, 600 } });
		CacheEntry entry = convert(pdf, 2, dir.resolve("two_2.svg").toString());
		// Page 2 is 200 by 600, so the height must be three times the width within 3 units; page 1
		// would have given a width twice the height instead.
		assertEquals(3 * entry.getWidth(), entry.getHeight(), 3);
	}
}
