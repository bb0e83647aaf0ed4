package com.cylebex.redaction;

import com.cylebex.log.Logger;
import com.sun.media.imageio.plugins.tiff.TIFFImageWriteParam;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageMetadata;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageWriterSpi;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.stream.ImageOutputStream;

import lombok.SneakyThrows;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.io.RandomAccessBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.StandardDecryptionMaterial;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDCcitt;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDJpeg;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDPixelMap;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDXObjectForm;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDXObjectImage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.jpedal.jbig2.JBIG2Decoder;

/**
 * Blacks out image XObjects and removes link annotations under filled redaction rectangles. It
 * loads the PDF with PDFBox and saves back to the same file, only if something changed.
 */
public final class ImageRedactor {

	private static HashMap typeNames = new java.util.HashMap();

	static {
		typeNames.put(BufferedImage.BITMASK, "BITMASK");
		typeNames.put(BufferedImage.OPAQUE, "OPAQUE");
		typeNames.put(BufferedImage.TYPE_3BYTE_BGR, "TYPE_3BYTE_BGR");
		typeNames.put(BufferedImage.TYPE_4BYTE_ABGR, "TYPE_4BYTE_ABGR");
		typeNames.put(BufferedImage.TYPE_4BYTE_ABGR_PRE, "TYPE_4BYTE_ABGR_PRE");
		typeNames.put(BufferedImage.TYPE_BYTE_BINARY, "TYPE_BYTE_BINARY");
		typeNames.put(BufferedImage.TYPE_BYTE_GRAY, "TYPE_BYTE_GRAY");
		typeNames.put(BufferedImage.TYPE_BYTE_INDEXED, "TYPE_BYTE_INDEXED");
		typeNames.put(BufferedImage.TYPE_CUSTOM, "TYPE_CUSTOM");
		typeNames.put(BufferedImage.TYPE_INT_ARGB, "TYPE_INT_ARGB");
		typeNames.put(BufferedImage.TYPE_INT_ARGB_PRE, "TYPE_INT_ARGB_PRE");
		typeNames.put(BufferedImage.TYPE_INT_BGR, "TYPE_INT_BGR");
		typeNames.put(BufferedImage.TYPE_INT_RGB, "TYPE_INT_RGB");
		typeNames.put(BufferedImage.TYPE_USHORT_555_RGB, "TYPE_USHORT_555_RGB");
		typeNames.put(BufferedImage.TYPE_USHORT_565_RGB, "TYPE_USHORT_565_RGB");
		typeNames.put(BufferedImage.TYPE_USHORT_GRAY, "TYPE_USHORT_GRAY");
	}
	
	//----------------------------------------------------------------
	// instance
	//----------------------------------------------------------------	
	/** Private members of the image tracker */
	private final Map redactionsByPage;
	private final String password;
	private final File file;
	private PDDocument document;
	private ImageTransformTracker processor;

	/** Status for if a redaction was performed */
	private boolean modified;

	/** Status of if any image redaction attempts failed */
	private boolean failed;
	
	/**
	 * redactionsByPage maps a 0-based Integer page index to a list of Rectangle2D.Double in
	 * top-left-origin page units.
	 */
	public ImageRedactor(File file, String password, Map redactionsByPage) {
		this.redactionsByPage = redactionsByPage;
		this.password = password;
		this.file = file;
	}
	
	/** 
	 * Status of if any image redaction attempts failed.
	 * 
	 * @return true, if some redaction attempts failed.
	 */
	public final boolean hasFailed() {
		return this.failed;
	}

	/**
	 * Redact image-based content in a PDF document.  The redaction writes the output directly to the file used to construct
	 * this object.
	 */
	@SneakyThrows
	public final void redact() {
		PDDocument pdDocument = PDDocument.load(file);
		// Encrypted files are opened with the given password before any page is read.
		if (pdDocument.isEncrypted()) {
			StandardDecryptionMaterial sdm = new StandardDecryptionMaterial(password);
			pdDocument.openProtection(sdm);
		}
		this.document = pdDocument;
		processor = new ImageTransformTracker();

		// We don't need to modify the document unless we modify an image or annotation.  We set this flag if we do that,
		// so we know to write out the file in that case and not write out the file in all other cases.
		modified = false;

		failed = false;
		try {
			List pages = document.getDocumentCatalog().getAllPages();
			for (int i = 0; i < pages.size(); i++)
			{
				PDPage page = (PDPage) pages.get(i);
				// The page index i is boxed to Integer, so the keys must be Integer page indexes
				// starting at 0. Pages with no entry, or an empty list, are left untouched.
				List redactions = (List) redactionsByPage.get(i);
				if ((redactions == null) || redactions.isEmpty()) {
					continue;
				}
				// Rectangles are mapped to the unrotated page first, because both the image
				// transforms and the link rectangles are in unrotated page space.
				redactions = rotateRedactions(page, redactions);

				// Let PDFbox process the content stream so the image transforms get recorded.
				// The content stream must be processed before redactImages. That step records the
				// transform of each image, and redactImages looks transforms up by XObject name.
				processor.processStream(page, page.findResources(), page.getContents().getStream());
				redactImages(page.findResources(), redactions);
				redactAnnotations(page, redactions);
			}
			// The file is written only if an image or annotation was actually replaced or removed.
			if (modified) {
				document.save(file);
			}
		} finally {
			// The document is closed even when a page fails; the file is then left as it was.
			document.close();
		}
	}

	/**
	 * Returns true if any of the rectangles intersect the target.
	 * 
	 * @param height       The height of the page, in PDFbox coordinate space.
	 * @param target       The target rectangle to check intersection against.
	 * @param rectangles   A list of rectangles to check for any intersections.
	 */
	private static boolean intersectsAny(float height, PDRectangle target, List rectangles) {
		for (Iterator iter = rectangles.iterator(); iter.hasNext();) {
			Rectangle2D.Double r = (Rectangle2D.Double) iter.next();
			// PDF rectangles are defined by the lower left and upper right point.  For intersection we need to convert back to top left.
			if (r.intersects(target.getLowerLeftX(), height - target.getUpperRightY(), target.getWidth(), target.getHeight())) {
				return true;
			}
		}
		return false;
	}

	@SneakyThrows
	private void redactAnnotations(PDPage page, List redactions) {
		List annotations = page.getAnnotations();
		// Remove all link annotations that intersect any of the redaction shapes.
		List filteredAnnotations = new ArrayList();
		float height = page.getMediaBox().getHeight();
		for (Iterator anno = annotations.iterator(); anno.hasNext();) {
			PDAnnotation current = (PDAnnotation) anno.next();
			// This is an exact class match, so only plain link annotations can be removed. All
			// other annotations are always kept.
			if (current.getClass() == PDAnnotationLink.class) {
				PDAnnotationLink link = (PDAnnotationLink) current;
				// We need the lower left and upper right points in PDFbox coordinate space (add height and then flip the y axis).
				if (intersectsAny(height, link.getRectangle(), redactions)) {
					continue;
				}
			}		
			filteredAnnotations.add(current);
		}
		// A change in size means at least one link was dropped.
		if (annotations.size() != filteredAnnotations.size()) {
			page.setAnnotations(filteredAnnotations);
			// The Annots entry is flagged so the save writes the new array.
			page.getCOSDictionary().getDictionaryObject(COSName.ANNOTS).setNeedToBeUpdate(true);
			modified = true;
		}
	}

	/*
	 * Rotates the redactions based on the page's rotation, so that rotated pages are redacted properly.
	 */
	private static List rotateRedactions(PDPage page, List redactions) {
		int rotation = page.findRotation();
		// Rotations are reduced modulo 360. Examples: 450 acts as 90, and -90 becomes 270.
		if ((rotation % 360) == 0) {
			return redactions;
		} else if ((rotation % 90) != 0) {
			throw new UnsupportedOperationException("Page rotations of non-90 degree angles are not "
				+ "currently supported.");
		}
		rotation = rotation % 360;
		if (rotation < 0) {
			rotation = 360 + rotation;
		}
		List rotatedRedactions = new ArrayList();
		PDRectangle mb = page.getMediaBox();
		double width = mb.getWidth();
		double height = mb.getHeight();
		for (Iterator i = redactions.iterator(); i.hasNext();) {
			Rectangle2D.Double rect = (Rectangle2D.Double) i.next();
			Rectangle2D.Double r2 = new Rectangle2D.Double();
			switch (rotation % 360) {
			case 90:
				r2.x = rect.y;
				// Example for 90 on a 612 x 792 page: x=100, y=50, w=200, h=30 becomes x=50,
				// y=792-200-100=492, w=30, h=200.
				r2.y = height - rect.width - rect.x;
				r2.width = rect.height;
				r2.height = rect.width;
				break;
			case 180:
				r2.x = width - rect.x - rect.width;
				r2.y = height - rect.y - rect.height;
				r2.width = rect.width;
				r2.height = rect.height;
				break;
			case 270:
				r2.x = width - rect.y - rect.height;
				r2.y = rect.x;
				r2.width = rect.height;
				r2.height = rect.width;
				break;
			default:
				throw new RuntimeException("This should never happen with the current business-logic flow.");
			}
			rotatedRedactions.add(r2);
		}
		return rotatedRedactions;
	}
	
	/**
	 * Recursively traverses the images and redacts any images that intersect a redaction area.
	 *
	 * @param resources The resources to traverse: a page resource dictionary or a Form XObject resource dictionary.
	 */
	private void redactImages(PDResources resources, List redactions) {
		Map objects = resources.getXObjects();
		if ((objects == null) || objects.isEmpty()) {
			return;
		}

		for (Iterator iter = objects.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			PDXObject current = (PDXObject) entry.getValue();
			if (current instanceof PDXObjectForm) {
				// Form XObjects are walked recursively with their own resources, so images nested
				// in forms are redacted too.
				redactImages(((PDXObjectForm) current).getResources(), redactions);
			} else if (current instanceof PDXObjectImage) {
				PDXObjectImage image = (PDXObjectImage) current;
				redactImages(redactions, processor.getImageTransform((String) entry.getKey()), image);
			}
		}
	}

	private void redactImages(List redactions, AffineTransform at, PDXObjectImage image) {
		try {
			BufferedImage bufferedImage = null;
			Graphics2D g = null;
			// Set when the image was decoded from a JPX stream.
			boolean is16BitJpx = false;
			// CCITT images are wrapped in CcittImage before decoding.
			if (image instanceof PDCcitt) {
				image = new CcittFaxImage(image.getPDStream());
			}
			for (Iterator i2 = redactions.iterator(); i2.hasNext();) {
				Rectangle2D.Double rect = (Rectangle2D.Double) i2.next();
				// The image transform maps the page rectangle into image pixel space, so the hit
				// test is against 0..width by 0..height.
				Shape shape = at.createTransformedShape(rect);
				// If the this redaction area intersects the image, we're going to modify the image
				if (shape.intersects(0, 0, image.getWidth(), image.getHeight())) {
					is16BitJpx = false;
					// The image is decoded at most once, and only when at least one rectangle hits
					// it. Images with no hit are never re-encoded.
					if (bufferedImage == null) {
						if (hasFilter(image, COSName.JBIG2_DECODE)) {
							// uses JBIG2 jar
							bufferedImage = decodeJbig2Image(image);
						} else if (hasFilter(image, COSName.JPX_DECODE)) {
							// uses JPX jar
							bufferedImage = ImageIO.read(image.getCOSStream().getFilteredStream());
							// 1-bit JPEG 2000 images are rejected. The exception ends up in the
							// catch below and sets the failed flag.
							if (bufferedImage.getColorModel().getPixelSize() == 1) {
								throw new UnsupportedOperationException(
										"1-bit Jpeg2k images are not supported for redaction");
							}
							is16BitJpx = true;
						} else {
							bufferedImage = image.getRGBImage();
						}
						
						// Indexed, 4-bit, JPX and 4-component images are redrawn into 3-byte BGR
						// before painting, so the black fill and the re-encoding work on a plain
						// RGB raster.
						if (bufferedImage.getType() == BufferedImage.TYPE_BYTE_INDEXED || 
							(image.getBitsPerComponent() == 4) || 
							((image.getBitsPerComponent() == -1) && is16BitJpx) || 
							(bufferedImage.getColorModel().getNumColorComponents() == 4)) {
							
							BufferedImage og = bufferedImage;
							bufferedImage = new BufferedImage(og.getWidth(), og.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
							Graphics2D graph = bufferedImage.createGraphics();
							graph.drawImage(og, 0, 0, null);
							graph.dispose();
						}
						g = (Graphics2D) bufferedImage.getGraphics();
						g.setPaint(Color.BLACK);
					}
					// Each intersecting rectangle is painted black onto the same decoded image.
					g.fill(shape);
				}
			}
			if (bufferedImage != null) {
				PDXObjectImage newImage;
				// JPX sources are written back as JPEG.
				if (is16BitJpx) {
					newImage = new PDJpeg(document, bufferedImage);
				} else if (image.getBitsPerComponent() == 1) {
					// CCITT compression for 1-bit images
					RandomAccessBuffer rab = new RandomAccessBuffer();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					TIFFImageWriterSpi spi = new TIFFImageWriterSpi();
					ImageWriter imageWriter = spi.createWriterInstance();
					TIFFImageWriteParam param = new TIFFImageWriteParam(Locale.getDefault());
					param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					param.setTilingMode(ImageWriteParam.MODE_DISABLED);
					param.setCompressionType("CCITT T.6");

					TIFFImageMetadata metaData = (TIFFImageMetadata) imageWriter
							.getDefaultImageMetadata(null, param);

					// A single strip holds the whole image, bit order is most significant bit
					// first, and PhotometricInterpretation 0 (WhiteIsZero) is used for the 1-bit
					// CCITT G4 output.
					metaData.addShortOrLongField(BaselineTIFFTagSet.TAG_ROWS_PER_STRIP, bufferedImage.getHeight()); // RowsPerStrip
					metaData.addShortOrLongField(BaselineTIFFTagSet.TAG_FILL_ORDER, 1); // FillOrder
					metaData.addShortOrLongField(BaselineTIFFTagSet.TAG_PHOTOMETRIC_INTERPRETATION, 0); // PhotometricInterpretation

					metaData.addShortOrLongField(BaselineTIFFTagSet.TAG_BITS_PER_SAMPLE, 1); // BitsPerSample

					ImageOutputStream out = ImageIO.createImageOutputStream(bos);
					imageWriter.setOutput(out);
					imageWriter.write(null, new IIOImage(bufferedImage, null, metaData), param);
					out.close();

					byte[] bytes = bos.toByteArray();
					rab.write(bytes, 0, bytes.length);
					rab.seek(0);
					newImage = new PDCcitt(document, rab);
				} else {
					newImage = new PDPixelMap(document, bufferedImage);
				}
				// The existing stream object is overwritten in place, so every reference to this
				// XObject now shows the redacted image.
				image.getCOSStream().replaceWithStream(newImage.getCOSStream());
				modified = true;
			}
		} catch (Exception e) { // This is an unfortunate catch-all for image reading in the AWT package (and PDFbox).  The I/O
			// package probably throws a number of different runtime exceptions we aren't aware of.  Additionally, PDFBox
			// might throw some runtime exceptions.  If performing image redaction fails, flag it as such and perform all other
			// required processing and return normally.
			Logger.logErrorException("[pdfbox] error while redacting a specific image in a PDF, this image's content WILL NOT BE REDACTED IN A RESULTING PDF.", e);
			// A failure here leaves this image unredacted. Processing carries on, and the caller
			// sees it through hasFailed.
			failed = true;
		}
	}

	private static BufferedImage decodeJbig2Image(PDXObjectImage image) throws IOException {
		final JBIG2Decoder decoder = new JBIG2Decoder();
		try {
			COSStream stream = image.getCOSStream();
			decoder.decodeJBIG2(stream.getFilteredStream());
			// Only the first JBIG2 page is used.
			return decoder.getPageAsBufferedImage(0);
		} catch (Exception ex) {
			throw new IOException(ex);
		}
	}

	private static boolean hasFilter(PDXObjectImage image, COSName filter) {
		// The Filter entry may be a single name or an array; both forms are checked.
		COSBase filters = image.getCOSStream().getFilters();
		if (filters == null) {
			return false;
		} else if (filters instanceof COSName) {
			return ((COSName) filters).equals(filter);
		} else if (filters instanceof COSArray) {
			COSArray array = (COSArray) filters;
			for (int i = 0; i < array.size(); i++) {
				if (array.get(i).equals(filter)) {
					return true;
				}
			}
			return false;
		} else {
			throw new RuntimeException("Unexpected (not matching PDFbox javadoc) COSBase type returned "
				+ "at COSStream#getFilters(): " + filters.getClass().getCanonicalName());
		}
	}
}
