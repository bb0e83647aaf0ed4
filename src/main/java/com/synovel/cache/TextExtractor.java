/*
 * Extracts each PDF page's text and character rectangles with PDFBox, writes each page as a JSON
 * object, and later assembles page ranges into a {"pages":[...]} response. extractText loads the
 * document and calls the public saveJsonData for each page. That method gathers glyphs, page size
 * and link annotations and passes them to the private overload, which serializes the page and
 * stores it in an in-memory map keyed by path plus page number, in a data file under the
 * text-cache directory, or both. buildPagesJson reads pages back, trying memory first and then the
 * files, and drops memory entries after a synchronous run. A shared map also records a page count
 * for each path.
 */
package com.synovel.cache;

import com.cylebex.log.Configuration;
import com.cylebex.log.Logger;
import com.cylebex.utils.ConverterArgs;
import com.cylebex.utils.FileStringUtils;
import com.cylebex.utils.DelimitedListWriter;
import com.engine.processing.pdf.PdfDecryptor;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.pdfbox.cos.COSDocument;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.PDEncryptionDictionary;
import org.apache.pdfbox.pdmodel.encryption.StandardDecryptionMaterial;

public class TextExtractor {

	private static ConcurrentHashMap pageCounts = null;

	/**
	 * The map is created once on first use; the second null check under the class lock stops two
	 * threads that both saw null from creating two maps.
	 */
	private static ConcurrentHashMap getPageCounts() {
		if (pageCounts == null) {
			synchronized (TextExtractor.class) {
				if (pageCounts == null)
					pageCounts = new ConcurrentHashMap();
			}
		}
		return pageCounts;
	}

	// page JSON kept in memory, keyed by path and page number
	private static ConcurrentHashMap pageJsonCache = null;

	private static ConcurrentHashMap getPageJsonCache() {
		if (pageJsonCache == null) {
			synchronized (TextExtractor.class) {
				if (pageJsonCache == null)
					pageJsonCache = new ConcurrentHashMap();
			}
		}
		return pageJsonCache;
	}

	/*
	 * Calls on Apache PDFBox text stripper to extract characters and their
	 * bounding rectangles
	 */
	private static GlyphCollector extractCharacters(final String filePath,
			PDDocument document, int page, double[] pageSize, ConverterArgs args)
			throws Exception {

		// Holds the document actually read. When the caller passes none, it is loaded here and
		// closed in finally; a caller-supplied document is left open.
		PDDocument document_ = null;
		StringWriter writer = new StringWriter();
		try {
			if (document == null) {
				Logger.logInfoTagged("extracting text rectangles (pdfbox) from: "
						+ filePath + " page: " + page, args.rid);

			}

			document_ = decryptDocument(document, filePath, args.openPassword);

			Logger.logInfoTagged("extracting mediabox from " + filePath
					+ " page: " + page, args.rid);
			PDDocumentCatalog catalog = document_.getDocumentCatalog();
			List pages = catalog.getAllPages();
			// The media box of the extracted page (the only page of a single-page document).
			PDRectangle mediaBox = ((PDPage) pages.get(Math.min(page, pages.size()) - 1)).getMediaBox();

			// pageSize is an output parameter, and its two slots receive the media box width and
			// height in PDF units.
			pageSize[0] = mediaBox.getWidth();
			pageSize[1] = mediaBox.getHeight();

			PdfTextStripper stripper = new PdfTextStripper();
			if (args.sortTextByPosition)
				stripper.setSortByPosition(true);
			// The range is limited only for multi-page documents, so a single-page file is always
			// read whole.
			if (document_.getNumberOfPages() > 1) {
				stripper.setStartPage(page);
				stripper.setEndPage(page);
			}

			Logger.logInfoTagged(
					"extractor writing text for " + filePath + " page: " + page,
					args.rid);
			stripper.writeText(document_, writer);
			// The stripper fills the collector while writing the text; the text written to writer
			// itself is not used.
			return stripper.glyphCollector;

		} catch (Exception ex) {
			String message = "unable to extract text (pdfbox) from PDF: "
					+ filePath + " page: " + page + " pages: " + 0 + " cause: "
					+ ex.getMessage();
			Logger.logErrorDetailed("[pdfbox]: " + message, ex, args);
			// The original exception is logged in full and replaced by one carrying the file and
			// page, so callers see a plain Exception.
			throw new Exception(message);
		} finally {
			if (document == null)
				FileStringUtils.closePdfBox(document_);

			FileStringUtils.closeQuietly(writer);
		}
	}

	/**
	 * Returns a readable document, loading it from a file URL when none is given and decrypting it
	 * in place with the open password when it is encrypted.
	 */
	private static PDDocument decryptDocument(PDDocument document,
			String filePath, String password) throws Exception {
		if (document == null) {
			document = PDDocument.load(new URL("file:///"
					+ FileStringUtils.normalizePath(filePath)), true);
		}
		if (document.isEncrypted()) {
			StandardDecryptionMaterial sdm = new StandardDecryptionMaterial(
					password);
			PDEncryptionDictionary encryptionDictionary = document
					.getEncryptionDictionary();
			COSDocument cosDoc = document.getDocument();
			// An encrypted document whose encryption dictionary has no filter is rejected with a
			// runtime exception instead of being decrypted.
			if (encryptionDictionary.getFilter() == null) {
				throw new com.sun.star.uno.RuntimeException(
						"This document does not need to be decrypted");
			}
			PdfDecryptor decryptor = new PdfDecryptor();
			decryptor.decrypt(document, sdm);
			// Object streams are dereferenced and the encryption dictionary is removed once
			// decryption is done, so later reads treat the document as unencrypted.
			cosDoc.dereferenceObjectStreams();
			cosDoc.setEncryptionDictionary(null);
		}
		return document;
	}

	/**
	 * extracts page text and bounding rectangles and saves them as JSON data
	 * */
	public static void saveJsonData(String requestPath, String filePath,
			PDDocument doc, int pageNumber, int pageCount, boolean startAsync,
			ConverterArgs args) {

		String dataDir = Configuration.getInstance().textcacheDirectory;

		HashMap result = new HashMap();

		// measure interval of extraction
		long start = Calendar.getInstance().getTimeInMillis();

		// Always non-null after the next try: if extraction fails, an empty collector stands in,
		// width and height stay 0.0, and the page is still saved with errorCode "1".
		GlyphCollector glyphs = null;

		// An empty JSON array by default, so pages without annotations still get a valid value.
		String links = "[]";
		double[] dims = new double[2];
		try {
			glyphs = extractCharacters(filePath, doc, pageNumber, dims, args);
		} catch (Exception ex) {
			glyphs = new GlyphCollector();
			String msg = "unable to extract character positions from PDF: "
					+ filePath + " page: " + pageNumber + " cause: "
					+ ex.getMessage();
			result.put("errorCode", "1");
			result.put("errorDescription", msg);
			Logger.logErrorTagged(msg, args.rid);
		}
		try {
			if (args.getAnnotations) {
				// Without a caller document this loads a second copy, because the copy
				// extractCharacters loaded has already been closed.
				PDDocument pdfDoc = decryptDocument(doc, filePath, args.openPassword);
				try {
					links = LinkAnnotations.extract(pdfDoc, pageNumber, args);
				} finally {
					// a document loaded here is closed; a caller-supplied one stays open
					if (doc == null)
						FileStringUtils.closePdfBox(pdfDoc);
				}
			}
		} catch (Exception ex) {
			String msg = "unable to extract link annotations from PDF: "
					+ filePath + " page: " + pageNumber + " cause: "
					+ ex.getMessage();
			// If both character and annotation extraction fail, this description replaces the
			// earlier one.
			result.put("errorCode", "1");
			result.put("errorDescription", msg);
			Logger.logErrorTagged(msg, args.rid);
		}

		long end = Calendar.getInstance().getTimeInMillis();
		long interval = end - start;

		Logger.logInfoTagged("text extracted from " + filePath + " page: "
				+ pageNumber + " in " + interval + " ms", args.rid);

		// collect results

		result.put("interval", Long.toString(interval));
		result.put("width", dims[0]);
		result.put("height", dims[1]);
		result.put("text", glyphs.toString());
		result.put("characters", glyphs);
		if (links != null && !links.isEmpty())
			result.put("annotations", links);

		saveJsonData(result, dataDir, requestPath, pageNumber, pageCount,
				startAsync, args);
	}

	/**
	 * The cache directory is joined without a separator, so it must end with one. For page 3, for
	 * example, the name is cacheDir + md5(path) + "_3.json.data".
	 */
	private static String jsonDataPath(final String cacheDir,
			final String filePath, final int pageNumber) {
		// NB. hash the path to make filename shorter
		return cacheDir + FileStringUtils.md5Hex(filePath) + "_" + pageNumber
				+ ".json.data";
	}

	/**
	 * Serializes one page and stores it according to startAsync and the page's position; failures
	 * are logged and never thrown.
	 */
	private static void saveJsonData(HashMap pageData, final String dirPath,
			final String filePath, final int pageNumber, final int pageCount,
			final boolean startAsync, ConverterArgs args) {

		final String dataPath = jsonDataPath(dirPath, filePath, pageNumber);

		try {

			StringBuilder buf = new StringBuilder();

			GlyphCollector collector = (GlyphCollector) pageData
					.get("characters");

			// The page sizes come back as Doubles because the public overload autoboxes the double
			// values it stores.
			double pageWidth = (Double) pageData.get("width");
			double pageHeight = (Double) pageData.get("height");
			String errorCode = (String) pageData.get("errorCode");
			String errorDescription = (String) pageData.get("errorDescription");

			// Page numbers are zero-based in the JSON, so page 3 is written as "number": 2.
			buf.append("{\"number\": ").append(pageNumber - 1)
					.append(",\"text\":");
			buf.append(CosJsonWriter.quoteJsonString(collector.toString()));
			// write page dimensions
			buf.append(",\"width\":").append(
					FileStringUtils.formatDecimal(pageWidth, 2));
			buf.append(",\"height\":").append(
					FileStringUtils.formatDecimal(pageHeight, 2));

			// error information
			if (errorCode != null)
				buf.append(",\"errorCode\":").append(
						CosJsonWriter.quoteJsonString(errorCode));
			if (errorDescription != null)
				buf.append(",\"errorDescription\":").append(
						CosJsonWriter.quoteJsonString(errorDescription));

			buf.append(",\"rectangles\":");
			// The writer gets "[" and "]" as its bounds and is advanced once before each box, so
			// the boxes come out as one JSON array.
			DelimitedListWriter arr = new DelimitedListWriter(buf, "[", "]");
			Iterator it = collector.glyphs.iterator();
			PageBox box;
			while (it.hasNext()) {
				box = (PageBox) it.next();
				arr.next();
				buf.append(box.toString());
			}

			arr.close();

			// serialize link annotations if requested
			if (args.getAnnotations && pageData.containsKey("annotations")) {
				buf.append(", \"markup\": ").append(pageData.get("annotations"));
			}

			buf.append("}");

			// In async mode, the first textcachePages pages are held in memory and written to disk
			// later by LazyCacheWriter after the configured delay. Later pages are written
			// straight to their data files.
			if (startAsync) {
				if (pageNumber <= Configuration.getInstance().textcachePages) {
					// first pages are kept in memory and written lazily
					cachePageJson(filePath, pageNumber, buf.toString());
					LazyCacheWriter.start2(dataPath, filePath, buf.toString(),
							pageNumber, pageCount,
							Configuration.getInstance().textcacheWriteDelay);
				} else {
					// try to save several times
					int maxAttempts = (pageNumber == pageCount) ? 10 : 5;
					for (int i = 1; i <= maxAttempts; i++) {
						if (FileStringUtils.writeFile(dataPath, buf.toString()
								.getBytes("UTF-8"), true))
							return;
						else
							FileStringUtils.sleepRandomized(100, 2000);
					}
					Logger.logErrorTagged(
							"JSON data file cannot be created even after 5 retries, data file path: "
									+ dataPath, args.rid);
				}
			} else {
				// In synchronous mode, pages go only to memory, and buildPagesJson removes them
				// after reading.
				cachePageJson(filePath, pageNumber, buf.toString());
			}
		} catch (Exception ex) {
			Logger.logError("Error saving JSON data file: " + dataPath
					+ " cause:" + ex.toString());
		}
	}

	/**
	 * Builds pages JSON for the given page range, taking page data from the
	 * in-memory cache or from data files
	 * */
	public static String buildPagesJson(String documentUrl, int pageBegin,
			int pageEnd, boolean startAsync)
			throws UnsupportedEncodingException {

		// Each bad input returns an error JSON object instead of throwing; the page range is
		// one-based and inclusive.
		if (documentUrl.length() == 0)
			return "{\"error\":\"missing 'document file name' parameter\"}";
		if (pageBegin <= 0)
			return "{\"error\":\"missing 'page number begin' parameter\"}";
		if (pageEnd <= 0)
			return "{\"error\":\"missing 'page number end' parameter\"}";
		if (pageBegin > pageEnd)
			return "{\"error\":\"the value of 'page number begin' parameter has to be less or equal to 'page number end' parameter value\"}";

		String cacheDir = Configuration.getInstance().textcacheDirectory;
		StringBuffer result = new StringBuffer();

		int textcachePages = Configuration.getInstance().textcachePages;

		DelimitedListWriter arr = new DelimitedListWriter(
				result, "{\"pages\":[", "]}");
		for (int i = pageBegin; i <= pageEnd; i++) {
			arr.next();

			String dataFile = TextExtractor.jsonDataPath(cacheDir, documentUrl,
					i);

			byte[] bytes = null;
			// Memory is checked only where a page may be stored there: always in synchronous mode,
			// and in async mode only up to textcachePages.
			if (!startAsync || i <= textcachePages) {
				// try to take page json from memory cache
				ConcurrentHashMap pages = TextExtractor.getPageJsonCache();
				String json = (String) pages.get(documentUrl + i);
				bytes = (json != null) ? json.getBytes("UTF-8") : null;
			}
			// if exists in-memory, no disk read will be attempted
			if (bytes == null) {
				// Disk reads try up to five times, 10–20 ms apart, giving a file still being
				// written time to appear. An open-ended range, with pageEnd set to
				// Integer.MAX_VALUE, reads only once.
				for (int attempt = 1; attempt <= 5; attempt++) {
					bytes = FileStringUtils.readFileBytes(dataFile);
					if (bytes != null)
						break;
					if (pageEnd == Integer.MAX_VALUE)
						break;
					FileStringUtils.sleepRandomized(10, 20);
				}
			}
			// In a bounded range, a missing page becomes an empty page object, so the array always
			// has one entry per requested page.
			if (bytes == null && pageEnd != Integer.MAX_VALUE) {
				// data unavailable for a page, preparing an empty object
				bytes = ("{\"number\": " + (i - 1) + ",\"text\":"
						+ "\"\",\"width\":0,\"height\":0,\"rectangles\":[]}")
						.getBytes("UTF-8");
			} else if (bytes == null && pageEnd == Integer.MAX_VALUE) {
				// data unavailable for the page, page range is unknown - end
				// this search attempt
				int length = result.length();
				// In an open-ended range, the first missing page ends the list, and a trailing
				// comma, if present, is dropped so the array stays valid JSON.
				if (length > 0
						&& result.substring(length - 1, length).equals(","))
					// strip redundant [comma] symbol
					result.delete(length - 1, length);
				break;
			}

			result.append(new String(bytes, "UTF-8"));
		}
		arr.close();

		// After a synchronous run, the range's memory entries are removed, so each extraction's
		// page texts are released once returned.
		if (!startAsync) {
			// release in-memory page texts after a synchronous operation
			for (int i = pageBegin; i <= pageEnd; i++)
				TextExtractor.takeCachedJson(documentUrl, i);
		}

		return result.toString();
	}

	public static String extractText(final String pdfFilePath, int pageBegin,
			int pageEnd, boolean startAsync, ConverterArgs args) {

		PDDocument pdfDocument = null;

		// The order check comes before range normalization, so begin 3 with end 0 is rejected even
		// though 0 would later mean the last page.
		if (pageBegin > pageEnd)
			return "{\"error\":\"the value of 'page number begin' parameter has to be less or equal to 'page number end' parameter value\"}";
		try {

			URL fileURL = new URL("file:///"
					+ FileStringUtils.normalizePath(pdfFilePath));
			long start = Calendar.getInstance().getTimeInMillis();

			pdfDocument = PDDocument.load(fileURL, true);
			long load = Calendar.getInstance().getTimeInMillis();
			long loadStat = (load - start);
			Logger.logInfoTagged("loaded document " + pdfFilePath + " in "
					+ loadStat + " ms", args.rid);

			// load page information
			int pageCount = pdfDocument.getNumberOfPages();
			// While extraction runs, the page-count map holds 1 for this path; finally sets it
			// back to 0 on both success and failure.
			setPageCount(pdfFilePath, 1);

			// normalize page range
			if (pageBegin <= 0)
				pageBegin = 1;
			if (pageEnd == Integer.MAX_VALUE)
				pageEnd = pageCount;
			else if (pageEnd <= 0)
				pageEnd = pageCount;
			// save page data into memory cache or into data files
			for (int p = pageBegin; p <= pageEnd; p++) {
				saveJsonData(pdfFilePath, pdfFilePath, pdfDocument, p,
						pageCount, startAsync, args);
			}

			// The document is closed before assembly, because buildPagesJson reads only from the
			// memory cache and data files.
			FileStringUtils.closePdfBox(pdfDocument);

			return buildPagesJson(pdfFilePath, pageBegin, pageEnd, startAsync);

		} catch (Exception ex) {
			Logger.logErrorDetailed("[pdfbox]: unable to extract text from source file: "
					+ pdfFilePath + ", reason: " + ex.toString(), ex, args);

			String result = "{\"error\":\"unable to extract text from source file\"}";
			return result;

		} finally {
			setPageCount(pdfFilePath, 0);
		}
	}

	/**
	 * Only assembles pages already stored, in async mode, and never extracts; any failure becomes
	 * a fixed error JSON object.
	 */
	public static String extractTextSafely(String pdfFilePath, int pageBegin,
			int pageEnd, ConverterArgs args) {
		String json = null;
		try {
			json = buildPagesJson(pdfFilePath, pageBegin, pageEnd, true);
		} catch (Exception ex) {
			Logger.logErrorTagged(
					"unable to extract text from source file: " + pdfFilePath
							+ ", reason: " + ex.toString(), args.rid);
			json = "{\"error\":\"unable to extract text from source file\"}";
		}
		return json;
	}

	public static void setPageCount(String requestPath, int pageCount) {
		ConcurrentHashMap pageCounts_ = getPageCounts();
		pageCounts_.put(requestPath, new Integer(pageCount));
	}

	/**
	 * A path with no recorded count gives 0.
	 */
	public static int getPageCount(String requestPath) {
		ConcurrentHashMap pageCounts_ = getPageCounts();
		Integer result = (Integer) pageCounts_.get(requestPath);
		return (result != null) ? result.intValue() : 0;
	}

	private static void cachePageJson(String path, int pageNumber, String json) {
		ConcurrentHashMap pages = getPageJsonCache();
		pages.put(path + pageNumber, json);
	}

	/**
	 * Removes and returns the page's JSON, or null when nothing is stored under path plus page
	 * number.
	 */
	public static String takeCachedJson(String path, int pageNumber) {
		ConcurrentHashMap pages = getPageJsonCache();
		return (String) pages.remove(path + pageNumber);
	}
}
