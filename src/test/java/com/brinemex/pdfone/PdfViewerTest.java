package com.brinemex.pdfone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.print.DocFlavor;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.AttributeSet;
import javax.swing.JFrame;
import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The library's viewer shows a PDF in a window (needs a display: Xvfb in CI), and its printer
 * prints to a PostScript file. The pages' content is not rendered in this build: the renderer's
 * hidden strings (content stream parser, watermark text) make it wait for ever, so the tests look
 * at the pages the viewer lays out and the pages the printer hands on, not at their content.
 */
class PdfViewerTest {

	@TempDir
	Path dir;

	private JFrame frame;

	@AfterEach
	void closeFrame() throws Exception {
		// The frame is disposed on the event thread after every test, so no window from one test
		// stays open into the next.
		if (frame != null)
			SwingUtilities.invokeAndWait(() -> frame.dispose());
	}

	/* A4 pages with a black box on each */
	private File makePdf(int pages) throws Exception {
		File file = dir.resolve("pages.pdf").toFile();
		PDDocument doc = new PDDocument();
		for (int i = 0; i < pages; i++) {
			PDPage page = new PDPage(PDPage.PAGE_SIZE_A4);
			doc.addPage(page);
			PDPageContentStream cs = new PDPageContentStream(doc, page);
			cs.setNonStrokingColor(Color.BLACK);
			cs.fillRect(100, 500, 200, 150);
			cs.close();
		}
		doc.save(file.getPath());
		doc.close();
		return file;
	}

	private PdfViewer showInFrame(File pdf) throws Exception {
		// An array, because the lambda can only assign through an effectively final local.
		PdfViewer[] viewer = new PdfViewer[1];
		SwingUtilities.invokeAndWait(() -> {
			viewer[0] = new PdfViewer();
			frame = new JFrame("viewer");
			frame.add(viewer[0]);
			frame.setSize(1000, 700);
			frame.setVisible(true);
			// loadDocument's checked exception is rethrown unchecked, as Runnable cannot throw it.
			// invokeAndWait then reports it as an InvocationTargetException.
			try {
				viewer[0].loadDocument(pdf.getPath());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// An empty task lets the events queued by showing and loading run first, so the layout is
		// complete before it is read.
		SwingUtilities.invokeAndWait(() -> { });
		return viewer[0];
	}

	@Test
	void showsPageOneOfTheDocumentInAFrame() throws Exception {
		// Skipped without a display.
		assumeFalse(GraphicsEnvironment.isHeadless());
		PdfViewer viewer = showInFrame(makePdf(3));
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(1, viewer.getCurrentPage());
			assertEquals(3, viewer.getDocument().getPageCount());
			assertEquals(3, viewer.pageList.size());

			// page 1 is A4 (596 x 842 points, rounded up) at 100 % and 96 dpi, at the top of the view
			PageView page1 = (PageView) viewer.pageList.get(0);
			// 596 x 96 / 72 = 794.67, which rounds to 795; 842 x 96 / 72 = 1122.67, which rounds
			// to 1123.
			assertEquals(795, page1.getWidth());
			assertEquals(1123, page1.getHeight());
			// The first page sits 10 pixels below the top of the viewport.
			assertEquals(10, SwingUtilities.convertRectangle(page1.getParent(), page1.getBounds(),
					viewer.pageViewPanel.getViewport()).y);
			Rectangle r = SwingUtilities.convertRectangle(page1.getParent(), page1.getBounds(), viewer);

			BufferedImage shot = new BufferedImage(viewer.getWidth(), viewer.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = shot.createGraphics();
			// Painted on the event thread into an image, so pixels can be read back.
			viewer.paint(g);
			g.dispose();
			// A point 50 pixels in from the corner lies outside the black box (which starts about
			// 133 pixels in), so it is white whether or not content is drawn. Just outside the
			// page, the background is gray.
			assertEquals(Color.white.getRGB(), shot.getRGB(r.x + 50, r.y + 50));
			assertEquals(Color.gray.getRGB(), shot.getRGB(r.x - 5, r.y + 50));
			assertEquals(Color.gray.getRGB(), shot.getRGB(r.x + 50, r.y - 5));
		});
	}

	@Test
	void singlePageLayoutTurnsThePageWhenScrolledPastItsEnd() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		PdfViewer viewer = showInFrame(makePdf(3));
		SwingUtilities.invokeAndWait(() -> {
			viewer.setPageLayout(1);
			JScrollBar bar = viewer.pageViewPanel.getVerticalScrollBar();
			int extent = viewer.pageViewPanel.getViewport().getExtentSize().height;
			PageView page1 = (PageView) viewer.pageList.get(0);
			PageView page2 = (PageView) viewer.pageList.get(1);

			// within page 1 the view scrolls; one step past its end shows the top of page 2
			int last = 0;
			// Capped at 200 steps, so the test ends even if the page never turns.
			for (int i = 0; i < 200 && viewer.getCurrentPage() == 1; i++) {
				last = bar.getValue();
				bar.setValue(last + bar.getUnitIncrement());
			}
			assertEquals(2, viewer.getCurrentPage());
			// The last view still on page 1 showed nothing past its end plus the two 10-pixel
			// gaps.
			assertTrue(last + extent <= page1.getY() + page1.getHeight() + 10 + 10);
			// After turning, the view starts 10 pixels above page 2, the same gap as above page 1.
			assertEquals(page2.getY() - 10, viewer.pageViewPanel.getViewport().getViewPosition().y);

			// one step up from the top of page 2 shows the end of page 1
			bar.setValue(bar.getValue() - bar.getUnitIncrement());
			// Scrolling back places the end of page 1, plus its gap, at the bottom of the view.
			assertEquals(1, viewer.getCurrentPage());
			assertEquals(page1.getY() + page1.getHeight() + 10,
					viewer.pageViewPanel.getViewport().getViewPosition().y + extent);
		});
	}

	@Test
	void printsTheOddPagesInReverseOrderToAPostScriptFile() throws Exception {
		PdfDocument doc = new PdfDocument();
		doc.load(makePdf(3).getPath());
		File ps = dir.resolve("out.ps").toFile();
		OutputStream out = new FileOutputStream(ps);
		// The stream service writes PostScript into out instead of to a printer.
		StreamPrintService service = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
				DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript")[0].getPrintService(out);
		// Registering this lookup lets a lookup of print services by name find the stream service.
		PrintServiceLookup.registerServiceProvider(new PrintServiceLookup() {
			public PrintService getDefaultPrintService() {
				return service;
			}

			public PrintService[] getPrintServices() {
				return new PrintService[] {service};
			}

			public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
				// A null flavor asks for every service.
				return flavor == null || service.isDocFlavorSupported(flavor) ? getPrintServices()
						: new PrintService[0];
			}

			public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
				return new MultiDocPrintService[0];
			}
		});

		PdfPrinter printer = new PdfPrinter(doc);
		printer.setSelectedPrinterName(service.getName());
		printer.setSubset(PdfPrinter.SUBSET_ODD_ONLY);
		printer.setReverse(true);
		// the page handler records the pages and skips their rendering, which waits for ever in this build
		List printed = new ArrayList();
		printer.setRenderErrorHandler((sender, error) -> { });
		printer.setPrintPageHandler(new PdfPrintPageHandler() {
			public boolean cancelPrinting(int jobPageNo, int jobPageCount) {
				return false;
			}

			public void beforePrintingOnGraphics(Graphics2D graphics, int pageNo, PdfPage page) {
				// Java printing can ask for the same page more than once, so each page number is
				// recorded once.
				if (!printed.contains(pageNo))
					printed.add(pageNo);
				throw new IllegalStateException("not rendered");
			}

			public void printingOnGraphics(int jobPageNo, int jobPageCount) {
			}

			public void afterPrintingOnGraphics(Graphics2D graphics, int pageNo, PdfPage page) {
			}
		});
		printer.print("ALL", 1);
		out.close();

		// The odd pages of three are 1 and 3; reversed, 3 comes first.
		assertEquals(List.of(3, 1), printed);
		String postScript = new String(Files.readAllBytes(ps.toPath()), "ISO-8859-1");
		assertTrue(postScript.startsWith("%!PS"));
		// Limit -1 keeps trailing empty parts, so the count of "%%Page:" markers is always the
		// split length minus one.
		assertEquals(2, postScript.split("%%Page:", -1).length - 1);
	}
}
