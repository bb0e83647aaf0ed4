/*
 * Office conversion is tested end to end against one soffice process that is shared by every test.
 * startOffice runs before any test because it sets the static port and office fields that all the
 * helpers read. The save, threePages and fourSlides helpers build input files through UNO by
 * loading a source and storing it with an export filter. The bridge, convert and countPages
 * helpers pass arguments through the same Context into a DocumentConverter2. The results are
 * checked with PDFBox page counts, file checks on disk and Apache POI summary data.
 */
package com.cylebex.convert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylebex.log.CleanupOptions;
import com.cylebex.log.Configuration;
import com.cylebex.log.Connection;
import com.cylebex.utils.Context;
import com.cylebex.utils.FileStringUtils;
import com.sun.star.beans.PropertyValue;
import com.sun.star.drawing.XDrawPages;
import com.sun.star.drawing.XDrawPagesSupplier;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.XComponent;
import com.sun.star.sheet.XSpreadsheetDocument;
import com.sun.star.sheet.XSpreadsheets;
import com.sun.star.uno.UnoRuntime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.StandardDecryptionMaterial;
import org.apache.poi.hpsf.PropertySetFactory;
import org.apache.poi.hpsf.SummaryInformation;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Office documents through LibreOffice as Commander runs them after the licence check: arguments
 * through Context.verify, then the bridge DocumentConverter2 (connect, with checkProcesses and a
 * second attempt when it fails, applyPdfSettings, setSourceFilter, convertToPdf). The test starts
 * soffice on a free port of 127.0.0.1 and stops it at the end.
 */
class OfficeConversionTest {

	/**
	 * Because the directory is static, all tests share it, so each test uses its own file names
	 * (letter, table, split, and so on) to keep its fixtures and outputs apart.
	 */
	@TempDir
	static Path dir;

	/**
	 * The path is resolved against the JVM working directory when the class loads, and it is
	 * appended to every argument list built here.
	 */
	private static final String MODULES = "modulesdir=" + new File("target/modules").getAbsolutePath();

	private static Process office;

	/**
	 * The port is kept as a String because it is only ever concatenated into soffice and ooserver
	 * arguments.
	 */
	private static String port;

	@BeforeAll
	static void startOffice() throws Exception {
		// Binding port 0 makes the OS choose a free port. The socket closes at the end of the try
		// block so that soffice can bind the same port.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = String.valueOf(socket.getLocalPort());
		}
		// With its own UserInstallation under the temp directory, soffice does not use or change
		// the user's LibreOffice profile, and its output goes to soffice.log.
		office = new ProcessBuilder("soffice", "--headless", "--invisible", "--norestore",
				"-env:UserInstallation=" + dir.resolve("profile").toUri(),
				"--accept=socket,host=127.0.0.1,port=" + port + ";urp;").redirectErrorStream(true)
				.redirectOutput(dir.resolve("soffice.log").toFile()).start();
		// This waits at most 120 × 500 ms, about 60 seconds. A RuntimeException from
		// createConnection means soffice is not accepting connections yet.
		for (int i = 0; i < 120; i++) {
			try {
				CleanupOptions.createConnection("127.0.0.1", port, "probe", "").closeDocument("probe", "");
				return;
			} catch (RuntimeException notYet) {
				Thread.sleep(500);
			}
		}
		// This is reached only when all 120 probes have failed.
		throw new IllegalStateException("soffice does not listen on port " + port);
	}

	@AfterAll
	static void stopOffice() {
		if (office != null) {
			// Process.destroy does not stop child processes, so the descendants are stopped first
			// and then the launched process.
			office.descendants().forEach(ProcessHandle::destroy);
			office.destroy();
		}
	}

	private static DocumentConverter2 bridge(String... args) {
		Context context = new Context();
		// The two extra slots hold MODULES and ooserver after the caller's arguments, so
		// ("source=a", "target=b") becomes four entries.
		String[] all = Arrays.copyOf(args, args.length + 2);
		all[args.length] = MODULES;
		all[args.length + 1] = "ooserver=127.0.0.1:" + port;
		context.verify(all);
		return new DocumentConverter2(context);
	}

	/** Commander's office branch: connection (retried after checkProcesses), settings, conversion. */
	private static boolean convert(String... args) throws Exception {
		DocumentConverter2 bridge = bridge(args);
		Context context = bridge.getContext();
		// The connection must exist before applyPdfSettings and the conversion, which both act
		// through the bridge.
		connect(bridge);
		context.args.applyPdfSettings(bridge);
		// The old target is removed first, so the output checks after conversion see only this
		// run's file.
		FileStringUtils.deleteFile(context.args.targetUrl);
		bridge.setSourceFilter();
		boolean done = bridge.convertToPdf();
		bridge.disconnect();
		return done;
	}

	/** Commander's page count through the office (totalpages=1 with an office source). */
	private static long countPages(String source) throws Exception {
		DocumentConverter2 bridge = bridge("source=" + source, "totalpages=1");
		connect(bridge);
		bridge.getContext().args.applyPdfSettings(bridge);
		// encodedSource is the source as Context.verify prepared it, not the raw path passed in.
		long pages = bridge.countPages(bridge.getContext().args.encodedSource);
		bridge.disconnect();
		return pages;
	}

	private static void connect(DocumentConverter2 bridge) {
		// There is only one retry, after checkProcesses. If the second connect also fails, the
		// test fails with the message "connection to soffice".
		if (!bridge.connect()) {
			CleanupOptions.getInstance(Configuration.getInstance()).checkProcesses(bridge.getContext());
			assertTrue(bridge.connect(), "connection to soffice");
		}
	}

	private static int pdfPages(Path pdf) throws Exception {
		PDDocument doc = PDDocument.load(pdf.toFile());
		try {
			return doc.getNumberOfPages();
		} finally {
			// The document is closed in finally, so the PDF file is released even if counting its
			// pages throws.
			doc.close();
		}
	}

	/** Test data: LibreOffice loads a file (or a new document) and stores it with another filter. */
	private static Path save(String sourceUrl, Consumer<Object> edit, String name, String filter) throws Exception {
		Path target = dir.resolve(name);
		Connection connection = CleanupOptions.createConnection("127.0.0.1", port, name, "");
		PropertyValue hidden = new PropertyValue();
		hidden.Name = "Hidden";
		hidden.Value = Boolean.TRUE;
		// The document is opened hidden in a new frame ("_blank", flags 0), so no window appears
		// during the tests.
		Object doc = connection.getComponentLoader().loadComponentFromURL(sourceUrl, "_blank", 0, new PropertyValue[] { hidden });
		edit.accept(doc);
		PropertyValue filterName = new PropertyValue();
		filterName.Name = "FilterName";
		filterName.Value = filter;
		// storeToURL writes a copy with the chosen filter. The loaded component is then disposed
		// and its connection closed.
		UnoRuntime.queryInterface(XStorable.class, doc).storeToURL(target.toUri().toString(), new PropertyValue[] { filterName });
		UnoRuntime.queryInterface(XComponent.class, doc).dispose();
		connection.closeDocument(name, "");
		return target;
	}

	private static Path threePages(String name, String filter) throws Exception {
		Path rtf = dir.resolve("three.rtf");
		// The two \page breaks give three pages. Every call rewrites the same three.rtf with the
		// same content before converting it.
		Files.write(rtf, "{\\rtf1\\ansi Page one\\page Page two\\page Page three\\par}".getBytes("US-ASCII"));
		return save(rtf.toUri().toString(), doc -> { }, name, filter);
	}

	private static Path fourSlides(String name, String filter) throws Exception {
		// The new presentation starts with one slide, and the loop inserts three more, giving the
		// four slides the tests expect.
		return save("private:factory/simpress", doc -> {
			XDrawPages pages = UnoRuntime.queryInterface(XDrawPagesSupplier.class, doc).getDrawPages();
			for (int i = 1; i < 4; i++)
				pages.insertNewByIndex(0);
		}, name, filter);
	}

	@Test
	void docxBecomesAPdfWithItsPages() throws Exception {
		Path docx = threePages("letter.docx", "MS Word 2007 XML");
		Path pdf = dir.resolve("letter.pdf");
		assertTrue(convert("source=" + docx, "target=" + pdf));
		assertEquals(3, pdfPages(pdf));
	}

	@Test
	void xlsxBecomesAPdfWithOnePagePerSheet() throws Exception {
		Path csv = dir.resolve("table.csv");
		Files.write(csv, "a,b\n1,2\n3,4\n".getBytes("US-ASCII"));
		Path xlsx = save(csv.toUri().toString(), doc -> {
			try {
				XSpreadsheets sheets = UnoRuntime.queryInterface(XSpreadsheetDocument.class, doc).getSheets();
				// The CSV import creates one sheet, so "Second" at position 1 becomes the second
				// sheet. Its text cell gives it content, and the test expects two pages.
				sheets.insertNewByName("Second", (short) 1);
				UnoRuntime.queryInterface(com.sun.star.sheet.XSpreadsheet.class, sheets.getByName("Second"))
						.getCellByPosition(0, 0).setFormula("second sheet");
			} catch (Exception e) {
				// Consumer cannot throw checked exceptions, and getByName declares checked UNO
				// exceptions, so they are wrapped here.
				throw new RuntimeException(e);
			}
		}, "table.xlsx", "Calc MS Excel 2007 XML");
		Path pdf = dir.resolve("table.pdf");
		assertTrue(convert("source=" + xlsx, "target=" + pdf));
		assertEquals(2, pdfPages(pdf));
	}

	@Test
	void enterpriseLevel3GivesOnePdfPerPage() throws Exception {
		Path docx = threePages("split.docx", "MS Word 2007 XML");
		Path out = Files.createDirectories(dir.resolve("split"));
		// With enterprise=3, every page goes to its own numbered file. The combined split.pdf and
		// any split_4.pdf must not appear.
		assertTrue(convert("source=" + docx, "target=" + out.resolve("split.pdf"), "enterprise=3"));
		for (int i = 1; i <= 3; i++)
			assertEquals(1, pdfPages(out.resolve("split_" + i + ".pdf")));
		assertFalse(Files.exists(out.resolve("split.pdf")));
		assertFalse(Files.exists(out.resolve("split_4.pdf")));
	}

	@Test
	void totalPagesOfADocAndOfAPptComeFromTheOffice() throws Exception {
		assertEquals(3, countPages(threePages("count.doc", "MS Word 97").toString()));
		assertEquals(4, countPages(fourSlides("count.ppt", "MS PowerPoint 97").toString()));
	}

	@Test
	void fastPageCountReadsDocSummaryAndPptSlides() throws Exception {
		Path ppt = fourSlides("fast.ppt", "MS PowerPoint 97");
		assertEquals(4, bridge("source=" + ppt, "fastpgcnt=1").getPageCount(ppt.toString()));

		// LibreOffice writes no page count into the summary information; the test puts it there
		Path doc = threePages("fast.doc", "MS Word 97");
		// POIFSFileSystem reads the whole stream into memory, so writing the filesystem back to
		// the same file afterwards is possible.
		POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(doc.toFile()));
		DirectoryEntry root = fs.getRoot();
		SummaryInformation summary = (SummaryInformation) PropertySetFactory
				.create(fs.createDocumentInputStream(SummaryInformation.DEFAULT_STREAM_NAME));
		summary.setPageCount(3);
		// Writing the summary replaces the SummaryInformation stream inside the in-memory
		// filesystem. Only writeFilesystem below saves that change to disk.
		summary.write(root, SummaryInformation.DEFAULT_STREAM_NAME);
		try (FileOutputStream out = new FileOutputStream(doc.toFile())) {
			fs.writeFilesystem(out);
		}
		assertEquals(3, bridge("source=" + doc, "fastpgcnt=1").getPageCount(doc.toString()));
	}

	@Test
	void pageRangeOfATextDocumentCountsItsPages() throws Exception {
		Path docx = threePages("range.docx", "MS Word 2007 XML");
		Path pdf = dir.resolve("range.pdf");
		// pages=1-2 keeps two of the three source pages in the PDF.
		assertTrue(convert("source=" + docx, "target=" + pdf, "pages=1-2"));
		assertEquals(2, pdfPages(pdf));
	}

	@Test
	void textTargetOfATextDocumentHoldsItsText() throws Exception {
		Path docx = threePages("text.docx", "MS Word 2007 XML");
		Path txt = dir.resolve("text.txt");
		// The .txt extension of the target is what makes this a text conversion and not a PDF one.
		assertTrue(convert("source=" + docx, "target=" + txt));
		String text = new String(Files.readAllBytes(txt), "UTF-8");
		assertTrue(text.contains("Page one") && text.contains("Page three"), text);
	}

	@Test
	void sheetTextFilesThatCannotBeMergedAreKept() throws Exception {
		Path first = Files.write(dir.resolve("sheets.txt_0.txt"), "one".getBytes());
		Path second = Files.write(dir.resolve("sheets.txt_1.txt"), "two".getBytes());
		// The parent folder does not exist, so the merge cannot write its target. Both sheet files
		// must then stay in place.
		String target = dir.resolve("no-such-folder").resolve("sheets.txt").toString();
		assertFalse(FileStringUtils.mergeFiles(new ArrayList(Arrays.asList(first.toString(), second.toString())), target));
		assertTrue(Files.exists(first) && Files.exists(second));
	}

	@Test
	void aRenameWithoutItsSourceKeepsTheTarget() throws Exception {
		Path target = Files.write(dir.resolve("page.pdf"), "kept".getBytes());
		// The source is missing, so the rename fails and the existing target must not be deleted.
		assertFalse(FileStringUtils.renameFile(dir.resolve("missing.pdf").toString(), target.toString()));
		assertTrue(Files.exists(target));
	}

	@Test
	void openPasswordEncryptsThePdf() throws Exception {
		Path docx = threePages("secret.docx", "MS Word 2007 XML");
		Path pdf = dir.resolve("secret.pdf");
		// The PDF is opened with the open password "open", which must be enough to read all three
		// pages.
		assertTrue(convert("source=" + docx, "target=" + pdf, "openpass=open", "permpass=owner"));
		PDDocument doc = PDDocument.load(pdf.toFile());
		try {
			assertTrue(doc.isEncrypted());
			doc.openProtection(new StandardDecryptionMaterial("open"));
			assertEquals(3, doc.getNumberOfPages());
		} finally {
			doc.close();
		}
	}

	@Test
	void failedConnectionIsRetriedAfterCheckProcesses() throws Exception {
		int closed;
		// The port is taken and released at once, so nothing is expected to listen on it when
		// connect is called.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			closed = socket.getLocalPort();
		}
		Context context = new Context();
		context.verify(new String[] { "source=" + dir.resolve("none.doc"), "totalpages=1", MODULES, "ooserver=127.0.0.1:" + closed });
		DocumentConverter2 bridge = new DocumentConverter2(context);
		// Both attempts fail, which shows that checkProcesses does not open a connection to an
		// address where no soffice is listening.
		assertFalse(bridge.connect());
		CleanupOptions.getInstance(Configuration.getInstance()).checkProcesses(context);
		assertFalse(bridge.connect());
		bridge.disconnect();
	}
}
