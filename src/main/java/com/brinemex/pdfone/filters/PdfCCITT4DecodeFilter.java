/*
 * Decodes a two-level image coded with two-dimensional run-length codes (pass, vertical and
 * horizontal modes) into an 8-bit gray BufferedImage. decodeCCITT4 sets the shared static pixel
 * values under a class lock and runs decodeImage. decodeImage reads the stream one bit at a time
 * through readCode and, for each code, tries pass, vertical and horizontal mode in turn, rewinding
 * with saveState and restoreState when a mode does not match. Decoded runs are packed as bits into
 * partialByte and handed a byte at a time to writePixels, which paints 0 bits as blackPixel and 1
 * bits as whitePixel. In parallel, outputBuffer keeps one byte per pixel and becomes the next
 * row's reference line in startNextRow; horizontal runs come from writePixels2 and
 * decodeBlackRuns, which match codes against tables built in the constructor.
 */
package com.brinemex.pdfone.filters;

import com.brinemex.pdfone.PdfStream;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.nio.ByteBuffer;

/**
 * Instances are only made inside decodeCCITT4, one per decode, so fields that decodeImage never
 * resets, such as rowIndex and pixelX, start at Java's default of 0.
 */
public class PdfCCITT4DecodeFilter {
	WritableRaster raster;
	/**
	 * invert, imageMask and maskColor are copied in by decodeCCITT4; the painted values come from
	 * the static blackPixel and whitePixel, which decodeCCITT4 sets from the same invert flag.
	 */
	boolean invert = false;
	boolean imageMask = false;
	Color maskColor;
	/**
	 * Code tables filled in the constructor. In each pair, the length array gives the bit count of
	 * the code at the same index, and the code array holds those bits as a right-aligned number,
	 * compared with the value readCode builds.
	 */
	private byte [] blackMakeupLengths;
	private byte [] blackCodeLengths;
	private byte [] whiteCodeLengths;
	private byte [] whiteCodeValues;
	private byte [] whiteMakeupLengths;
	private byte [] whiteMakeupCodes;
	private byte [] blackMakeupCodes;
    private byte [] extendedCodeValues;
	/**
	 * Extended makeup codes used by both horizontal decoders: an 11- or 12-bit match at index i
	 * stands for a run of 64*(i+28) pixels, so index 0 is 1792 and index 12 is 2560.
	 */
	private byte [] modeLengths = {11,11,11,12,12,12,12,12,12,12,12,12,12};
	private byte [] modeCodes = {8,12,13,18,19,20,21,22,23,28,29,30,31};
	/**
	 * Encoded bytes; readCode positions the buffer at bytePos itself on every reload, so other
	 * code need not keep the buffer position.
	 */
	ByteBuffer data;
	/**
	 * One byte per pixel of the row being decoded: 0xFF where the run was written as 1 bits, 0
	 * where it was written as 0 bits (left by the zero-filled copy). Pass and vertical mode scan
	 * the row before it, in referenceLine, for changes between 0 and 255.
	 */
	byte [] outputBuffer;
	byte [] referenceLine;
	/**
	 * Single-bit masks over currentByte, with 0x80 for the most significant bit. bitMask is the
	 * next bit to read, and mask is the value a reload puts back into bitMask.
	 */
	byte mask;
	byte bitMask;
	byte currentByte;
	/**
	 * True while the current run is written as 0 bits (blackPixel), false for 1 bits; startNextRow
	 * clears it, so every row begins with a 1-bit run.
	 */
	boolean colorBlack;
	byte pendingByte;
	/**
	 * Static and shared by every decode, which is why decodeCCITT4 sets them and runs the decode
	 * inside one class lock.
	 */
	static byte blackPixel;
	static byte whitePixel;
	/**
	 * padByte (eight 0 bits) and whiteByte (eight 1 bits) are written whole for the middle part of
	 * long runs.
	 */
	byte padByte;
	byte whiteByte;
	/**
	 * partialByte holds pendingBits bits not yet painted, oldest bit highest once full; it is
	 * flushed through writePixels as soon as it holds 8 bits.
	 */
	byte partialByte;
	int pendingBits;
	/**
	 * Next raster position for writePixels; it wraps at width on its own and is not tied to
	 * rowCount or decodedWidth.
	 */
	int rowIndex;
	int pixelX;
	int columnIndex;
	/**
	 * refColumn is the column where the next run of the current row starts, -1 before the first
	 * run of a row. runStart and changePos are columns found on the reference line.
	 */
	int refColumn;
	int changePos;
	int runStart;
	int remainder;
	int N; //number of whole bytes in the run being written
	/**
	 * Number of bits read into the current code attempt; the decode loops compare it with a
	 * table's code lengths.
	 */
	int codeState;
	boolean lineComplete;
	/**
	 * bitCount and bitIndex count bits consumed and are put back with the read position when an
	 * attempt fails.
	 */
	int bitCount;
	int bytePos;
	int pixelsWritten;
	/**
	 * Rows closed by startNextRow; decodeImage stops once this reaches height.
	 */
	int rowCount;
	int targetCol;
	int runLength;
	int fillCount;
	int savedCount;
	/**
	 * Set when a table lookup matched in the current decoding stage.
	 */
	boolean passDone;
	int bitIndex;
	/**
	 * savedBitIndex, savedBytePos and savedMask are the read position captured by saveState;
	 * callers keep savedCount beside them so a failed code can be rewound.
	 */
	int savedBitIndex;
	/**
	 * Set when reading moves to a new byte or is rewound, so the next readCode fetches the byte at
	 * bytePos first.
	 */
	boolean needsReload;
	int savedBytePos;
	int savedMask;
	/**
	 * code is the value of the bits read so far in this attempt, and codeBits is that value
	 * shifted left, ready for readCode to add the next bit.
	 */
	int code;
	int codeBits;
	int lastBits; //previously read code
	/**
	 * Colour value the pass-mode scan looks for on the reference line.
	 */
	boolean prevColorBlack;
	int width;
	int height;
	/**
	 * Pixels coded so far in the current row; only an exact match with width ends the row.
	 */
	int decodedWidth;

	
	/**
	 * Example: when bitMask is 0x01 it shifts to 0, so both masks go back to 0x80, bytePos moves
	 * on, and the next readCode loads the following byte.
	 */
	private void advanceBitMask(){
		/*
		 * Advance read bit position. <br/> If beyond current byte end, sets re-load flag and advances read byte position
		 */
		bitMask = (byte) ((bitMask & 0x000000ff)>>1);
		bitIndex++;
		if((bitMask & 0x000000ff)==0){
			//advance to next byte
			needsReload = true;
			bitMask = mask = (byte) 0x80;
			bytePos++;
		}
	}
	/**
	 * Resets all bit and output state, then decodes one mode code per pass until height rows are
	 * closed or bytePos passes the data limit. The image is returned even if the data ends early;
	 * pixels never reached keep the raster's initial value of 0.
	 */
	private synchronized BufferedImage decodeImage(PdfStream image, int _width, int _height){

		BufferedImage buff = new BufferedImage(_width, _height, BufferedImage.TYPE_BYTE_GRAY);
		raster = buff.getRaster();
		pixelsWritten = 0;
		referenceLine = new byte[0];
		outputBuffer = new byte[0];
		width = _width;
		height = _height;
		lineComplete = false;
		bitCount = 1;
		bytePos = 0;
		
		currentByte = 0x00;
		padByte = (byte) 0x00;
		decodedWidth = 0;
		whiteByte = (byte) 0xFF;
	
		remainder = 0;

		pendingBits = 0;
		pendingByte = 0;
		data = image.getBuffer();
		data.position(0);
		needsReload = true;

		// 1<<7 & 0xFF is 0x80, so reading starts at the most significant bit of byte 0.
		bitMask = (byte) (1<<7 & 0xFF);				//reinitialize;
		mask = (byte) (1<<7 & 0xFF);
		// This first call sets up the row values (refColumn -1, runStart and changePos at width,
		// colorBlack false) for the first row; its rowCount increment is undone just below.
		startNextRow();

		
		rowCount = 0;
		colorBlack = false;
		referenceLine = new byte[0];
		outputBuffer = new byte[0];
		pendingBits = 0;
		passDone = false;
		partialByte = 0;
		bitIndex = 1;//starts counting from 1
		
		//each pass decodes one mode code; rows advance in startNextRow
		while(rowCount<height && bytePos<data.limit()){
			prevColorBlack = colorBlack;
			lineComplete = false;
			// Marks where this code starts, so each failed mode can rewind to it.
			saveState();
			
			//pass mode
			savedCount = bitCount;
			// Pass mode reads exactly four bits; code 1 means the bits 0001.
			codeState = 1;
			do{
				bitCount++;
				code = readCode();
				if(codeState == 4){
					break;
				}
				codeState++;
			}while(codeState <=4);
			
			if(code == 1){// 0001 = P
				// Pass mode finds runStart, the next reference element of colour prevColorBlack at
				// or after refColumn, and then changePos, the first element of the other value
				// after runStart. With an empty reference line, as on the first row, both keep
				// their earlier values (width right after startNextRow).
				lineComplete = true;
				//next changing element
				if(referenceLine.length!=0){
			
					// At the start of a row, runStart is the first 0 entry of the reference line.
					if(refColumn< 0){
					columnIndex = 0;
					while(columnIndex<width && columnIndex<referenceLine.length){
						if(referenceLine[columnIndex] == 0){
							runStart = columnIndex;
							prevColorBlack = false;
							break;
						}
						columnIndex++;
					}
					}else{
						columnIndex = refColumn ;
						//skip previous run
						if(colorBlack==true && columnIndex<width && columnIndex<referenceLine.length){
								if ((referenceLine[columnIndex] & 0x000000ff) == 255){
									while((referenceLine[columnIndex] & 0x000000ff) == 255){
										if(columnIndex< referenceLine.length-1){
											columnIndex++;
										}else{
											columnIndex++;
											break;
										}
										
									}
								}
						}else if(colorBlack==false && columnIndex<width && columnIndex<referenceLine.length){
							if (referenceLine[columnIndex] == 0){
								while(referenceLine[columnIndex] == 0){
									if(columnIndex< referenceLine.length-1){
										columnIndex++;
									}else{
										columnIndex++;
										break;
									}
									
								}
							}
						}
					while(columnIndex<width && columnIndex<referenceLine.length){
						if(prevColorBlack==true){
							if ((referenceLine[columnIndex] & 0x000000ff) == 255){
								runStart = columnIndex;
								prevColorBlack = true;
								break;
							}
						}else		
							if(referenceLine[columnIndex] == 0){
								runStart = columnIndex;
								prevColorBlack = false;
								break;
							}
						columnIndex++;
					}//end while
				}
			}
				// If no change is found before the end, changePos keeps its previous value.
				columnIndex = runStart;
				//next changing element
				while(columnIndex<width && columnIndex<referenceLine.length){
					if(prevColorBlack == true){
						if(referenceLine[columnIndex] == 0){
							changePos = columnIndex;
							break;
						}
					}else
						if ((referenceLine[columnIndex] & 0x000000ff) == 255){
							changePos = columnIndex;
								break;
							}
					columnIndex++;
				}
				prevColorBlack = colorBlack;
				// -1 marks the start of a row, so the run begins at column 0; any other negative
				// value is masked into 0..255.
				if(refColumn ==-1){
					refColumn = 0;
				}else if(refColumn<0){
					refColumn = refColumn & 0x000000ff;
				}
				// The pass run covers refColumn up to changePos in the current colour. colorBlack
				// is not toggled, so the next code continues in the same colour.
				runLength = changePos - refColumn;
				//write line;
				if(pendingBits>0 && runLength>0){
					if(runLength>= (8-pendingBits)){
						remainder = ((runLength-(8-pendingBits))% 8);
						N = (int)Math.round((runLength-(8-pendingBits) - remainder)/8);
						
						if(colorBlack == false){
							pendingByte = appendOneBits(8-pendingBits, partialByte);
							writePixels(pendingByte);
							outputBuffer = copyBytes(outputBuffer, (outputBuffer.length+(8-pendingBits)));
							
							fillCount = 8-pendingBits;
							while(fillCount>= 1){
								outputBuffer[outputBuffer.length-fillCount]   =(byte)0xFF;
								fillCount--;
							}
							
						}else{
							pendingByte = appendZeroBits(8-pendingBits, partialByte);
							writePixels(pendingByte);
							outputBuffer = copyBytes(outputBuffer, (outputBuffer.length+(8-pendingBits)));
						}
						partialByte = 0;
						pendingBits = remainder;
					}else{
						N = 0;
						remainder = runLength;
						pendingBits = pendingBits+runLength;
					}
				}
				else{
					// Nothing pending: the run splits into whole bytes and leftover bits, e.g. 19
					// gives N 2 and remainder 3. A run of 0 leaves pendingBits unchanged. The
					// numerator is a multiple of 8, so N is exact.
					remainder = (int)(runLength%8);
					N = Math.round((float)(runLength - remainder)/8);
					if(runLength>0)
						pendingBits = remainder;
				}
			
				// A whole white byte also marks 8 new outputBuffer entries 0xFF; a 0-bit byte
				// leaves the new entries at 0.
				for(int M=1;M<=N;M++){
					if(colorBlack == false){
						
						writePixels(whiteByte);
						outputBuffer = copyBytes(outputBuffer, (outputBuffer.length+8));
						fillCount = 8;
						while(fillCount>= 1){
							outputBuffer[outputBuffer.length-fillCount]   =(byte)0xFF;
							fillCount--;
						}
						
					}else{
						writePixels(padByte);
						outputBuffer = copyBytes(outputBuffer, (outputBuffer.length+8));
					}
				}
				// Leftover bits go into partialByte, which is painted as soon as it holds 8 bits.
				if(remainder>0){
					
					if(colorBlack == false){
						partialByte = appendOneBits( remainder, partialByte);
						if(pendingBits==8){//entire byte full
							writePixels(partialByte);
							pendingBits = 0;
							partialByte = 0;
						}
						outputBuffer =copyBytes(outputBuffer, (outputBuffer.length + remainder));
						fillCount = remainder;
						while(fillCount>= 1){
							outputBuffer[outputBuffer.length-fillCount]   =(byte)0xFF;
							fillCount--;
						}
						
					}else{
						partialByte = appendZeroBits(remainder, partialByte);
						
						if(pendingBits==8){//entire byte full
							writePixels(partialByte);
							pendingBits = 0;
							partialByte = 0;
						}
						outputBuffer = copyBytes(outputBuffer, (outputBuffer.length + remainder));
						
					}
				}
				// The next run starts at changePos. A row that overshoots width does not end here.
				decodedWidth = decodedWidth + runLength;
				refColumn = changePos;
				
				if(decodedWidth == width){
					//has reached the end of a row
					startNextRow();
				}
				continue;
			}//end if code==1
			
			//restore bit position and try vertical mode
			bitCount = savedCount;
			bitMask = (byte) (savedMask & 0x000000ff);
			bitIndex = savedBitIndex;
			restoreState();
			
			//vertical mode
			savedCount = bitCount;
			saveState();
			// codeState counts bits read. Matches are 1 bit "1" (offset 0), 3 bits 011/010 (offset
			// 1), 6 bits 000011/000010 (offset 2) and 7 bits 0000011/0000010 (offset 3). Code 3
			// adds the offset and code 2 subtracts it; seven bits without a match leave codeState
			// at 8.
			while(codeState <= 7){
				code = readCode();
				if((codeState == 1 && code == 1)
						|| ((codeState == 3 || codeState == 6 || codeState == 7) && (code == 3 || code == 2))){
					bitCount++;
					break;
				}
				bitCount++;
				codeState++;
			}
			
			if(codeState != 8){
				// From refColumn, steps past the block of entries at that column (255 while
				// colorBlack, 0 otherwise), then scans on to the next entry with that same value;
				// that column becomes runStart. With no reference line, runStart keeps its
				// previous value.
				if(referenceLine.length!=0){
					columnIndex = refColumn;
					if(columnIndex != -1){
						if(columnIndex < 0){
							columnIndex = 0;
						}
						//skip previous run
						if(colorBlack==true && columnIndex<width && columnIndex<referenceLine.length){
							while((referenceLine[columnIndex] & 0x000000ff) == 255){
								if(columnIndex< referenceLine.length-1){
									columnIndex++;
								}else{
									columnIndex++;
									break;
								}
							}
						}else if(colorBlack==false && columnIndex<width && columnIndex<referenceLine.length){
							while((referenceLine[columnIndex] & 0x000000ff) == 0){
								if(columnIndex< referenceLine.length-1){
									columnIndex++;
								}else{
									columnIndex++;
									break;
								}
							}
						}
					}
					//next changing element on the reference line
					if(columnIndex == refColumn){
						while(columnIndex<width && columnIndex<referenceLine.length){
							if(refColumn == -1){
								if(columnIndex < 0){
									columnIndex = 0;
								}
								if((referenceLine[columnIndex] & 0x000000ff) == 0){
									colorBlack = false;
									break;
								}
							}else if(colorBlack == true){
								if((referenceLine[columnIndex] & 0x000000ff) == 255){
									break;
								}
							}else if((referenceLine[columnIndex] & 0x000000ff) == 0){
								break;
							}
							columnIndex++;
						}
					}else{
						while(columnIndex<width && columnIndex<referenceLine.length){
							if(colorBlack == true){
								if((referenceLine[columnIndex] & 0x000000ff) == 255){
									break;
								}
							}else if((referenceLine[columnIndex] & 0x000000ff) == 0){
								break;
							}
							columnIndex++;
						}
					}
					runStart = columnIndex;
				}
				
				// Example: 0000010 (7 bits, code 2) sets targetCol to runStart-3; emitRun then
				// writes refColumn..targetCol and toggles the colour.
				if(codeState == 7){
					if(code == 3){
						targetCol = runStart + 3;
					}else{
						targetCol = runStart - 3;
					}
					emitRun();
				}else if(codeState == 6){
					if(code == 3){
						targetCol = runStart + 2;
					}else{
						targetCol = runStart - 2;
					}
					emitRun();
				}else if(codeState == 3){
					if(code == 3){
						targetCol = runStart + 1;
					}else{
						targetCol = runStart - 1;
					}
					emitRun();
				}else if(codeState == 1){
					targetCol = runStart;
					emitRun();
				}
				lineComplete = true;
				// The next run starts where this one ended.
				refColumn = targetCol;
				if(decodedWidth == width){
					//has reached the end of a row
					startNextRow();
				}
				continue;
			}
			
			//restore bit position and try horizontal mode
			bitMask = (byte) (savedMask & 0x000000ff);
			// Rewinds again before trying horizontal mode.
			bitCount = savedCount;
			bitIndex = savedBitIndex;
			restoreState();
			
			//horizontal mode
			while(!lineComplete && bytePos<data.limit()){
				savedCount = bitCount;
				saveState();
				do{
					bitCount++;
					code = readCode();
					if(codeState == 3){
						break;
					}
					codeState++;
				}while(codeState <= 3);
				
				// Bits 001 introduce two runs, decoded in the order of the current colour, with
				// the 0-bit run first when colorBlack. Neither decoder changes colorBlack, so the
				// colour after both runs is the colour before them. refColumn moves to the pixels
				// decoded so far in the row.
				if(code == 1){// 001 = H
					if(colorBlack){
						writePixels2();
						decodeBlackRuns();
						colorBlack = true;
					}else{
						decodeBlackRuns();
						writePixels2();
						colorBlack = false;
					}
					if(decodedWidth == width){
						//has reached the end of a row
						startNextRow();
					}
					lineComplete = true;
					if(decodedWidth != 0){
						refColumn = decodedWidth;
					}
				}
			}
		}
		// When the last run left leftover bits, the partial byte is padded with 1 bits to eight
		// and painted; for example, pendingBits 3 gets 5 more bits.
		if(remainder>0){
			//incomplete byte might remain. pad with 1s
			partialByte = appendOneBits(8 - pendingBits, partialByte);
			writePixels(partialByte);
		}
		return buff;
	}
	/**
	 * Shifts the given byte left by posCount bits, appending 0 bits.
	 */

	private byte appendZeroBits(int posCount, byte posValue){
		// Example: posValue 0b101 with posCount 2 gives 0b10100. Bits shifted past bit 7 are lost
		// in the byte cast.
		for(int i = 1; i<= posCount;i++){
			posValue = (byte) ((posValue<<1)  );
		}
		return posValue;
	}
	
	/**
	 * Shifts the given byte left by posCount bits, appending 1 bits.
	 */

	private byte appendOneBits(int posCount, byte posValue){
		// Example: posValue 0b101 with posCount 3 gives 0b101111.
		for(int i = 1; i<= posCount;i++){
			posValue = (byte) ((posValue<<1 ) | 1);
		}
		return posValue;
	}
	
	/**
	 * Private, so instances come only from decodeCCITT4; the constructor only fills the code
	 * tables.
	 */
	private PdfCCITT4DecodeFilter() {
		// whiteCodeLengths and whiteCodeValues hold 27 makeup codes matched in writePixels2; index
		// i means a 0-bit run of 64*(i+1) pixels.
		whiteCodeLengths = new byte[]{10, 12, 12, 12, 12, 12, 12, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13};
		whiteCodeValues = new byte[]                 {  15,(byte)0xc8 ,(byte)0xc9 , 91, 51, 52, 53,108,109, 74, 75, 76, 77,114,115,116,117,118,119, 82, 83, 84, 85, 90, 91,100,101};
		// whiteMakeupLengths and whiteMakeupCodes hold 64 terminating codes matched in
		// writePixels2; index i means a 0-bit run of i pixels, 0 to 63.
		whiteMakeupLengths = new byte []{10, 3, 2, 2, 3, 4, 4, 5, 6, 6, 7, 7, 7, 8, 8, 9, 10, 10, 10, 11, 11, 11, 11, 11, 11, 11,
				12, 12,
				12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12,
				12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12, 12};
		whiteMakeupCodes = new byte[] {  55,  2,  3,  2,  3,  3,  2,  3,   5,  4,  4,  5, 7,  4,  7, 24, 23, 24,  8,103,104,108,55, 40, 23, 24,(byte)0xca,(byte)0xcb,(byte)0xcc, (byte)0xcd, 104,105,106,107,(byte)0xd2,(byte)0xd3,(byte)0xd4,(byte)0xd5,(byte)0xd6,(byte)0xd7,108,109, (byte)0xda,(byte)0xdb, 84,  85, 86, 87,100,101, 82, 83, 36, 55, 56, 39,40, 88, 89, 43, 44, 90,102,103};
		// blackMakeupLengths and blackMakeupCodes hold 64 terminating codes matched in
		// decodeBlackRuns; index i means a 1-bit run of i pixels.
		blackMakeupLengths = new byte[] {8, 6, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 8, 8, 8,
				8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8,
				8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8};
		blackMakeupCodes = new byte[] {  53, 7, 7, 8,11,12,14, 15, 19, 20, 7,  8, 8, 3, 52,53,42,43,39,12,8,23,3,4,40,43,19,36,24,2,3,26,27,18,19,20,21,22,23,40,41,42,43,44,45,4,5,10,11,82,83,84,85,36,37, 88, 89,90,91,74,75,50,51,52};
	    // extendedCodeValues, with blackCodeLengths, holds 27 makeup codes matched in
	    // decodeBlackRuns; index i means a 1-bit run of 64*(i+1) pixels.
	    extendedCodeValues = new byte[]
	    		{27,18,23,55,54,55,100,101,104,103,(byte)0xcc,(byte)0xcd,(byte)0xd2,(byte)0xd3,(byte)0xd4,(byte)0xd5,(byte)0xd6,(byte)0xd7,(byte)0xd8,(byte)0xd9,(byte)0xda,(byte)0xdb,(byte)0x98,(byte)0x99,(byte)0x9a , 24, (byte)0x9b};
		blackCodeLengths = new byte[]  {5, 5, 6, 7, 8, 8, 8, 8, 8, 8, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 6, 9};
	}
	/**
	 * Returns a new array of length len that starts with dataBuffer and has 0 in the remaining
	 * entries. len must be at least dataBuffer.length, or the copy runs out of bounds. Each run
	 * growing outputBuffer copies the whole row so far.
	 */
	private byte [] copyBytes(byte [] dataBuffer, int len){
		byte [] copiedData = new byte[len];
		int i = 0;
		
		for(;i<dataBuffer.length;i++){
			copiedData[i] = dataBuffer[i];
		}
		return copiedData;	
	}
	/**
	 * decodeImage locks only its own fresh instance, so this class lock is what keeps decodes one
	 * at a time while they share blackPixel and whitePixel.
	 */
	public static BufferedImage decodeCCITT4(PdfStream imageStream, int img_width, int img_height, boolean invert,
			boolean imageMask, Color maskColor) {
		PdfCCITT4DecodeFilter decoderInstance = new PdfCCITT4DecodeFilter();
		decoderInstance.invert = invert;
		decoderInstance.imageMask = imageMask;
		decoderInstance.maskColor = maskColor;
		synchronized(PdfCCITT4DecodeFilter.class){
			// When inverting, 0 bits are painted 0xFF and 1 bits 0x00.
			if(invert){
				blackPixel = (byte) 0xFF;		//BW inverted
				whitePixel = (byte) 0x00;
			}else{
				blackPixel = 0x00;
				whitePixel = (byte) 0xFF;
			}
			
			return(decoderInstance.decodeImage(imageStream, img_width, img_height));
		}
	}
	
	/**
	 * Example: right after saveState, the bits 0, 0, 1 return 0, 0 and then 1, which matches the
	 * horizontal code 001. Past the data limit, currentByte is 0, so every further bit reads as 0.
	 */
	private int readCode() {
		/*
		 * Read previous code bits and new bit. Returns the code till now and one new bit.
		 */
		lastBits = codeBits;
		// A reload sets bitMask from mask, which saveState set to the saved bit position.
		if(needsReload == true){
			needsReload = false;
			if(bytePos < data.limit()){
				data.position(bytePos);
				currentByte = data.get();
				bitMask = mask;
			}else{
				currentByte = 0;
			}
		}
		if( (currentByte & (bitMask & 0x000000ff)) > 0){
			lastBits = lastBits | 0x0001;
		}
		codeBits = lastBits<<1;
	
		advanceBitMask();								//advance read bit position
		return lastBits;
	}
	/**
	 * Works from the last character backwards, XORing the last character and every second one
	 * before it with (3<<3)^4, and the characters between them with (1<<3)^2. The length is kept
	 * and XOR undoes itself, so applying it twice gives back the input; an empty string returns
	 * empty.
	 */
	public static String decryptString(String str){
		int len = str.length();
		char augStr [] = new char[len];
		int m = (1<<3)^2;
		int i = len-1;
		
		while (i>=0){
			augStr[i] = (char)(str.charAt(i)^(3<<3)^4);
			i--;
			if(i >= 0)	augStr[i] = (char)(str.charAt(i)^ m);
			else break;
			
			i--;
		}
		return new String(augStr);
	}
	
	/**
	 * Runs three stages, each opening with saveState: any number of extended makeup codes, at most
	 * one makeup code, and then one terminating code. Every matched length is written as 1 bits,
	 * with whole 0xFF bytes in the middle and matching 0xFF entries in outputBuffer, and is added
	 * to decodedWidth.
	 */
	private void decodeBlackRuns(){
		/*
		 * Decodes a horizontal-mode run written as 1 bits: extended makeup codes, a makeup code and a terminating code
		 */
		do{
			passDone = false;
			savedCount = bitCount;
			saveState();
			codeState = 1;
			do{
				bitCount++;
				code = readCode();
				if(codeState == 11){
					break;
				}
				codeState++;
			}while(codeState <= 11);
			
			// After 11 bits, code lengths 11 and 12 are tried, with one more bit read after a
			// miss.
			while(codeState <= 12){
				for(int i=0;i<13;i++){
					if(codeState == this.modeLengths[i]){
						if(code==this.modeCodes[i]){
							
							if(pendingBits>0 ){
								//fill the pending byte
								remainder = ((64*(i+27+1)-(8-pendingBits)))%8;
								// Example: index 0 is 1792 pixels. With pendingBits 3, 5 bits
								// finish the byte and 1787 remain, giving remainder 3 and N 223.
								N = (int) Math.round((double)(64*(i+27+1)-(8-pendingBits) - remainder)/8);
								pendingByte = appendOneBits(8-pendingBits, partialByte);		//insert pending bits
								writePixels(pendingByte);
								partialByte = 0;
								outputBuffer = copyBytes(outputBuffer, (outputBuffer.length+(8-pendingBits)));
								fillCount = 8 - pendingBits;
								while(fillCount>= 1){
									outputBuffer[outputBuffer.length-fillCount]   =(byte)0xFF;
									fillCount--;
								}
								
							}else{
								remainder = (64*(i+27+1))%8;
								N = (int) Math.round((double)(64*(i+27+1) - remainder)/8);
							}
							pendingBits = remainder;
							
							for(int M=1;M<=N;M++){
								writePixels(whiteByte);
								outputBuffer = copyBytes(outputBuffer, (outputBuffer.length+8));
								fillCount = 8;
								while(fillCount>= 1){
									outputBuffer[outputBuffer.length-fillCount]   =(byte)0xFF;
									fillCount--;
								}
							}
							if(remainder>0){
								partialByte = appendOneBits(remainder, partialByte);
								outputBuffer = copyBytes(outputBuffer, (outputBuffer.length + remainder));
								
								fillCount = remainder;
								while(fillCount>= 1){
									outputBuffer[outputBuffer.length-fillCount]   =(byte)0xFF;
									fillCount--;
								}
							}				
							decodedWidth = decodedWidth+64*(i+27+1);
							passDone = true;
							break;
						}
					}
				}
				if(passDone){
					break;
				}
				bitCount++;
				codeState++;
				code = readCode();
			}
		}while(passDone);

		//restore , try next
		bitMask = (byte) (savedMask & 0x000000ff);
		// The extended stage repeats while codes match, so consecutive ones add up; the first miss
		// rewinds to where that attempt began.
		bitCount = savedCount;
		bitIndex = savedBitIndex;
		restoreState();
		
		//Starting MAKE UP CODE
		passDone = false;
		savedCount = bitCount;
		saveState();
		codeState = 1;
		do{
			bitCount++;
			code = readCode();
			if(codeState == 5){
				break;
			}
			codeState++;
		}while(codeState <= 5);
		
		// Five bits are read, then lengths 5 to 9 are tried; index i is 64*(i+1) pixels, so index
		// 1 is 128.
		while(codeState <= 9){
			for(int i=0;i<27;i++){
				
				if(codeState == this.blackCodeLengths[i]){
					if(code == (this.extendedCodeValues[i]& 0x000000ff)){
						
						if(pendingBits>0 ){
							//fill the pending byte
							remainder = ((64*(i+1)-(8-pendingBits)))%8;
							N = (int) Math.round((double)(64*(i+1)-(8-pendingBits) - remainder)/8);
							pendingByte = appendOneBits(8-pendingBits, partialByte);
							writePixels(pendingByte);
							partialByte = 0;
							outputBuffer = copyBytes(outputBuffer, (outputBuffer.length+(8-pendingBits)));
							fillCount = 8 - pendingBits;
							while(fillCount>= 1){
								outputBuffer[outputBuffer.length-fillCount]   =(byte)0xFF;
								fillCount--;
							}
							
						}else{
							remainder = (64*(i+1))%8;
							N = (int) Math.round((double) (64*(i+1) - remainder)/8);
						}
						
						pendingBits = remainder;
						for(int M=1;M<=N;M++){
							writePixels(whiteByte);
							outputBuffer = copyBytes(outputBuffer, (outputBuffer.length+8));
							
							fillCount = 8;
							while(fillCount>= 1){
								outputBuffer[outputBuffer.length-fillCount]   =(byte)0xFF;
								fillCount--;
							}
						}
						if(remainder>0){
					
							partialByte = appendOneBits(remainder, partialByte);
							outputBuffer = copyBytes(outputBuffer, (outputBuffer.length + remainder));
							
							fillCount = remainder;
							while(fillCount>= 1){
								outputBuffer[outputBuffer.length-fillCount]   =(byte)0xFF;
								fillCount--;
							}
						}			
						decodedWidth = decodedWidth+64*(i+1);
						passDone = true;
						break;
					}
				}
			}
			if(passDone){
				break;
			}
			bitCount++;
			codeState++;
			code = readCode();
		}

		// Only a missed makeup code is rewound; a match leaves the position after it, ready for
		// the terminating code.
		if(passDone==false){
			//restore , try next
			bitMask = (byte) (savedMask & 0x000000ff);
			bitCount = savedCount;
			bitIndex = savedBitIndex;
			restoreState();
		}
		
		//TERMINATING CODE
		passDone = false;
		savedCount = bitCount;
		saveState();
		codeState = 1;
		do{
			bitCount++;
			code = readCode();
			if(codeState == 4){
				break;
			}
			codeState++;
		}while(codeState <= 4);
		
		// Four bits are read, then lengths 4 to 8 are tried.
		while(codeState <= 8){
			for(int i=0;i<64;i++){
				if(codeState == this.blackMakeupLengths[i]){
					if(code==(this.blackMakeupCodes[i]&0x000000ff)){
						
						// A zero-length terminator (i 0) takes the else branch with remainder 0
						// and N 0, leaving pendingBits as it was. Example: pendingBits 6 and i 10
						// use 2 bits to finish the byte, and the other 8 give N 1 and remainder 0.
						if(pendingBits>0 && i>0){
							if(i >= (8-pendingBits)){
								//fill the pending byte
								remainder = ((i-(8-pendingBits)))%8;
								N = (int) Math.round((double)(i-(8-pendingBits) - remainder)/8);
								pendingByte = appendOneBits(8-pendingBits, partialByte);
								writePixels(pendingByte);
								partialByte = 0;
								outputBuffer = copyBytes(outputBuffer, (outputBuffer.length+(8-pendingBits)));
								fillCount = 8 - pendingBits;
								while(fillCount>= 1){
									outputBuffer[outputBuffer.length-fillCount]   =(byte)0xFF;
									fillCount--;
								}
								pendingBits = remainder;
							}else{
								remainder = i;
								pendingBits = pendingBits+i;
								N = 0;
							}
						}else{
							remainder = (int)(i%8);
							N = (int) Math.round((double)(i - remainder)/8);
							if(i>0)
								pendingBits = remainder;
						}
						
						for(int M=1;M<=N;M++){
							writePixels(whiteByte);
							outputBuffer = copyBytes(outputBuffer, (outputBuffer.length+8));
							fillCount = 8;
							while(fillCount>= 1){
								outputBuffer[outputBuffer.length-fillCount]   =(byte)0xFF;
								fillCount--;
							}
						}
						if(remainder>0){
							partialByte = appendOneBits(remainder, partialByte);
							if(pendingBits==8){//entire byte full
								writePixels(partialByte);
								pendingBits = 0;
								partialByte = 0;
							}
							outputBuffer = copyBytes(outputBuffer, (outputBuffer.length + remainder));
							fillCount = remainder;
							while(fillCount>= 1){
								outputBuffer[outputBuffer.length-fillCount]   =(byte)0xFF;
								fillCount--;
							}
						}
						
						decodedWidth = decodedWidth+i;
						passDone = true;
						break;
					}
				}
			}
			if(passDone){
				break;
			}
			bitCount++;
			codeState++;
			code = readCode();
		}
		passDone = false;
	}
	/**
	 * Caches the read byte and bit position 
	 * */
	private void saveState(){
		// Clearing codeBits and code makes the next readCode calls build a new code from its first
		// bit; codeState restarts at 1.
		codeBits = 0;
		savedBytePos = bytePos;
		// Copying into mask lets a reload after restoreState resume at this bit.
		mask = bitMask;
		savedMask = bitMask;
		codeState = 1;
		code = 0;
		savedBitIndex = bitIndex;
	}
	/**
	 * Restores only the byte and forces a reload; callers put back bitMask, bitCount and bitIndex
	 * themselves.
	 */
	private void restoreState(){
		bytePos = savedBytePos;
		needsReload = true;
	}
	/**
	 * Paints the eight bits, most significant first, moving right and wrapping to the next raster
	 * row at width; once rowIndex reaches height the remaining bits are dropped. Example: 0xF0
	 * paints four whitePixel and then four blackPixel samples. The parameter hides the field
	 * currentByte, so readCode's byte is not touched.
	 */
	private void writePixels(byte currentByte){
		// writes the bits of the byte to the raster, 0 bits as blackPixel and 1 bits as whitePixel
		byte currBitMask;
		int i = 0;
		while(i<8){
			currBitMask = (byte) (currentByte & 0x000000ff& 0x80);
			if(rowIndex>=height){
				return;
			}
			if((currBitMask & 0x000000ff) == 0){
				currentByte =(byte) ((currentByte & 0x000000ff) <<1);
				raster.setPixel(pixelX, rowIndex, new int[]{blackPixel});
				pixelsWritten++;
			}
			else{
				raster.setPixel(pixelX, rowIndex, new int[] {whitePixel});
				pixelsWritten++;
				currentByte = (byte) ((currentByte & 0x000000ff) <<1);
			}
			pixelX++;
			if(pixelX >= width){
				rowIndex++;
				pixelX = 0;
			}
			if(rowIndex>=height){
				return;
			}
			i++;
		}
	}
	/**
	 * Mirrors decodeBlackRuns with 0 bits and padByte; outputBuffer only grows, since its new
	 * entries are already 0.
	 */
	private void writePixels2(){
		/*
		 * Decodes a horizontal-mode run written as 0 bits: extended makeup codes, a makeup code and a terminating code
		 */
		do{
			passDone = false;
			savedCount = bitCount;
			saveState();
			codeState = 1;
			do{
				bitCount++;
				code = readCode();
				if(codeState == 11){
					break;
				}
				codeState++;
			}while(codeState <= 11);
			
			while(codeState <= 12){
				for(int i=0;i<13;i++){
					if(codeState == this.modeLengths[i]){
						if(code==this.modeCodes[i]){
							
							if(pendingBits>0 ){
								//insert  pending bits till aligned
								remainder = ((64*(i+27+1)-(8-pendingBits)))%8;
								N = (int) Math.round((double)(64*(i+27+1)-(8-pendingBits) - remainder)/8);
								pendingByte = appendZeroBits(8-pendingBits, partialByte);
								writePixels(pendingByte);
								partialByte = 0;
								outputBuffer = copyBytes(outputBuffer, (outputBuffer.length+(8-pendingBits)));
							}else{
								remainder = (64*(i+27+1))%8;
								N = (int) Math.round((double)(64*(i+27+1) - remainder)/8);
							}
							pendingBits = remainder;
							for(int M=1;M<=N;M++){
								writePixels(padByte);
								outputBuffer = copyBytes(outputBuffer, (outputBuffer.length+8));
							}
							if(remainder>0){
								partialByte = appendZeroBits(remainder, partialByte);
								outputBuffer = copyBytes(outputBuffer, (outputBuffer.length + remainder));
							}				
							decodedWidth = decodedWidth+64*(i+27+1);
							passDone = true;
							break;
						}
					}
				}
				if(passDone){
					break;
				}
				bitCount++;
				codeState++;
				code = readCode();
			}
		}while(passDone);

		//restore , try next
		bitCount = savedCount;
		bitMask = (byte) (savedMask & 0x000000ff);
		bitIndex = savedBitIndex;
		restoreState();
		
		//Starting MAKE UP CODE
		passDone = false;
		savedCount = bitCount;
		saveState();
		codeState = 1;
		do{
			bitCount++;
			code = readCode();
			// Ten bits are read, then makeup lengths 10 to 13 are tried.
			if(codeState == 10){
				break;
			}
			codeState++;
		}while(codeState <= 10);
		
		while(codeState <= 13){
			for(int i=0;i<27;i++){
				if(codeState == this.whiteCodeLengths[i]){
					if(code == (this.whiteCodeValues[i]&0x000000ff)){
						if(pendingBits>0 ){
							//insert pending bits till aligned
							remainder = ((64*(i+1)-(8-pendingBits)))%8;
							N = (int) Math.round((double)(64*(i+1)-(8-pendingBits) - remainder)/8);
							pendingByte = appendZeroBits(8-pendingBits, partialByte);

							writePixels(pendingByte);
							partialByte = 0;
							outputBuffer = copyBytes(outputBuffer, (outputBuffer.length+(8-pendingBits)));
						}else{
							remainder = (64*(i+1))%8;
							N = (int) Math.round((double) (64*(i+1) - remainder)/8);
						}
						
						pendingBits = remainder;
						for(int M=1;M<=N;M++){
							writePixels(padByte);
							outputBuffer = copyBytes(outputBuffer, (outputBuffer.length+8));
						}
						if(remainder>0){
							partialByte = appendZeroBits(remainder, partialByte);
							outputBuffer = copyBytes(outputBuffer, (outputBuffer.length + remainder));
						}			
						decodedWidth = decodedWidth+64*(i+1);
						passDone = true;
						break;
					}
				}
			}
			if(passDone){
				break;
			}
			bitCount++;
			codeState++;
			code = readCode();
		}

		if(passDone==false){
			//restore , try next
			bitMask = (byte) (savedMask & 0x000000ff);
			bitCount = savedCount;
			bitIndex = savedBitIndex;
			restoreState();
		}
		
		
		//TERMINATING CODE
		passDone = false;
		savedCount = bitCount;
		saveState();
		codeState = 1;
		do{
			bitCount++;
			code = readCode();
			// Two bits are read, then terminating lengths 2 to 12 are tried.
			if(codeState == 2){
				break;
			}
			codeState++;
		}while(codeState <= 2);
		
		while(codeState <= 12){
			for(int i=0;i<64;i++){
				if(codeState == this.whiteMakeupLengths[i]){
					if(code==(this.whiteMakeupCodes[i] & 0x000000ff)){
						
						if(pendingBits>0 && i>0){
							if(i >= (8-pendingBits)){
								//insert pending bits till aligned
								remainder = ((i-(8-pendingBits)))%8;
								N = (int) Math.round((double)(i-(8-pendingBits) - remainder)/8);
							
								pendingByte = appendZeroBits(8-pendingBits, partialByte);
								writePixels(pendingByte);
								partialByte = 0;
								outputBuffer = copyBytes(outputBuffer, (outputBuffer.length+(8-pendingBits)));
								pendingBits = remainder;
							}else{
								remainder = i;
								pendingBits = pendingBits+i;
								N = 0;
							}
						}else{
							remainder = (int)(i%8);
							N = (int) Math.round((double)(i - remainder)/8);
							if(i>0)
								pendingBits = remainder;
						}
						
						for(int M=1;M<=N;M++){
							writePixels(padByte);
							outputBuffer = copyBytes(outputBuffer, (outputBuffer.length+8));
						}
						if(remainder>0){
							partialByte = appendZeroBits(remainder, partialByte);
							if(pendingBits==8){//entire byte full
								writePixels(partialByte);
								pendingBits = 0;
								partialByte = 0;
							}
							outputBuffer = copyBytes(outputBuffer, (outputBuffer.length + remainder));
						}							
						decodedWidth = decodedWidth+i;
						passDone = true;
						break;
					}
				}
			}
			if(passDone){
				break;
			}
			bitCount++;
			codeState++;
			code = readCode();
		}
		passDone = false;
	}
	
	
	/**
	 * Resetting refColumn to -1 makes the first run of the next row start at column 0; runStart
	 * and changePos start at width until a reference scan changes them.
	 */
	private void startNextRow(){
		/*
		 * Function performed at the end of decoding a row. Sets outputBuffer to which a row is decoded to reference line.
		 */
		referenceLine = new byte[0];
		referenceLine = copyBytes(referenceLine, outputBuffer.length);
		int i = 0;
		while(i<=outputBuffer.length-1){
			referenceLine[i] = outputBuffer[i];
			i++;
		}
		outputBuffer = new byte[0];
		refColumn = -1;
		targetCol = -1;
		runStart = width;
		changePos = width;
		decodedWidth = 0;
		colorBlack=false;
		rowCount++;
	}
	private void emitRun(){
		// writes the run from refColumn to targetCol in the current color, then switches color
		int i;

		if(refColumn == -1){
			refColumn = 0;
		}
		if(targetCol>width){
			targetCol = width;
		}
		//write line

		if(pendingBits>0 &&  (targetCol-refColumn)>0){
			// Unlike pass mode, a run that exactly fills the free bits takes the short branch:
			// pendingBits 5 and a 3-pixel run make pendingBits 8, and the full byte is painted
			// below.
			if((targetCol-refColumn)> (8-pendingBits)){
				remainder = ((targetCol-refColumn-(8-pendingBits)))%8;
				N = (int) Math.round((double)(targetCol-refColumn-(8-pendingBits) - remainder)/8);
				
				if(colorBlack == false){
					pendingByte = appendOneBits(8-pendingBits, partialByte);
					writePixels(pendingByte);
					outputBuffer = copyBytes(outputBuffer, (outputBuffer.length+(8-pendingBits)));
					fillCount = 8-pendingBits;
					while(fillCount>= 1){
						outputBuffer[outputBuffer.length-fillCount]   =(byte)0xFF;
						fillCount--;
					}
					
				}else{
					pendingByte = appendZeroBits(8-pendingBits, partialByte);
					writePixels(pendingByte);
					outputBuffer = copyBytes(outputBuffer, (outputBuffer.length+(8-pendingBits)));
				}
				partialByte = 0;
				pendingBits = remainder;
			}else{
				N = 0;
				remainder = targetCol-refColumn;
				pendingBits = pendingBits+(targetCol-refColumn);
			}
		}
		else{
			remainder = (int)((targetCol-refColumn)%8);
			N = (int) Math.round((double)((targetCol-refColumn) - remainder)/8);
			if( (targetCol-refColumn)>0)
				pendingBits = remainder;
		}
	
		for(i=1;i<=N;i++){
			if(colorBlack == false){
				
				writePixels(whiteByte);
				outputBuffer = copyBytes(outputBuffer, (outputBuffer.length+8));
				fillCount = 8;
				while(fillCount>= 1){
					outputBuffer[outputBuffer.length-fillCount]   =(byte)0xFF;
					fillCount--;
				}
				
			}else{
				writePixels(padByte);
				outputBuffer = copyBytes(outputBuffer, (outputBuffer.length+8));
			}
		}
		if(remainder>0){
			
			if(colorBlack == false){
				partialByte = appendOneBits( remainder, partialByte);
				outputBuffer =copyBytes(outputBuffer, (outputBuffer.length + remainder));
				fillCount = remainder;
				while(fillCount>= 1){
					outputBuffer[outputBuffer.length-fillCount]   =(byte)0xFF;
					fillCount--;
				}
				
			}else{
				partialByte = appendZeroBits(remainder, partialByte);
				outputBuffer = copyBytes(outputBuffer, (outputBuffer.length + remainder));
			}
			if(pendingBits==8){//entire byte full
				writePixels(partialByte);
				pendingBits = 0;
				partialByte = 0;
			}
		}	
		
		// A vertical code always switches colour for the next run.
		colorBlack = ! colorBlack;
		decodedWidth = decodedWidth + (targetCol-refColumn);
	}
	
	/**
	 * Returns its argument unchanged.
	 */
	public static String g(String s) {
		return s;
	}

	/**
	 * Returns its argument unchanged.
	 */
	public static String decodeString(String s) {
		return s;
	}

	/**
	 * Returns its argument unchanged.
	 */
	public static String decode(String s) {
		return s;
	}
}
