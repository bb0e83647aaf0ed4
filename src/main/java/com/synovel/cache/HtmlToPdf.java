/*
 * Converts an HTML file to PDF by running the wkhtmltopdf executable. Earlier output is reused
 * through the shared FileCache, keyed by source path. withHeader writes a copy of the source with
 * a table at the start of the body and returns a converter for that copy. getPageCount converts to
 * a temporary PDF when nothing is cached, then counts pages with PDFBox. Checked exceptions leave
 * the public methods undeclared through sneakyThrow.
 */
package com.synovel.cache;

import com.cylebex.convert.HtmlTable;
import com.cylebex.utils.StringListBuilder;
import com.cylebex.utils.FileStringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.tidy.Tidy;

public final class HtmlToPdf {

	private String sourceFile;


	private static String wkhtmltopdfPath = "wkhtmltopdf";
	private static FileCache fileCache = FileCache.getInstance();
	private String encoding = "UTF-8";

	public static void setExecutableDir(String installDir)
			throws FileNotFoundException {
		// The static path is assigned before the check, so it stays set for every instance even
		// when the method then throws.
		wkhtmltopdfPath = installDir + "/"
				+ (SystemUtils.IS_OS_WINDOWS ? "wkhtmltopdf.exe" : "wkhtmltopdf");

		if (!new File(wkhtmltopdfPath).isFile()) {
			throw new FileNotFoundException(wkhtmltopdfPath + " is not found");
		}
	}

	public HtmlToPdf(String sourceFile) {
		this.sourceFile = sourceFile;
	}

	public final HtmlToPdf withHeader(HtmlTable table) {
		try {
			// For "a.html" the copy is "a.html.withHeader.html", written beside the source.
			String headerPath = sourceFile + ".withHeader.html";

			Tidy tidy = new Tidy();
			tidy.setInputEncoding(encoding);
			tidy.setOnlyErrors(true);
			tidy.setQuiet(true);
			tidy.setShowWarnings(false);

			Document doc;
			try (FileInputStream in = new FileInputStream(new File(sourceFile))) {
				doc = tidy.parseDOM(in, null);
			}

			Node body = doc.getElementsByTagName("body").item(0);
			Node table2 = tidy.parseDOM(
					IOUtils.toInputStream(table.toHtml(), "UTF-8"), null)
					.getElementsByTagName("table").item(0);

			body.insertBefore(table2, body.getFirstChild());
			try (FileOutputStream out = new FileOutputStream(new File(headerPath))) {
				tidy.pprint(doc, out);
			}

			return new HtmlToPdf(headerPath);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public final void convertTo(String targetFile) {
		convert(targetFile, false);
	}

	public final int getPageCount() {
		try {
			CachedFile cachedFile = fileCache.get(sourceFile);
			if (cachedFile == null) {
				String tempTargetFile = FileStringUtils.createTempPath("html",
						".pdf");
				// With temporary true, convert stores the new PDF in the file cache marked for
				// deletion on eviction, so the second get finds it.
				convert(tempTargetFile, true);
				cachedFile = fileCache.get(sourceFile);
			}

			PDDocument doc = PDDocument.load(cachedFile.file);
			int pageCount = doc.getNumberOfPages();
			doc.close();
			return pageCount;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	private void convert(String targetFile, boolean temporary) {
		try {
			File target = new File(targetFile);

			CachedFile cachedFile = fileCache.get(sourceFile);
			if (cachedFile == null) {
				StringListBuilder cb = StringListBuilder.of(wkhtmltopdfPath)
						.add("--disable-javascript")
						.add("--disable-local-file-access").add(sourceFile)
						.add(targetFile);

				FileStringUtils.runCommand(cb.toArray());
				// Later converts for the same source copy this file instead of running the tool
				// again, as long as FileCache still accepts it.
				fileCache.put(sourceFile, new CachedFile(target, temporary));

			} else if (!cachedFile.file.equals(target)) {
				FileUtils.copyFile(cachedFile.file, target);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// the path is passed on unchanged
	public static String preparePath(String path) {
		return path;
	}

	// rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(
			Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original exception, checked or not,
		// propagates as is. The RuntimeException return type only lets callers write throw
		// sneakyThrow(t).
		throw (T) thrown;
	}

}
