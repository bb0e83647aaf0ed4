/*
 * Decodes CCITT fax data from a PDF image stream into a two-color BufferedImage. The constructor
 * reads the decode parameters into the package fields. constructImage then calls
 * get4BPCIndexedMaskedImage, which decompresses the stream if needed, wraps its buffer in a
 * PdfCCITTDecodeFilter and picks a two-entry color model. When free heap cannot hold one byte per
 * pixel, it sets up patches and returns null; otherwise getImage unpacks each decoded byte into
 * eight pixels. Pixels may be remapped through an indexed palette first. decodeFilter and
 * colorModel must be set before getImage runs.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;
import java.io.IOException;

/**
 * Decodes CCITT fax encoded image data into images with two colors. If there
 * is not enough free memory, the image is split into patches instead.
 * 
 */
class FlateFilter extends PdfImageDecoder {
	/**
	 * Passed as the second argument to PdfCCITTDecodeFilter; stays 0 unless the parameters
	 * dictionary supplies an integer.
	 */
	int kParam = 0;
	boolean encodedByteAlign = false;
	/**
	 * Coded row width handed to the decoder; readDecodeParms turns 0 into 1728 once a parameters
	 * dictionary is found.
	 */
	int columns = 0;
	/**
	 * Can be set from the dictionary, toggled by decreasing decode pairs, and forced true by
	 * entryFlag just before decoding.
	 */
	boolean blackIs1 = false;
	private IndexColorModel colorModel;
	private PdfCCITTDecodeFilter decodeFilter;
	private static final long serialVersionUID = 1L;
	
	/**
	 * Remaps the eight one-bit pixels of a decoded byte through the color space's lookup stream.
	 * This happens only for types 4, 5 and 6 with a correctly sized IndexedColorSpace buffer;
	 * otherwise the value is returned as is.
	 */
	private int applyPixelMask(int value) {
		int result = value, type;
    	byte[] lookup = null;
    	boolean valid = false;
		if (imageParams.colorSpace != null)
		{
            ColorSpace2 cs = null;
			IndexedColorSpace ics = null;
			cs = imageParams.colorSpace;
			type = cs.colorSpaceType;
			if (cs.stream != null){							// Image mask... for colors
				PdfStream str = (PdfStream) cs.stream;
				lookup = new byte[(int) str.streamBuffer.capacity()];
	    		str.streamBuffer.get(lookup);
				// Rewinds the shared lookup stream so later readers start at its first byte.
				str.streamBuffer.position(0);
				if (cs instanceof IndexedColorSpace){
					ics = (IndexedColorSpace) cs;
					valid = isValidBuffer(lookup, ics);
				}
	    	}
			switch (type) {
			case 4:
			case 5:
			case 6:{
  				if (valid)
  				{
					// replace each bit by the lookup value of its index
					result = 0;
					for (int i = 7; i >= 0; i--){
						// Bit value 0 reads lookup[0] and bit 1 reads lookup[numComponents], the
						// first component of each entry; abs maps byte -1 (0xFF) to 1. With
						// lookup[0]=-1 and lookup[n]=0, every bit is inverted.
						int v = lookup[((value>>i)&1)*ics.numComponents];
						result |= java.lang.Math.abs(v);
  						if (i != 0)
  							result <<= 1;
  					}
    			}
  			}
			
  		}
    	}
  		return result;
  	}

	/**
	 * Expects numComponents bytes for each index from 0 to highIndex, e.g. 3 components with
	 * highIndex 1 need exactly 6 bytes.
	 */
	private boolean isValidBuffer(byte[] b, IndexedColorSpace ics) {
		if (b != null && 
				(b.length == ics.numComponents * (ics.highIndex + 1)))
			return true;
		else
			return false;
	}
    
	
	FlateFilter(DecoderBuffer buffer) {
		super(buffer);
		// Runs after super(buffer) because it reads imageParams.decode and imageParams.baseDevice.
		readDecodeParms(buffer.dict);
	}
	
	/**
	 * Builds a numRows by width raster with one byte per pixel, each 0 or 1; rows start on a
	 * decoded byte boundary.
	 */
	protected BufferedImage getImage(int numRows) {

		byte[] pixelsArr = new byte[numRows * imageParams.width];
		int arrayIndex = 0;
		int val, i, counter;
		byte[] buf = new byte[8];
		counter = 0;
		// counter becomes 1 when the decoder returns -1 and stops both loops; pixels not yet
		// filled stay 0.
		for (i = 0; i < numRows && counter == 0; i++) {
			for (int j = 0; j < imageParams.width && counter == 0;) {
				val = applyPixelMask(decodeFilter.getChar());
				if (val == -1) {
					counter = 1;
					break;
				}
				buf[0] = (byte) ((val & 128) >> 7);
				buf[1] = (byte) ((val & 64) >> 6);
				buf[2] = (byte) ((val & 32) >> 5);
				buf[3] = (byte) ((val & 16) >> 4);
				buf[4] = (byte) ((val & 8) >> 3);
				buf[5] = (byte) ((val & 4) >> 2);
				buf[6] = (byte) ((val & 2) >> 1);
				buf[7] = (byte) (val & 1);
				j += 8;
				// At row end only the leading width-j+8 bits are kept and the rest of the byte is
				// dropped. For width 10, the second byte gives j=16, so 10-16+8=2 pixels are
				// copied.
				if (j >= imageParams.width) {
					System.arraycopy(buf, 0, pixelsArr, arrayIndex, imageParams.width - j
							+ 8);
					arrayIndex += imageParams.width - j + 8;
					break;
				} else
					System.arraycopy(buf, 0, pixelsArr, arrayIndex, 8);
				arrayIndex += 8;
			}
		}
		DataBuffer dBuf = new DataBufferByte(pixelsArr, pixelsArr.length);
		// Scanline stride equals width and mask 0xff, so each pixel takes exactly one whole byte.
		SinglePixelPackedSampleModel samplemodel = new SinglePixelPackedSampleModel(
				DataBuffer.TYPE_BYTE, imageParams.width, numRows, imageParams.width,
				new int[] { 0xff });
		WritableRaster raster = Raster.createWritableRaster(samplemodel, dBuf,
				null);
	     BufferedImage lcBufImage = null;
	     // Plain binary image for 1 bit per component
	     if (imageParams.direct && imageParams.bitsPerComponent == 1 && !imageParams.fillFlag){
	         // TYPE_BYTE_BINARY packs the 0/1 samples that setData copies in; mask images never
	         // take this path.
	         lcBufImage = new BufferedImage(imageParams.width, numRows, 
						BufferedImage.TYPE_BYTE_BINARY);
				lcBufImage.setData(raster);
	     }
		// Otherwise use the index color model built for this image.
	     else lcBufImage = new BufferedImage(colorModel,raster,false, null);

		return lcBufImage;
	}

	private BufferedImage get4BPCIndexedMaskedImage() throws PdfException, IOException
	{
 		PdfIndirectReference strRef = imageParams.reference;
		PdfContentStreamRenderer baseDevice = imageParams.baseDevice;

		// Rejects negative sizes and products beyond int range, since getImage allocates
		// width*rows bytes.
		if (imageParams.width < 0 || imageParams.height < 0
				|| (long) imageParams.width * imageParams.height > Integer.MAX_VALUE)
			throw new IOException("Invalid image dimensions");
			
		// A referenced stream is read and decompressed again on every call while ready is false;
		// the decompressed flag keeps a direct stream from being decompressed twice.
		if (!ready)
		{
			if (strRef != null)
			{
				stream = (PdfStream) baseDevice.page.originDoc.reader.readObject(strRef);
				baseDevice.decompByFilters(imageParams.filterTypes, 
						stream);
			}
			else if (imageParams.direct && !decompressed)
			{
				stream = imageParams.stream;
				decompressed = true;
				baseDevice.decompByFilters(imageParams.filterTypes, 
						stream);
			}
			
		}
		// Overrides any value set by readDecodeParms.
		if (imageParams.entryFlag){
			blackIs1 = true;
		}
		// The decoder reads from the buffer's current position, so it must start at byte 0.
		stream.streamBuffer.position(0);
		decodeFilter = new PdfCCITTDecodeFilter(stream.streamBuffer, kParam, false,
				encodedByteAlign, columns, imageParams.height, true, blackIs1);

		colorModel = null;
		BufferedImage image = null;
		
		// With alpha, each entry is four bytes RGBA: index 0 is the fill color at alpha 255, and
		// index 1 is white at alpha 0, so 1 pixels stay transparent.
		if (imageParams.fillFlag){
			byte r = (byte)imageParams.fillColor.getRed();
			byte g = (byte)imageParams.fillColor.getGreen();
			byte b = (byte)imageParams.fillColor.getBlue();

			// Index 0 draws the mask color opaque, index 1 is transparent
			colorModel = new IndexColorModel(8, 2, new byte[] { r, g, b,
						   (byte) (-1), (byte) (-1), (byte) (-1), (byte) (-1), (byte)0}, 0,
					true);
		}
		else {
			// Index 0 is black, index 1 is white
			colorModel = new IndexColorModel(8, 2, new byte[] {
					 (byte) (0x0), (byte) (0x0), (byte) (0x0),
					   (byte) (-1), (byte) (-1), (byte) (-1)}, 0,
						false);
		}
		
		long memReqd = Runtime.getRuntime().freeMemory();

		// Compares free heap with one byte per pixel for the whole image.
		ready = memReqd > ((long) imageParams.width * imageParams.height);
		if (drawable && !ready) {
			if (patchHeights == null) {
				// Patch height uses a third of free memory per row, then a half, then 1; e.g.
				// 3,000,000 bytes free and width 1000 give 1000 rows.
				int possiblePatchHeight = (int) ((memReqd / 3) / imageParams.width);
				
				if (possiblePatchHeight <= 0)
					possiblePatchHeight = (int) ((memReqd / 2) / imageParams.width);
				if (possiblePatchHeight <= 0)
					possiblePatchHeight = 1;
				 
					this.createImageHeightToPatches(possiblePatchHeight);
			}
			// Returns null for a drawable image split into patches; a non-drawable one still gets
			// the full image below.
			return image;
		}
		image = getImage(imageParams.height);
		return image;
	}

	/**
	 * Finds the parameters entry, which may be an array (the last dictionary element wins), a
	 * dictionary, or an indirect reference. It then reads each value, resolving indirect
	 * references. Lookup errors are printed and the defaults are kept.
	 */
	private void readDecodeParms(PdfDict consumerDict) {
		Object val = null;
		PdfDict pdfDictV = null;

		
		if (consumerDict.map.containsKey(new PdfName("DecodeParms"))) {
			val = consumerDict.map
					.get(new PdfName("DecodeParms"));
		} else if (consumerDict.map.containsKey(new PdfName("")))
			val = consumerDict.map.get(new PdfName(""));
		
		if(val != null)
		{
			PdfDict tempDict = null;
			if (val instanceof PdfArray) {
				PdfArray parr = (PdfArray) val;
				for (int i = 0; i < parr.getList().size(); i++) {
					if (parr.getList().get(i) instanceof PdfDict)
						tempDict = (PdfDict) parr.getList().get(i);
				}
				pdfDictV = tempDict;
			} else {
				if (val instanceof PdfDict) {
					pdfDictV = (PdfDict) val;
				} else if (val instanceof PdfIndirectReference) // resolve indirect reference
				{
					{
						PdfIndirectReference indirRef = (PdfIndirectReference) val;
						try {
							pdfDictV = (PdfDict) imageParams.baseDevice
									.getObject(indirRef);
						} catch (IOException e) {

							e.printStackTrace();
						} catch (PdfException e) {

							e.printStackTrace();
						}
					}
					
				}
			}
			
			if (pdfDictV != null) {
				if (pdfDictV.map.containsKey(new PdfName(
						""))
						&& pdfDictV.getMap().get(
								new PdfName("")) != null) {

					val = (PdfObject) pdfDictV.getMap().get(
							new PdfName(""));
					if (val instanceof PdfIndirectReference) // getting
					// object from incomming value if it is indirect reference
					{
						PdfIndirectReference indirRef = (PdfIndirectReference) val;
						try {
							kParam = ((PdfInteger) imageParams.baseDevice
									.getObject(indirRef)).getInt();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (PdfException e) {
							e.printStackTrace();
						}
					} else
						kParam = ((PdfInteger) val)
								.getInt();
				}
				if (pdfDictV.map.containsKey(new PdfName(
						com.brinemex.pdfone.filters.PdfFilter.decryptString("")))) {
					blackIs1 = ((PdfBoolean) pdfDictV.map
							.get(new PdfName(com.brinemex.pdfone.readers.TtcReader.decryptString(""))))
							.getBooleanValue();
				}
				if (pdfDictV.map.containsKey(new PdfName("Columns"))) {
					val =  (PdfObject) pdfDictV.map.get(new PdfName(
					"Columns"));
					if (val instanceof PdfIndirectReference) // getting
					// object from incomming value if it is indirect reference
					{
						PdfIndirectReference indirRef = (PdfIndirectReference) val;
						try {
							columns = ((PdfInteger) imageParams.baseDevice
									.getObject(indirRef)).getInt();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (PdfException e) {
							e.printStackTrace();
						}
					} else
						columns = ((PdfInteger) val)
								.getInt();
					}
				// The 1728 default is the CCITT standard page width and is applied only when a
				// parameters dictionary exists.
				if (columns == 0) {
					columns = 1728;
				}
				if (pdfDictV.map.containsKey(new PdfName(
						com.brinemex.pdfone.filters.PdfFilter.decryptString("")))) {
					encodedByteAlign = ((PdfBoolean) pdfDictV.map
							.get(new PdfName(com.brinemex.pdfone.readers.TtcReader.decryptString(""))))
							.getBooleanValue();
				}
			}
		}

		// a decreasing pair in the decode array inverts the colors
		if (imageParams.decode != null)
		{
			int j = 0;
			while (j < imageParams.decode.length) {
				// Reads values in pairs; each pair whose first value exceeds the second toggles
				// blackIs1. [1 0] inverts once, and two such pairs cancel.
				if (imageParams.decode[j++] > imageParams.decode[j++]) {
					if (blackIs1) {
						blackIs1 = false;
					} else {
						blackIs1 = true;
					}
				}
			}
		}
	}
	
	/**
	 * Any decoding error is reported through sendRenderError and null is returned; for a
	 * non-direct image the stream reference is released afterwards.
	 */
	public BufferedImage constructImage(){
		BufferedImage image = null;
		try {
			super.constructImage();
			image = get4BPCIndexedMaskedImage();
			if (!imageParams.direct)
				stream = null;
	  	} catch (Exception e) {
            imageParams.baseDevice.sendRenderError(e);
		}
		return image;
	}
	
}
