/*
 * Turns a three-page PDF, a PNG and a two-page TIFF into SWF files through the bridge from
 * JobsTestBase, and checks each result by the frame count read from its SWF header. With no
 * enterprise level the PDF gives one SWF holding all pages. With enterprise=1 for the PDF or
 * enterprise=3 for the TIFF, each page gets its own file with a _<page> suffix counted from 1. The
 * last test packs target/classes into a jar, starts main in a child JVM with that jar first on the
 * class path, and checks what the library initialisation prints.
 */
package com.cylebex.convert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylebex.Commander;
import com.cylebex.utils.Context;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.spi.ToolProvider;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.jupiter.api.Test;

/**
 * The SWF jobs as Commander runs them after the licence check: pdf2swf, png2swf and jpeg2swf are
 * the stand-ins in the modules directory that mvn lays out.
 */
class SwfJobsTest extends JobsTestBase {

	/** The frame count in the header of an uncompressed SWF file. */
	static int frames(File swf) throws Exception {
		// Only uncompressed files (signature FWS) are read; a compressed one fails the first
		// assertion.
		byte[] d = Files.readAllBytes(swf.toPath());
		assertEquals("FWS", new String(d, 0, 3, "US-ASCII"));
		// The frame rectangle at byte 8 starts with a 5-bit field width, and the rectangle's byte
		// size is (5 + 4 * width + 7) / 8. For example, a first byte of 0x78 gives width 15 and 9
		// bytes.
		int rect = (5 + 4 * ((d[8] & 0xff) >> 3) + 7) / 8;
		// Two bytes of frame rate follow the rectangle, then the frame count as a little-endian
		// 16-bit value; with 9 rectangle bytes that is d[19] and d[20].
		return (d[8 + rect + 2] & 0xff) | (d[8 + rect + 3] & 0xff) << 8;
	}

	/**
	 * Three blank pages; only the page count matters to the frame checks.
	 */
	private String threePagePdf() throws Exception {
		String path = dir.resolve("three.pdf").toString();
		PDDocument doc = new PDDocument();
		for (int i = 0; i < 3; i++)
			doc.addPage(new PDPage());
		doc.save(path);
		doc.close();
		return path;
	}

	@Test
	void threePagePdfBecomesASwfWithThreeFrames() throws Exception {
		String pdf = threePagePdf();
		File swf = dir.resolve("out/three.swf").toFile();
		// The target's folder out does not exist beforehand, so the conversion must create it.
		String result = bridge("source=" + pdf, "target=" + swf).convertPdfToSwf();
		assertTrue(swf.isFile(), result);
		assertEquals(3, frames(swf));
	}

	@Test
	void enterpriseLevelGivesOneSwfPerPage() throws Exception {
		String pdf = threePagePdf();
		File swf = dir.resolve("pages/three.swf").toFile();
		// enterprise=1 writes three_1.swf to three_3.swf, one frame each, and no combined
		// three.swf.
		String result = bridge("source=" + pdf, "target=" + swf, "enterprise=1").convertPdfToSwf();
		for (int page = 1; page <= 3; page++)
			assertEquals(1, frames(dir.resolve("pages/three_" + page + ".swf").toFile()), result);
		assertFalse(swf.exists());
	}

	@Test
	void pngBecomesASwf() throws Exception {
		File png = dir.resolve("image.png").toFile();
		ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", png);
		File swf = dir.resolve("image.swf").toFile();
		String[] result = bridge("source=" + png, "target=" + swf).convertImageToSwf();
		// On success the first element is the target path; the second, the job's message, is shown
		// if it differs.
		assertEquals(swf.toString(), result[0], result[1]);
		assertEquals(1, frames(swf));
		assertTrue(png.isFile(), "the source stays");
	}

	@Test
	void multiPageTiffAtEnterpriseLevel3GivesOneSwfPerPage() throws Exception {
		File tiff = dir.resolve("scan.tif").toFile();
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(tiff)) {
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			for (int i = 0; i < 2; i++)
				writer.writeToSequence(new IIOImage(new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB), null, null), null);
			writer.endWriteSequence();
		}
		File swf = dir.resolve("tiff/scan.swf").toFile();
		// convertImageToSwf does not create the target folder itself, so it is made here first.
		Files.createDirectories(swf.getParentFile().toPath()); // as Commander.convertPages does
		String[] result = bridge("source=" + tiff, "target=" + swf, "enterprise=3").convertImageToSwf();
		// the SwfWorker threads run png2swf on each page image as soon as ImageMagick has written it
		assertEquals(dir.resolve("tiff/scan_1.swf").toString(), result[0], result[1]);
		assertEquals(1, frames(dir.resolve("tiff/scan_1.swf").toFile()));
		assertEquals(1, frames(dir.resolve("tiff/scan_2.swf").toFile()));
	}

	/** Runs in its own JVM with the jar first on the class path: Commander's firstinit after its licence check. */
	public static void main(String[] args) throws Exception {
		Context context = new Context();
		// args[0] is the modules directory handed over by the parent test.
		context.verify(new String[] { "firstinit=1", "modulesdir=" + args[0] });
		Commander commander = new Commander();
		Field settings = Commander.class.getDeclaredField("settings");
		settings.setAccessible(true);
		settings.set(commander, context);
		Method initialize = Commander.class.getDeclaredMethod("initializeLibrary");
		initialize.setAccessible(true);
		// The line "result: " followed by the return value is what the parent test looks for; 0 is
		// expected.
		System.out.println("result: " + initialize.invoke(commander));
		System.out.println(commander.getOutputLines());
		// Exits explicitly so the child ends with code 0 once initializeLibrary has returned; an
		// exception thrown earlier ends the child with a non-zero code instead.
		System.exit(0);
	}

	@Test
	void firstInitOnTheJarReportsItsModules() throws Exception {
		// Packs everything under target/classes into convert2swf.jar with the JDK's jar tool, run
		// in-process.
		File jar = dir.resolve("convert2swf.jar").toFile();
		ToolProvider.findFirst("jar").get().run(System.out, System.err, "--create", "--file", jar.toString(), "-C",
				"target/classes", ".");
		File log = dir.resolve("firstinit.log").toFile();
		// The jar comes first on the child's class path, so the program's classes load from it
		// rather than from target/classes; stderr is merged into the log file.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				jar + File.pathSeparator + System.getProperty("java.class.path"), SwfJobsTest.class.getName(), MODULES_DIR)
				.redirectErrorStream(true).redirectOutput(log).start();
		assertEquals(0, p.waitFor());
		String out = new String(Files.readAllBytes(log.toPath()));
		assertTrue(out.contains("result: 0"), out);
		// The output must name the jar's path and the modules directory passed as the argument.
		assertTrue(out.contains("jar: " + jar.getPath()), out);
		assertTrue(out.contains("modules: " + MODULES_DIR), out);
	}
}
