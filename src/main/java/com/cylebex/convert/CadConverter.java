/*
 * Converts a CAD document to PDF by running the cad2pdf executable, then delivers that PDF as a
 * plain copy, through the owner's PDF-to-images-or-SVG path, or as a swf through
 * owner.convert2Swf. runConversion is the entry point and calls convertCad first, which sets
 * outputPath and appends tool output to the shared log string. runConversion then checks that text
 * and file before it picks a branch. Failures go to owner.setLastError and show as an empty path
 * in the returned pair.
 */
package com.cylebex.convert;

import com.cylebex.AppException;
import com.cylebex.Commander;
import com.cylebex.log.Logger;
import com.cylebex.utils.Context;
import com.cylebex.utils.FileStringUtils;
import com.cylebex.pagestatus.DefaultPageStatusTracker;

import java.util.ArrayList;

/**
 * Converts CAD files through the cad2pdf tool.
 */
public final class CadConverter {

	private DocumentConverter2 owner;
	/**
	 * convertCad only ever appends to this, so a second run on the same instance also returns the
	 * text of earlier runs.
	 */
	private String log = "";
	private Context settings;
	private SwfConverter converter;
	/**
	 * Set by convertCad and read afterwards by runConversion, so convertCad must run before any
	 * check of this path.
	 */
	private String outputPath;

	/**
	 * Creates a new Cad object to convert cad files.
	 * @param ownerx the parent object
	 */
	CadConverter(DocumentConverter2 ownerx) {
		this.owner = ownerx;
		// The owner's context and swf converter are shared; cad2pdfPath and createWatermark come
		// from that converter.
		this.settings = owner.context;
		converter = owner.getSwfConverter();
	}

	/**
	 * Computes a crc code.
	 * @param source input file path
	 * @param target output file path
	 * @param width box width
	 * @param height box height
	 * @return crc code
	 */
	public static int computeCrc(final String source, 
		final String target, 
		final int width, 
		final int height) {
		// Weighted sum of lengths and box size, e.g. a 5-char source, a 20-char target, width 70
		// and height 90 give 20 + 100 + 210 + 180 = 510.
		return 4 * source.length() + 5 * target.length() + width * 3 + height * 2;
	}

	/**
	 * Runs the cad2pdf tool.
	 * @return output message, if any.
	 */
	private String convertCad() {
		// The page-status session is started before any output exists.
		DefaultPageStatusTracker.getInstance().startSession(settings.args);
		String input = settings.args.documentId;
		String pageRange = settings.args.pageRange;
		try {
			outputPath = FileStringUtils.createTempPath("cad2pdf", ".pdf");
			String targetDir = FileStringUtils.getDirectoryPath(outputPath);
			FileStringUtils.ensureDirectory(targetDir);
			// A missing directory is only noted in the log; the command still runs, and the caller
			// sees the failure as a missing output file.
			boolean dirCreated = FileStringUtils.isDirectory2(targetDir);
			if (!dirCreated) {
				log += "Error: target directory does not exist: " + targetDir + "\n";
			}
			ArrayList list = new ArrayList();
			list.add(converter.cad2pdfPath);
			list.add("source=" + input);
			list.add("target=" + outputPath);
			// pageRange must not be null; an empty value omits the pages= argument.
			if (pageRange.length() > 0) {
				list.add("pages=" + pageRange);
			}
			// page box in a 7:9 ratio, scaled from the dpi setting
			int width = 7 * (settings.args.cadDpi / 10);
			// Division comes first, so cadDpi 150 gives 15, then width 105 and height 135; any
			// cadDpi below 10 gives a 0 by 0 box.
			int height = 9 * (settings.args.cadDpi / 10);
			list.add("width=" + width);
			list.add("height=" + height);
			int crc = computeCrc(input, outputPath, width, height);
			list.add("crc=" + crc);
			String[] arr = new String[list.size()];
			list.toArray(arr);
			// runConversion later scans this text for error lines.
			log += FileStringUtils.runCommand(arr);
			if (settings.args.watermarkText.length() > 0) {
				String wm = converter.createWatermark(outputPath,
					settings.args.watermarkText, 
					settings.args.watermarkFont, 
					settings.args.watermarkSize, 
					settings.args.watermarkAlpha);
				// The watermarked temp file is renamed over outputPath. On failure the
				// unwatermarked PDF stays and the error is only logged.
				if (FileStringUtils.isNonEmptyFileOrUrl(wm)) {
					FileStringUtils.renameFile(wm, outputPath);
				} else {
					Logger.logErrorTagged("Error creating watermark file.", settings.args.rid);
				}
			}
		} catch (Exception e) {
			// Only the error record carries the failure; the log text is still returned.
			owner.setLastError(new AppException(e.getMessage(), 9999));
		}
		return FileStringUtils.nullToEmpty(log);
	}

	/**
	 * Converts a cad file to swf.
	 * @return str array containing path and output message
	 */
	public final String[] runConversion() {
		String dest = settings.args.targetPath;
		String output = "";
		String swfOut = "";
		try {
			// The thrown exception is caught below, so the caller gets an empty path and the
			// message.
			if (!settings.args.isAutocadLicensed()) {
				Logger.logErrorTagged("Software license does not allow to complete this operation, missing AutoCAD feature flag",
					settings.args.rid);
				throw new AppException("Software license does not allow to complete this operation, missing AutoCAD feature flag", 9999);
			}
			output += convertCad();
			// Either an error line in the tool output or a missing or empty PDF aborts the run.
			if (FileStringUtils.isErrorLine(output)
				|| !FileStringUtils.isNonEmptyFileOrUrl(outputPath)) {
				throw new AppException("ERROR converting cad2pdf");
			} else if ("pdf".equals(settings.args.targetExtension)) {
				swfOut = dest;
				output += "info: creating: " + swfOut + "\n";
				boolean copied = FileStringUtils.copyFile(outputPath, swfOut);
				if (!(copied && FileStringUtils.isNonEmptyFileOrUrl(swfOut))) {
					output += "ERROR: unable to copy: " + outputPath + " to " + swfOut + "\n";
				}
			} else if (Commander.hasSource(settings.args)) {
				// the watermark was already applied to the cad2pdf output
				settings.args.watermarkText = "";
				// This state in settings.args persists after the call; the owner's conversion
				// reads the temp PDF from targetPath.
				settings.args.targetPdfPath = outputPath;
				String[] r = owner.convertPdfToImagesOrSvg();
				swfOut = r[0];
				output += r[1];
			} else {
				output += owner.convert2Swf(outputPath, dest, settings.args.enterpriseLevel);
				// The destination is reported only when the accumulated output has no error lines.
				if (!FileStringUtils.isErrorLineWithOptions(output, true)) {
					swfOut = dest;
				}
			}
			// Reached only when nothing above threw.
			FileStringUtils.deleteFile(outputPath);
		} catch (Exception e) {
			swfOut = "";
			// Existing tool output is kept in preference to the exception message.
			if (FileStringUtils.nullToEmpty(output).length() == 0) {
				output = "ERROR: " + e.getMessage();
			}
			owner.setLastError(new AppException(e.getMessage(), 9999));
		}
		// Always two non-null strings: the produced path (empty on failure) and the messages.
		return new String[] {
			FileStringUtils.nullToEmpty(swfOut), FileStringUtils.nullToEmpty(output)
		};
	}
}
