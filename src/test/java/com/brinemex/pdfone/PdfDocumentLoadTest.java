/*
 * Writes PDF files, some through PDFBox and some by hand with a computed cross-reference table,
 * then loads each one through FileStringUtils.loadPdfWithOptions with default ConverterArgs. The
 * tests check the page count, page sizes taken from a nested page tree, and the exception raised
 * for an XFA form. The write helper records the byte offset of every object so that the xref
 * entries and startxref point at real positions. Each test that loads successfully closes the
 * document it got from load.
 */
package com.brinemex.pdfone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cylebex.utils.ConverterArgs;
import com.cylebex.utils.FileStringUtils;
import com.cylebex.utils.PdfOneException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PDFs loaded as the program loads them before it counts or splits pages (Commander,
 * PdfPageCounter): FileStringUtils.loadPdfWithOptions, then the page count and the page sizes.
 */
class PdfDocumentLoadTest {

	/**
	 * JUnit gives each test a fresh directory, so fixed names such as "nested.pdf" never clash
	 * between tests.
	 */
	@TempDir
	Path dir;

	/**
	 * Returns the document still open, and the caller must close it.
	 */
	private PdfDocument load(Path file) {
		PdfDocument doc = new PdfDocument();
		FileStringUtils.loadPdfWithOptions(doc, file.toString(), new ConverterArgs());
		return doc;
	}

	/* a PDF file with the given objects, object 1 being the catalog */
	private Path write(String name, String... objects) throws IOException {
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		// offsets[i] is the byte position of object i+1, which the xref table needs.
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++) {
			// The offset is taken before "n 0 obj" is appended, so it points at the object header.
			// For example, the first object starts at 9, the length of "%PDF-1.4\n".
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		// The xref subsection starts at object 0 and has objects.length+1 entries. Entry 0 is the
		// free head with generation 65535, and every entry is exactly 20 bytes.
		pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets)
			pdf.append(String.format("%010d 00000 n \n", offset));
		// /Size counts object 0 too, and startxref gives the offset of the "xref" keyword recorded
		// above.
		pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");
		Path file = dir.resolve(name);
		// ISO-8859-1 writes one byte per char, so the StringBuilder lengths used as offsets equal
		// the byte positions.
		Files.write(file, pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
		return file;
	}

	@Test
	void countsThePagesOfAPdfMadeByPdfBox() throws Exception {
		Path file = dir.resolve("three.pdf");
		PDDocument pd = new PDDocument();
		pd.addPage(new PDPage(PDPage.PAGE_SIZE_A4));
		pd.addPage(new PDPage(PDPage.PAGE_SIZE_LETTER));
		pd.addPage(new PDPage(new PDRectangle(300, 200)));
		pd.save(file.toString());
		pd.close();

		PdfDocument doc = load(file);
		assertEquals(3, doc.getPageCount());
		// getPage is 1-based here: page 2 is the Letter page, 612 by 792 points.
		assertEquals(612, doc.getPage(2).getWidth(), 0.01);
		assertEquals(792, doc.getPage(2).getHeight(), 0.01);
		assertEquals(300, doc.getPage(3).getWidth(), 0.01);
		assertEquals(200, doc.getPage(3).getHeight(), 0.01);
		doc.close();
	}

	@Test
	void takesThePagesOfANestedPageTreeInDocumentOrder() throws Exception {
		// Object 4 has no MediaBox of its own and inherits the 100-wide box from its parent node
		// 3. Node 3's kids come before object 6, so the expected widths are 100, 200 and 300.
		Path file = write("nested.pdf",
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R 6 0 R] /Count 3 >>",
				"<< /Type /Pages /Parent 2 0 R /Kids [4 0 R 5 0 R] /Count 2 /MediaBox [0 0 100 50] >>",
				"<< /Type /Page /Parent 3 0 R >>",
				"<< /Type /Page /Parent 3 0 R /MediaBox [0 0 200 50] >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 50] >>");

		PdfDocument doc = load(file);
		assertEquals(3, doc.getPageCount());
		assertEquals(100, doc.getPage(1).getWidth(), 0.01);
		assertEquals(200, doc.getPage(2).getWidth(), 0.01);
		assertEquals(300, doc.getPage(3).getWidth(), 0.01);
		doc.close();
	}

	@Test
	void refusesAnXfaForm() throws Exception {
		Path file = write("xfa.pdf",
				"<< /Type /Catalog /Pages 2 0 R /AcroForm 4 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 100 50] >>",
				"<< /Fields [] /XFA (form) >>");

		// The AcroForm of object 4 has an /XFA entry, so loading throws PdfOneException naming XFA
		// instead of returning a document.
		PdfOneException e = assertThrows(PdfOneException.class, () -> load(file));
		assertTrue(e.getMessage().contains("XFA"));
	}
}
