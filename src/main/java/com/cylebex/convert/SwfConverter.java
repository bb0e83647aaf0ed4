/*
 * Finds the bundled conversion executables under a modules directory, runs pdf2swf on a PDF
 * (optionally after stamping a watermark), and builds watermarked PDF copies with PDFOne.
 * initPaths fills the path fields from the constructor and again at the start of every pdf2swf
 * run. If it fails, it clears the paths and sets lastError, which runSwfConversion then reports.
 * convertWithRetry wraps runSwfConversion and retries with shape-optimizing options. The output
 * and watermarkPath fields carry state between calls and are also read by callers such as the CAD
 * converter.
 */
package com.cylebex.convert;

import com.cylebex.AppException;
import com.cylebex.Commander;
import com.cylebex.log.Configuration;
import com.cylebex.log.Logger;
import com.cylebex.utils.ConversionCommand;
import com.cylebex.utils.Context;
import com.cylebex.utils.ConverterArgs;
import com.cylebex.utils.FileStringUtils;
import com.cylebex.utils.ZipEntryCache;
import com.brinemex.pdfone.PDFOne;
import com.brinemex.pdfone.PdfDocument;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfPage;
import com.brinemex.pdfone.PdfRect;
import com.brinemex.pdfone.fonts.PdfFont;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JEditorPane;

/**
 * Resolves conversion tool paths, runs pdf2swf and creates watermarked pdfs.
 */
public final class SwfConverter {

    /**
     * Last exception thrown. Any pdf or swf conversion involved.
     */
    public Exception lastError = null;

    /**
     * Output of the last conversion.
     */
    public String output = "";

    /**
     * The fonts directory, passed to pdf2swf with -F on Linux.
     */
    private String fontsDir = "";

	/**
	 * The resolved modules directory, also written back to settings.args.modulesDir by initPaths.
	 */
	private String modulesDir = "";

    /**
     * The working directory, used as the base when the modules directory is relative.
     */
    private String userDir = "";

    /**
     * Path to pdf2swf executable.
     */
    public String pdf2swfPath = "";

    /**
     * Path to tool launcher.
     */
    private String swfToolsLaunchPath = "";

    /**
     * Path to jpeg2swf executable.
     */
    public String jpeg2swfPath = "";

    /**
     * Path to png2swf executable.
     */
    public String png2swfPath = "";

    /**
     * Path to cad2pdf executable.
     */
    public String cad2pdfPath = "";

    /**
     * Path to convert executable.
     */
    public String convertPath = "";

    /**
     * Path to identify executable.
     */
    public String identifyPath = "";

    /**
     * Watermarked copy of the input, built at runtime.
     */
    public String watermarkPath = "";

    /**
     * Its args are read on every call, so changes that other classes make to them, such as
     * clearing watermarkText, apply to the next run.
     */
    private Context settings;

    /**
     * Initialization flag.
     */
    public boolean initialized = false;
    
    /**
     * Limit passed to pdf2swf (-Q) and to the command runner.
     */
    public int quality = ConverterArgs.defaultTimeout;
    
    /**
     * Whether an existing watermarked file is reused and kept.
     */
    public boolean watermarkCached = false;

	/**
	 * Uses the same file name on every platform, unlike the other tool paths.
	 */
	public String c2sMsoPath = "";

	public String c2sDgnPath = "";

    static {
        String[] cadModules = {"META-INF/modules/", "c2s_c2e_tool.lib", "interop.dwg2imagexlib.1.0.dll", "mfc42.dll",
                "gdiplus.dll"};
        // The library is activated once when the class loads; createWatermark activates it again
        // before each use.
        PDFOne.activate(Context.keyPrimary, Context.keySecondary);
        String[] odfModules = {"META-INF/modules/", "_ctypes.pyd", "bz2.pyd", "library.zip", "OdfConverterLib.dll",
                "OdfZipUtils.dll", "PresentationConverter.dll", "PresentationConverter2Odf.dll",
                "PresentationConverter2Oox.dll", "python25.dll", "python26.dll", "relaxngDatatype.dll", "select.pyd",
                "SpreadsheetConverter.dll", "SpreadsheetConverter2Odf.dll", "SpreadsheetConverter2Oox.dll",
                "tenuto.core.dll", "unicodedata.pyd", "WordprocessingConverter.dll", "WordprocessingConverter2Odf.dll",
                "WordprocessingConverter2Oox.dll", "zlibwapi.dll"};
        String[] odfIntegratorModules = {"META-INF/modules/", "odf-converter-integrator.xml"};
    }

    /**
     * Paths are resolved at once, without the jar check.
     */
    public SwfConverter(Context options) {
        settings = options;
        initPaths(false);
    }

    /**
     * Resets all tool paths.
     */
    private void resetPaths() {
        // With pdf2swfPath empty, runSwfConversion stops before building any command.
        pdf2swfPath = "";
        jpeg2swfPath = "";
        png2swfPath = "";
        cad2pdfPath = "";
        convertPath = "";
        identifyPath = "";
        c2sMsoPath = "";
        c2sDgnPath = "";
        swfToolsLaunchPath = "";
    }

    /**
     * Resolves the tool paths.
     * @param force whether to also check that the application jar can be loaded
     */
    public final void initPaths(final boolean force) {
        try {
        	String systemModulesDir = settings.args.modulesDir;
        	// With no configured directory, "modules" is taken next to the application jar, or
        	// under the working directory when no jar path is found.
        	if (FileStringUtils.nullToEmpty(systemModulesDir).length() == 0) {
            	String jarPath = ZipEntryCache.findJarPath(null);
            	String base = "";
            	if (jarPath == null || jarPath.length() == 0) {
            		base = System.getProperty("user.dir");
            	} else {
            		base = FileStringUtils.getDirectoryPath(jarPath);	
            	}
            	systemModulesDir = FileStringUtils.joinPath(base, "modules");
        	}
        	// The directory is created and stored back in args, so later calls skip this lookup.
        	FileStringUtils.makeDirectories(systemModulesDir);
        	settings.args.modulesDir = systemModulesDir;
        	this.modulesDir = settings.args.modulesDir;
            userDir = System.getProperty("user.dir");
            // Tools are looked up in the modules directory; a relative one is taken under the working directory.
            String binDir = new java.io.File(modulesDir).isAbsolute() ? modulesDir : FileStringUtils.appendPathSegment(userDir, modulesDir);
            fontsDir = FileStringUtils.joinPath(modulesDir, "fonts");
            FileStringUtils.joinPath(modulesDir, "swfs");
            // Executables are named plainly on Linux and with .exe elsewhere.
            pdf2swfPath = FileStringUtils.resolveCanonicalPath(binDir, FileStringUtils.isLinux() ? "pdf2swf" : "pdf2swf.exe");
            jpeg2swfPath = FileStringUtils.resolveCanonicalPath(binDir, FileStringUtils.isLinux() ? "jpeg2swf" : "jpeg2swf.exe");
            FileStringUtils.resolveCanonicalPath(binDir, FileStringUtils.isLinux() ? "gif2swf" : "gif2swf.exe");
            png2swfPath = FileStringUtils.resolveCanonicalPath(binDir, FileStringUtils.isLinux() ? "png2swf" : "png2swf.exe");
            FileStringUtils.resolveCanonicalPath(binDir, FileStringUtils.isLinux() ? "swfcombine" : "swfcombine.exe");
            cad2pdfPath = FileStringUtils.resolveCanonicalPath(binDir, FileStringUtils.isLinux() ? "cad2pdf" : "cad2pdf.exe");
            // Resolved against systemModulesDir rather than binDir, and stored in the
            // Configuration singleton.
            Configuration.getInstance().spareText = FileStringUtils.resolveCanonicalPath(systemModulesDir, FileStringUtils.isLinux() ? "OdfConverter" : "OdfConverter.exe");
            convertPath = FileStringUtils.resolveCanonicalPath(binDir, FileStringUtils.isLinux() ? "convert.sh" : "convert.exe");
    		identifyPath = FileStringUtils.resolveCanonicalPath(binDir, FileStringUtils.isLinux() ? "identify" : "identify.exe");
    		c2sMsoPath = FileStringUtils.resolveCanonicalPath(binDir, "c2s_mso.bin");
    		c2sDgnPath = FileStringUtils.resolveCanonicalPath(binDir, FileStringUtils.isLinux() ? "c2s_dgn_tool" : "c2s_dgn_tool.bin");
    		// The launcher is used only on Windows. If its file is missing, the path is emptied
    		// and pdf2swf is started directly.
    		if (FileStringUtils.isWindows()) {
    			swfToolsLaunchPath = FileStringUtils.resolveCanonicalPath(systemModulesDir, "SwfToolsLaunch.exe");
    			if (!FileStringUtils.isNonEmptyFileOrUrl(swfToolsLaunchPath)) {
    			    Logger.logWarnTagged("unable to find: " + swfToolsLaunchPath, settings.args.rid);
    			    swfToolsLaunchPath = "";
    			}
    		}
    		String msg = "";
			// The jar check runs only when forced. A failed load records an error and clears every
			// path.
			if (force) {
			    String jarPath = ZipEntryCache.findJarPath(null);
			    ZipEntryCache zip = new ZipEntryCache(jarPath, "b19");
	    		if (!zip.isLoaded()) {
	    			lastError = new AppException("jar file not found: " + jarPath);
	    			resetPaths();
	    		}
	    		if (msg.length() > 0) {
	    			lastError = new AppException(msg);
	    		}
	    	}
        } catch (Exception e) {
           // Any failure while resolving leaves all tool paths empty.
           lastError = e;
            resetPaths();
        }
    }

    public final boolean convertWithRetry(String inpdf, 
    		String outswf, 
    		String options, 
    		int instep) {
        // runSwfConversion resets output, so the info line is appended only after the retry and
        // survives into the caller's view.
        boolean r = runSwfConversion(inpdf, outswf, options);
        // The retry runs once, with -G -O2 appended, only when the first run fails with the
        // 65536-shape limit message; instep above 0 adds the page to the note.
        if (!r && this.output.toLowerCase().
            indexOf("swf only supports 65536 shapes at once") > 0) {
            r = runSwfConversion(inpdf, outswf, options + " -G -O2 ");
            output += "info: optimizing shapes"
                + (instep > 0 ? " on page " + instep : "") + "\n";
        }
        return r;
    }

    /**
     * Runs a conversion with the tool. Options are given as string.
     * 
     * @param input
     *            input file path.
     * @param outSwfPath
     *            the swf path to create.
     * @param options
     *            conversion options.
     * @return true if the output file exists, or if the tool produced output
     *         without error lines, false otherwise.
     */
	private boolean runSwfConversion(String input, 
		String outSwfPath, 
		String options) {
        boolean r;
        // Output is cleared, and paths re-resolved, on every run.
        output = "";
        initPaths(false);
        if (pdf2swfPath.length() == 0) {
            // lastError here is the one initPaths set when it cleared the paths.
            output = "c2s ERROR: " + lastError.toString();
            return false;
        }
        String pdfInput;
        if (settings.args.watermarkText.length() > 0) {
            // A new watermarked copy is made unless one exists and watermarkCached is set.
            if (!(FileStringUtils.nullToEmpty(watermarkPath).length() > 0)
                || !watermarkCached) {
                watermarkPath = createWatermark(input,
                    settings.args.watermarkText,
                    settings.args.watermarkFont,
                    settings.args.watermarkSize,
                    settings.args.watermarkAlpha);
            }
            if (FileStringUtils.nullToEmpty(watermarkPath).length() == 0) {
                output = "ERROR: watermark option failed while preparing the input file\n"
                    + lastError.toString();
                return false;
            }
            pdfInput = watermarkPath;
        } else {
            pdfInput = input;
        }
        // When the args have a source, pdf2swf is not run. For a pdf target, the watermarked copy,
        // if any, is moved to targetPath, and the call reports success either way.
        if (Commander.hasSource(settings.args)) {
            if ("pdf".equals(this.settings.args.targetExtension)
                && FileStringUtils.nullToEmpty(watermarkPath).length() > 0) {
                FileStringUtils.renameFile(watermarkPath, settings.args.targetPath);
                output += "created file: " + settings.args.targetPath;
            }
            return true;
        }
        // Command order: optional launcher, pdf2swf, the split options, Linux-only -F fonts and -Q
        // limit, the input, then -o and the output path.
        ArrayList list = new ArrayList();
        if (swfToolsLaunchPath.length() > 0) {
            list.add(swfToolsLaunchPath);
        }
        list.add(pdf2swfPath);
        splitOptions(options, list);
        if (FileStringUtils.isLinux()) {
        	list.add("-F");
        	list.add(fontsDir);
        	list.add("-Q");
        	list.add(quality + "");
        }
        String originalPdfInput = pdfInput;
        // In single-file mode a '%' in either path becomes a placeholder, e.g. "a%b.pdf" becomes
        // "a_0x25_b.pdf". The input is renamed on disk to match, and both names are restored after
        // the run.
        if (settings.args.singleFile) {
        	outSwfPath = outSwfPath.replace("%", "_0x25_");
            pdfInput = pdfInput.replace("%", "_0x25_");
            FileStringUtils.renameFile(originalPdfInput, pdfInput);
        }
        list.add(pdfInput);
        list.add("-o");
        list.add(outSwfPath);
        String[] arr = new String[list.size()];
        list.toArray(arr);
        // The index of the last argument, the output path, goes along with the array;
        // OptionArgsRunner picks direct or task execution by platform.
        output = new ConversionCommand(arr,
            arr.length - 1, new OptionArgsRunner(this)).execute(true);
        if (settings.args.singleFile) {
	        FileStringUtils.renameFile(outSwfPath, outSwfPath.replace("_0x25_", "%"));
	        outSwfPath = outSwfPath.replace("_0x25_", "%");
            FileStringUtils.renameFile(pdfInput, originalPdfInput);
        }
        // When errors are to be ignored and the swf exists, error words are rewritten so that
        // later error-line checks pass, and the run counts as a success.
        if (FileStringUtils.isNonEmptyFileOrUrl(outSwfPath)
            && settings.args.ignoreSwfErrors == 1) {
            output = output.replaceAll("warning", "notice (w)");
            output = output.replaceAll("error", "notice (e)");
            output = output.replaceAll("fatal", "notice (f)");
            output = output.replaceAll("WARNING", "NOTICE (w)");
            output = output.replaceAll("ERROR", "NOTICE (e)");
            output = output.replaceAll("FATAL", "NOTICE (f)");
            // For a pdf source the uncached watermarked copy is deleted. For other sources it is
            // renamed over the input file, and the follow-up delete then targets the old name.
            if ("pdf".equals(settings.args.sourceExtension) && !watermarkCached) {
                FileStringUtils.deleteFile(watermarkPath);
                watermarkPath = null;
            } else if (settings.args.watermarkText.length() > 0 && !watermarkCached) {
                FileStringUtils.renameFile(watermarkPath, input);
                FileStringUtils.deleteFile(watermarkPath);
                watermarkPath = null;
            }
            r = true;
        } else {
            // Success requires non-empty output with no error lines, even when the swf file
            // exists.
            r = !FileStringUtils.isErrorLine(output) && output.length() > 0;
            if (r && settings.args.watermarkText.length() > 0 && !watermarkCached) {
                FileStringUtils.deleteFile(watermarkPath);
                watermarkPath = null;
            }
        }
        return r;
    }

	/**
	 * Splits on single spaces and drops blank pieces, e.g. "-s  zoom=72" gives "-s" and "zoom=72".
	 */
	private static void splitOptions(final String options, final ArrayList list) {
		if (options == null || options.length() == 0) {
			return;
		}
        String[] parts = options.split(" ");
        for (int i = 0; i < parts.length; i++) {
            if (FileStringUtils.nullToEmpty(parts[i]).trim().length() > 0) {
                list.add(FileStringUtils.nullToEmpty(parts[i]).trim());
            }
        }
	}

    /**
     * Returns the path of a new temporary PDF, or "" with lastError set when any step throws.
     */
    public final String createWatermark(final String pdf, 
        final String text, 
        final String fontFamily,
        int size, 
        int alpha) {
        String r = "";
        PdfDocument pdfDocument = null;
        try {
            String wm = FileStringUtils.createTempPath("wtm", "tmp.pdf");
            // Defaults: a negative size becomes 130, and an alpha outside 0..100 becomes 10.
            if (size < 0) {
                size = 130;
            }
            if (alpha < 0 || alpha > 100) {
                alpha = 10;
            }
            FileStringUtils.deleteFile(wm);
            // The brush alpha works out to alpha/100, e.g. alpha 10 gives transparency 0.9 and a
            // brush alpha of 0.1.
            float transparency = (float)1.0
                - (float)(alpha / 100.0);
            PDFOne.activate(Context.keyPrimary, Context.keySecondary);
            pdfDocument = new PdfDocument();
            FileStringUtils.loadPdfWithOptions(pdfDocument, pdf, settings.args);
            PdfFont font = PdfFont.create(fontFamily, size, 0);
            font.setColor(new Color(0, 0, 0));
            pdfDocument.setBrushColor(new Color(0.0F, 0.0F, 0.0F,
                (float)(1.0 - transparency)));
            for (int i = 1; i <= pdfDocument.getPageCount(); i++) {
                PdfPage page = pdfDocument.getPage(i);
                double pageDim = Math.min(page.getWidth(), page.getHeight());
                // The square box has side = the shorter page side / √2, so a 45° copy of it fits
                // inside the page; a 600×800 page gives about 424.3.
                double diag = pageDim / Math.sqrt(2.0);
                double boxX = 0;
                double boxY = 0;
                Font textToFit = new Font(fontFamily, Font.PLAIN, size);
                JEditorPane pane = new JEditorPane();
                pane.setFont(textToFit);
                pane.setSize((int)diag, 32767);
                pane.setText(text);
                new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB)
                .getGraphics();
                // The text height is measured by laying the text out at the box width with the
                // requested font, capped at the box side.
                double textHeight = (pane.getPreferredSize()).height;
                if (textHeight > diag) {
                    textHeight = diag;
                }
                // The box is centred on the page and shifted by half the unused height over √2.
                // With a 600×800 page and a text height of 100, x ≈ 300 − 212.1 + 114.7 = 202.6
                // and y ≈ 302.6; boxX and boxY stay 0, so they add no shift.
                PdfRect rect = new PdfRect(
                    page.getWidth()/2.0 - diag/2.0 + ((diag
                        - textHeight)/2.0)/Math.sqrt(2.0) + boxX/Math.sqrt(2.0),
                    page.getHeight()/2.0 - diag/2.0 + ((diag
                        - textHeight)/2.0)/Math.sqrt(2.0) - boxY/Math.sqrt(2.0),
                        diag, diag);
                // The text is written once per page into that box, tagged with the page number as
                // a string.
                pdfDocument.writeText(text, font, rect,
                    4, 45.0, 0.0, "" + i);
            }
            pdfDocument.setOpenAfterSave(false);
            pdfDocument.save(wm);
            r = wm;
        } catch (Exception e) {
            r = "";
            this.lastError = e;
            if (e instanceof PdfException) {
                Logger.logErrorDetailed("[pdfone]", e, settings.args);
            }
        } finally {
            // Runs whether or not loading or saving succeeded.
            FileStringUtils.closePdfDocument(pdfDocument);
        }
        return r;
    }
}
