package com.brinemex.pdfone;

import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.imageio.stream.FileImageInputStream;

/*
 * Parses the BMP file format and extracts the image data from it, so that it can be added to a PDF document.
 */
final class BmpImageReader extends PdfImage{
	int type;

	long colorsUsed;
	long compression;
	int planes;
	int bitsPerPixel;
	byte colorTable[];
	ByteBuffer cmykBuffer;

	long xPelsPerMeter,yPelsPerMeter;
	long imageSize;
	long fileSize;
	long pixelDataOffset;
	boolean topDown = false ;
	long importantColors;
	long alphaMask;
	long redMask;
	long greenMask;
	long blueMask;

	// Values of type: the kind of header combined with the bits per pixel.
	private static final int TYPE_OS2_MONO     = 0x0000;
	private static final int TYPE_OS2_4BIT     = 0x0001;
	private static final int TYPE_OS2_8BIT     = 0x0002;
	private static final int TYPE_OS2_RGB24    = 0x0003;
	private static final int TYPE_MONO         = 0x0004;
	private static final int TYPE_RLE4         = 0x0005;
	private static final int TYPE_PACKED8      = 0x0006;
	private static final int TYPE_RGB24        = 0x0007;
	private static final int TYPE_PLAIN16      = 0x0008;
	private static final int TYPE_PLAIN32      = 0x0009;
	private static final int TYPE_MONO_V4      = 0x000A;
	private static final int TYPE_RLE4_V4      = 0x000B;
	private static final int TYPE_RLE8_V4      = 0x000C;
	private static final int TYPE_BITFIELDS16  = 0x000D;
	private static final int TYPE_RGB24_ALT    = 0x000E;
	private static final int TYPE_BITFIELDS32  = 0x000F;

	private static final int COMPRESSION_NONE      = 0;
	private static final int COMPRESSION_RLE8      = 1;
	private static final int COMPRESSION_RLE4      = 2;
	private static final int COMPRESSION_BITFIELDS = 3;

	private static final int RGB_TRIPLE_SIZE = 3; // bytes per OS/2 color table entry
	private static final int RGB_QUAD_SIZE = 4; // bytes per Windows color table entry
	private static final int FILE_HEADER_SIZE        = 14;
	
	FileImageInputStream input;

	/*
	 * Read the given input stream and extract the data from it using the data in the header information.
	 * @param input 
	 * input stream to read
	 * @throws IOException
	 * if there any issues in accessing the file.
	 * @throws PdfException
	 * if the file cannot be parsed
	 */
	BmpImageReader(FileImageInputStream input) throws IOException, PdfException{
		this.input = input;
		readHeader();
		readPixelData();
	}

	/*
	 * Read the initial header information of a BMP, i.e., colorSpace, width, height
	 * @throws PdfException if the header size is not supported
	 *  @throws  IOException if the file cannot be accessed or read.
	 */
	private void readHeader() throws IOException, PdfException{
		//BitmapFileHeaderRead
		readFileHeader();
		long headerSize = input.readUnsignedInt();

		if(0 == pixelDataOffset)
		pixelDataOffset = headerSize;
		if(12 < headerSize){
			width = input.readInt();
			height = input.readInt();
		} else{
			width = input.readUnsignedShort();
			height = input.readUnsignedShort();
		}
		topDown = height < 0;        
		height = Math.abs(height);
		if (width < 0 || height < 0 || (double) width * 32 > Integer.MAX_VALUE
				|| ((double) width * 3 + 3) * height > Integer.MAX_VALUE)
			throw new IOException("Invalid BMP dimensions");
		planes = input.readUnsignedShort(); 
		bitsPerPixel = input.readUnsignedShort();
       if(12 == headerSize){
			readColorTable(headerSize);
			return;
		}
		compression = input.readUnsignedInt();
		imageSize = input.readUnsignedInt();
		xPelsPerMeter = input.readInt();
		yPelsPerMeter = input.readInt();
		colorsUsed = input.readUnsignedInt();
		importantColors = input.readUnsignedInt();
		if(40 == headerSize){
			readV3Palette(headerSize);
		} else if (108 == headerSize){
			readV4Header(headerSize);
		} else {
			throw new PdfException(PdfMessages.getString(PdfTextState.g("")));
		} 
	}

	/*
	 * Read the color information from a BMP with a 12 byte (OS/2) header
	 * @param headerSize size of the initial header. 
	 * @throws IOException if the file cannot be accessed or read
	 */
	private void readColorTable(long headerSize) throws IOException {
		switch (bitsPerPixel) {
		case 1:
			type = TYPE_OS2_MONO;
			break;
		case 4:
			type = TYPE_OS2_4BIT;
			break;
		case 8:
			type = TYPE_OS2_8BIT;
			break;
		case 24:
			type = TYPE_OS2_RGB24;
			break;
		}
		int size = (int) (pixelDataOffset - headerSize - FILE_HEADER_SIZE);
		if (pixelDataOffset == headerSize) {
			switch(type){
			case TYPE_OS2_MONO:
				size = 6;
				break;
			case TYPE_OS2_4BIT:
				size = 4 * 12; 
				break;
			case TYPE_OS2_8BIT:
				size = 256 * 3;
				break;
			case TYPE_OS2_RGB24:
				size = 0;
				break;
			}
			pixelDataOffset = headerSize + size;
		}
		colorTable = new byte[checkedSize(size)];
		input.read(colorTable,0,size);
	}

	/*
	 * Read the file size and the offset of the pixel data.
	 * @throws IOException if the file cannot be accessed or read.
	 */
	private void readFileHeader() throws IOException, PdfException{
		input.setByteOrder(ByteOrder.LITTLE_ENDIAN);
		input.seek(2); // past the "BM" signature
		fileSize = input.readUnsignedInt();
		input.readUnsignedInt();
		pixelDataOffset = input.readUnsignedInt();
	}

	/*
	 * Read the data from a v3 style BMP header, i.e., used by Windows
	 * @param headerSize size of the initial header.
	 * @throws IOException if the file cannot be accessed or read
	 * @throws PdfException if the compression is not supported
	 */
	private void readV3Palette(long headerSize) throws IOException, PdfException{
		switch((int)compression){
		case COMPRESSION_NONE:
		case COMPRESSION_RLE8:
		case COMPRESSION_RLE4:
			switch(bitsPerPixel){
			case 1:
				type = TYPE_MONO;
				break;
			case 4:
				type = TYPE_RLE4;
				break;
			case 8:
				type = TYPE_PACKED8;
				break;
			case 16:
				type = TYPE_PLAIN16;
				redMask = 0x7c00;
				greenMask = 0x03e0;
				blueMask = 0x001f;
				break;
			case 24:
				type = TYPE_RGB24;
				break;
			case 32:
				type = TYPE_PLAIN32;
				redMask = 0x00FF0000;
				greenMask = 0x0000ff00;
				blueMask = 0x000000ff;
				break;
			}

			int size = (int) (pixelDataOffset - headerSize - FILE_HEADER_SIZE);
			if (pixelDataOffset == headerSize) {
				switch(type){
				case TYPE_MONO:
					size = (int) (colorsUsed == 0 ? 2 : colorsUsed) * 4;
					break;
				case TYPE_RLE4:
					size = (int) (colorsUsed == 0 ? 16 : colorsUsed) * 4;
					break;
				case TYPE_PACKED8:
					size = (int) (colorsUsed == 0 ? 256 : colorsUsed) * 4;
					break;
				default:
					size = 0;
					break;
				}
				pixelDataOffset = headerSize + size;
			}
			colorTable = new byte[checkedSize(size)];
			input.read(colorTable, 0, size);
			break;
		case COMPRESSION_BITFIELDS:
			type = bitsPerPixel == 16 ? TYPE_PLAIN16 : TYPE_PLAIN32;            
			redMask = input.readUnsignedInt();
			greenMask = input.readUnsignedInt();
			blueMask = input.readUnsignedInt();
			if (colorsUsed != 0) {
				int maxSize = checkedSize(colorsUsed * 4);
				colorTable = new byte[maxSize];
				input.read(colorTable, 0, maxSize);
			}
			break;
		default:
			throw new PdfException(PdfMessages.getString(PdfSearchItem.g("")));
		}
	}

	/*
	 * Read the data from a V4 (108 byte) header
	 * @param headerSize size of the initial header.
	 * @throws IOException if the file cannot be accessed or read
	 */
	private void readV4Header(long headerSize) throws IOException{
		redMask = input.readUnsignedInt();
		greenMask = input.readUnsignedInt();
		blueMask = input.readUnsignedInt();
		alphaMask = input.readUnsignedInt();
		input.skipBytes(headerSize - 56); // rest of the header: colour space type, endpoints and gamma
		switch(bitsPerPixel){
		case 1:
			type = TYPE_MONO_V4;
			break;
		case 4:
			type = TYPE_RLE4_V4;
			break;
		case 8:
			type = TYPE_RLE8_V4;
			break;
		case 16:
			type = TYPE_BITFIELDS16;
			if(compression == 0){
				redMask = 0x7c00;
				greenMask = 0x03e0;
				blueMask = 0x001f;
			}
			break;
		case 24:
			type = TYPE_RGB24_ALT;
			break;
		case 32:
			type = TYPE_BITFIELDS32;
			if(compression == 0){
				redMask = 0x00FF0000;
				greenMask = 0x0000ff00;
				blueMask = 0x000000ff;
			}
			break;
		}
		int size = (int) (pixelDataOffset - headerSize - FILE_HEADER_SIZE);
		if (pixelDataOffset == headerSize) {
			switch(type){  
			case TYPE_MONO_V4:
				size = (int) (colorsUsed == 0 ? 2 : colorsUsed) * 4;
				break;
			case TYPE_RLE4_V4:
				size = (int) (colorsUsed == 0 ? 16 : colorsUsed) * 4;
				break;
			case TYPE_RLE8_V4:
				size = (int) (colorsUsed == 0 ? 256 : colorsUsed) * 4;
				break;
			default:
				size = 0;
				break;
			}
			pixelDataOffset = headerSize + size;
		}
		colorTable = new byte[checkedSize(size)];
		input.read(colorTable, 0, size);
	}

	/*
	 * 
	 * Read the pixel data of a BMP using the width, height & bits information from it
	 * @throws IOException if the file cannot be access or read
	 * @throws PdfException if the compression is not supported for the bit depth.
	 */
	private void readPixelData() throws IOException, PdfException{
		switch(type){
			case TYPE_OS2_MONO:
				readPaddedIndexed(3);
				break;
			case TYPE_OS2_4BIT:
				readFourBitIndexed(3);
				break;
			case TYPE_OS2_8BIT:
				readPaddedRows(3);
				break;
			case TYPE_OS2_RGB24:
				read24BitImage();
				break;
			case TYPE_MONO:
				readPaddedIndexed(4);
				break;
			case TYPE_RLE4:
			case TYPE_RLE4_V4:
				switch((int)compression){
					case 0:// no compression
						readFourBitIndexed(4);
						break;
					case 2:
						readRle4Pixels();
						break;
					default:throw new PdfException(PdfMessages.getString(PdfSearchItem.g("")));
				}
				break;
			case TYPE_PACKED8:
			case TYPE_RLE8_V4:
				switch((int)compression){	
					case 0:// no compression
						readPaddedRows(4);
						break;
					case 1: // RLE Encoded
						readRle8Pixels();
						break;
					default:throw new PdfException(PdfMessages.getString(PdfTextState.g("")));
				}
				break;
			case TYPE_RGB24:
			case TYPE_RGB24_ALT:
				read24BitImage();
				break;
			case TYPE_PLAIN16:
			case TYPE_BITFIELDS16:
				read16BitBitfields(false);
				break;
			case TYPE_PLAIN32:
			case TYPE_BITFIELDS32:
				read16BitBitfields(true);
				break;
			case TYPE_MONO_V4:
				readPaddedIndexed(4);
				break;
		}
	}

	/*
	 * Returns the number of trailing zero bits of a color mask,
	 * i.e. the shift needed to bring the component down to bit 0 (32 for an empty mask).
	 */
	private int trailingZeroBits(int value){  
		for (int i = 0; i < 32; ++i, value >>>= 1)  
			if ((value & 1) == 1) 
				return i; 
		return 32;
	}

	/*
	 * Checks that a size read from the file is not negative and not larger than the file itself.
	 */
	private int checkedSize(long size) throws IOException {
		long length = input.length();
		if (size < 0 || size > Integer.MAX_VALUE || (length >= 0 && size > length))
			throw new IOException("Invalid BMP data size");
		return (int) size;
	}
	
	/*
	 * Read 24 bit RGB pixel data, dropping the row padding.
	 * 
	 * @throws IOException 
	 * if the input file is not found or cannot be accessed.
	 */
	private void read24BitImage() throws IOException, PdfException{
		isIndexed = true;
		bitsPerComp = 0x8;
		int skipBottom = 0;
		int bitsPerRow = (int) width * 24;
		if (bitsPerRow % 32 != 0) {
			int mult32 = (bitsPerRow / 32 + 1) * 32;
			int skipBits = mult32 - bitsPerRow;
			double skipBytesD = skipBits / 8;
			skipBottom = (int) Math.ceil(skipBytesD);
		}
		byte rgb[] = new byte[(int) (width * height * 3)];
		int len = (int) ((width * 3 + 3) / 4 * 4 * height);
		byte[] data = new byte[len];
		int ln;
		int rem = len;
		for (int ptr = 0; ptr < len; ptr += ln) {
			ln = input.read(data, ptr, rem);
			if (ln < 0) {
				break;
			}
			rem -= ln;
		}
		int pos = -skipBottom;
		int outPos;
		if (!topDown) {
			int sl = (int) (width * height * 3 - 1); //-1 for not considering 0.
			for (int h = 0; h < height; h++) {
				outPos = (int) (sl - (h + 1) * width * 3 + 1);//+1 for not considering -1
				pos += skipBottom;
				for (int w = 0; w < width; w++) {
					rgb[outPos + 2] = data[pos++];
					rgb[outPos + 1] = data[pos++];
					rgb[outPos++] = data[pos++];
					outPos += 2;
				}
			}
		} else {
			outPos = 0;
			for (int h = 0; h < height; h++) {
				pos += skipBottom;
				for (int w = 0; w < width; w++) {
					rgb[outPos + 2] = data[pos++];
					rgb[outPos + 1] = data[pos++];
					rgb[outPos++] = data[pos++];
					outPos += 2;
				}
			}
		}
		colorSpace = CS_DEVICE_RGB;
		streamBuffer = ByteBuffer.wrap(rgb);

	}

	/* 
	 * Read the data from a RLE4 compressed BMP and keep it as 4 bits.
	 * @throws IOException if the file cannot be accessed or read.
	 */
	private void readRle4Pixels() throws IOException, PdfException{
		int len = (int) imageSize;
		if (len == 0) {
			len = (int) (fileSize - pixelDataOffset);
		}
		byte[] data = new byte[checkedSize(len)];
		int ln = 0;
		int ptr = 0;
		int rem = len;
		while (ptr < len) {
			ln = input.read(data, ptr, rem);
			ptr += ln;
			rem -= ln;
		}
		data = decodeRle(false, data);
		if (!topDown) {
			byte[] ddata = new byte[(int) (width * height)];
			int hsize = (int) width;
			int ptrDest = 0;
			for (int k = (int) height - 1; k >= 0; --k) {
				int ptrSrc = k * hsize;
				int end = ptrDest + hsize;
				while (ptrDest != end) {
					ddata[ptrDest++] = data[ptrSrc++];
				}
			}
			data = ddata;
		}
		// pack two 4 bit pixels into each byte
		byte[] data2 = new byte[(int) ((int) ((width + 1) / 2) * height)];
		int src = 0;
		int dest = 0;
		for (int k = 0; k < height; k++) {
			for (int j = 0; j < width; j++) {
				if ((j & 1) == 0) {
					data2[dest + (j / 2)] = (byte) (data[src++] << 4);
				} else {
					data2[dest + (j / 2)] = (byte) (data2[dest + (j / 2)] | (byte) (data[src++] & 0x0f));
				}
			}
			dest += (int) ((width + 1) / 2);
		}
		streamBuffer = ByteBuffer.wrap(data2);
		buildIndexedColorSpace(4);
	}

	/*
	 * Read data from a RLE8 compressed BMP and keep it as 8 bits.
	 * @throws IOException if the file cannot be access or read
	 */ 
	private void readRle8Pixels() throws IOException, PdfException{
		int len = (int) imageSize;
		if (len == 0) {
			len = (int) (fileSize - pixelDataOffset);
		}
		byte[] data = new byte[checkedSize(len)];
		int ptr = 0;
		int ln = 0;
		int rem = len;
		while (ptr < len) {
			ln = input.read(data, ptr, rem);
			ptr += ln;
			rem -= ln;
		}

		byte[] decoded = decodeRle(true, data);
		int size = (int) (width * height);
		if (!topDown) {
			int pSrc = 0;
			byte[] invDecoded = new byte[decoded.length];
			int hSize = (int) width;
			for (int i = 0; i < height; i++) {
				System.arraycopy(decoded, size - (i + 1) * hSize, invDecoded, pSrc, hSize);
				pSrc += hSize;
			}
			decoded = invDecoded;
		}
		streamBuffer = ByteBuffer.wrap(decoded);
		buildIndexedColorSpace(4);
	}

	/*
	 * Read data from an uncompressed BMP and keep the data as 4 bits.
	 * @param ncomp bytes per color table entry
	 * @throws IOException if the file cannot be accessed or read.
	 */
	private void readFourBitIndexed(int ncomp) throws IOException, PdfException{
		isIndexed = true;
		bitsPerComp = bitsPerPixel;
		int sizeRow = (int) Math.ceil(width * 4d / 8d); 
		int skipBottom = 0;
		if (sizeRow % 4 == 0) {
			skipBottom = 0;
		} else {
			skipBottom = 4 - (sizeRow % 4);
		}
		byte[] sdata = new byte[(sizeRow + skipBottom) * (int) height];
		byte[] scrambled = new byte[sdata.length];
		int ln;
		int rem = sdata.length;
		for (int ptr = 0; ptr < sdata.length; ptr += ln) {
			ln = input.read(sdata, ptr, rem);
			rem -= ln;
		}
		if (!topDown) {
			for (int ptr = 0; ptr < height; ++ptr) {
				System.arraycopy(sdata, sdata.length - (ptr + 1) * (sizeRow + skipBottom), scrambled, ptr * sizeRow, sizeRow);
			}
		} else {
			for (int ptr = 0; ptr < height; ++ptr)
				System.arraycopy(sdata, ptr * (sizeRow + skipBottom), scrambled, ptr * sizeRow, sizeRow);
		}
		streamBuffer = ByteBuffer.wrap(scrambled);
		buildIndexedColorSpace(ncomp);
	}

	/*
	 * Converts the whole image, decoded with ImageIO, to CMYK bytes kept in cmykBuffer.
	 * The complete image is held in memory.
	 */
	protected void createStreamBufferForCMYK(FileImageInputStream input)throws IOException{
		// Read the complete image into a byte array
		byte[] bytes = new byte[(int) input.length()];
		input.setByteOrder(ByteOrder.BIG_ENDIAN);
		input.seek(0);
		input.readFully(bytes);

		// Use ImageIO to load the buffer, then create a raster and iterate over every pixel.
		ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		Raster ras = ImageIO.read(in).getData();

		// For every pixel, write the CMYK value to the output stream.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		float[] pix = new float[3];
		float[] tPix = new float[4]; // Current CMYK
		for(int y=0,ye=ras.getHeight();y < ye;y++){
			for(int x=0, xe=ras.getWidth();x < xe;x++){
				pix = ras.getPixel(x,y,pix); // Current RGB
				// Convert RGB to CMYK
				tPix[0] = 1.0f - pix[0]/255f;
				tPix[1] = 1.0f - pix[1]/255f;
				tPix[2] = 1.0f - pix[2]/255f;
				tPix[3] = 1.0f;
				if (tPix[0] < tPix[3]) tPix[3] = tPix[0];
				if (tPix[1] < tPix[3]) tPix[3] = tPix[1];
				if (tPix[2] < tPix[3]) tPix[3] = tPix[2];
				if (tPix[3] == 1.0f){
					tPix[0] = tPix[1] = tPix[2] = 0.0f;
				} else {
					tPix[0] = (tPix[0] - tPix[3]) / (1.0f - tPix[3]);
					tPix[1] = (tPix[1] - tPix[3]) / (1.0f - tPix[3]);
					tPix[2] = (tPix[2] - tPix[3]) / (1.0f - tPix[3]);
				}

				// Note that values above 128 will be negative as java doesn't support unsigned bytes, but this is irrelevant in this case.
				tPix[0] *= 255f;
				tPix[1] *= 255f;
				tPix[2] *= 255f;
				tPix[3] *= 255f;

				os.write((byte)tPix[0]);
				os.write((byte)tPix[1]);
				os.write((byte)tPix[2]);
				os.write((byte)tPix[3]);
				os.flush();
			}
		}
		input.setByteOrder(ByteOrder.LITTLE_ENDIAN);
		input.seek(0);
		cmykBuffer = ByteBuffer.wrap(os.toByteArray());
	}
	/*
	 * Read the data from BMP and keep it as 1 bit/pixel.
	 * @param ncomp bytes per color table entry
	 * @throws IOException if the file cannot be accessed or read.
	 */
	private void readPaddedIndexed(int ncomp) throws IOException, PdfException{
		isIndexed = true;
		bitsPerComp = bitsPerPixel;
		int sizeRow = (int) Math.ceil(width / 8f);
		int skipBottom = 0;
		if (sizeRow % 4 == 0)
			skipBottom = 0;
		else
			skipBottom = 4 - (sizeRow % 4);
		byte[] sdata = new byte[(int) (sizeRow + skipBottom) * (int) height];
		byte[] scrambled = new byte[sdata.length];
		int ln;
		int ptr;
		int rem = sdata.length;
		for (ptr = 0; ptr < sdata.length; ptr += ln) {
			ln = input.read(sdata, ptr, rem);
			rem -= ln;
		}
		if (!topDown) {
			for (ptr = 0; ptr < height; ++ptr)
				System.arraycopy(sdata, sdata.length - (ptr + 1) * (sizeRow + skipBottom), scrambled, ptr * sizeRow, sizeRow);
		} else {
			for (ptr = 0; ptr < height; ++ptr) {
				System.arraycopy(sdata, ptr * (sizeRow + skipBottom), scrambled, ptr * sizeRow, sizeRow);
			}
		}
		streamBuffer = ByteBuffer.wrap(scrambled);
		buildIndexedColorSpace(ncomp);
	}

	/*
	 * Read the uncompressed data from BMP and keep it as 8 bits. 
	 */
	private void readPaddedRows(int ncomp) throws IOException, PdfException{
		isIndexed = true;
		bitsPerComp = bitsPerPixel;
		int bitsPerRow = (int) width * 8;
		int skipBottom = 0;
		if (bitsPerRow % 32 != 0) {
			int mult32 = (bitsPerRow / 32 + 1) * 32;
			int skipBits = mult32 - bitsPerRow;
			double skipBytesD = skipBits / 8;
			skipBottom = (int) Math.ceil(skipBytesD);
		}
		int len = (int) ((width + skipBottom) * height);
		byte[] sdata = new byte[len];
		byte[] scrambled = new byte[len];
		int ln;
		int ptr;
		int rem = len;
		for (ptr = 0; ptr < len; ptr += ln) {
			ln = input.read(sdata, ptr, rem);
			rem -= ln;
		}
		if (!topDown) {
			for (int h = 0; h < height; h++)
				System.arraycopy(sdata, (int) (len - (h + 1) * (width + skipBottom)), scrambled, (int) (h * width), (int) width);
		} else {
			for (ptr = 0; ptr < height; ++ptr)
				System.arraycopy(sdata, (int) (ptr * ((int) width + skipBottom)), scrambled,
						(int) (ptr * width), (int) width);
		}
		streamBuffer = ByteBuffer.wrap(scrambled);
		buildIndexedColorSpace(ncomp);
	}

	/* 
	 * Decode the special 4/8 bit compression applied to BMP
	 * @param rle8 if the image data is 8 bits, otherwise divide it to 4 bit pixels
	 * @param data input data to decode
	 * @return decoded output 
	 */
	private byte[] decodeRle(boolean rle8, byte[] data){
		byte[] outBuf = new byte[(int) (width * height)];
		int inPtr = 0;
		int outPtr = 0;
		try {
			int kt = 0;
			int pos = 0;
			while (true) {
				if (kt >= height || inPtr >= data.length)
					break;
				int c = data[inPtr++] & 0xff;
				if (c != 0) {
					int b = data[inPtr++] & 0xff;
					if (rle8) {
						for (int k = c; k-- != 0;)
							outBuf[outPtr++] = (byte) b;
					} else {
						int iterations = c;
						int pair = 0;
						for (int k = 0; k < iterations; ++k, ++pair) {
							int bc = ((pair & 1) == 1) ? b & 0xf : b >>> 4 & 0xf;
							outBuf[outPtr++] = (byte) bc;
						}

					}
					pos += c;
					continue;
				}

				c = data[inPtr++] & 0xff;
				if (c == 1)
					break;
				switch (c) {
				// 0 = End of line
				case 0: { 
					++kt;
					pos = 0;
					outPtr = kt * (int) width;
					break;
				}
				// move position... 2 = delta
				case 2: { 
					int hDelta = data[inPtr++] & 0xff;
					pos += hDelta;
					int vDelta = data[inPtr++] & 0xff;
					kt += vDelta;
					outPtr = kt * (int) width + pos;
					break;
				}
				// take the next n bytes as is... c = bytes
				default: { 
					if (rle8) {
						for (int k = c; k-- != 0;)
							outBuf[outPtr++] = (byte) (data[inPtr++] & 0xff);
					} else {
						int iterations = c;
						int nibbles = 0;
						int nibble = 0;
						for (int k = 0; k < iterations; ++k, ++nibbles) {
							if ((nibbles & 1) == 0)
								nibble = data[inPtr++] & 0xff;
							int bc = ((nibbles & 1) == 1) ? nibble & 0xf : nibble >>> 4 & 0xf;
							outBuf[outPtr++] = (byte) bc;
						}
					}
					pos += c;
					// absolute runs are padded to a 16 bit boundary
					if (rle8) {
						if ((c & 1) == 1)
							++inPtr;
					} else if ((c & 3) == 1 || (c & 3) == 2)
						++inPtr;
					break;
				}
				}
			}
		} catch (Exception e) {}
		return outBuf;
	}

	/*
	 * Read BMP data that keeps each pixel's data as a 16/32 bit.
	 * @param is32bits if the data is as 32 bit.
	 * @throws IOException if the file cannot the access or read. 
	 */
	private void read16BitBitfields(boolean is32bits) throws IOException, PdfException{
		bitsPerComp = 8;
		int skipBottom = 0;
		int nbitsPerRow = (int) width * (is32bits ? 32 : 16);
		if (nbitsPerRow % 32 != 0) {
			int mult32 = (nbitsPerRow / 32 + 1) * 32;
			int skipBits = mult32 - nbitsPerRow;
			double skipBytesD = skipBits / 8;
			skipBottom = (int) Math.ceil(skipBytesD);
		}
		byte rgb[] = new byte[(int) (width * height * 3)];
		int rShift = shiftToLowestBit((int) redMask);
		int rShiftValue = trailingZeroBits((int) redMask);
		int rRange = rShift + 1;
		int gShift = shiftToLowestBit((int) greenMask);
		int gShiftValue = trailingZeroBits((int) greenMask);
		int gRange = gShift + 1;
		int bShift = shiftToLowestBit((int) blueMask);
		int bShiftValue = trailingZeroBits((int) blueMask);
		int bRange = bShift + 1;
		int bitucv = 0;
		if (!topDown) {
			int outPos = 0;
			for (int h = (int) height - 1; h >= 0; --h) {
				outPos = (int) width * 3 * h;
				for (int w = 0; w < width; ++w) {
					if (is32bits) {
						bitucv = (int) input.readUnsignedInt();
					} else {
						bitucv = input.readUnsignedShort(); 
					}
					rgb[outPos++] = (byte) ((((bitucv >>> rShiftValue) & rShift) * 256) / rRange);
					rgb[outPos++] = (byte) ((((bitucv >>> gShiftValue) & gShift) * 256) / gRange);
					rgb[outPos++] = (byte) ((((bitucv >>> bShiftValue) & bShift) * 256) / bRange);
				}
				input.skipBytes(skipBottom); // row padding
			}
		} else { 
			int outPos = 0;
			for (int h = 0; h < height; ++h) {
				for (int w = 0; w < width; ++w) {
					if (is32bits) {
						bitucv = (int) input.readUnsignedInt();
					} else {
						bitucv = input.readUnsignedShort();
						
					}
					rgb[outPos++] = (byte) ((((bitucv >>> rShiftValue) & rShift) * 256) / rRange);
					rgb[outPos++] = (byte) ((((bitucv >>> gShiftValue) & gShift) * 256) / gRange);
					rgb[outPos++] = (byte) ((((bitucv >>> bShiftValue) & bShift) * 256) / bRange);
				}
				input.skipBytes(skipBottom); // row padding
			}
		}
		colorSpace = CS_DEVICE_RGB;
		streamBuffer = ByteBuffer.wrap(rgb);
	}

	/*
	 * Shifts a color mask right until its lowest set bit is bit 0 (for ex. 8 would be shifted to 1).
	 * @param input the mask
	 * @return the shifted mask
	 */
	private int shiftToLowestBit(int input){
		for (int i = 0; i < 32; ++i, input >>>= 1)
			if ((input & 1) == 1)
				return input;
		return input;

	}

	/*
	 * Build the indexed RGB color space from the color table.
	 * @param ncomp bytes per color table entry
	 */
	private void buildIndexedColorSpace(int ncomp){
		ArrayList cs = new ArrayList<>();
		cs.add(CS_INDEXED);
		cs.add(CS_DEVICE_RGB);
		if (colorTable != null) {
			byte palette[] = new byte[colorTable.length / ncomp * 3];
			for (int k = 0, j = 0, e = palette.length / 3; k < e; ++k, j += ncomp) {
				palette[k * 3 + 2] = colorTable[j + 0];
				palette[k * 3 + 1] = colorTable[j + 1];
				palette[k * 3] = colorTable[j + 2];
			}
			lookUpStream = new PdfStream(new PdfDict(new HashMap<>()), ByteBuffer.wrap(palette));
			cs.add(new PdfInteger((palette.length / 3) - 1));
			cs.add(lookUpStream);
		}
		colorSpace = new PdfArray(cs);
	}
}
