/*
 * Reads one image from a file stream through ImageIO and stores it in the inherited PdfImage
 * fields: width, height, colorSpace, bitsPerComp, streamBuffer and, for palette images,
 * lookUpStream, plus mask bytes passed to createSMaskDict. The constructor rewinds the stream,
 * then selectDecodeMethod picks one of two decoders from the Java version string. Both decoders
 * accept only byte-backed rasters with RGB or gray color spaces, and throw PdfException otherwise.
 * Palette images yield a four-entry color space array ending in a lookup stream, while direct
 * images get a base space with any alpha bytes split off. Only decodeImageCurrent reorders
 * blue-green-red samples into red-green-blue.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITT4DecodeFilter;
import com.levigo.jbig2.decoder.huffman.HuffmanTable;

import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;

/**
 * All decoding happens inside the constructor, so a constructed instance already holds every image
 * field.
 */
final class ImageStreamLoader extends PdfImage {
	
	// The file stream associated with the image
	private FileImageInputStream imageStream;
	
	ImageStreamLoader(FileImageInputStream imageStream) throws IOException, PdfException {
        super();
        this.imageStream = imageStream;
        // Rewinding first makes ImageIO.read start at the first byte even if the caller has
        // already read from this stream.
        this.imageStream.seek(0);
        selectDecodeMethod();
	}
	
	// Selects the suitable method to decode images based on java version and update
	private void selectDecodeMethod() throws IOException, PdfException {
		String javaVersion = getJavaVersion();
		// Only the first three characters are parsed. For "1.6.0_20" this gives 1.6, and the text
		// after '_' gives update 20, which selects decodeImageCurrent; "1.6.0_17" gives update 17
		// and selects decodeImageLegacy. A string with no '_' keeps update 0.
		double version = Double.parseDouble(javaVersion.substring(0, Math.min(3, javaVersion.length())));
		int update = 0;
		int dotKey;
		if ((dotKey = javaVersion.indexOf('_')) != -1) {
        	update = Integer.parseInt(javaVersion.substring(dotKey+1));
        }
        if (version == 1.6) {
        	if (update <= 17) 
        		decodeImageLegacy();
        	else
        		decodeImageCurrent();
        } else if (version < 1.6) {
        	decodeImageLegacy();
        } else
        	decodeImageCurrent();
	}

	// Decodes the image for java version prior to 1.6.0_18
	private void decodeImageLegacy() throws IOException, PdfException {
		BufferedImage image = ImageIO.read(imageStream);
		// The bank data is read as bytes below, so an image backed by any other buffer type is
		// rejected before any field is set.
		if (!(image.getData().getDataBuffer() instanceof DataBufferByte)) {
	    	throw new PdfException(PdfMessages.getString(HuffmanTable.g("")));
		}
		ColorModel colorModel = image.getColorModel();
		ColorSpace currentCS = colorModel.getColorSpace();
		// Each bank is a byte array, and the banks are later written back to back into the image
		// stream.
		byte[][] bankData = ((DataBufferByte) image.getData().getDataBuffer()).getBankData();
		width = image.getWidth();
		height = image.getHeight();
        if (colorModel instanceof IndexColorModel) {
        	IndexColorModel colorModelIndex = (IndexColorModel) colorModel;
        	int mapSize = colorModelIndex.getMapSize();
        	int noOfComp = colorModelIndex.getNumColorComponents();
        	// Holds every palette entry's color components in order, so a 256-entry RGB palette
        	// fills 768 bytes; the byte cast keeps the low eight bits of each 0-255 value.
        	byte lookUpArray[] = new byte[mapSize * noOfComp];
        	int index = 0;
        	int comp[] = new int[noOfComp];
        	for (int i = 0; i < mapSize; i++) {
        		colorModelIndex.getComponents(i, comp, 0);
        		for (int j = 0; j < comp.length; j++) {
        			lookUpArray[index++] = (byte)comp[j];
        		}
        	}
        	ArrayList<PdfObject> indexedCS = new ArrayList<PdfObject>();
        	indexedCS.add(0, new PdfName(""));
        	// The third entry depends on the palette's color space. For RGB it is the highest
        	// index, 15 for a 16-entry palette, while gray always gets 1.
        	switch (currentCS.getType()) {
    		case ColorSpace.TYPE_RGB:
    			indexedCS.add(1, CS_DEVICE_RGB);
    			indexedCS.add(2, new PdfInteger(mapSize - 1));
    			break;
    		case ColorSpace.TYPE_GRAY:
    			indexedCS.add(1, CS_DEVICE_GRAY);
    			indexedCS.add(2, new PdfInteger(1));
    			break;
    		default:
    			throw new PdfException(PdfMessages.getString(PdfCCITT4DecodeFilter.decodeString("")) + currentCS.getName(currentCS.getType()) + PdfMessages.getString(HuffmanTable.g("")));
    		}
        	lookUpStream = new PdfStream(new PdfDict(new HashMap<PdfName, PdfObject>()), ByteBuffer.wrap(lookUpArray));
        	indexedCS.add(3, lookUpStream);
        	colorSpace = new PdfArray(indexedCS);
        	// The whole index width is used as bits per component, for example 8 for a 256-color
        	// palette.
        	bitsPerComp = colorModelIndex.getPixelSize();
        	// Only a palette with a single fully transparent index gets a mask; other alpha
        	// palettes get none.
        	if (colorModelIndex.hasAlpha() && colorModelIndex.getTransparency() == IndexColorModel.BITMASK) {
        		int transColor = colorModelIndex.getTransparentPixel();
        		// Holds one mask byte per pixel in row order. Index i maps to column i % width and
        		// row i / width, so with width 10, i = 23 reads pixel (3, 2). The transparent
        		// index gives 0 and any other index gives 255.
        		byte smaskArray[] = new byte[image.getWidth() * image.getHeight()];
        		for (int i = 0; i < smaskArray.length; i++) {
        			if (image.getRaster().getSample(i % width, i / width, 0) == transColor) { // 1, 2 and 4 bit indices are packed
        				smaskArray[i] = (byte)0;
        			} else {
        				smaskArray[i] = (byte)255;
        			}
        		}
        		createSMaskDict(image.getWidth(), image.getHeight(), smaskArray);
        	} 
        	PdfByteOutputStream baos = new PdfByteOutputStream();
        	for (int i = 0; i < bankData.length; i++) {
        		baos.write(bankData[i]);
        	}
        	// Limiting to size() and slicing leaves a buffer at position 0 that holds only the
        	// written bytes.
        	streamBuffer = ((ByteBuffer) ByteBuffer.wrap(baos.getBuffer()).limit(baos.size())).slice();
        } else {
        	switch (currentCS.getType()) {
    		case ColorSpace.TYPE_RGB:
    			colorSpace = CS_DEVICE_RGB;
    			break;
    		case ColorSpace.TYPE_GRAY:
    			colorSpace = CS_DEVICE_GRAY;
    			break;
    		default:
    			throw new PdfException(PdfMessages.getString(PdfCCITT4DecodeFilter.decodeString("")) + currentCS.getName(currentCS.getType()) + PdfMessages.getString(HuffmanTable.g("")));
    		}
        	if (colorModel.hasAlpha()) {
        		// Alpha counts as one more component, so a 32-bit pixel with three color
        		// components gives 32 / 4 = 8.
        		bitsPerComp = (int) (colorModel.getPixelSize()
        				/ (colorModel.getNumColorComponents() + 1));
        		byte color[] = new byte[(int) (width * height)];
        		// Sized to the bytes left after one byte per pixel: a 2x2 image with four bytes
        		// per pixel gives 16 - 4 = 12.
        		byte smask[] = new byte[(int) (bankData[0].length - (width * height))];
        		int currColor = 0, currSM = 0, jPlus1 = 1;
        		// jPlus1 counts 1 to 4 within each four-byte pixel. Bytes 0, 1 and 2 go to smask
        		// and byte 3 goes to color, then the count resets. The loop stops once smask is
        		// full and no fourth byte is due.
        		for(int j = 0; j < bankData[0].length; j++) {
        			if(jPlus1 == 4) {
        				color[currColor++] = bankData[0][j];
        				jPlus1 = 1;
        			} else if(currSM < smask.length) {
        				smask[currSM++] = bankData[0][j];
        				jPlus1++;
        			} else {
        				break;
        			}
        		}
        		
        		// The per-pixel bytes collected in color are passed to createSMaskDict, and the
        		// three-byte groups in smask become the image stream.
        		createSMaskDict(image.getWidth(), image.getHeight(), color);
        		PdfByteOutputStream baos = new PdfByteOutputStream();
        		baos.write(smask);
        		streamBuffer = ((ByteBuffer) ByteBuffer.wrap(baos.getBuffer()).limit(baos.size())).slice();
        	} else {
        		bitsPerComp = (int) (colorModel.getPixelSize() 
        				/ colorModel.getNumColorComponents());
        		PdfByteOutputStream baos = new PdfByteOutputStream();
        		for (int i = 0; i < bankData.length; i++) {
        			baos.write(bankData[i]);
        		}
        		streamBuffer = ((ByteBuffer) ByteBuffer.wrap(baos.getBuffer()).limit(baos.size())).slice();
        	}
        }
	}
	
	// Decodes the image for java version from 1.6.0_18 and onwards
	private void decodeImageCurrent() throws IOException, PdfException {
		BufferedImage image = ImageIO.read(imageStream);
		if (!(image.getData().getDataBuffer() instanceof DataBufferByte)) {
			throw new PdfException(PdfMessages.getString(PdfCCITT4DecodeFilter.decodeString("")));
		}
		ColorModel colorModel = image.getColorModel();
		ColorSpace currentCS = colorModel.getColorSpace();
		byte[][] bankData = ((DataBufferByte) image.getData().getDataBuffer()).getBankData();
		width = image.getWidth();
		height = image.getHeight();
        if (colorModel instanceof IndexColorModel) {
        	IndexColorModel colorModelIndex = (IndexColorModel) colorModel;
        	int mapSize = colorModelIndex.getMapSize();
        	int noOfComp = colorModelIndex.getNumColorComponents();
        	byte lookUpArray[] = new byte[mapSize * noOfComp];
        	int index = 0;
        	int comp[] = new int[noOfComp];
        	for (int i = 0; i < mapSize; i++) {
        		colorModelIndex.getComponents(i, comp, 0);
        		for (int j = 0; j < comp.length; j++) {
        			lookUpArray[index++] = (byte)comp[j];
        		}
        	}
        	ArrayList<PdfObject> indexedCS = new ArrayList<PdfObject>();
        	indexedCS.add(0, new PdfName(""));
        	switch (currentCS.getType()) {
    		case ColorSpace.TYPE_RGB:
    			indexedCS.add(1, CS_DEVICE_RGB);
    			indexedCS.add(2, new PdfInteger(mapSize - 1));
    			break;
    		case ColorSpace.TYPE_GRAY:
    			indexedCS.add(1, CS_DEVICE_GRAY);
    			indexedCS.add(2, new PdfInteger(1));
    			break;
    		default:
    			throw new PdfException(PdfMessages.getString(HuffmanTable.g("")) + currentCS.getName(currentCS.getType()) + PdfMessages.getString(PdfCCITT4DecodeFilter.decodeString("")));
    		}
        	lookUpStream = new PdfStream(new PdfDict(new HashMap<PdfName, PdfObject>()), ByteBuffer.wrap(lookUpArray));
        	indexedCS.add(3, lookUpStream);
        	colorSpace = new PdfArray(indexedCS);
        	bitsPerComp = colorModelIndex.getPixelSize();
        	if (colorModelIndex.hasAlpha() && colorModelIndex.getTransparency() == IndexColorModel.BITMASK) {
        		int transColor = colorModelIndex.getTransparentPixel();
        		byte smaskArray[] = new byte[image.getWidth() * image.getHeight()];
        		for (int i = 0; i < smaskArray.length; i++) {
        			if (image.getRaster().getSample(i % width, i / width, 0) == transColor) { // 1, 2 and 4 bit indices are packed
        				smaskArray[i] = (byte)0;
        			} else {
        				smaskArray[i] = (byte)255;
        			}
        		}
        		createSMaskDict(image.getWidth(), image.getHeight(), smaskArray);
        	} 
        	PdfByteOutputStream baos = new PdfByteOutputStream();
        	for (int i = 0; i < bankData.length; i++) {
        		baos.write(bankData[i]);
        	}
        	streamBuffer = ((ByteBuffer) ByteBuffer.wrap(baos.getBuffer()).limit(baos.size())).slice();
        } else {
        	switch (currentCS.getType()) {
    		case ColorSpace.TYPE_RGB:
    			colorSpace = CS_DEVICE_RGB;
    			break;
    		case ColorSpace.TYPE_GRAY:
    			colorSpace = CS_DEVICE_GRAY;
    			break;
    		default:
    			throw new PdfException(PdfMessages.getString(HuffmanTable.g("")) + currentCS.getName(currentCS.getType()) + PdfMessages.getString(PdfCCITT4DecodeFilter.decodeString("")));
    		}
        	if (colorModel.hasAlpha()) {
        		bitsPerComp = (int) (colorModel.getPixelSize()
        				/ (colorModel.getNumColorComponents() + 1));
        		byte color[] = new byte[(int) (width * height)];
        		byte smask[] = new byte[(int) (bankData[0].length - (width * height))];
        		int currColor = 0, currSM = 0;
        		for(int j = 0; j < bankData[0].length; j++) {
        			// With two components, odd bytes go to color and even bytes to smask. With
        			// four, byte 0 of each pixel goes to color and bytes 1 to 3 are written in
        			// reverse order: for bytes A B G R at j = 0..3 with currSM = 0, B lands in
        			// smask[2], G in smask[1] and R in smask[0], giving R G B.
        			if (colorModel.getNumComponents() == 2 ? j%2 == 1 : j%4 == 0) { // alpha: after the gray byte, or first of ABGR
        				color[currColor++] = bankData[0][j];
	        		} else if (colorModel.getNumComponents() == 2) {
	        			smask[currSM++] = bankData[0][j];
	        		} else if (currSM < smask.length) {
	        			switch (j%4) {
	        			case 1:
	        				smask[currSM+2] = bankData[0][j];
	        				break;
	        			case 2:
	        				smask[currSM] = bankData[0][j];
	        				break;
	        			case 3:
	        				smask[currSM-2] = bankData[0][j];
	        				break;
	        			}
	        			currSM++;
	        		} else {
	        			break;
	        		}
	        	}
        		// As in the legacy path, the bytes in color go to createSMaskDict and the
        		// reordered smask bytes become the image stream.
        		createSMaskDict(image.getWidth(), image.getHeight(), color);
        		PdfByteOutputStream baos = new PdfByteOutputStream();
        		baos.write(smask);
        		streamBuffer = ((ByteBuffer) ByteBuffer.wrap(baos.getBuffer()).limit(baos.size())).slice();
        	} else {
        		// For example, 24 bits over three components gives 8.
        		bitsPerComp = (int) (colorModel.getPixelSize() 
        				/ colorModel.getNumColorComponents());
        		// TYPE_3BYTE_BGR stores blue first, so the first and third bytes of every triple
        		// are swapped in place to give red, green, blue. The i + 2 bound stops before an
        		// incomplete trailing triple.
        		if (image.getType() == BufferedImage.TYPE_3BYTE_BGR) // samples stored blue, green, red
        			for (int i = 0; i + 2 < bankData[0].length; i += 3) {
        				byte blue = bankData[0][i];
        				bankData[0][i] = bankData[0][i + 2];
        				bankData[0][i + 2] = blue;
        			}
        		PdfByteOutputStream baos = new PdfByteOutputStream();
        		for (int i = 0; i < bankData.length; i++) {
        			baos.write(bankData[i]);
        		}
        		streamBuffer = ((ByteBuffer) ByteBuffer.wrap(baos.getBuffer()).limit(baos.size())).slice();
        	}
        }
	}
	
}
