package com.cylebex.convert;

import com.cylebex.log.Logger;
import com.cylebex.utils.ConverterArgs;
import com.cylebex.utils.FileStringUtils;
import com.brinemex.pdfone.PdfDocument;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfImage;
import com.brinemex.pdfone.PdfPage;
import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.star.awt.Size;

import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.media.jai.JAI;
import javax.media.jai.NullOpImage;
import javax.media.jai.RenderedOp;

/**
 * Converts image source files into PDF documents.
 *
 * <p>This utility converts Image files as follows:
 *
 * <ol>
 *   <li>Decode tiff pages with JAI into png files (falling back to image magick) and use
 *       pdfone to create a PDF document from the page images.<br>
 *   <li>Add any other image format directly with pdfone, or convert it first using
 *       image magick and use pdfone to create a PDF document from this image.<br>
 * </ol>
 */
public final class ImageToPdfConverter {

    /**
     * Set on every call to convert and read by all helpers, so one instance serves one conversion
     * at a time.
     */
    private DocumentConverter2 context;
    /**
     * Holds the most recently decoded image. getImageSize reuses its dimensions, and
     * convertImageToPdf treats null here as "direct decoding failed", so every path that starts a
     * new image must reset it first.
     */
    private RenderedImage image;

    /**
     * Converter Image-file using image magick.
     *
     * <p>Try ImageMagick without any options. If it failed then retry ImageMagick but
     * this time use a safe option which strips the embedded image profiles except exif.
     *
     * @param imageSourceFile Image-file source file.
     * @param targetFile Image-file target file.
     * @return True if the conversion succeeded, False otherwise.
     *
     */
    private boolean convertWithRetry(final String imageSourceFile, final String targetFile) {
        // try ImageMagick without any options
        String logMsg = buildConvertArgs(imageSourceFile, targetFile, false);
        // The second run writes to the same target, so only the last attempt's output is checked
        // and kept.
        if (isValidOutput(targetFile)) {
            return true;
        } else {
            // Only the message from a failed first attempt is logged; a successful first attempt
            // logs nothing.
            Logger.logError(logMsg);
            Logger.logError("Retrying safe option.");
            logMsg = buildConvertArgs(imageSourceFile, targetFile, true);
            if (isValidOutput(targetFile)) {
                return true;
            }

            Logger.logError(logMsg);

            return false;
        }
    }

    /**
     * Returns True if the output file or url is not empty; returns False otherwise.
     *
     * @param targetFile Output file or Url.
     * @return True if the output file or url is not empty; returns False otherwise.
     *
     */
    private static boolean isValidOutput(final String targetFile) {
        // check the file
        if (FileStringUtils.isNonEmptyFileOrUrl(targetFile)) {
            // A single-page conversion writes the target name as given.
            return true;
        } else {
            // check the file index '0'
            final String targetFileIndex0 =
                    FileStringUtils.appendToFileName(
                            targetFile, "0", ConverterArgs.dashSeparator);

            // A multi-page source makes ImageMagick write numbered files, so the target name with
            // index 0 appended through the dash separator counts as valid output too.
            if (FileStringUtils.isNonEmptyFileOrUrl(targetFileIndex0)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses image magick to convert the source file into the target file.
     *
     * @param sourceFile Source file.
     * @param targetFile Target file.
     * @param safe ImageMagick safe mode.
     * @return Command result.
     *
     */
    //CHECKSTYLE.OFF: MagicNumber
    private String buildConvertArgs(final String sourceFile, final String targetFile, final boolean safe) {
        final ArrayList<String> cmdAndArgs = new ArrayList<String>();
        // The configured page suffix is appended to the source path; a null suffix adds nothing.
        cmdAndArgs.add(sourceFile + FileStringUtils.nullToEmpty(context.context.args.pageSuffix));
        if (safe) {
            // +profile (!exif, *) -> strip all profiles except exif
            cmdAndArgs.add("+profile");
            // Passed as one argument so the pattern reaches ImageMagick intact rather than being
            // split.
            cmdAndArgs.add("(!exif, *)");
        }
        cmdAndArgs.add("-quality");
        cmdAndArgs.add("100");
        cmdAndArgs.add("-alpha");
        cmdAndArgs.add("off");
        cmdAndArgs.add("-colorspace");
        cmdAndArgs.add("sRGB");
        // The command output is returned only for logging; success is judged by the caller from
        // the target file.
        return CommandThread.runWithTimeout(context.getContext().args.convTimeout,
                context.getSwfConverter().convertPath, "", targetFile, cmdAndArgs);
    }
    //CHECKSTYLE.ON: MagicNumber

    /**
     * Add a new page to pdfdocument from the given image file using NullOpImage.
     *
     * @param pdfDocument PdfDocument.
     * @param imageFile Image-file to add to pdf page.
     * @return True if image page is added correctly, False otherwise.
     */
    private boolean addImagePage(final PdfDocument pdfDocument, final String imageFile) {
        // Stays false on any exception so addPage can fall back to the plain decoder.
        boolean addedCorrectly = false;
        FileSeekableStream stream = null;
        try {
            // decoder name from the file extension
            String formatName = FileStringUtils.getFileExtension(imageFile);
            // The codec is looked up by format name, and "jpg" has to be given as "jpeg".
            if ("jpg".equals(formatName)) {
                formatName = "jpeg";
            }

            final File file = new File(imageFile);
            stream = new FileSeekableStream(file);

            // decode the image and wrap it in a NullOpImage
            final ImageDecoder imDecoder = ImageCodec.createImageDecoder(formatName, stream, null);
            // The decoded image is stored in the field so a later getImageSize can reuse its size.
            image = new NullOpImage(
                    imDecoder.decodeAsRenderedImage(),
                    null,
                    2,
                    null);
            final int width = image.getWidth();
            final int height = image.getHeight();
            PdfPage pdfPage = null;
            double imageXLocation = 0.0;
            double imageYLocation = 0.0;
            // A configured a4 or letter page type wins over the image size.
            if ("a4".equals(context.context.args.pageType)) {
                pdfPage = new PdfPage(2);
            } else if ("letter".equals(context.context.args.pageType)) {
                pdfPage = new PdfPage(0);
            } else if (width > 0 && height > 0) {
                pdfPage = new PdfPage(width, height, 0);
            } else {
                pdfPage = new PdfPage(2.0, 0.0);
            }

            final double pageWidth = pdfPage.getWidth();
            final double pageHeight = pdfPage.getHeight();

            // The image is centred only when the page is larger in both directions; otherwise it
            // is drawn from the origin.
            if (pageWidth > width && pageHeight > height) {
                // center the image-file on the pdf page.
                imageXLocation = (pageWidth)/2.0 - (width)/2;
                imageYLocation = (pageHeight)/2.0 - (height)/2;
            }

            final PdfImage pdfimage = PdfImage.create(image);
            // Negative offsets are clamped to 0 so the image never starts off the page.
            pdfPage.drawImage(pdfimage, imageXLocation < 0 ? 0 : imageXLocation, imageYLocation < 0 ? 0 : imageYLocation);
            pdfDocument.add(pdfPage);
            Logger.logDebugTagged("added page:" + imageFile, this.context.getContext().args.rid);
            addedCorrectly = true;
        } catch (Exception e) {
            Logger.logWarn("adding page (NullOpImage):" + imageFile + " caused: " + e.toString());
            if (e instanceof PdfException) {
                Logger.logErrorDetailed("[pdfone]", e, this.context.getContext().args);
            }
        } finally {
            // Runs on success and failure so the file handle is always released.
            FileStringUtils.closeQuietly(stream);
        }

        return addedCorrectly;
    }

    /**
     * Add image page to PdfDocument from the given image file.
     *
     * @param pdfDocument PdfDocument.
     * @param imageFile Image file.
     * @return True if the page is added correctly, False otherwise.
     */
    //CHECKSTYLE.OFF: MagicNumber
    private boolean addImagePageFromStream(final PdfDocument pdfDocument, final String imageFile) {
        // Same steps as addImagePage but without the NullOpImage wrapper, used as its fallback.
        boolean addedCorrectly = false;
        FileSeekableStream stream = null;
        try {
            // decoder name from the file extension
            String formatName = FileStringUtils.getFileExtension(imageFile);
            if ("jpg".equals(formatName)) {
                formatName = "jpeg";
            }

            final File file = new File(imageFile);
            stream = new FileSeekableStream(file);

            // decode the image
            final ImageDecoder imDecoder = ImageCodec.createImageDecoder(formatName, stream, null);
            image = imDecoder.decodeAsRenderedImage();
            final int width = image.getWidth();
            final int height = image.getHeight();

            PdfPage pdfPage = null;
            double imageXLocation = 0;
            double imageYLocation = 0;

            // Unlike addImagePage, this compares on pageType itself, so a null page type throws
            // and ends in the catch below.
            if (context.context.args.pageType.equals("a4")) {
                pdfPage = new PdfPage(2);
            } else if (context.context.args.pageType.equals("letter")) {
                pdfPage = new PdfPage(0);
            } else if (width > 0 && height > 0) {
                pdfPage = new PdfPage(width, height, 0);
            } else {
                pdfPage = new PdfPage(2.0, 0.0);
            }

            final double pageWidth = pdfPage.getWidth();
            final double pageHeight = pdfPage.getHeight();

            if (pageWidth > width && pageHeight > height) {
                // center the image-file on the pdf page.
                imageXLocation = (pageWidth)/2.0 - (width)/2;
                imageYLocation = (pageHeight)/2.0 - (height)/2;
            }

            final PdfImage pdfimage = PdfImage.create(image);
            pdfPage.drawImage(pdfimage, imageXLocation < 0 ? 0 : imageXLocation, imageYLocation < 0 ? 0 : imageYLocation);
            pdfDocument.add(pdfPage);

            addedCorrectly = true;
        } catch (Exception e) {
            Logger.logWarn("adding page (SeekableStream):" + imageFile + " caused: " + e.toString());
            if (e instanceof PdfException) {
                Logger.logErrorDetailed("[pdfone]", e, this.context.getContext().args);
            }
        } finally {
            FileStringUtils.closeQuietly(stream);
        }

        return addedCorrectly;
    }
    //CHECKSTYLE.ON: MagicNumber

    /**
     * Create PdfPage from given image.
     *
     * <p>This method adds a page from the given imageFile to the pdfDocument.
     *
     * @param pdfDocument PdfDocument.
     * @param imageFile Image file to add as new PdfPage.
     * @return True if the page is added correctly, False otherwise.
     */
    private boolean addPage(final PdfDocument pdfDocument, final String imageFile) {
        // Clears the size cache before decoding a new file so a stale size from a previous page is
        // never reused.
        image = null;
        // Tries the NullOpImage decoder first and the plain decoder only if that fails.
        if (!addImagePage(pdfDocument, imageFile)) {
            return addImagePageFromStream(pdfDocument, imageFile);
        }

        return true;
    }

    /**
     * Converts tiff pages to images using ImageMagick and store it in the PDF file.
     *
     * @param tiff Tiff file.
     * @param tmpPath Temporary directory.
     * @param pdfTargetFilePath Pdf file output.
     * @param pageCount Page count of the TIFF file.
     * @param ext Image format: png, jpeg or bmp.
     * @return True if the conversion succeeded, False otherwise.
     */
    private boolean convertTiffPagesWithMagick(final String tiff, final String tmpPath,
            final String pdfTargetFilePath, final int pageCount, final String ext) {
        // convert the TIFF file to a single target file
        final String fileName = FileStringUtils.removeExtension(tiff);
        // Example: tiff "scan", path "/t/", ext "png" gives "/t/scan.tmp.png".
        final String singleTargetFile = tmpPath + fileName + ".tmp" + "." + ext;
        if (!convertWithRetry(tiff, singleTargetFile)) {
            return false;
        }

        PdfDocument pdfDocument = null;
        try {
            pdfDocument = new PdfDocument();
            // When pageCount is not 1, and is known or no single file was written, ImageMagick is
            // expected to have written "scan.tmp-0.png", "scan.tmp-1.png" and so on, one file per
            // page. An unknown count (0) is taken from the numbered files found.
            if (pageCount != 1 && !(pageCount < 1 && FileStringUtils.isNonEmptyFileOrUrl(singleTargetFile))) {
                // multi-page output is written as one numbered file per page
                for (int i = 0; i < pageCount || (pageCount < 1
                        && FileStringUtils.isNonEmptyFileOrUrl(tmpPath + fileName + ".tmp-" + i + "." + ext)); ++i) {
                    // store the converted image name
                    final String targetFileName = tmpPath + fileName + ".tmp-" + i + "." + ext;
                    if (!addPage(pdfDocument, targetFileName)) {
                        // One unreadable page aborts the whole document here; the finally block
                        // still closes it.
                        return false;
                    }
                }
            } else {
                if (!addPage(pdfDocument, singleTargetFile)) {
                    return false;
                }
            }

            pdfDocument.setOpenAfterSave(false);
            pdfDocument.save(pdfTargetFilePath);
        } catch (Exception e) {
            Logger.logWarn("convert Tiff to Pdf using IM has failed, "
                    + "tiff:" + tiff
                    + " pdfTargetFilePath:" + pdfTargetFilePath
                    + " caused: " + e.toString());
            if (e instanceof PdfException) {
                Logger.logErrorDetailed("[pdfone]", e, this.context.getContext().args);
            }
        } finally {
            // Closes the document on every path, including the early returns above.
            FileStringUtils.closePdfDocument(pdfDocument);
        }

        // Success is judged by the saved file, not by the absence of exceptions.
        return FileStringUtils.isNonEmptyFileOrUrl(pdfTargetFilePath);
    }

    /**
     * This method takes arguments the source Tiff File and the target PDF File name.
     * Step 1: Initialize an Image Decoder with the Tiff File.
     * Step 2: Obtain a ParameterBlock object that contains the source and the image transformation parameters.
     * For this we specify a PNG ImageEncoder.
     * Step 3: Store the resultant image to File System From Memory.
     * Step 4: For Each Tiff Page add a PDF Page with content being the above created PNG from the Tiff File.
     * Step 5: Delete the temporary PNG files created.
     *
     * @param tiffFileName Tiff file source name.
     * @param pdfTargetFile PDF target file name.
     * @return True if conversion succeeded, False otherwise.
     */
    //CHECKSTYLE.OFF: MagicNumber
    private boolean convertTiffToPdf(final String tiffFileName, final String pdfTargetFile) {
        // First get a image decoder for TIFF.
        final File tiffSrcFile = new File(tiffFileName);
        FileSeekableStream fileSeekableStream = null;
        // Page images go into a per-file subdirectory of a fresh temp path, removed at the end.
        final String tmpPath = FileStringUtils.createTempPath("tmp", "") + "/";
        final String fileName = FileStringUtils.removeExtension(tiffFileName);
        final String jaiPath = tmpPath + fileName + "/";
        FileStringUtils.ensureDirectory(jaiPath);
        final List<String> outImageFiles = new ArrayList<String>();
        final String imageFileFormat = "png";
        // assume that the tiff conversion method will fail
        boolean tiffToImageSuccessful = false;
        // Stays 0 if the TIFF cannot be opened, which is then passed on to the ImageMagick
        // fallback.
        int numPages = 0;
        try {
            fileSeekableStream = new FileSeekableStream(tiffSrcFile);
            final ImageDecoder decoder = ImageCodec.createImageDecoder("tiff", fileSeekableStream, null);
            numPages = decoder.getNumPages();
            for (int i = 0; i < numPages; i++) {
                final RenderedImage renderedImage = decoder.decodeAsRenderedImage(i);
                // Store the resultant image to File System From Memory
                final int pageNum = i + 1;
                // Page files are numbered from 1: the first page becomes "1.png".
                final String ofName = jaiPath + pageNum + "." + imageFileFormat;
                final File outFile = new File(ofName);
                Logger.logDebugTagged("Saving " + outFile.getCanonicalPath(), this.context.getContext().args.rid);
                final ParameterBlock pb = new ParameterBlock();
                pb.addSource(renderedImage);
                pb.add(outFile.toString());
                pb.add(imageFileFormat);
                final RenderedOp ro = JAI.create("filestore", pb);
                // Disposing the op after creation; the file has already been written by
                // "filestore".
                ro.dispose();
                outImageFiles.add(ofName);
            }

            // conversion succeeded
            tiffToImageSuccessful = true;
        } catch (Exception e) {
            Logger.logWarnTagged("warning: " + tiffFileName + " caused: " + e.toString(), this.context.getContext().args.rid);
        } finally {
            FileStringUtils.closeQuietly(fileSeekableStream);
        }

        // run ImageMagick conversion only if
        // TIFF conversion method has failed to generate
        // page images otherwise use the previously generated
        // images to write them into a PDF.
        if (!tiffToImageSuccessful) {
            // Tries png, jpeg then bmp output in turn; the temp directory is removed only on
            // success.
            if (convertTiffPagesWithMagick(tiffFileName, jaiPath, pdfTargetFile, numPages, "png")) {
                FileStringUtils.deleteRecursively(jaiPath);
                return true;
            } else if (convertTiffPagesWithMagick(tiffFileName, jaiPath, pdfTargetFile, numPages, "jpeg")) {
                FileStringUtils.deleteRecursively(jaiPath);
                return true;
            } else if (convertTiffPagesWithMagick(tiffFileName, jaiPath, pdfTargetFile, numPages, "bmp")) {
                FileStringUtils.deleteRecursively(jaiPath);
                return true;
            } else {
                return false;
            }
        }

        PdfDocument pdfDocument = null;
        int pageIndex = 0;
        try {
            pdfDocument = new PdfDocument();
            final String pngFormat = "png";
            final String jpegFormat = "jpeg";
            final String bmpFormat = "bmp";
            // pageIndex runs over the page images written by JAI.
            for (pageIndex = 0; pageIndex < outImageFiles.size(); ++pageIndex) {
                boolean addedCorrectly = false;
                // try png first
                String targetFileName = outImageFiles.get(pageIndex) + "_tmp." + pngFormat;
                String inputFileName = outImageFiles.get(pageIndex);
                // If ImageMagick cannot re-encode the page, the original JAI page image is added
                // instead.
                if (convertWithRetry(inputFileName, targetFileName)) {
                    inputFileName = targetFileName;
                }
                addedCorrectly = addPage(pdfDocument, inputFileName);
                if (!addedCorrectly) {
                    // try jpeg
                    targetFileName = outImageFiles.get(pageIndex) + "_tmp." + jpegFormat;
                    inputFileName = outImageFiles.get(pageIndex);
                    if (convertWithRetry(inputFileName, targetFileName)) {
                        inputFileName = targetFileName;
                    }
                    addedCorrectly = addPage(pdfDocument, inputFileName);
                }
                if (!addedCorrectly) {
                    // try bmp
                    targetFileName = outImageFiles.get(pageIndex) + "_tmp." + bmpFormat;
                    inputFileName = outImageFiles.get(pageIndex);
                    if (convertWithRetry(inputFileName, targetFileName)) {
                        inputFileName = targetFileName;
                    }
                    addedCorrectly = addPage(pdfDocument, inputFileName);
                }
                // Last attempt with the untouched JAI output, e.g. "1.png".
                if (!addedCorrectly) {
                    // try the original page image
                    final String originalImageName = outImageFiles.get(pageIndex);
                    addedCorrectly = addPage(pdfDocument, originalImageName);
                }
                // add empty pdf page on error
                if (!addedCorrectly) {
                    // A blank page keeps the PDF page count equal to the TIFF page count when a
                    // page cannot be added.
                    pdfDocument.add(new PdfPage(2.0, 0.0));
                }
            }

            pdfDocument.setOpenAfterSave(false);
            pdfDocument.save(pdfTargetFile);
        } catch (Exception e) {
            if (e instanceof PdfException) {
                Logger.logErrorDetailed("[pdfone]", e, this.context.getContext().args);
            }
            Logger.logWarnTagged("warning: " + tiffFileName + " caused: " + e.toString(), this.context.getContext().args.rid);
        } finally {
            FileStringUtils.closePdfDocument(pdfDocument);
        }

        // Removes the page images and every "_tmp" re-encoding written next to them.
        FileStringUtils.deleteRecursively(jaiPath);
        return FileStringUtils.isNonEmptyFileOrUrl(pdfTargetFile);
    }
    //CHECKSTYLE.ON: MagicNumber

    /**
     * Obtain the image size from the last decoded image or by decoding the file.
     *
     * @param fileName Filename.
     * @return Image size or null if any error occured.
     */
    //CHECKSTYLE.OFF: MagicNumber
    private Size getImageSize(final String fileName) { // NOPMD
        FileSeekableStream stream = null;
        Size ret = null;
        try {
            ret = new Size();
            // Reuses the last decoded image when its size is positive, avoiding a second decode of
            // the same file.
            if (image != null && image.getWidth() > 0 && image.getHeight() > 0) {
                ret.Height = image.getHeight();
                ret.Width = image.getWidth();
            } else {
                final String formatName = FileStringUtils.getFileExtension(fileName);
                try {
                    // first try with NullOpImage decoder
                    final File file = new File(fileName);
                    stream = new FileSeekableStream(file);
                    RenderedImage decodedImage;
                    decodedImage = new NullOpImage(
                            ImageCodec.createImageDecoder(formatName, stream, null).decodeAsRenderedImage(),
                            null,
                            2,
                            null);
                    final int width = decodedImage.getWidth();
                    final int height = decodedImage.getHeight();
                    ret.Width = width;
                    ret.Height = height;
                    // A non-positive size from the wrapped decoder is still returned here, unlike
                    // the fallback below.
                    if (width <= 0 || height <= 0) {
                        FileStringUtils.closeQuietly(stream);
                        stream = null;
                    }
                } catch (Exception e) {
                    // if it fails fall back to standard decoder
                    FileStringUtils.closeQuietly(stream);
                    stream = new FileSeekableStream(new File(fileName));
                    final ImageDecoder decodeImage = ImageCodec.createImageDecoder(formatName, stream, null);
                    final RenderedImage renderedImage = decodeImage.decodeAsRenderedImage();
                    final int width = renderedImage.getWidth();
                    final int height = renderedImage.getHeight();
                    ret.Width = width;
                    ret.Height = height;
                    if (width <= 0 || height <= 0) {
                        // A non-positive size from the fallback decoder is reported as null so the
                        // caller uses the default page.
                        ret = null;
                        FileStringUtils.closeQuietly(stream);
                        stream = null;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a failed fallback decode, yields null rather than an
            // exception.
            ret = null;
            Logger.logError("Unable to determine image size: " + fileName);
        } finally {
            FileStringUtils.closeQuietly(stream);
        }

        return ret;
    }
    //CHECKSTYLE.ON: MagicNumber

    /**
     * Converts provided input file into a PDF file.
     *
     * <p>Jpeg, gif and png files are written directly into a pdf page. Other formats, or
     * files that cannot be read that way, are first converted using ImageMagick.
     *
     * @param imageFileName Input file name to convert into a PDF file.
     * @param outputFileName Output PDF file name.
     * @return True if conversion succeeded, False otherwise.
     * @throws com.brinemex.pdfone.PdfException If the PDF document cannot be created.
     * @throws java.io.IOException Unexpected input-output exception.
     */
    private boolean convertImageToPdf(final String imageFileName, final String outputFileName)
            throws PdfException, IOException { // NOPMD
        // Every path below adds at most one page to this document.
        final PdfDocument pdfDocument = new PdfDocument();
        final List<String> fileList = new ArrayList<String>(); // list of files to cleanup

        String imageFileFormat = FileStringUtils.getFileExtension(imageFileName);
        // Reset so the check below reflects only the result of this call.
        image = null;
        if (DocumentConverter2.isJpeg(imageFileName)
                || DocumentConverter2.isGif(imageFileName)
                || "png".equals(imageFileFormat)) {
            try {
                // ImageIO.read returns null when no registered reader accepts the file, which also
                // sends the flow to the ImageMagick path.
                image = ImageIO.read(new File(imageFileName));
                final PdfImage pdfImage = PdfImage.create(imageFileName);

                // Runs after the read above, so the size normally comes from the image just
                // decoded.
                final Size size = getImageSize(imageFileName);
                PdfPage pdfPage;
                if (size != null) {
                    final int width = size.Width;
                    final int height = size.Height;
                    // adjust to pixels
                    pdfPage = new PdfPage(width, height, 0);
                } else {
                    pdfPage = new PdfPage(2);
                }
                pdfPage.drawImage(pdfImage, 0.0, 0.0);
                pdfDocument.add(pdfPage);
                Logger.logDebugTagged("added page:" + imageFileName, this.context.getContext().args.rid);
            } catch (Exception e) {
                // Any failure while adding the page switches to the ImageMagick path below.
                image = null;
                if (e instanceof PdfException) {
                    Logger.logErrorDetailed("[pdfone]", e, this.context.getContext().args);
                }
            }
        }

        if (image == null) {
            // if image decoder failed then try converting it using IM
            // and use the converted file to write into PDF
            imageFileFormat = "png";
            String targetFileName = FileStringUtils.createTempPath("tmp", "." + imageFileFormat);
            // The result is not checked here; addPage on a missing or empty file fails and moves
            // on to jpeg.
            convertWithRetry(imageFileName, targetFileName);
            fileList.add(targetFileName);

            if (!addPage(pdfDocument, targetFileName)) {
                imageFileFormat = "jpeg";
                targetFileName = FileStringUtils.createTempPath("tmp", "." + imageFileFormat);
                // Recorded before conversion so the temp file is deleted even if conversion fails.
                fileList.add(targetFileName);
                convertWithRetry(imageFileName, targetFileName);

                if (!addPage(pdfDocument, targetFileName)) {
                    // Last resort: if ImageIO cannot read the file either, the null image fails in
                    // PdfImage.create and the exception reaches the caller.
                    image = ImageIO.read(new File(imageFileName));
                    final PdfImage pdfImage = PdfImage.create(image);
                    final PdfPage pdfPage = new PdfPage(2);
                    pdfPage.drawImage(pdfImage, 0.0, 0.0);
                    pdfDocument.add(pdfPage);
                    Logger.logDebugTagged("added page:" + imageFileName, this.context.getContext().args.rid);
                }
            }
        }

        pdfDocument.setOpenAfterSave(false);
        pdfDocument.save(outputFileName);
        pdfDocument.close();
        // Temp files are deleted only when saving succeeded, since an exception above skips this
        // line.
        FileStringUtils.deleteFiles(fileList);

        // Success is judged by the saved file being non-empty.
        return FileStringUtils.isNonEmptyFileOrUrl(outputFileName);
    }

    /**
     * Converts a source image file into a PDF file.
     *
     * @param context Document converter context.
     * @param imageFileName Input file name to convert into a PDF file.
     * @param outputFileName Output PDF file name.
     * @return True if conversion succeeded, False otherwise.
     */
    public final boolean convert(final DocumentConverter2 context, final String imageFileName, final String outputFileName) {
        this.context = context;
        // Removed first so a file left from an earlier run cannot be mistaken for success by the
        // final check.
        FileStringUtils.deleteFile(outputFileName);
        try {
            if (DocumentConverter2.isTiff(imageFileName)) {
                // try first to convert the tiff pages or fall back to image converting it
                if (!convertTiffToPdf(imageFileName, outputFileName)) {
                    Logger.logErrorTagged("ERROR: unable to convert tiff2pdf", context.getContext().args.rid);
                    if (!convertImageToPdf(imageFileName, outputFileName)) {
                        Logger.logErrorTagged("ERROR: unable to convert image2pdf", context.getContext().args.rid);
                    }
                }
            } else {
                if (!convertImageToPdf(imageFileName, outputFileName)) {
                    Logger.logError("ERROR: unable to convert image2pdf");
                }
            }
        } catch (Exception e) { // NOPMD
            // Exceptions are logged and not rethrown; the caller sees only the boolean result.
            Logger.logErrorTagged("ERROR: exception while processing " + imageFileName
                    + " cause: " + e.toString(), context.getContext().args.rid);
            if (e instanceof PdfException) {
                Logger.logErrorDetailed("[pdfone]", e, context.getContext().args);
            }
        }

        // The outcome is decided by the output file alone, whichever path produced it.
        return FileStringUtils.isNonEmptyFileOrUrl(outputFileName);
    }
}
