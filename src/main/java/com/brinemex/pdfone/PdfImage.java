package com.brinemex.pdfone;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

import javax.imageio.stream.FileImageInputStream;

/**
 * An image XObject. The subclasses fill in the size, colour space, bits per
 * component and the pixel data (with a soft mask for images with alpha);
 * the image dictionary is built when a page that draws the image is written.
 */
public abstract class PdfImage extends PdfStream {

	static final PdfName CS_DEVICE_RGB = new PdfName("DeviceRGB");
	static final PdfName CS_DEVICE_GRAY = new PdfName("DeviceGray");
	static final PdfName CS_INDEXED = new PdfName("Indexed");

	int width, height;
	int bitsPerComp = 8;
	/* a PdfName, or for indexed images an array whose last entry is the lookUpStream */
	PdfObject colorSpace;
	PdfStream lookUpStream;
	boolean isIndexed;
	PdfStream smask;

	/* size in the measurement unit it is drawn with; 0 draws the image in its own size */
	double scaledWidth, scaledHeight;
	/* clockwise rotation in degrees and the position of the drawing rectangle it turns about (see PdfFormContext) */
	double rotation;
	int positionOfRotation = 34;
	private double[] stored;

	PdfImage() {
	}

	public static PdfImage create(String path) throws IOException, PdfException {
		FileImageInputStream in = new FileImageInputStream(new File(path));
		// Files starting with "BM" go to the BMP reader; the seek puts either reader at the first
		// byte again.
		boolean bmp = in.read() == 'B' && in.read() == 'M';
		in.seek(0);
		if (!bmp)
			return new ImageStreamLoader(in); // the image reader closes the stream
		try {
			return new BmpImageReader(in);
		} finally {
			// Closed here even when the BMP reader throws.
			in.close();
		}
	}

	public static PdfImage create(RenderedImage image) throws IOException, PdfException {
		return new RenderedImageEncoder(image);
	}

	public static PdfImage create(BufferedImage image) throws IOException, PdfException {
		return new RenderedImageEncoder(image);
	}

	String getJavaVersion() {
		return System.getProperty("java.version");
	}

	/* makes the soft mask of the image from one alpha byte per pixel */
	void createSMaskDict(int w, int h, byte[] alpha) {
		HashMap map = new HashMap();
		map.put(new PdfName("Type"), new PdfName("XObject"));
		map.put(new PdfName("Subtype"), new PdfName("Image"));
		map.put(new PdfName("Width"), new PdfInteger(w));
		map.put(new PdfName("Height"), new PdfInteger(h));
		map.put(new PdfName("ColorSpace"), CS_DEVICE_GRAY);
		map.put(new PdfName("BitsPerComponent"), new PdfInteger(8));
		// One alpha byte per pixel, so alpha must hold w * h bytes: a 4 x 3 image needs 12.
		smask = new PdfStream(new PdfDict(map), ByteBuffer.wrap(alpha));
	}

	public void setRotation(double rotation) {
		this.rotation = rotation;
	}

	public void setPositionOfRotation(int positionOfRotation) {
		this.positionOfRotation = positionOfRotation;
	}

	/* keeps the drawing settings, which a drawing call changes, until reStore() */
	void store() {
		// positionOfRotation is kept as a double here and turned back into an int in reStore.
		stored = new double[] { scaledWidth, scaledHeight, rotation, positionOfRotation };
	}

	void reStore() {
		// Without an earlier store() nothing is restored.
		if (stored == null)
			return;
		scaledWidth = stored[0];
		scaledHeight = stored[1];
		rotation = stored[2];
		positionOfRotation = (int) stored[3];
	}

	/*
	 * Gives the image, its soft mask and colour lookup stream object numbers of
	 * the document and registers it for writing, once per document.
	 */
	void register(PdfStdDocument doc) {
		// An image already held under its own number returns here, so a second page drawing it
		// adds no second object.
		if (objNumber != 0 && doc.xObjMap != null && doc.xObjMap.get(new PdfInteger(objNumber)) == this)
			return;
		HashMap map = new HashMap();
		map.put(new PdfName("Type"), new PdfName("XObject"));
		map.put(new PdfName("Subtype"), new PdfName("Image"));
		map.put(new PdfName("Width"), new PdfInteger(width));
		map.put(new PdfName("Height"), new PdfInteger(height));
		map.put(new PdfName("ColorSpace"), colorSpace);
		map.put(new PdfName("BitsPerComponent"), new PdfInteger(bitsPerComp));
		streamDict = new PdfDict(map);
		// Numbers are taken in order image, mask, lookup: with objectRun 10 they get 10, 11 and
		// 12, or 10 and 11 without a mask.
		setObjectNumber(doc.objectRun++);
		if (smask != null)
			smask.setObjectNumber(doc.objectRun++);
		if (lookUpStream != null)
			lookUpStream.setObjectNumber(doc.objectRun++);
		doc.addImage(new PdfInteger(objNumber), this);
	}
}
