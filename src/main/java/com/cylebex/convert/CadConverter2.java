/*
 * Turns a DGN drawing into raster targets or a SWF file by chaining external command-line tools.
 * convert calls convertDgn, which runs the DGN tool to write a temporary BMP. convertToPng then
 * turns each intermediate into a PNG, and the PNG paths collect in imageFiles, replaced by
 * watermarked copies when a watermark image is produced. convert then either runs the image
 * converter over all pages at once, over the first page only, or page by page, or it builds a
 * png2swf command, and finally deletes the intermediates. The fields sourceFiles, imageFiles and
 * log are filled by convertDgn and read by convert, so convertDgn must run before anything reads
 * them.
 */
package com.cylebex.convert;

import com.cylebex.AppException;
import com.cylebex.Commander;
import com.cylebex.log.Logger;
import com.cylebex.utils.ConversionCommand;
import com.cylebex.utils.ConverterArgs;
import com.cylebex.utils.Context;
import com.cylebex.utils.FileStringUtils;

import java.util.ArrayList;

/**
 * Wrapper around the DGN CAD file converter
 */
public final class CadConverter2 {

    /**
     * Context to which this converter belongs
     */
    private DocumentConverter2 request;
    private Context settings;
    private SwfConverter paths;
    private String log;
    private int timeout;
    /**
     * List of PNG absolute file names
     */
    private ArrayList imageFiles;
    /**
     * List of intermediate files other than PNG
     */
    private ArrayList sourceFiles;

    /**
     * Takes the context, the tool paths from the SWF converter and the timeout from the owning
     * request.
     */
    CadConverter2(DocumentConverter2 request) {
        this.log = "";
        this.request = request;
        this.settings = request.context;
        this.paths = request.getSwfConverter();
        // The value returned by getTimeout is held in timeout and passed as the timeout for each
        // convert run.
        this.timeout = request.getTimeout();
    }
    /**
     * Produces the BMP and PNGs and returns the combined tool log. Any exception is stored on the
     * request as error 9999 and logged with the request id, and whatever log was gathered so far
     * is still returned.
     */
    private String convertDgn() {
        String inp = settings.args.documentId;
        sourceFiles = new ArrayList();
        try {
            String outp = FileStringUtils.createTempPath("dgnfile", ".bmp");
            // Both pixel sizes scale with cadDpi and are truncated; at 100 dpi sz is 307 (from
            // 307.2) and hp is 230 (from 230.4).
            int sz = (int) (3.072 * settings.args.cadDpi);
            int hp = (int) (2.3040000000000003 * settings.args.cadDpi);
            // The last argument is the decimal sum of both path lengths and both sizes; paths of
            // 20 and 30 characters with sizes 307 and 230 give 587.
            String secret = Long.toString(
                inp.length() +
                outp.length() +
                sz +
                hp);
            // Argument order for the DGN tool: executable, input document, output BMP, width,
            // height, then that sum.
            ArrayList c = new ArrayList();
            c.add(this.paths.c2sDgnPath);
            c.add(inp);
            c.add(outp);
            c.add(sz + "");
            c.add(hp + "");
            c.add(secret);
            String[] arr =  new String[c.size()];
            c.toArray(arr);
            this.log = FileStringUtils.runCommand(arr);
            this.imageFiles = new ArrayList();
            sourceFiles = new ArrayList();
            // Only a non-empty BMP is queued; if the tool wrote nothing, convertToPng returns at
            // once and imageFiles stays empty, which convert reports as a failure.
            if (FileStringUtils.isNonEmptyFileOrUrl(outp)) {
                sourceFiles.add(outp);
            }
            this.log = this.log + convertToPng();
            String watermarkPath;
            // Each PNG is composited into a sibling "_wtm.png" file, the original is deleted, and
            // the list entry is replaced so later steps use the watermarked copy.
            if ((watermarkPath = Watermark.createWatermarkImage(this.request)) != null){
                for (int i = 0; i < imageFiles.size(); i++) {
                    String img = (String) imageFiles.get(i);
                    String wtmPath = img + "_wtm.png";
                    Watermark.composeWatermark(this.request, watermarkPath, img, wtmPath);
                    FileStringUtils.deleteFile(img);
                    imageFiles.set(i, wtmPath);
                }
                FileStringUtils.deleteFile(watermarkPath);
            }
        } catch (Exception ex) {
            this.request.setLastError(new AppException(ex.getMessage(), 9999));
            Logger.logErrorExceptionTagged("DGN conversion has failed", ex, settings.args.rid);
        }
        return FileStringUtils.nullToEmpty(log);
    }

    /**
     * Converts dgn2image output to png files desired by target format
     */
    private String convertToPng() {
        // Relies on convertDgn having set imageFiles to a list before this call.
        if (sourceFiles == null || sourceFiles.size() == 0) {
            return "";
        }
        String log = "";
        String convert = this.paths.convertPath;
        String filterOpts = "";
        String out;
        // Each intermediate gets its own temporary PNG, produced under the shared timeout with no
        // filter options.
        for (int i = 0; i < sourceFiles.size(); i++) {
            String img =  (String) sourceFiles.get(i);
            out = FileStringUtils.createTempPath("dgnfile", ".png");
            log += CommandThread.runWithTimeout(timeout, convert, img, out, filterOpts);
            // The accumulated log, not just this run's output, is checked, and any error line is
            // logged with the request id.
            if (FileStringUtils.isErrorLineWithOptions(log, true)) {
                Logger.logErrorTagged(log, settings.args.rid);
            }
            // Only outputs that exist and are non-empty become pages.
            if (FileStringUtils.isNonEmptyFileOrUrl(out)) {
                this.imageFiles.add(out);
            }
        }
        return log;
    }

    /**
     * Converts the DGN file to the target format.
     * @return the target path (empty if none was produced) and the conversion log
     */
    public final String[] convert() {
        String targetPath = this.settings.args.targetPath;
        String log = "";
        String out = "";
        try{
            log = convertDgn();
            // An error line in the log or an empty page list throws; the catch below turns either
            // into an empty target path plus a stored error.
            if (FileStringUtils.isErrorLine(log)) {
                throw new AppException("ERROR converting cad2image");
            }
            if (imageFiles.size() == 0) {
                throw new AppException("ERROR: unable to convert dgn2image");
            }
            // With a source format set, the image converter writes the targets; otherwise png2swf
            // builds a Flash file.
            if (Commander.hasSource(settings.args)) {
                String convert = this.paths.convertPath;
                String options = "";
                // Caller parameters replace the default quality flags; with none, a "200x200"
                // thumbnail and monochrome give " -quality 90 -depth 8  -resize 200x200
                // -monochrome ".
                if (settings.args.imageProcParams.length() > 0) {
                    options += " " + settings.args.imageProcParams + " ";
                } else {
                    options = " -quality 90 -depth 8 ";
                }
                if (settings.args.thumbnailRaw.length() > 0) {
                    options += " -resize " + settings.args.thumbnailRaw;
                }
                if (settings.args.monochromeOutput) {
                    options += " -monochrome ";
                }
                // At enterprise level 0 a TIFF target gets all pages in one call, which writes
                // them into the single target file.
                if (settings.args.enterpriseLevel == 0
                        && DocumentConverter2.isTiff(targetPath)) {
                    log += CommandThread.runWithTimeout(this.timeout, convert, imageFiles, targetPath, options);
                    if (!FileStringUtils.isNonEmptyFileOrUrl(targetPath)) {
                        log += "ERROR: converting CAD 2 TIFF, target file not found: " + targetPath;
                    }
                } else if (settings.args.pageRange.length() > 0) {
                    // select output file, if multiple, just select the first one
                    String source = imageFiles.size() > 0 ? (String) imageFiles.get(0) : "";
                    String target = targetPath;
                    // A PNG snapshot is moved into place as is, with no re-encoding.
                    if (this.settings.args.snapshotEnabled && "png".equals(this.settings.args.targetExtension)) {
                        FileStringUtils.renameFile(source, target);
                    } else {
                        // Any old target is removed first so the existence check below reflects
                        // this run.
                        FileStringUtils.deleteFile(target);
                        log += CommandThread.runWithTimeout(this.timeout, convert, source, target, options);
                        if (!FileStringUtils.isNonEmptyFileOrUrl(target)) {
                            log += "ERROR converting: source=" + source + " target=" + target + "\n";
                        }
                    }
                } else {
                    // Without a page range each page goes to its own target numbered from 1.
                    for (int i = 0; i < imageFiles.size(); i++) {
                        String source = (String) imageFiles.get(i);
                        // number each page's target file
                        String target = FileStringUtils.appendToFileName(targetPath, (i + 1) + "", ConverterArgs.underscoreSeparator);
                        if (this.settings.args.snapshotEnabled && "png".equals(this.settings.args.targetExtension)) {
                            FileStringUtils.renameFile(source, target);
                        } else {
                            FileStringUtils.deleteFile(target);
                            log += CommandThread.runWithTimeout(this.timeout, convert, source, target, options);
                            if (!FileStringUtils.isNonEmptyFileOrUrl(target)) {
                                log += "ERROR converting: source=" + source + " target=" + target + "\n";
                            } else if (imageFiles.size() == 1 && "pdf".equals(this.settings.args.targetExtension)) {
                                FileStringUtils.renameFile(target, this.settings.args.targetPath);
                            }
                        }
                    }
                }
                // The target path is reported only when the whole log holds no error line.
                if (!FileStringUtils.isErrorLineWithOptions(log, true)) {
                    out = targetPath;
                }
            } else {
                // Base png2swf command: executable, "-T" and the Flash version.
                ArrayList command =  new ArrayList();
                command.add(this.paths.png2swfPath);
                command.add("-T");
                command.add(this.settings.args.flashVersion + "");
                int baseSize;
                ConversionCommand cmd;
                // Above enterprise level 0 each page becomes its own numbered SWF.
                if (settings.args.enterpriseLevel > 0) {
                    for (int i = 0; i < this.imageFiles.size(); i++){
                        ArrayList command_i = new ArrayList();
                        command_i.addAll(command);
                        String target = FileStringUtils.appendToFileName(targetPath, (i + 1) + "", ConverterArgs.underscoreSeparator);
                        command_i.add("-o");
                        command_i.add(target);
                        command_i.add(this.imageFiles.get(i));
                        String[] arr = new String[command_i.size()];
                        command_i.toArray(arr);
                        // The second argument is the array index of the output path, just after
                        // "-o".
                        cmd = new ConversionCommand(arr, arr.length - 2);
                        log += cmd.execute(false);
                    }
                } else {
                    // Otherwise one SWF holds all pages; baseSize - 1 is again the index of the
                    // output path.
                    command.add("-o");
                    command.add(targetPath);
                    baseSize = command.size();
                    for (int i = 0; i < this.imageFiles.size(); i++){
                        command.add(this.imageFiles.get(i));
                    }
                    String[] arr = new String[command.size()];
                    command.toArray(arr);
                    cmd = new ConversionCommand(arr, baseSize - 1);
                    log += cmd.execute(false);
                }
                if (!FileStringUtils.isErrorLineWithOptions(log, true)) {
                    out = targetPath;
                }
            }
            // Intermediate BMPs and PNGs are removed once the targets are written.
            FileStringUtils.deleteFiles(sourceFiles);
            FileStringUtils.deleteFiles(imageFiles);
        } catch (Exception e) {
            // Any failure yields an empty target path; the exception message is stored on the
            // request as error 9999.
            out = "";
            request.setLastError(new AppException(e.getMessage(), 9999));
        }
        return new String[]{FileStringUtils.nullToEmpty(out), FileStringUtils.nullToEmpty(log)};
    }

}
