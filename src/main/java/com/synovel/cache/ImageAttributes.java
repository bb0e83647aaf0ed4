/*
 * Reports a file's attributes as small JSON strings: image size, bit depth and resolution for
 * images, page size for documents, and page count and offered output formats for getDocumentInfo.
 * Each request parameter is read from settings.args, and each response status and error body is
 * written back there, so the JSON a method returns always comes with a status set on the shared
 * context. Image data comes from the external identify tool, from cached SVG statistics, or, for
 * PDFs, from the page size PdfDocument reports. getImageAttributes can overwrite fileFormat before
 * it calls identifyImage, and that value then decides which content types are offered.
 */
package com.synovel.cache;

import com.cylebex.AppException;
import com.cylebex.convert.DocumentConverter2;
import com.cylebex.convert.SwfConverter;
import com.cylebex.http.HttpStatus;
import com.cylebex.log.Logger;
import com.cylebex.utils.ConverterArgs;
import com.cylebex.utils.Context;
import com.cylebex.utils.FileStringUtils;
import com.brinemex.pdfone.PdfDocument;

import java.util.ArrayList;
import java.util.List;

public final class ImageAttributes {

	/**
	 * Path of the source file; every check and lookup in this class starts from it.
	 */
	private String filePath;

	/**
	 * Starts as the file's extension, but getImageAttributes may replace it with "svg" or the
	 * alternative format, which changes the list getContentTypes builds.
	 */
	private String fileFormat;

	private DocumentConverter2 bridge;

	/**
	 * Context taken from the bridge; its args carry the request parameters in and the response
	 * status and error body out.
	 */
	private Context settings;

	/**
	 * Converter supplying identifyPath, the executable identifyImage runs.
	 */
	private SwfConverter options;

	public ImageAttributes(DocumentConverter2 bridge, String filePath) {
		this.bridge = bridge;
		this.filePath = filePath;
		this.settings = bridge.getContext();
		this.options = bridge.getSwfConverter();
		this.fileFormat = FileStringUtils.getFileExtension(filePath);
	}

	/**
	 * Builds the comma-separated output formats: an SVG source offers only "jpeg,png". Any other
	 * source gets "jpeg,png,swf", plus ",svg" for pdf, doc, docx and supported documents, so a
	 * "docx" source yields "jpeg,png,swf,svg".
	 */
	private String getContentTypes() {
		if (fileFormat.equals("svg"))
			return "jpeg,png";
		StringBuffer contentTypes = new StringBuffer();
		contentTypes.append("jpeg,png,swf");
		if (fileFormat.equals("pdf") || fileFormat.equals("doc")
				|| fileFormat.equals("docx")
				|| DocumentConverter2.isSupportedDocument(fileFormat))
			contentTypes.append(",svg");
		return contentTypes.toString();
	}

	/**
	 * Runs the identify tool and turns its output into JSON, or returns "" with the status set to
	 * 500 or 410 when it fails.
	 */
	private String identifyImage(String fileSource) {

		List cmd = new ArrayList();

		cmd.add(options.identifyPath);
		cmd.add("-format");
		// The template prints single-quoted key/value pairs between marker words, so the pairs can
		// be cut out of any surrounding output and turned into JSON keys.
		cmd.add("attrs-begin 'imageBitDepth':%z,'imageHeight':%h,"
				+ "'imageWidth':%w,'imageXResolution':%[fx:resolution.x],"
				+ "'imageYResolution':%[fx:resolution.y] attrs-end ");
		cmd.add("-units");
		cmd.add("PixelsPerInch");
		cmd.add(fileSource);

		String[] cmdArray = new String[cmd.size()];
		cmd.toArray(cmdArray);
		String result = FileStringUtils.runCommand(cmdArray);

		// The appended space keeps the string non-empty, so the marker search below works even
		// when the command returned null.
		result = FileStringUtils.nullToEmpty(result).trim() + " ";
		Logger.logInfoTagged("Executing attributes info result: " + result,
				settings.args.rid);

		// lastIndexOf takes the last marked block when the tool prints the template more than
		// once.
		int pos1 = result.lastIndexOf("attrs-begin");
		int pos2 = result.lastIndexOf("attrs-end");

		if (pos1 >= 0 && pos2 > 0) {
			try {
				// If the end marker comes before the end of the begin marker, substring throws;
				// the error is only logged, and the whole output is kept and then cleaned.
				result = result.substring(pos1 + "attrs-begin".length(), pos2);
			} catch (StringIndexOutOfBoundsException s) {
				Logger.logErrorExceptionTagged("string error", s,
						settings.args.rid);
			}
			// Turns 'imageHeight':600 into "imageHeight":600, so the text can be placed directly
			// inside a JSON object.
			result = result.replace('\'', '"');
			result = result.replace("\n", "");
			result = result.trim();
		} else {
			Logger.logErrorTagged("Error by executing identify tool, file: "
					+ fileSource + ", response code: "
					+ HttpStatus.HTTP_INTERNAL_SERVER_ERROR, settings.args.rid);
			settings.args.responseStatus = HttpStatus.HTTP_INTERNAL_SERVER_ERROR;
			settings.args.errorBody = "{\"error\":\"Error by executing identify tool\", \"file\":\""
					+ fileSource + "\"}";
			return "";
		}

		// A literal %z left in the output means the tool did not fill in the template, so the
		// attributes cannot be trusted and 410 is reported.
		if (result.indexOf("%z") > 0) {
			Logger.logErrorTagged(
					"Unable to determine image attributes, file: " + fileSource
							+ ", response code: " + HttpStatus.HTTP_GONE,
					settings.args.rid);
			settings.args.responseStatus = HttpStatus.HTTP_GONE;
			settings.args.errorBody = "{\"error\":\"Unable to determine image attributes\", \"file\":\""
					+ fileSource + "\"}";
			return "";
		}

		// Values that are missing or not whole numbers, such as 72.5, come back as 0.
		int imageXResolution = parseResolution(result, "imageXResolution");
		int imageYResolution = parseResolution(result, "imageYResolution");

		if ("svg".equals(fileFormat) && imageXResolution == 0
				&& imageYResolution == 0) {
			// default svg dpi is 90
			result = replaceResolution(result, imageXResolution,
					imageYResolution, 90);
		} else if (imageXResolution > 0 && imageYResolution > 0
				&& (imageXResolution >= 100 * imageYResolution || imageYResolution >= 100 * imageXResolution)) {

			Logger.logWarnTagged(
					"Fixing image X and Y resolution that appears to be very different: "
							+ "imageXResolution:" + imageXResolution
							+ " imageYResolution:" + imageYResolution,
					settings.args.rid);
			result = replaceResolution(result, imageXResolution,
					imageYResolution, 72);
		}

		Logger.logInfoTagged(
				"Determined image attributes: " + fileSource
						+ " response code: " + HttpStatus.HTTP_OK,
				settings.args.rid);
		settings.args.responseStatus = HttpStatus.HTTP_OK;
		// The cleaned pairs are wrapped with the version and content types, e.g.
		// {"version":"11.1","contentType":"jpeg,png",...pairs...}.
		result = "{\"version\":\"11.1\"," + "\"contentType\":\""
				+ getContentTypes() + "\"," + result + "}";

		return result;
	}

	/**
	 * Returns the version plus, as requested, page count and format data, or "" with a not-found
	 * status when the file is missing.
	 */
	public final String getDocumentInfo() {

		if (isFileMissing())
			return "";

		boolean isConnected;
		long pageCount;
		String pageCountConfidence = settings.args.pageCountConfidence + "";
		// Below full confidence, the bridge's count for the document id is used. At 100, pages are
		// counted from the encoded source, and the bridge is connected first for office and email
		// formats.
		if (settings.args.pageCountConfidence < 100) {
			pageCount = bridge.getPageCount(settings.args.documentId);
		} else {
			if (DocumentConverter2.isOfficeFormat(fileFormat)
					|| DocumentConverter2.isEmail(fileFormat)) {
				isConnected = bridge.connect();
				// A failed connection is only logged; counting still runs, and disconnect is
				// called in either case.
				if (!isConnected) {
					Logger.logWarnTagged("Unable to initialize soffice bridge",
							settings.args.rid);
				}
			}
			pageCount = bridge.countPages(settings.args.encodedSource);
			bridge.disconnect();
		}

		String fileType = FileStringUtils.getFileExtension(filePath);
		String contentType = getContentTypes();

		StringBuffer attrs = new StringBuffer();
		// Each comma depends on which later fields follow. With both flags set, the output is
		// {"version":"11.1","pageCountConfidence":100,"pageCount":3,"documentFormat":"pdf","documentContentType":"jpeg,png,swf,svg"};
		// with neither, it is {"version":"11.1"}.
		attrs.append("{\"version\":\"11.1\"").append(settings.args.pageCountRequested
				|| settings.args.documentContentTypeRequested ? "," : "");

		if (settings.args.pageCountRequested) {
			attrs.append("\"pageCountConfidence\":").append(pageCountConfidence)
					.append(",");
			attrs.append("\"pageCount\":").append(pageCount)
					.append(settings.args.documentContentTypeRequested ? ","
							: "");
		}
		if (settings.args.documentContentTypeRequested) {
			attrs.append("\"documentFormat\":\"").append(fileType)
					.append("\",");
			attrs.append("\"documentContentType\":\"").append(contentType)
					.append("\"");
		}

		attrs.append("}");

		return attrs.toString();

	}

	/**
	 * Looks up cached SVG statistics for the path and position and builds the image JSON from
	 * them, or returns null.
	 */
	private static String composeCachedSvgInfo(String nativePath, String pos) {
		try {
			StringBuffer result = new StringBuffer();
			CacheEntry entry = null;
			int maxWaitMillis = 1000;
			int waitMillis = 200;
			// With a 1000 ms budget in 200 ms steps, the lookup runs up to five times, sleeping
			// 200 ms after each miss, so it waits at most about one second.
			for (int i = 0; i < maxWaitMillis; i += waitMillis) {
				entry = SvgConverter.getInstance().getStatistics()
						.lookup(nativePath, pos);
				if (entry == null) {
					FileStringUtils.sleepMillis(waitMillis);
				} else
					break;
			}
			// The cached size is used only when both sides are positive and the entry is not
			// closed; otherwise null tells the caller to run identify instead.
			if (entry != null && entry.getWidth() > 0 && entry.getHeight() > 0
					&& !entry.isClosed()) {
				// return JSON containing cached image size
				String svgFormat = entry.isClosed() ? "" : ",svg";
				result.append("{\"version\":\"11.1\",")
						.append("\"contentType\":\"jpeg,png" + svgFormat
								+ "\",\"imageBitDepth\":16,")
						.append("\"imageHeight\":").append(entry.getHeight())
						.append(",").append("\"imageWidth\":")
						.append(entry.getWidth()).append(",")
						.append("\"imageXResolution\":").append(90).append(",")
						.append("\"imageYResolution\":").append(90)
						.append("}\n");
				return result.toString();
			}
		} catch (Exception ex) {
			// Any lookup failure is logged at debug level and treated like a cache miss.
			Logger.logDebug("Error composing cached svg info"
					+ ex.getMessage());
		}

		return null;
	}

	/*
	 * Returns JSON representing image attributes
	 */
	public final String getImageAttributes() {
		if (isFileMissing()) {
			return "";
		}
		try {

			String fileType = FileStringUtils.getFileExtension(filePath);

			// The position is "0" unless a single page is requested, e.g. pageBegin 3 and pageEnd
			// 3 give "3".
			String pos = "0";
			if (settings.args.pageBegin > 0
					&& settings.args.pageBegin == settings.args.pageEnd)
				pos = settings.args.pageBegin + "";

			// check if reference to svg can be provided with the response
			String alternativeImage = "";
			if (settings.args.additionalFormat.length() > 0) {
				// Removes as many trailing characters as the additional format has and appends
				// that format, so "/tmp/p1.png" with "svg" becomes "/tmp/p1.svg".
				String fileName = filePath.substring(0,
						(filePath.length() - settings.args.additionalFormat
								.length()));
				alternativeImage = fileName + settings.args.additionalFormat;
				String alternativeImageFormat = settings.args.additionalFormat;

				// These assignments feed getContentTypes: an SVG source, or an SVG sibling of the
				// file, offers only jpeg and png.
				if ("svg".equals(fileType)
						&& FileStringUtils.isNonEmptyFileOrUrl(filePath)) {
					// enable svg dimension correction(s)
					fileFormat = "svg";
				} else if (fileType.equals(alternativeImageFormat)) {
					String svgFilePath = fileName + "svg";
					if (FileStringUtils.isNonEmptyFileOrUrl(svgFilePath)) {
						fileFormat = "svg";
					} else {
						// enable reference to alternative image
						fileFormat = alternativeImageFormat;
					}
				}

				String imageInfo = composeCachedSvgInfo(filePath, pos);
				if (imageInfo != null && imageInfo.length() > 0)
					return imageInfo;
				// When the cache has no usable entry, the alternative image, not the original
				// path, is measured.
				return identifyImage(alternativeImage);
			}

			if (!DocumentConverter2.isImage(fileType)) {
				// looks like a document of some format - extract its image
				// sizes
				int imageSizeX = 0;
				int imageSizeY = 0;
				// The page resolution is pdfDensity, or the default thumbnail size when that is 0,
				// and a positive dpi overrides both.
				int dpi = (settings.args.pdfDensity == 0) ? ConverterArgs.defaultThumbnailSize
						: settings.args.pdfDensity;
				if (settings.args.dpi > 0) {
					dpi = settings.args.dpi;
				}
				if (DocumentConverter2.isPdf(filePath)) {

					PdfDocument doc = null;
					try {
						doc = new PdfDocument();
						FileStringUtils.loadPdfWithOptions(doc, filePath,
								settings.args);
						// A pageBegin of -1 means no page was chosen, so page 1 is measured.
						int page = settings.args.pageBegin;
						if (page == -1)
							page = 1;
						imageSizeX = (int) doc.getPage(page).getWidth();
						imageSizeY = (int) doc.getPage(page).getHeight();
					} catch (Exception ex) {
						Logger.logErrorDetailed("[pdfone]",
								ex, bridge.getContext().args);
						// The error is rethrown after logging so the outer catch sets 500 and
						// records the error on the bridge, while finally still closes the
						// document.
						throw ex;
					} finally {
						FileStringUtils.closePdfDocument(doc);
					}
				} else if ("letter".equals(settings.args.pageType)) {
					// Letter size in inches times dpi: at 96 dpi this gives 816 x 1056 pixels.
					imageSizeX = (int) (8.5 * dpi);
					imageSizeY = (int) (11 * dpi);
				} else {
					// A4 portrait
					imageSizeX = (int) (8.25 * dpi);
					// Approximate A4 in inches: at 96 dpi this gives 792 x 1128 pixels.
					imageSizeY = (int) (11.75 * dpi);

				}

				if (imageSizeX == -1) {
					Logger.logErrorTagged(
							"Unable to determine image attributes, file: "
									+ filePath + ", response code: "
									+ HttpStatus.HTTP_GONE,
							settings.args.rid);
					settings.args.responseStatus = HttpStatus.HTTP_GONE;
					settings.args.errorBody = "{\"error\":\"Unable to determine image attributes\", \"file\":\""
							+ filePath + "\"}";
					return "";
				}

				Logger.logInfoTagged(
						"Determined image attributes: " + filePath
								+ " response code: " + HttpStatus.HTTP_OK,
						settings.args.rid);
				settings.args.responseStatus = HttpStatus.HTTP_OK;

				String imgContentType = getContentTypes();

				// composing JSON data for the page image
				String result = "{\"version\": 11.1, \"contentType\":\""
						+ imgContentType + "\"," + "\"imageBitDepth\":8, "
						+ "\"imageHeight\":" + imageSizeY + "" + ","
						+ "\"imageWidth\":" + imageSizeX + ","
						+ "\"imageXResolution\":" + dpi + "," + "\"imageYResolution\":" + dpi
						+ "}";
				return result;
			}

			// Ordinary images go straight to identify, while SVGs try the cached statistics first.
			if (!"svg".equals(fileType)) {
				return identifyImage(filePath);
			}
			String result = composeCachedSvgInfo(filePath, pos);
			if (result == null || result.length() <= 0)
				result = identifyImage(filePath);
			return result;

		} catch (Exception ex) {
			Logger.logErrorExceptionTagged(
					"Unable to get image attributes, file: " + filePath, ex,
					settings.args.rid);
			// Any failure ends with status 500, the exception text as the error body, and an
			// AppException with code 9999 stored on the bridge for later inspection.
			settings.args.responseStatus = HttpStatus.HTTP_INTERNAL_SERVER_ERROR;
			settings.args.errorBody = "{\"error\":\"" + ex.toString() + "\"}";
			bridge.setLastError(new AppException(ex.getMessage(), 9999, ex));
		}

		return "";
	}

	/**
	 * Sets a file-not-found status and error body when the path is neither a non-empty file nor a
	 * URL; callers then return "" without further work.
	 */
	private boolean isFileMissing() {
		if (!FileStringUtils.isNonEmptyFileOrUrl(filePath)) {
			settings.args.responseStatus = HttpStatus.HTTP_FILE_NOT_FOUND;
			settings.args.errorBody = "{\"error\":\"File not found.\", \"file\":\""
					+ filePath + "\"}";
			return true;
		}
		return false;
	}

	/**
	 * Reads the integer after keyword's colon, up to the next comma or space or the end. From
	 * "imageXResolution":72,"imageYResolution":72, X stops at the comma and Y runs to the end;
	 * both give 72. Any missing part or parse error gives 0.
	 */
	private static int parseResolution(String info, String keyword) {

		int r = 0;
		int hint = info.indexOf(keyword);
		if (hint == -1)
			return 0;

		int pos1 = info.indexOf(':', hint + 1);
		if (pos1 == -1)
			return 0;

		int pos2 = info.indexOf(',', pos1 + 1);
		if (pos2 == -1)
			pos2 = info.indexOf(' ', pos1 + 1);

		String value = null;
		if (pos2 == -1)
			value = info.substring(pos1 + 1);
		else
			value = info.substring(pos1 + 1, pos2);

		try {
			value = value.trim();
			r = Integer.parseInt(value);
		} catch (Exception ex) {
		}

		return r;
	}

	/**
	 * Replaces both resolutions with fixX, using the exact text "key":value, so the values passed
	 * in must be the ones parsed from this same string.
	 */
	private static String replaceResolution(String info, int srcX, int srcY,
			int fixX) {
		info = info.replace("\"imageXResolution\":" + srcX,
				"\"imageXResolution\":" + fixX);
		return info.replace("\"imageYResolution\":" + srcY,
				"\"imageYResolution\":" + fixX);
	}

}
