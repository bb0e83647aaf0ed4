/*
 * Reads a Windows PFM font metrics file from a FontDataReader. verifyPfm checks the version and
 * type words, looks beside the file for companion files by swapping the extension, and then
 * parseTables fills the fields. Parsing runs the header, the offset block, the optional extended
 * metrics, the device, face and driver strings, the width table and the kerning pairs, each
 * seeking to its own position in the shared stream. Multi-byte values are little-endian and are
 * byte-swapped from the reader's big-endian reads. The getters only return what parsing stored.
 */
package com.brinemex.xtremefontengine;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import net.sf.retrotranslator.runtime.java.lang._Integer;
import net.sf.retrotranslator.runtime.java.util._Arrays;

class PFMFontLoader extends Type1Handler implements IType1PFM
{
	private short dfVersion;
	private int dfSize;
	private String dfCopyright;
	private short dfType;
	private short dfPoints;
	private short dfVertRes;
	private short dfHorizRes;
	private short dfAscent;
	private short dfInternalLeading;
	private short dfExternalLeading;
	private byte dfItalic;
	private byte dfUnderline;
	private byte dfStrikeOut;
	private short dfWeight;
	private byte dfCharSet;
	private short dfPixWidth;
	private short dfPixHeight;
	private byte dfPitchAndFamily;
	private short dfAvgWidth;
	private short dfMaxWidth;
	private byte dfFirstChar;
	private short dfLastChar;
	private byte dfDefaultChar;
	private byte dfBreakChar;
	private short drWidthBytes;
	private int dfDevice;
	private int dfFace;
	private int dfBitsPointer;
	private int dfBitsOffset;
	private short dfSizeFields;
	private int dfExtMetricsOffset;
	private int dfExtentTable;
	private int dfOriginTable;
	private int dfPairKernTable;
	private int dfTrackKernTable;
	private int dfDriverInfo;
	private int dfReserved;

	private short extTextMetricsSize;
	private short etmPointSize;
	private short etmOrientation;
	private short etmMasterHeight;
	private short etmMinScale;
	private short etmMaxScale;
	private short etmMasterUnits;
	private short etmCapHeight;
	private short etmXHeight;
	private short etmLowerCaseAscent;
	private short etmLowerCaseDescent;
	private short etmSlant;
	private short etmSuperScript;
	private short etmSubScript;
	private short etmSuperScriptSize;
	private short etmSubScriptSize;
	private short etmUnderlineOffset;
	private short etmUnderlineWidth;
	private short etmDoubleUpperUnderlineOffset;
	private short etmDoubleLowerUnderlineOffset;
	private short etmDoubleUpperUnderlineWidth;
	private short etmDoubleLowerUnderlineWidth;
	private short etmStrikeOutOffset;
	private short etmStrikeOutWidth;
	private short etmKernPairs;
	private short etmKernTracks;

	private String dfFaceName;
	private String dfDeviceName;
	private String driverInfo;
	/**
	 * Maps each character code (a boxed Short) from dfFirstChar to dfLastChar to its width word (a
	 * boxed Short); readCharWidths fills it.
	 */
	private Hashtable charWidthTable;
	private short dfMinWidth;
	/**
	 * Maps a first character (a boxed Integer) to a nested Hashtable from second character to
	 * kerning offset, both boxed Integers; readKernPairs fills it.
	 */
	private Hashtable kernTable;
	private Method[] methods;
	/**
	 * Shared by every read method. verifyPfm assigns it, and each table reader seeks to its own
	 * offset before reading.
	 */
	FontDataReader stream;

	public short getSuperScript()
	{
		return etmSuperScript;
	}

	/**
	 * The header must come first because it sets dfDevice, dfFace, dfMaxWidth and the character
	 * range used later, and readOffsets sets the table offsets tested here.
	 */
	private void parseTables() throws IOException
	{
		readHeader();
		readOffsets();

		// An offset of zero means the table is absent, so it is skipped and its fields stay zero.
		if (dfExtMetricsOffset > 0) readExtTextMetrics();

		readStrings();
		if (dfExtentTable > 0) readCharWidths();
		if (dfPairKernTable > 0) readKernPairs();
	}

	public short getInternalLeading()
	{
		return dfInternalLeading;
	}

	private void readOffsets() throws IOException
	{
		stream.seek(117);
		dfSizeFields = (short) readWordLE();
		dfExtMetricsOffset = (int)readDwordLE();
		dfExtentTable = (int)readDwordLE();
		dfOriginTable = (int)readDwordLE();
		dfPairKernTable = (int)readDwordLE();
		dfTrackKernTable = (int)readDwordLE();
		dfDriverInfo = (int)readDwordLE();
		dfReserved = (int)readDwordLE();
	}

	public short getLowerCaseAscent()
	{
		return etmLowerCaseAscent;
	}

	public short getCapHeight()
	{
		return etmCapHeight;
	}

	public short getXHeight()
	{
		return etmXHeight;
	}

	public byte getItalic()
	{
		return dfItalic;
	}

	public byte getBreakChar()
	{
		return dfBreakChar;
	}

	public short getOrientation()
	{
		return etmOrientation;
	}

	public short getSubScript()
	{
		return etmSubScript;
	}

	public Hashtable getKernTable()
	{
		return kernTable;
	}

	public Hashtable getCharWidthTable()
	{
		return charWidthTable;
	}

	public int getExtMetricsOffset()
	{
		return dfExtMetricsOffset;
	}

	public short getHorizRes()
	{
		return dfHorizRes;
	}

	public byte getPitchAndFamily()
	{
		return dfPitchAndFamily;
	}

	public int getDriverInfo()
	{
		return dfDriverInfo;
	}

	public short getStrikeOutWidth()
	{
		return etmStrikeOutWidth;
	}

	public short getSubScriptSize()
	{
		return etmSubScriptSize;
	}

	public short getKernTracks()
	{
		return etmKernTracks;
	}

	public short getVertRes()
	{
		return dfVertRes;
	}

	public short getLastChar()
	{
		return dfLastChar;
	}

	public int getSize()
	{
		return dfSize;
	}

	// Reads a little-endian 16-bit word
	private int readWordLE() throws IOException
	{
		// readShort combines the two bytes big-endian, so swapping them gives the little-endian
		// value; bytes 0x00 0x01 read as 0x0001 and come back as 0x0100 (256). Callers cast the
		// result to short for signed fields.
		short int1 = stream.readShort();
		int low = (int1 & 0xFF00) >>> 8;
		int high = (int1 & 0x00FF) << 8;

		return low+high;
	}

	public short getExtTextMetricsSize()
	{
		return extTextMetricsSize;
	}

	public short getDoubleLowerUnderlineOffset()
	{
		return etmDoubleLowerUnderlineOffset;
	}

	public byte getCharSet()
	{
		return dfCharSet;
	}

	public int getOriginTable()
	{
		return dfOriginTable;
	}

	public short getMinWidth()
	{
		return dfMinWidth;
	}

	public int getDevice()
	{
		return dfDevice;
	}

	public short getUnderlineOffset()
	{
		return etmUnderlineOffset;
	}

	public short getPoint()
	{
		return dfPoints;
	}

	public int getExtentTable()
	{
		return dfExtentTable;
	}

	/**
	 * No property info is provided, and getPropertyCount reports 0 to match.
	 */
	public FontPropertyInfo getPropertyInfo()
	{
		return null;
	}

	public short getMinScale()
	{
		return etmMinScale;
	}

	public short getDoubleUpperUnderlineWidth()
	{
		return etmDoubleUpperUnderlineWidth;
	}

	public short getAvgWidth()
	{
		return dfAvgWidth;
	}

	// Reads a little-endian 32-bit double word
	private long readDwordLE() throws IOException
	{
		// readInt reads big-endian, so the four bytes are reversed; bytes 0x01 0x00 0x00 0x00 read
		// as 0x01000000 and yield 1. Callers cast the result to int.
		int int1 = stream.readInt();

		long high = (int1 & 0xFF000000) >>> 24;
		long nhigh = (int1 & 0x00FF0000) >>> 8;
		long nlow = (int1 & 0x0000FF00) << 8;
		long low = (int1 & 0x000000FF) << 24;

		return (high+nhigh+nlow+low);
	}

	/**
	 * Both tables start empty, so their getters return empty tables rather than null when a file
	 * has no width or kerning table.
	 */
	PFMFontLoader()
	{
		kernTable = new Hashtable();
		charWidthTable = new Hashtable();
	}

	public byte getDefaultChar()
	{
		return dfDefaultChar;
	}

	/**
	 * Returns the string read at the dfDevice offset.
	 */
	public String getDeviceType()
	{
		return dfDeviceName;
	}

	public short getPixHeight()
	{
		return dfPixHeight;
	}

	public byte getStrikeOut()
	{
		return dfStrikeOut;
	}

	/**
	 * Reads the zero-terminated strings at the dfDevice, dfFace and dfDriverInfo offsets; an
	 * offset of zero leaves that string null. Bytes become characters through the platform default
	 * charset, and the list is cleared between strings.
	 */
	private void readStrings() throws IOException
	{
		List pfmStrings = new ArrayList();
		byte nextChar;

		if (dfDevice > 0)
		{
			stream.seek(dfDevice);
			while ((nextChar = (byte) readPackedByte()) != 0) pfmStrings.add(nextChar);
			byte[] b = new byte[pfmStrings.size()];
			int index = 0;
			for(int iLoop = 0; iLoop < pfmStrings.size(); iLoop++) { b[index] = ((Byte)pfmStrings.get(index)).byteValue(); index++; }
			dfDeviceName = new String(b);
			pfmStrings.clear();
		}

		if (dfFace > 0)
		{
			stream.seek(dfFace);
			while ((nextChar = (byte) readPackedByte()) != 0) pfmStrings.add(nextChar);
			byte[] b = new byte[pfmStrings.size()];
			int index = 0;
			for(int iLoop = 0; iLoop < pfmStrings.size(); iLoop++) { b[index] = ((Byte)pfmStrings.get(index)).byteValue(); index++; }
			dfFaceName = new String(b);
			pfmStrings.clear();
		}

		if (dfDriverInfo > 0)
		{
			stream.seek(dfDriverInfo);
			while ((nextChar = (byte) readPackedByte()) != 0) pfmStrings.add(nextChar);
			byte[] b = new byte[pfmStrings.size()];
			int index = 0;
			for(int iLoop = 0; iLoop < pfmStrings.size(); iLoop++) { b[index] = ((Byte)pfmStrings.get(index)).byteValue(); index++; }
			driverInfo = new String(b);
			pfmStrings.clear();
		}
	}

	/**
	 * The table starts with a pair count word, followed by four bytes per pair: the first
	 * character, the second character and a signed offset word. If a pair repeats, the first
	 * offset read is kept.
	 */
	private void readKernPairs() throws IOException
	{
		stream.seek(dfPairKernTable);

		int count = (short) readWordLE();
		Hashtable kerningPairs;
		int offsetValue;
		byte firstChar;
		byte nextChar;

		while (count > 0)
		{
			count--;
			firstChar = (byte) readPackedByte();
			nextChar = (byte) readPackedByte();
			int value = (short) readWordLE();
			if(value > 0x8000) offsetValue = -(0x10000 - value);
			else offsetValue = value;

			// Pairs that share a first character go into one nested table, which is created on
			// first use.
			kerningPairs = (Hashtable)kernTable.get(_Integer.valueOf(firstChar));
			if (kerningPairs == null) kerningPairs = new Hashtable();

			if (!kerningPairs.containsKey(_Integer.valueOf(nextChar)))
			kerningPairs.put(_Integer.valueOf(nextChar), _Integer.valueOf(offsetValue));

			if (!kernTable.contains(_Integer.valueOf(firstChar)))
			kernTable.put(_Integer.valueOf(firstChar), kerningPairs);
		}
	}

	public int getPropertyCount()
	{
		return 0;
	}

	/**
	 * Returns pfmFlag as passed, or true once the signature matches; only then are companion files
	 * searched for and tables parsed. Changes to the flag and path parameters stay local to this
	 * call.
	 */
	boolean verifyPfm(FontDataReader stream, boolean pfbFlag, boolean pfmFlag, boolean afmFlag, String _pfbFile, String _pfmFile, String _afmFile) throws IOException
	{
		this.stream = stream;
		byte[] font = new byte[(int)(this.stream.length())];
		byte[] dummy = new byte[(int)(this.stream.length())];

		if (font == null || font.length <= 0) return pfmFlag;
		else
		{
			this.stream.seek(0);
			int byte1 = readWordLE();
			this.stream.skipBytes(64);
			int byte2 = readWordLE();
			// dfVersion 0x100 and dfType 0x81 mark a PFM file
			if (byte1 == 0x100 && byte2 == 0x81) pfmFlag = true;
		}

		if (pfmFlag)
		{
			// The PFM path comes from the reader and is the base for the companion file names.
			_pfmFile = stream.getAbsoluteFilePath();
			if(!pfbFlag)
			{
				String[] pfbExtList = {FontPropertyInfo.decodeString(""), _Arrays.g(""), FontPropertyInfo.decodeString(""), _Arrays.g(""), FontPropertyInfo.decodeString(""), _Arrays.g(""), FontPropertyInfo.decodeString(""), _Arrays.g("")};
				File file;
				for(String extension : pfbExtList)
				{
					// Drops the last four characters of the path and appends each candidate
					// extension in turn; the first file that exists wins, and the loop stops.
					file = new File(_pfmFile.substring(0, _pfmFile.length() - 4)+extension);
					if(file.exists())
					{
						Type1Font type1 = new Type1Font();
						// The companion verifier receives the flags and paths as they stand before
						// this match is recorded.
						type1.verifyPfb(stream, pfbFlag, pfmFlag, afmFlag, _pfbFile, _pfmFile, _afmFile);
						pfbFlag = true;
						_pfbFile = _pfmFile.substring(0, _pfmFile.length() - 4)+extension;
						break;
					}
				}
			}
			if(!afmFlag)
			{
				String[] afmExtList = {FontPropertyInfo.decodeString(""), _Arrays.g(""), FontPropertyInfo.decodeString(""), _Arrays.g(""), FontPropertyInfo.decodeString(""), _Arrays.g(""), FontPropertyInfo.decodeString(""), _Arrays.g("")};
				File file;
				for(String extension : afmExtList)
				{
					file = new File(_pfmFile.substring(0, _pfmFile.length() - 4)+extension);
					if(file.exists())
					{
						AFMFontLoader afm = new AFMFontLoader();
						afm.verifyAfm(stream, pfbFlag, pfmFlag, afmFlag, _pfbFile, _pfmFile, _afmFile);
						afmFlag = true;
						_afmFile = _pfmFile.subSequence(0, _pfmFile.length() - 4) + extension;
						break;
					}
				}
			}
			// Runs only after the signature matched, since every table offset comes from that
			// header.
			parseTables();
		}
		return pfmFlag;
	}

	public short getVersion()
	{
		return dfVersion;
	}

	public byte getUnderline()
	{
		return dfUnderline;
	}

	public int getKernPairTable()
	{
		return dfPairKernTable;
	}

	public short getLowerCaseDescent()
	{
		return etmLowerCaseDescent;
	}

	public short getKernPairs()
	{
		return etmKernPairs;
	}

	public short getMasterUnits()
	{
		return etmMasterUnits;
	}

	public short getSlant()
	{
		return etmSlant;
	}

	public int getFace()
	{
		return dfFace;
	}

	public short getMaxScale()
	{
		return etmMaxScale;
	}

	public short getExternalLeading()
	{
		return dfExternalLeading;
	}

	// Reads one byte, recombining its high and low nibbles
	private short readPackedByte() throws IOException
	{
		short byte1 = (short) stream.readByte();
		short high = (short)((byte1 & 0X000000F0) >>> 4);
		short low = (short)(byte1 & 0X0000000F);
		short packedByte = (short)((high << 4) + low);

		return packedByte;
	}

	public int getTrackKernTable()
	{
		return dfTrackKernTable;
	}

	public short getMasterHeight()
	{
		return etmMasterHeight;
	}

	public short getSizeFields()
	{
		return dfSizeFields;
	}

	public short getUnderlineWidth()
	{
		return etmUnderlineWidth;
	}

	public short getDoubleUpperUnderlineOffset()
	{
		return etmDoubleUpperUnderlineOffset;
	}

	/**
	 * Returns the face name string read at the dfFace offset.
	 */
	public String getWindowsName()
	{
		return dfFaceName;
	}

	/**
	 * Reads one little-endian width word per character from dfFirstChar to dfLastChar inclusive,
	 * keyed by that character code; a range of 32 to 255 reads 224 words.
	 */
	private void readCharWidths() throws IOException
	{
		stream.seek(dfExtentTable);
		// Starting from dfMaxWidth means dfMinWidth never exceeds it, even when no widths are
		// read.
		dfMinWidth = dfMaxWidth;
		
		for (short iLoop = dfFirstChar; iLoop <= dfLastChar; iLoop++)
		{
			charWidthTable.put(iLoop, (short)readWordLE());

			if(((Short) charWidthTable.get(iLoop)).shortValue() < dfMinWidth)
			dfMinWidth = ((Short) charWidthTable.get(iLoop)).shortValue();
		}
	}

	/**
	 * Reads bytes from the current position as characters until a zero byte, which is consumed but
	 * not appended.
	 */
	public String readStringPFM() throws IOException
	{
		StringBuffer result = new StringBuffer();

		int c = stream.read();
		while (c > 0)
		{
			result.append((char)c);
			c = stream.read();
		}

		// Throw an exception if we hit EOF
		if (c == -1)
		throw new EOFException(FontPropertyInfo.decodeString(""));

		return result.toString();
	}

	public short getStrikeOutOffset()
	{
		return etmStrikeOutOffset;
	}

	public short getType()
	{
		return dfType;
	}

	/**
	 * The extended metrics block is 26 consecutive little-endian words starting at
	 * dfExtMetricsOffset, read in the order the fields are declared.
	 */
	private void readExtTextMetrics() throws IOException
	{
		stream.seek(dfExtMetricsOffset);

		extTextMetricsSize = (short) readWordLE();
		etmPointSize = (short) readWordLE();
		etmOrientation = (short) readWordLE();
		etmMasterHeight = (short) readWordLE();
		etmMinScale = (short) readWordLE();
		etmMaxScale = (short) readWordLE();
		etmMasterUnits = (short) readWordLE();
		etmCapHeight = (short) readWordLE();
		etmXHeight = (short) readWordLE();
		etmLowerCaseAscent = (short) readWordLE();
		etmLowerCaseDescent = (short) readWordLE();
		etmSlant = (short) readWordLE();
		etmSuperScript = (short) readWordLE();
		etmSubScript = (short) readWordLE();
		etmSuperScriptSize = (short) readWordLE();
		etmSubScriptSize = (short) readWordLE();
		etmUnderlineOffset = (short) readWordLE();
		etmUnderlineWidth = (short) readWordLE();
		etmDoubleUpperUnderlineOffset = (short) readWordLE();
		etmDoubleLowerUnderlineOffset = (short) readWordLE();
		etmDoubleUpperUnderlineWidth = (short) readWordLE();
		etmDoubleLowerUnderlineWidth = (short) readWordLE();
		etmStrikeOutOffset = (short) readWordLE();
		etmStrikeOutWidth = (short) readWordLE();
		etmKernPairs = (short) readWordLE();
		etmKernTracks = (short) readWordLE();
	}

	public short getWidthBytes()
	{
		return drWidthBytes;
	}

	/**
	 * Returns the string read at the dfDriverInfo offset.
	 */
	public String getPostscriptName()
	{
		return driverInfo;
	}

	/**
	 * Reads the packed header from offset 0 in file order with no padding, so the reads must stay
	 * in this order for the seek to 117 in readOffsets to line up.
	 */
	private void readHeader() throws IOException
	{
		stream.seek(0);
		dfVersion = (short) readWordLE();
		dfSize = (int)readDwordLE();
		byte[] copyRight = new byte[60];
		stream.read(copyRight, 0, copyRight.length);
		dfCopyright = new String(copyRight);
		dfType = (short) readWordLE();
		dfPoints = (short) readWordLE();
		dfVertRes = (short) readWordLE();
		dfHorizRes = (short) readWordLE();
		dfAscent = (short) readWordLE();
		dfInternalLeading = (short) readWordLE();
		dfExternalLeading = (short) readWordLE();
		dfItalic = (byte) readPackedByte();
		dfUnderline = (byte) readPackedByte();
		dfStrikeOut = (byte) readPackedByte();
		dfWeight = (short) readWordLE();
		dfCharSet = (byte) readPackedByte();
		dfPixWidth = (short) readWordLE();
		dfPixHeight = (short) readWordLE();		
		dfPitchAndFamily = (byte) readPackedByte();
		dfAvgWidth = (short) readWordLE();
		dfMaxWidth = (short) readWordLE();
		dfFirstChar = (byte) readPackedByte();
		// readPackedByte yields 0 to 255, so this short field keeps codes above 127 positive,
		// while the byte fields hold them as negative values.
		dfLastChar = (short)readPackedByte();
		dfDefaultChar = (byte) readPackedByte();
		dfBreakChar = (byte) readPackedByte();
		drWidthBytes = (short) readWordLE();
		dfDevice = (int)readDwordLE();
		dfFace = (int)readDwordLE();
		dfBitsPointer = (int)readDwordLE();
		dfBitsOffset = (int)readDwordLE();
	}

	public int getBitsOffset()
	{
		return dfBitsOffset;
	}

	public String getCopyright()
	{
		return dfCopyright;
	}

	public short getPixWidth()
	{
		return dfPixWidth;
	}

	public int getReserved()
	{
		return dfReserved;
	}

	public short getDoubleLowerUnderlineWidth()
	{
		return etmDoubleLowerUnderlineWidth;
	}

	public int getBitsPointer()
	{
		return dfBitsPointer;
	}

	public int getAscent()
	{
		return dfAscent;
	}

	public byte getFirstChar()
	{
		return dfFirstChar;
	}

	public short getPointSize()
	{
		return etmPointSize;
	}

	public short getWeight()
	{
		return dfWeight;
	}

	public short getMaxWidth()
	{
		return dfMaxWidth;
	}

	public short getSuperScriptSize()
	{
		return etmSuperScriptSize;
	}
}
