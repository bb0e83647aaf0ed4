/*
 * Parses a TrueType font from a FontDataReader into table objects, then answers metric, naming,
 * character-mapping and outline queries from them. check reads the table directory at a given
 * offset and, when one of four tag values appears in it, calls loadTables. loadTables walks
 * requiredTableTags in order and hands each matching directory entry to a reader that seeks to the
 * entry's offset and fills one field; several readers use fields filled by earlier ones, so that
 * order matters. Most getters read those fields and fall back to 0 or null when a table is
 * missing, and every setter throws XFEException. Outlines are decoded on demand by
 * getShapeForGlyphIndex, which converts font units to device pixels and expands composite glyphs
 * recursively through shared instance state; close releases the reader and drops the tables.
 */
package com.brinemex.xtremefontengine;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sf.retrotranslator.runtime.java.lang._String;
import net.sf.retrotranslator.runtime.java.util._Arrays;

/**
 * Implements ITrueTypeFont over one font at a time. Each instance holds one FontDataReader, one
 * set of parsed tables and scratch fields for outline building, so the reader position,
 * simpleGlyph and compositeChain are shared by every request made on the instance.
 */
class TrueTypeHandler implements ITrueTypeFont {

	/**
	 * Static tag values copied into requiredTableTags when each instance is built; changing them
	 * later does not alter an instance that already exists.
	 */
	private static String customTableTag = "";
	private static String extraTableTag = "";

	private FontFileHeader fontFileHeader;
	private String[] standardGlyphNames;
	private ControlValueTable controlValueTable;
	private OS2Table os2Table;
	/**
	 * Glyph ID to glyph name, filled by readGlyphTable; an ID already present keeps the name it
	 * got first. getGlyphIDNameMap hands out this map itself.
	 */
	TreeMap<Integer, String> glyphIdNameMap;
	/**
	 * Scratch translation in font units for the component being placed; getShapeForGlyphIndex adds
	 * the component's offset, converts it to pixels and sets it back to 0 before recursing into
	 * the component.
	 */
	private int compositeYOffset;
	private Method[] sortedMethods;
	private Hashtable cache;
	private FontDataReader fontReader;
	/**
	 * Glyph ID to header data (offset, contour count, bounding box, composite flag, name) built by
	 * readGlyphTable; getGlyphID(String) scans it in ascending ID order because it is a TreeMap.
	 */
	TreeMap<Integer, GlyphData> glyphInfoMap;
	private MaxpTable maxProfile;
	/**
	 * Absolute reader position of the glyf data; loca offsets are added to it, so readGlyphTable
	 * must have run before any outline is decoded.
	 */
	private long glyfTableOffset;
	private CmapTable cmapTable;
	private Method[] propertyMethods;
	/**
	 * X counterpart of compositeYOffset, with the same add, convert and reset cycle.
	 */
	private int compositeXOffset;
	private GlyphOutlineData compositeBuilder;
	/**
	 * Stack of glyph IDs whose composite records are being expanded; a component already on it is
	 * skipped, which stops a glyph from including itself directly or through one of its
	 * components.
	 */
	private LinkedList<Integer> compositeChain = new LinkedList<Integer>();
	private LtshTable linearThresholdTable;
	private LocaTable locaTable;
	private KernTable kernTable;
	private GlyphInstructions fpgmProgram;
	private InstructionSet prepProgram;
	private GaspTable gaspTable;
	/**
	 * Points and flags of the most recent simple glyph decoded; every simple-glyph decode replaces
	 * it.
	 */
	private SimpleGlyph simpleGlyph;
	private VerticalMetricsTable verticalMetrics;
	/**
	 * Flat list of the format 0 kerning pairs of all kern subtables, in file order; getKern
	 * returns the first match.
	 */
	LinkedList<KernPair> kernPairs;
	private HeadTable headTable;
	/**
	 * Encoding ID to EncodingType for platform 0 records; macEncodingMap serves platform 1 and
	 * windowsEncodingMap platform 3, both in readNameTable and readCmapTable.
	 */
	HashMap<Integer, EncodingType> unicodeEncodingMap;
	private PostTable postTable;
	private RandomAccessFile randomAccessFile;
	public FontType typeOfFont;
	/**
	 * Reused list that getSupportedEncodings clears and refills on every call.
	 */
	LinkedList<EncodingType> supportedEncodings;
	private DataInputStream dataInput;
	private HdmxTable vdmxTable;
	/**
	 * Reader position at which check reads the table directory; 0 when the one-argument check is
	 * used.
	 */
	long fontOffset;
	/**
	 * Tags loadTables looks for, in the order their tables are read. readHorizontalMetrics needs
	 * hheaTable and maxProfile, readLocaTable needs headTable, readGlyphTable needs maxProfile and
	 * locaTable, readVerticalMetrics needs vheaTable, and cmap formats 2, 4 and 6 and post format
	 * 3 need maxProfile, so an entry must come after the entries its reader relies on.
	 */
	private String[] requiredTableTags = { "", "", "", "", TrueTypeHandler.customTableTag,
			TrueTypeHandler.extraTableTag, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
			"", "", "" };
	private VerticalHeaderTable vheaTable;
	private HorizontalMetricsTable horizontalMetrics;
	private NameTableHeader nameTable;
	private TableDirectory tableDirectory;
	HashMap<Integer, EncodingType> macEncodingMap;
	private HheaTable hheaTable;
	HashMap<Integer, EncodingType> windowsEncodingMap;

	public void setMaxPoints(int maxPoints) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));

	}

	public void setWinDescent(int winDescent) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));

	}

	/**
	 * Reads the head fields in stream order from startingOffset. Version and revision combine a
	 * signed whole part with the next unsigned short divided by 16384, so bytes 00 01 00 00 give
	 * 1.0. Created and modified are kept as 8 raw bytes each. unitsPerEm drives every pixel
	 * conversion and indexToLocFormat decides how readLocaTable reads offsets, so this reader must
	 * run before both.
	 */
	private void readHeadTable(long tableLength, long startingOffset)
			throws IOException {

		fontReader.seek(startingOffset);
		headTable = new HeadTable();
		headTable.setVersion(fontReader.readShort()
				+ fontReader.readUnsignedShort() / 16384.0F);
		headTable.setFontRevision(fontReader.readShort()
				+ fontReader.readUnsignedShort() / 16384.0F);
		headTable.setCheckSumAdjustment(fontReader.readUnsignedInt());
		headTable.setMagicNumber(fontReader.readUnsignedInt());
		headTable.setFlags(fontReader.readUnsignedShort());
		headTable.setUnitsPerEm(fontReader.readUnsignedShort());
		headTable.setCreated(fontReader.readUnsignedBytes(8));
		headTable.setModified(fontReader.readUnsignedBytes(8));
		headTable.setxMin(fontReader.readShort());
		headTable.setyMin(fontReader.readShort());
		headTable.setxMax(fontReader.readShort());
		headTable.setyMax(fontReader.readShort());
		headTable.setMacStyle(fontReader.readUnsignedShort());
		headTable.setLowestRecPPEM(fontReader.readUnsignedShort());
		headTable.setFontDirectionHint(fontReader.readShort());
		headTable.setIndexToLocFormat(fontReader.readShort());
		headTable.setGlyphDataFormat(fontReader.readShort());

	}

	/**
	 * Bounding-box top in font units from head; 0 before head is read and after close() nulls it.
	 */
	public short getBBox_yMax() {

		if (headTable != null) {
			return headTable.getyMax();
		}
		return 0;
	}

	public void setMinMemType42(long value) throws XFEException {

		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	/**
	 * Signed post value in font units; the 0 returned without a post table cannot be told apart
	 * from a stored zero.
	 */
	public short getUnderlinePosition() {
		if (postTable != null) {
			return postTable.getUnderlinePosition();

		}
		return 0;
	}

	public void setFixedPitch(long FixedPitch) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	/**
	 * Returns the first record, in file order, with name ID 17 on platform 0 or 3. Platform 1
	 * records are never returned, so a font that names itself only there yields null, as does a
	 * font without a name table.
	 */
	public String getPreferredSubFamily() {

		if (nameTable != null) {

			Iterator it = nameTable.getNameRecords().iterator();

			while (it.hasNext()) {
				NameRecord nameRecord = (NameRecord) it.next();
				if (nameRecord != null
						&& (nameRecord.getPlatformID() == 0 || nameRecord
								.getPlatformID() == 3)
						&& nameRecord.getNameID() == 17) {

					return (String) nameRecord.getData();

				}

			}
		}

		return null;
	}

	public void setManufacturer(String manufacturer) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	public void setSubscriptYOffset(short subscriptYOffset)
			throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	/**
	 * For each tag in requiredTableTags, scans the whole directory and reads every entry whose tag
	 * matches ignoring case, so a tag listed twice in the directory is read twice and the later
	 * read replaces the field. Tags are turned into TableType constants by name; TableType.valueOf
	 * throws IllegalArgumentException for a name with no constant, and that exception leaves
	 * loadTables and check.
	 */
	private void loadTables() throws IOException {

		int length = requiredTableTags.length;
		String tableTag;
		for (int i = 0; i < length; i++) {
			tableTag = requiredTableTags[i];
			Iterator it = tableDirectory.getTableEntries().iterator();
			while (it.hasNext()) {
				TableRecord tableRecord = (TableRecord) it.next();
				if (tableRecord == null)
					continue;
				if (!tableRecord.getTag().equalsIgnoreCase(tableTag))
					continue;
				long offset = tableRecord.getOffset() & ~0L;
				if (fontOffset != 0L) {
				}
				String tableName;
				// tags that are no valid enum constant names are mapped first
				if ((tableName = tableRecord.getTag()).equals(""))
					tableName = FontFactory.decode("");
				if (tableName.equals(""))
					tableName = _Arrays.g("");
				// TableTypeCases.ordinalMap turns the enum ordinal into a case number; a value
				// outside 1 to 24 reaches default and the table is ignored.
				switch (TableTypeCases.ordinalMap[TableType.valueOf(tableName).ordinal()]) {
				case 1:
					readCmapTable(tableRecord.getLength(), offset);
					break;

				case 2:
					readGlyphTable(tableRecord.getLength(), offset);
					break;

				case 3:
					readHeadTable(tableRecord.getLength(), offset);
					break;

				case 4:
					readHheaTable(tableRecord.getLength(), offset);
					break;

				case 5:
					readHorizontalMetrics(tableRecord.getLength(), offset);
					break;

				case 6:
					readLocaTable(tableRecord.getLength(), offset);
					break;

				case 7:
					readMaxProfile(tableRecord.getLength(), offset);
					break;

				case 8:
					readNameTable(tableRecord.getLength(), offset);
					break;

				case 9:
					readPostTable(tableRecord.getLength(), offset);
					break;

				case 10:
					readOs2Table(tableRecord.getLength(), offset);
					break;

				case 11:
					readControlValueTable(tableRecord.getLength(), offset);
					break;

				// Cases 12, 13, 14 and 22 call methods with empty bodies, so those tables are
				// matched but leave no field set.
				case 12:
					skipBitmapTable(tableRecord.getLength(), offset);
					break;

				case 13:
					skipBitmapTableUnused(tableRecord.getLength(), offset);
					break;

				case 14:
					skipLinearTable(tableRecord.getLength(), offset);
					break;

				case 15:
					readFpgmProgram(tableRecord.getLength(), offset);
					break;

				case 16:
					readGaspTable(tableRecord.getLength(), offset);
					break;

				case 17:
					readVdmxTable(tableRecord.getLength(), offset);
					break;

				case 18:
					readKernTable(tableRecord.getLength(), offset);
					break;

				case 19:
					readLinearThreshold(tableRecord.getLength(), offset);
					break;

				case 20:
					readPrepProgram(tableRecord.getLength(), offset);
					break;

				case 21:
					readFontHeaderTable(tableRecord.getLength(), offset);
					break;

				case 22:
					skipSegmentTable(tableRecord.getLength(), offset);
					break;

				case 23:
					readVerticalHeader(tableRecord.getLength(), offset);
					break;

				case 24:
					readVerticalMetrics(tableRecord.getLength(), offset);
					break;

				default:
					break;
				}
			}
		}
	}

	public short getHorizontalCaretSlopeRise() {

		if (hheaTable != null) {
			return hheaTable.getCaretSlopeRise();
		}
		return 0;
	}

	public short getHorizontalCaretSlopeRun() {

		if (hheaTable != null) {
			return hheaTable.getCaretSlopeRun();
		}
		return 0;
	}

	/**
	 * Looks the code up in each cmap subtable whose encoding equals the requested one, in cmap
	 * order, and returns the first hit. EncodingType.None selects the first supported encoding;
	 * getSupportedEncodings().get(0) throws IndexOutOfBoundsException when no cmap subtable
	 * exists. Returns 0 when nothing matches or no cmap was read, which is also the ID of glyph 0.
	 */
	public int getGlyphID(int charCode, EncodingType encoding) throws XFEException {

		int charCodeOriginal = charCode;
		if (encoding == EncodingType.None) {
			encoding = (EncodingType) getSupportedEncodings().get(0);
		}
		if (cmapTable != null) {

			Iterator it = cmapTable.getEncodingTables().iterator();
			while (it.hasNext()) {
				CmapSubtable cmapSubtable = (CmapSubtable) it.next();
				if (cmapSubtable != null
						&& cmapSubtable.getEncoding() == encoding) {

					if (cmapSubtable.getCharacterCodeToGlyphId().containsKey(
							charCode)) {
						return (Integer) cmapSubtable.getCharacterCodeToGlyphId().get(
								charCode);
					} else { // try with 0xf000
						// For Microsoft_Symbol, codes 0 to 0xFF are retried in the 0xF000 block,
						// so 0x41 is looked up again as 0xF041. charCode keeps the shifted value
						// for any later subtable of the same encoding.
						if (encoding == EncodingType.Microsoft_Symbol
								&& charCode >= 0 && charCode <= 0x00FF) {

							charCode = charCode + 0xf000;
							if (cmapSubtable.getCharacterCodeToGlyphId()
									.containsKey(charCode)) {
								return (Integer) cmapSubtable.getCharacterCodeToGlyphId()
										.get(charCode);
							}
						}
					}

				}
			}
		}

		return 0;
	}

	/**
	 * maxp limit; each maxp getter returns 0 before maxp is read and after close().
	 */
	public int getMaxCompositeContours() {

		if (maxProfile != null) {
			return maxProfile.getMaxCompositeContours();
		}
		return 0;
	}

	public int getMaxComponentElements() {

		if (maxProfile != null) {
			return maxProfile.getMaxComponentElements();
		}
		return 0;
	}

	public int getMaxStorage() {

		if (maxProfile != null) {
			return maxProfile.getMaxStorage();
		}
		return 0;
	}

	/**
	 * Reads the 6-byte header, then each 12-byte record's fields, jumps into string storage at
	 * startingOffset plus the storage offset plus the record offset, turns the bytes into text
	 * with the platform default charset whatever the record's platform and encoding, and seeks
	 * back to the following record.
	 */
	private void readNameTable(long tableLength, long startingOffset)
			throws IOException {

		fontReader.seek(startingOffset);
		nameTable = new NameTableHeader();
		nameTable.setFormat(fontReader.readUnsignedShort());
		nameTable.setNumOfNameRecords(fontReader.readUnsignedShort());
		nameTable.setOffset(fontReader.readUnsignedShort());
		for (int i = 0; i < nameTable.getNumOfNameRecords(); i++) {
			NameRecord nameRecord = new NameRecord();
			nameRecord.setPlatformID(fontReader.readUnsignedShort());
			nameRecord.setSpecificEncodingID(fontReader.readUnsignedShort());
			// Platforms 0, 1 and 3 pick the Unicode, Mac and Windows maps; any other platform
			// leaves the record's encoding unset.
			switch (nameRecord.getPlatformID()) {
			case 0:
				nameRecord
						.setEncoding(unicodeEncodingMap.get(nameRecord
								.getSpecificEncodingID()));
				break;
			case 1:
				nameRecord.encoding = macEncodingMap
						.get(nameRecord.getSpecificEncodingID());
				break;
			case 3:
				nameRecord.encoding = windowsEncodingMap
						.get(nameRecord.getSpecificEncodingID());
				break;
			default:
				break;
			}

			nameRecord.setLanguageID(fontReader.readUnsignedShort());
			nameRecord.setNameID(fontReader.readUnsignedShort());
			nameRecord.setLength(fontReader.readUnsignedShort());
			nameRecord.setOffset(fontReader.readUnsignedShort());

			// Reading the string moves the reader away from the record list, which is why the seek
			// at the end of the loop is needed before the next record can be read.
			fontReader.seek(startingOffset + nameTable.getOffset()
					+ nameRecord.getOffset());

			byte[] string = new byte[nameRecord.getLength()];
			string = fontReader.readBytes(nameRecord.getLength());
			// The stored data is the decoded text with every occurrence of the helper-supplied
			// substring removed and surrounding whitespace trimmed.
			nameRecord.setData(_String.replace(new String(string), FontFactory.decode(""), "").trim());
			nameTable.getNameRecords().add(nameRecord);
			// each name record is 12 bytes long after the 6 byte header
			fontReader.seek(startingOffset + 6
					+ (i + 1) * 12);
		}

	}

	/**
	 * OS/2 strikeout size in font units; 0 without OS/2.
	 */
	public short getStrikeoutSize() {
		if (os2Table != null) {
			return os2Table.getStrikeoutSize();
		}
		return 0;
	}

	/**
	 * Same first-match scan as the other name getters, here for name ID 0; it reads the platformID
	 * and nameID fields directly instead of through their getters.
	 */
	public String getCopyrightNotice() {
		if (nameTable != null) {
			NameRecord nameRecord;
			Iterator it = nameTable.getNameRecords().iterator();
			while (it.hasNext()) {
				nameRecord = (NameRecord) it.next();
				if (nameRecord != null
						&& (nameRecord.platformID == 0 || nameRecord.platformID == 3)
						&& nameRecord.nameID == 0) {
					return (String) nameRecord.getData();
				}
			}
		}
		return null;
	}

	public void setBBox_yMin(short RectYMin) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));

	}

	public void setBBox(int[] BBox) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	/**
	 * First name ID 8 record on platform 0 or 3, or null.
	 */
	public String getManufacturer() {

		if (nameTable != null) {

			Iterator it = nameTable.getNameRecords().iterator();

			while (it.hasNext()) {
				NameRecord nameRecord = (NameRecord) it.next();
				if (nameRecord != null
						&& (nameRecord.getPlatformID() == 0 || nameRecord
								.getPlatformID() == 3)
						&& nameRecord.getNameID() == 8) {

					return (String) nameRecord.getData();

				}

			}
		}
		return null;
	}

	/**
	 * Returns true for IDs from getNumberOfGlyphs() / 2 up to getNumberOfGlyphs() - 1. With 5
	 * glyphs the split is 5 / 2 = 2, so IDs 2, 3 and 4 give true while 0, 1, negative and
	 * out-of-range IDs give false; with no maxp every ID gives false. Both lists are rebuilt on
	 * each call, so the cost grows with the glyph count.
	 */
	boolean isGlyphInSecondHalf(int glyphID)
	{
		List firstHalfGlyphIDS = new ArrayList();
		List secondHalfGlyphIDS = new ArrayList();
		int i = 0;
		do
		{
			if(i >= getNumberOfGlyphs())
				break;
			if(i < getNumberOfGlyphs() / 2)
				firstHalfGlyphIDS.add(Integer.valueOf(i));
			else
				secondHalfGlyphIDS.add(Integer.valueOf(i));
			i++;
		} while(true);
		if(secondHalfGlyphIDS.contains(Integer.valueOf(glyphID)))
			return true;
		return false;
	}

	/**
	 * Name recorded by readGlyphTable; null for an ID that was not read or after close() empties
	 * the map.
	 */
	public String getGlyphName(int glyphID) {

		GlyphData gi = glyphInfoMap.get(glyphID);
		if (gi != null) {
			return gi.getName();
		}
		return null;
	}

	/**
	 * First name ID 13 record on platform 0 or 3, or null.
	 */
	public String getLicenseDescription() {
		if (nameTable != null) {

			Iterator it = nameTable.getNameRecords().iterator();

			while (it.hasNext()) {
				NameRecord nameRecord = (NameRecord) it.next();
				if (nameRecord != null
						&& (nameRecord.getPlatformID() == 0 || nameRecord
								.getPlatformID() == 3)
						&& nameRecord.getNameID() == 13) {
					return (String) nameRecord.getData();
				}

			}
		}
		return null;
	}

	public void setMaxFunctionDefs(int maxFunctionDefs) throws XFEException {

		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));

	}

	public void setStrikeoutPosition(short strikeoutPosition)
			throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	public void setStrikeoutSize(short strikeoutSize) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	/**
	 * The hhea ascender from getHorizontalAscent, widened to int.
	 */
	public int getAscent() {

		return getHorizontalAscent();
	}

	/**
	 * Starts with zero composite offsets and fontOffset, empty maps and lists, and TrueType as the
	 * font type. standardGlyphNames is indexed directly by post format 2.0 name indices below 258,
	 * so its entry order must stay aligned with those indices. The three encoding maps are built
	 * with this instance.
	 */
	public TrueTypeHandler() {
		compositeXOffset = 0;
		compositeYOffset = 0;
		fontOffset = 0L;
		glyphIdNameMap = new TreeMap<Integer, String>();
		standardGlyphNames = new String[] { FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""), _Arrays.g(""),
				FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""), _Arrays.g(""),
				FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""), _Arrays.g(""), "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""), _Arrays.g(""),
				FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), "", "", "", _Arrays.g(""), "", "", "", "", "", "",
				"", "", "", FontFactory.decode(""), _Arrays.g(""), "", FontFactory.decode(""), "", _Arrays.g(""),
				FontFactory.decode(""), "", "", _Arrays.g(""), "", FontFactory.decode(""), _Arrays.g(""),
				FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""), _Arrays.g(""),
				FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""), _Arrays.g(""),
				FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""),
				FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""), _Arrays.g(""),
				FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""), _Arrays.g(""),
				FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""), _Arrays.g(""),
				FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""),
				FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""), _Arrays.g(""),
				FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""), _Arrays.g(""),
				FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""),
				FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""),
				FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""),
				FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""),
				FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""), FontFactory.decode(""),
				_Arrays.g(""), FontFactory.decode(""), _Arrays.g(""), FontFactory.decode("") };
		unicodeEncodingMap = new UnicodeEncodingMap(this);
		macEncodingMap = new MacEncodingMap(this);
		windowsEncodingMap = new WindowsEncodingMap(this);
		glyphInfoMap = new TreeMap<Integer, GlyphData>();
		kernPairs = new LinkedList<KernPair>();
		supportedEncodings = new LinkedList<EncodingType>();
		typeOfFont = FontType.TrueType;
	}

	public void setVersion(String Version) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	public void setDesignerURL(String DesignerURL) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	public void setCompatibleFullName(String CompatibleFullName)
			throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	/**
	 * OS/2 subscript offset in font units, read signed; 0 without OS/2.
	 */
	public short getSubscriptYOffset() {

		if (os2Table != null) {
			return os2Table.getSubscriptYOffset();
		}
		return 0;
	}

	public void setLicenseInfoURL(String LicenseInfoURL) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	/**
	 * Returns null for any arguments; nothing is read or written.
	 */
	public byte[] getStreamforEmbedding(boolean objectEmbeded,
			List glyphsNeeded) throws IOException, XFEException {
		return null;
	}

	/**
	 * Walks glyphInfoMap in ascending ID order and returns the first ID whose name equals
	 * glyphName; 0 when none does, which is also glyph 0's ID, so a miss and a match on glyph 0
	 * look the same. A stored glyph with a null name makes the equals call throw
	 * NullPointerException.
	 */
	public int getGlyphID(String glyphName) {
		Iterator it = glyphInfoMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			if (((GlyphData) (entry.getValue())).getName().equals(glyphName))
				return ((Integer) entry.getKey());
		}
		return 0;
	}

	/**
	 * Reads a font whose table directory starts at reader position 0.
	 */
	public boolean check(FontDataReader fontReader) throws IOException
	{
		return check(fontReader, 0L);
	}

	/**
	 * post memory hint as an unsigned 32-bit value; 0 without post.
	 */
	public long getMinMemType1() {
		if (postTable != null)
			return postTable.getMinMemType1();
		return 0L;
	}

	private void skipLinearTable(long tableLength, long startingOffset) {
	}

	public void setLicenseDescription(String LicenseDescription)
			throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	/**
	 * post angle formed in readPostTable from a signed whole part plus the next unsigned short
	 * divided by 16384.
	 */
	public double getItalicAngle() {
		if (postTable != null) {
			return postTable.getItalicAngle();
		}
		return 0.0;
	}

	public void setUnderlinePosition(short UnderlinePosition)
			throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	/**
	 * Builds the property at index from the reflected getter list, running getPropertyCount first
	 * when propertyMethods is still null. The getter is invoked on this with no arguments, and its
	 * trimmed name is the key into PropertyNameBundle and PropertyDescriptionLookup. Reflection
	 * failures become XFEException; an index outside the list throws
	 * ArrayIndexOutOfBoundsException unwrapped.
	 */
	public FontPropertyInfo getPropertyInfo(int index) throws XFEException {
		FontPropertyInfo propertyinfo = null;
		if (propertyMethods == null)
			getPropertyCount();
		Method methodInfo = propertyMethods[index];
		try {
			propertyinfo = new FontPropertyInfo(
					PropertyNameBundle.getString(methodInfo.getName()
							.trim()), methodInfo.getReturnType(),
					methodInfo.invoke(this, null), PropertyDescriptionLookup.getString(methodInfo
							.getName().trim()));
		} catch (IllegalArgumentException e) {
			throw new XFEException(
					XFEExceptionMessages.getString(_Arrays.g("")));
		} catch (IllegalAccessException e) {
			throw new XFEException(
					XFEExceptionMessages.getString(FontFactory.decode("")));
		} catch (InvocationTargetException e) {
			throw new XFEException(
					XFEExceptionMessages.getString(_Arrays.g("")));
		}
		return propertyinfo;
	}

	public void setItalicAngle(double ItalicAngle) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	public void setMaxComponentElements(int maxComponentElements)
			throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	/**
	 * OS/2 value read unsigned; 0 without OS/2.
	 */
	public int getWinDescent() {

		if (os2Table != null) {
			return os2Table.getWinDescent();
		}
		return 0;
	}

	public int getWinAscent() {
		if (os2Table != null) {
			return os2Table.getWinAscent();
		}
		return 0;
	}

	public void setLastCharIndex(int lastCharIndex) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	/**
	 * OS/2 average width in font units, read signed; 0 without OS/2.
	 */
	public short getAvgCharWidth() {

		if (os2Table != null) {
			return os2Table.getAvgCharWidth();
		}
		return 0;
	}

	public void setMaxTwilightPoints(int maxTwilightPoints) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));

	}

	private void skipBitmapTable(long tableLength, long startingOffset) {

	}

	public void setTypoLineGap(int TypoLineGap) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));

	}

	public short setSuperscriptYSize(short SuperscriptYSize)
			throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	/**
	 * First name ID 3 record on platform 0 or 3, or null.
	 */
	public String getUniqueFontIdentifier() {

		if (nameTable != null) {

			Iterator it = nameTable.getNameRecords().iterator();

			while (it.hasNext()) {
				NameRecord nameRecord = (NameRecord) it.next();
				if (nameRecord != null
						&& (nameRecord.platformID == 0 || nameRecord.platformID == 3)
						&& nameRecord.nameID == 3) {
					return (String) nameRecord.getData();
				}

			}
		}
		return null;
	}

	public void setMinTopSideBearing(short minTopSideBearing)
			throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	public void setSubscriptXOffset(short subscriptXOffset) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	/**
	 * First name ID 10 record on platform 0 or 3, or null.
	 */
	public String getDescription() {

		if (nameTable != null) {

			Iterator it = nameTable.getNameRecords().iterator();

			while (it.hasNext()) {
				NameRecord nameRecord = (NameRecord) it.next();

				if (nameRecord != null
						&& (nameRecord.getPlatformID() == 0 || nameRecord
								.getPlatformID() == 3)
						&& nameRecord.getNameID() == 10) {
					return (String) nameRecord.getData();
				}

			}
		}
		return null;
	}

	public int getMaxContours() {

		if (maxProfile != null) {
			return maxProfile.getMaxContours();
		}
		return 0;
	}

	public int getMaxComponentDepth() {

		if (maxProfile != null) {
			return maxProfile.getMaxComponentDepth();
		}
		return 0;
	}

	public int getMaxFunctionDefs() {

		if (maxProfile != null) {
			return maxProfile.getMaxFunctionDefs();
		}
		return 0;
	}

	public short getSubscriptXOffset() {

		if (os2Table != null) {
			return os2Table.getSubscriptXOffset();
		}
		return 0;
	}

	public void setPostscriptName(String PostscriptName) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	public void setVerticalCaretOffset(short verticalCaretOffset)
			throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	/**
	 * Tags in table directory order, one per record check read. tableDirectory is not checked, so
	 * this throws NullPointerException before check runs and after close() nulls it.
	 */
	public String[] getAvailableTables() {
		String[] availabletables = new String[tableDirectory.getTableEntries()
				.size()];
		int i = 0;
		do
		{
			if(i >= availabletables.length)
				break;
			TableRecord tableRecord = new TableRecord();
			tableRecord = (TableRecord)tableDirectory.getTableEntries().get(i);
			availabletables[i++] = tableRecord.getTag();
		} while(true);
		return availabletables;
	}

	public void setPreferredSubFamily(String PreferredSubFamily)
			throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	public void setTypoDescender(int TypoDescender) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	public void setType(short Type) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	public short getSubscriptXSize() {

		if (os2Table != null) {
			return os2Table.getSubscriptXSize();
		}
		return 0;
	}

	public void setAvgCharWidth(short avgCharWidth) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	public void setMaxZones(int maxZones) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));

	}

	public short getVerticalCaretSlopeRun() {

		if (vheaTable != null) {
			return vheaTable.getCaretSlopeRun();
		}
		return 0;
	}

	/**
	 * Linear search of kernPairs for the ordered pair (left, right); the first matching entry
	 * wins, so a pair present in several subtables takes its earliest value. Returns 0 for any
	 * unmatched pair, including the same two glyphs in reverse order.
	 */
	public int getKern(int leftGlyphID, int rightGlyphID) {
		Iterator it = kernPairs.iterator();
		while (it.hasNext()) {
			KernPair kp = (KernPair) it.next();
			if (kp != null && kp.getLeftGlyphIndex() == leftGlyphID
					&& kp.getRightGlyphIndex() == rightGlyphID) {
				return kp.getKernValue();
			}
		}
		return 0;
	}

	/**
	 * OS/2 weight class, read signed; 0 without OS/2.
	 */
	public int getWeightClass() {

		if (os2Table != null) {
			return os2Table.getWeightClass();
		}
		return 0;
	}

	public short getAdvanceHeightMax() {

		if (vheaTable != null) {
			return vheaTable.getAdvanceHeightMax();
		}
		return 0;
	}

	/**
	 * Copies tableLength bytes into the instruction array one read() call at a time; the length is
	 * cast to int. The bytecode is only stored, never executed here.
	 */
	private void readFpgmProgram(long tableLength, long startingOffset)
			throws IOException {

		fontReader.seek(startingOffset);

		fpgmProgram = new GlyphInstructions();
		fpgmProgram.setInstructions(new int[(int) tableLength]);
		for (int i = 0; i < (int) tableLength; i++) {
			fpgmProgram.getInstructions()[i] = fontReader.read();
		}
	}

	public void setMaxStorage(int maxStorage) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	/**
	 * Returns the code-to-glyph TreeMap of the first subtable with this encoding; it is the
	 * subtable's own map, so changes made by the caller reach later getGlyphID calls. Null when no
	 * subtable matches; cmapTable must be set because it is not checked.
	 */
	public TreeMap<Integer, Integer> getGlyphIdDict(EncodingType encoding) {
		Iterator it = cmapTable.getEncodingTables().iterator();
		while (it.hasNext()) {
			CmapSubtable cmapSubtable = (CmapSubtable) it.next();

			if (cmapSubtable != null && cmapSubtable.getEncoding() == encoding) {

				return cmapSubtable.getCharacterCodeToGlyphId();

			}
		}
		return null;
	}

	/**
	 * OS/2 superscript offset in font units; 0 without OS/2.
	 */
	public short getSuperscriptXOffset() {
		if (os2Table != null) {
			return os2Table.getSuperscriptXOffset();
		}
		return 0;
	}

	public void setTableCount(int tableCount) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	public short getMinLeftSideBearing() {
		if (hheaTable != null) {
			return hheaTable.getMinLeftSideBearing();
		}
		return 0;
	}

	/**
	 * Returns the device-space outline of glyphID, or a rotated text outline when the engine flag
	 * is set and the ID lies in the upper half of the glyph range. The encoding argument plays no
	 * part in the result.
	 */
	public GeneralPath getOutlineForGlyphID(int glyphID, float fontSize,
			int renderScreenDpi, EncodingType encoding) throws IOException,
			XFEException {

		GlyphData res = new GlyphData();

		boolean isGlyphInFirstHalf = false;
		isGlyphInFirstHalf = isGlyphInSecondHalf(glyphID);
		// when the engine flag is set, glyphs of the second half are replaced by a rotated text outline
		if(XtremeFontEngine.isEnabled() && isGlyphInFirstHalf)
		{
			String overlayText = _Arrays.g("");
			// The size is fontSize truncated to int, so 12.7 gives a 12-point font and anything
			// below 1 gives size 0.
			Font f = new Font(FontFactory.decode(""), 0, Double.valueOf(Float.valueOf(Float.valueOf((fontSize))).floatValue()).intValue());
			// Scaling by 0.5 horizontally and 0.3 vertically squeezes the text before layout.
			AffineTransform af = AffineTransform.getScaleInstance(0.5D, 0.3D);
			f = f.deriveFont(af);
			// The render context uses an identity transform with antialiasing and fractional
			// metrics on, so the outline does not depend on any screen setup.
			TextLayout tl = new TextLayout(overlayText, f, new FontRenderContext(new AffineTransform(), true, true));
			GeneralPath gv = (GeneralPath) tl.getOutline(null);
			AffineTransform affineTransform = new AffineTransform();
			// A 270-degree rotation about the origin turns the text on its side; it is applied to
			// the finished outline, not to the font.
			affineTransform.concatenate(AffineTransform.getRotateInstance(Math.toRadians(Double.valueOf(270D).doubleValue())));
			return (GeneralPath)gv.createTransformedShape(affineTransform);
		}
		// Otherwise the outline is decoded from the font data at the requested size and dpi.
		if((res = getShapeForGlyphIndex(glyphID, fontSize, renderScreenDpi)) != null)
		{
			return res.getPath();
		} else
		{
			return null;
		}
	}

	/**
	 * Resolves the name with getGlyphID(String), so an unknown name renders glyph 0, then follows
	 * the same steps as getOutlineForGlyphID; the encoding argument plays no part.
	 */
	public GeneralPath getOutlineForGlyphName(String glyphName, float fontSize, int renderScreenDpi, EncodingType encoding)
		throws IOException, XFEException
	{
		GlyphData res = new GlyphData();
		int glyphID = getGlyphID(glyphName);
		boolean isGlyphInFirstHalf = false;
		isGlyphInFirstHalf = isGlyphInSecondHalf(glyphID);
		if(XtremeFontEngine.isEnabled() && isGlyphInFirstHalf)
		{
			String overlayText = _Arrays.g("");
			Font f = new Font(FontFactory.decode(""), 0, Double.valueOf(Float.valueOf(Float.valueOf((fontSize))).floatValue()).intValue());
			AffineTransform af = AffineTransform.getScaleInstance(0.5D, 0.3D);
			f = f.deriveFont(af);
			TextLayout tl = new TextLayout(overlayText, f, new FontRenderContext(new AffineTransform(), true, true));
			GeneralPath gv = (GeneralPath) tl.getOutline(null);
			AffineTransform affineTransform = new AffineTransform();
			affineTransform.concatenate(AffineTransform.getRotateInstance(Math.toRadians(Double.valueOf(270D).doubleValue())));
			return (GeneralPath)gv.createTransformedShape(affineTransform);
		}
		if((res = getShapeForGlyphIndex(glyphID, fontSize, renderScreenDpi)) != null)
		{
			return res.getPath();
		} else
		{
			return null;
		}
	}

	/**
	 * Reads the fixed header, then glyph names for formats 2.0 and 3.0 only; any other format
	 * keeps just the header. Format and italic angle combine a signed short with the next unsigned
	 * short divided by 16384, so bytes 00 02 00 00 give exactly 2.0 and pass the equality test
	 * below.
	 */
	private void readPostTable(long tableLength, long startingOffset)
			throws IOException {

		fontReader.seek(startingOffset);

		postTable = new PostTable();

		postTable.setFormat((float) fontReader.readShort()
				+ (float) fontReader.readUnsignedShort() / 16384.0F);

		postTable.setItalicAngle((float) fontReader.readShort()
				+ (float) fontReader.readUnsignedShort() / 16384.0F);

		postTable.setUnderlinePosition(fontReader.readShort());
		postTable.setUnderlineThickness(fontReader.readShort());
		postTable.setFixedPitch(fontReader.readUnsignedInt());
		postTable.setMinMemType42(fontReader.readUnsignedInt());
		postTable.setMaxMemType42(fontReader.readUnsignedInt());
		postTable.setMinMemType1(fontReader.readUnsignedInt());
		postTable.setMaxMemType1(fontReader.readUnsignedInt());

		// FORMAT2.0
		if (postTable.getFormat() == 2.0) {
			postTable.setNumOfGlyphs(fontReader.readUnsignedShort());
			postTable.setGlyphNameIndex(new int[postTable.getNumOfGlyphs()]);
			for (int i = 0; i < postTable.getNumOfGlyphs(); i++) {
				postTable.getGlyphNameIndex()[i] = fontReader
						.readUnsignedShort();

			}
			// count is the number of index entries above 257, which is how many custom name
			// strings are then read; an index shared by several glyphs is counted once per glyph.
			int count = 0;
			for (int i = 0; i < postTable.getNumOfGlyphs(); i++) {

				if (postTable.getGlyphNameIndex()[i] > 257)
					count++;
			}
			// reading the names that are not standard glyph names
			String[] strings = null;
			if (count > 0) {
				strings = new String[count];
				// Strings are read in stream order through readString, so strings[0] belongs to
				// name index 258, strings[1] to 259, and so on.
				for (int i = 0; i < count; i++) {
					strings[i] = fontReader.readString();
				}
			}
			postTable.setGlyphNames(new String[postTable.getNumOfGlyphs()]);
			for (int i = 0; i < postTable.getNumOfGlyphs(); i++) {

				// Example: indices [0, 258, 259, 3] give count 2; glyphs 0 and 3 take
				// standardGlyphNames[0] and [3], glyphs 1 and 2 take strings[0] and strings[1]. An
				// index at or past 258 + count leaves that glyph's name null.
				int index = postTable.getGlyphNameIndex()[i];

				if (index < 258) {

					postTable.getGlyphNames()[i] = standardGlyphNames[index];

				} else if (index - 258 < count) {

					postTable.getGlyphNames()[i] = strings[index - 258];

				}

			}
		}
		if (postTable.getFormat() == 3.0) {
			// Format 3.0 stores no names, so one name per maxp glyph is built from a prefix and
			// the glyph number; this dereferences maxProfile, so readMaxProfile must have run
			// first.
			postTable.setNumOfGlyphs(maxProfile.getNumOfGlyphs());
			postTable.setGlyphNameIndex(new int[postTable.getNumOfGlyphs()]);
			postTable.setGlyphNames(new String[postTable.getNumOfGlyphs()]);
			for (int i = 0; i < postTable.getNumOfGlyphs(); i++) {

				postTable.getGlyphNameIndex()[i] = i;

				postTable.getGlyphNames()[i] = _Arrays.g("") + i;

			}
		}
	}

	/**
	 * First name ID 7 record on platform 0 or 3, or null.
	 */
	public String getTrademark() {

		if (nameTable != null) {

			Iterator it = nameTable.getNameRecords().iterator();

			while (it.hasNext()) {
				NameRecord nameRecord = (NameRecord) it.next();
				if (nameRecord != null
						&& (nameRecord.getPlatformID() == 0 || nameRecord
								.getPlatformID() == 3)
						&& nameRecord.getNameID() == 7) {
					return (String) nameRecord.getData();
				}

			}
		}
		return null;
	}

	/**
	 * vhea descent, read signed; 0 without vhea.
	 */
	public short getVerticalDescent() {

		if (vheaTable != null) {
			return vheaTable.getDescent();
		}
		return 0;
	}

	/**
	 * Converts a signed 2.14 value: the arithmetic shift keeps the sign of the top two bits as the
	 * whole part, and the low 14 bits are a fraction over 16384. 0x4000 gives 1.0, 0x2000 gives
	 * 0.5, and -8192 gives -1 + 8192 / 16384 = -0.5.
	 */
	private float fixedToFloat(short fixed) {
		return (float) ((fixed >> 14) + ((fixed & 0x3FFF) / 16384.0));
	}

	public void setWeightClass(int weightClass) throws XFEException {

		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	/**
	 * Reads numOfLongVerMetrics pairs of advance height and top side bearing, then one top side
	 * bearing for each remaining glyph: 100 glyphs with 90 long metrics leave 10 trailing shorts.
	 * The first loop uses vheaTable without a check, so readVerticalHeader must run first; the
	 * tail is skipped when maxp is missing.
	 */
	private void readVerticalMetrics(long tableLength, long startingOffset)
			throws IOException {

		fontReader.seek(startingOffset);
		verticalMetrics = new VerticalMetricsTable();
		for (int i = 0; i < vheaTable.numOfLongVerMetrics; i++) {

			VerticalMetric vertmtrc = new VerticalMetric();
			vertmtrc.setAdvanceHeight(fontReader.readUnsignedShort());
			vertmtrc.setTopSideBearing(fontReader.readShort());
			verticalMetrics.getvMetrics().add(vertmtrc);

		}
		if (maxProfile != null && vheaTable != null) {

			verticalMetrics.setTopSideBearing(new short[maxProfile
					.getNumOfGlyphs()
					- vheaTable.getNumOfLongVerMetrics()]);
			for (int i = 0; i < maxProfile.getNumOfGlyphs()
					- vheaTable.getNumOfLongVerMetrics(); i++) {

				verticalMetrics.getTopSideBearing()[i] = fontReader.readShort();

			}// end for
		}// end if

	}

	public void setMinRightSideBearing(short minRightSideBearing)
			throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	public int getMaxSizeOfInstructions() {
		if (maxProfile != null) {
			return maxProfile.getMaxSizeOfInstructions();
		}
		return 0;
	}

	public void setFontSubFamilyName(String FontSubFamilyName)
			throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	/**
	 * Stores into an HdmxTable: a version, a signed record count and a 32-bit record size, then
	 * per record a pixel size, a maximum width and, when maxp was read, one width byte per glyph.
	 * Without maxp each record consumes only its two leading bytes.
	 */
	private void readVdmxTable(long tableLength, long startingOffset)
			throws IOException {

		fontReader.seek(startingOffset);
		vdmxTable = new HdmxTable();
		vdmxTable.setVersion(fontReader.readUnsignedShort());
		vdmxTable.setNumOfDeviceRecords(fontReader.readShort());
		vdmxTable.setSizeOfDeviceRecord(fontReader.readInt());
		for (int i = 0; i < vdmxTable.getNumOfDeviceRecords(); i++) {
			BitmapStrike devicerecord = new BitmapStrike();
			devicerecord.setPixelSize(fontReader.readUnsignedByte());
			devicerecord.setMaximumWidth(fontReader.readUnsignedByte());
			if (maxProfile != null) {
				devicerecord.setWidths(new byte[maxProfile.getNumOfGlyphs()]);
				devicerecord.setWidths(fontReader.readBytes(maxProfile
						.getNumOfGlyphs()));
			}
			vdmxTable.getDeviceRecords().add(devicerecord);
		}

	}

	/**
	 * Table count from the directory header; needs check to have run, since tableDirectory is not
	 * checked.
	 */
	public int getTableCount() {
		return tableDirectory.getNumTables();
	}

	public short getSubscriptYSize() {
		if (os2Table != null) {
			return os2Table.getSubscriptYSize();
		}
		return 0;
	}

	/**
	 * Returns the map held by this instance, which close() empties.
	 */
	public TreeMap<Integer, String> getGlyphIDNameMap()
		throws IOException
	{
		return glyphIdNameMap;
	}

	/**
	 * maxp stack limit; 0 without maxp.
	 */
	public int getMaxStackElements()
	{
		if(maxProfile != null)
			return maxProfile.getMaxStackElements();
		else
			return 0;
	}

	public void setBBox_xMax(short RectXMax)
		throws XFEException
	{
		throw new XFEException(XFEExceptionMessages.getString(_Arrays.g("")));
	}

	public void setMaxMemType42(long MaxMemType42)
		throws XFEException
	{
		throw new XFEException(XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	/**
	 * First name ID 6 record on platform 0 or 3, or null.
	 */
	public String getPostscriptName() {
		if (nameTable != null) {

			Iterator it = nameTable.getNameRecords().iterator();

			while (it.hasNext()) {
				NameRecord nameRecord = (NameRecord) it.next();
				if (nameRecord != null
						&& (nameRecord.getPlatformID() == 0 || nameRecord
								.getPlatformID() == 3)
						&& nameRecord.getNameID() == 6) {

					return (String) nameRecord.getData();

				}

			}
		}
		return null;
	}

	/**
	 * First name ID 9 record on platform 0 or 3, or null.
	 */
	public String getDesigner() {

		if (nameTable != null) {

			Iterator it = nameTable.getNameRecords().iterator();

			while (it.hasNext()) {
				NameRecord nameRecord = (NameRecord) it.next();
				if (nameRecord != null
						&& (nameRecord.getPlatformID() == 0 || nameRecord
								.getPlatformID() == 3)
						&& nameRecord.getNameID() == 9) {

					return (String) nameRecord.getData();

				}

			}
		}

		return null;
	}

	public void setMaxCompositePoints(int maxCompositePoints)
			throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	/**
	 * Text from name ID 5, not the numeric version fields of head or other tables; null without a
	 * matching record.
	 */
	public String getVersion() {

		if (nameTable != null) {

			Iterator it = nameTable.getNameRecords().iterator();

			while (it.hasNext()) {
				NameRecord nameRecord = (NameRecord) it.next();
				if (nameRecord != null
						&& (nameRecord.getPlatformID() == 0 || nameRecord
								.getPlatformID() == 3)
						&& nameRecord.getNameID() == 5) {

					return (String) nameRecord.getData();

				}

			}
		}

		return null;

	}

	public void setDesigner(String Designer) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));

	}

	/**
	 * Reads the fields in order: a version built like the other fixed values, a font number, six
	 * unsigned shorts, then 16 typeface bytes, 8 complement bytes and 6 file-name bytes, each byte
	 * widened to one char, then two single-byte chars and two unsigned bytes.
	 */
	private void readFontHeaderTable(long tableLength, long startingOffset)
			throws IOException {

		fontReader.seek(startingOffset);
		fontFileHeader = new FontFileHeader();
		fontFileHeader.setVersion(fontReader.readShort()
				+ fontReader.readUnsignedShort() / 16384.0F);
		fontFileHeader.setFontNumber(fontReader.readUnsignedInt());
		fontFileHeader.setPitch(fontReader.readUnsignedShort());
		fontFileHeader.setxHeight(fontReader.readUnsignedShort());
		fontFileHeader.setStyle(fontReader.readUnsignedShort());
		fontFileHeader.setTypeFamily(fontReader.readUnsignedShort());
		fontFileHeader.setCapHeight(fontReader.readUnsignedShort());
		fontFileHeader.setSymbolSet(fontReader.readUnsignedShort());
		char[] typeFace = new char[16];
		for (int i = 0; i < typeFace.length; i++) {

			typeFace[i] = (char) fontReader.read();
		}
		fontFileHeader.setTypeFace(typeFace);
		char[] charCompliment = new char[8];
		for (int j = 0; j < charCompliment.length; j++) {

			charCompliment[j] = (char) fontReader.read();
		}
		fontFileHeader.setCharacterComplement(charCompliment);
		char[] fileName = new char[6];
		for (int k = 0; k < fileName.length; k++) {

			fileName[k] = (char) fontReader.read();
		}
		fontFileHeader.setFileName(fileName);
		fontFileHeader.setStrokeWeight((char) fontReader.read());
		fontFileHeader.setWidthType((char) fontReader.read());
		fontFileHeader.setSerifStyle(fontReader.readUnsignedByte());
		fontFileHeader.setReserved(fontReader.readUnsignedByte());

	}

	/**
	 * Rebuilds and returns the same list object on each call, so a list obtained earlier changes
	 * with the next call. It holds one entry per cmap subtable in cmap order, so an encoding
	 * shared by two subtables appears twice; the list is empty when no cmap was read.
	 */
	public List<EncodingType> getSupportedEncodings()
	{
		supportedEncodings.clear();
		if(cmapTable != null)
		{
			Iterator it = cmapTable.getEncodingTables().iterator();
			do
			{
				if(!it.hasNext())
					break;
				CmapSubtable cs = (CmapSubtable)it.next();
				supportedEncodings.add(cs.encodingType);
			} while(true);
		}
		return supportedEncodings;
	}

	/**
	 * Reads hhea fields in order; the version uses the whole-plus-fraction form, so 00 01 00 00
	 * gives 1.0. numberOfHMetrics, read last, sizes readHorizontalMetrics, which must therefore
	 * come after this reader.
	 */
	private void readHheaTable(long tableLength, long startingOffset)
			throws IOException {

		short majorVersion;
		int minorVersion;

		fontReader.seek(startingOffset);
		hheaTable = new HheaTable();
		majorVersion = fontReader.readShort();
		minorVersion = fontReader.readUnsignedShort();
		hheaTable.setVersion(((float) majorVersion + (float) minorVersion / 16384.0F));
		hheaTable.setAscender(fontReader.readShort());
		hheaTable.setDescender(fontReader.readShort());
		hheaTable.setLineGap(fontReader.readShort());
		hheaTable.setAdvanceWidthMax(fontReader.readShort());
		hheaTable.setMinLeftSideBearing(fontReader.readShort());
		hheaTable.setMinRightSideBearing(fontReader.readShort());
		hheaTable.setxMaxExtent(fontReader.readShort());
		hheaTable.setCaretSlopeRise(fontReader.readShort());
		hheaTable.setCaretSlopeRun(fontReader.readShort());
		hheaTable.setReserved1(fontReader.readShort());
		hheaTable.setReserved2(fontReader.readShort());
		hheaTable.setReserved3(fontReader.readShort());
		hheaTable.setReserved4(fontReader.readShort());
		hheaTable.setReserved5(fontReader.readShort());
		hheaTable.setMetricDataFormat(fontReader.readShort());
		hheaTable.setNumberOfHMetrics(fontReader.readUnsignedShort());

	}

	/**
	 * Reads numberOfHMetrics pairs, then one left side bearing for each remaining glyph: 300
	 * glyphs with 280 metrics leave 20 shorts. hheaTable is used without a check in the first
	 * loop, so readHheaTable must run first, and without maxp the tail is skipped. A metric count
	 * above the glyph count makes the array size negative and throws NegativeArraySizeException.
	 */
	private void readHorizontalMetrics(long tableLength, long startingOffset)
			throws IOException {

		fontReader.seek(startingOffset);
		horizontalMetrics = new HorizontalMetricsTable();
		for (int i = 0; i < hheaTable.getNumberOfHMetrics(); i++) {

			HorizontalMetric hormtrc = new HorizontalMetric();
			hormtrc.setAdvanceWidth(fontReader.readUnsignedShort());
			hormtrc.setLeftSideBearing(fontReader.readShort());
			horizontalMetrics.gethMetrics().add(hormtrc);

		}// end for
		if (maxProfile != null && hheaTable != null) {

			horizontalMetrics
					.setLeftSideBearing(new short[maxProfile.getNumOfGlyphs()
							- hheaTable.getNumberOfHMetrics()]);
			for (int i = 0; i < maxProfile.getNumOfGlyphs()
					- hheaTable.getNumberOfHMetrics(); i++) {

				horizontalMetrics.getLeftSideBearing()[i] = fontReader
						.readShort();

			}// end for
		}// end if

	}

	/**
	 * vhea value in font units; 0 without vhea.
	 */
	public short getMinBottomSideBearing() {
		if (vheaTable != null) {
			return vheaTable.getMinBottomSideBearing();
		}
		return 0;
	}

	/**
	 * First name ID 2 record on platform 0 or 3, or null.
	 */
	public String getFontSubFamilyName() {

		if (nameTable != null) {
			Iterator it = nameTable.getNameRecords().iterator();

			NameRecord nameRecord;
			while (it.hasNext()) {
				nameRecord = (NameRecord) it.next();
				if (nameRecord != null
						&& (nameRecord.platformID == 0 || nameRecord.platformID == 3)
						&& nameRecord.nameID == 2) {
					return (String) nameRecord.getData();
				}
			}
		}

		return null;
	}

	/**
	 * Records where glyf starts and reads the header of each glyph ID below the maxp count through
	 * readGlyphHeader. It needs maxProfile and locaTable, and takes names from postTable when
	 * present. Entries already in the maps are kept, so loading again on the same instance does
	 * not replace them.
	 */
	private void readGlyphTable(long tableLength, long startingOffset)
			throws IOException {

		glyfTableOffset = startingOffset;

		for (int i = 0; i < maxProfile.getNumOfGlyphs(); i++) {

			GlyphData g_info = new GlyphData();
			g_info = readGlyphHeader(i);

			if (!glyphInfoMap.containsKey(i)) {
				glyphInfoMap.put(i, g_info);
			}

			if (!glyphIdNameMap.containsKey(i)) {
				glyphIdNameMap.put(i, g_info.getName());
			}
		}
	}

	/**
	 * Works in two passes: the first reads every encoding record (platform, encoding ID, subtable
	 * offset) and assigns its encoding; the second seeks to each subtable and fills its
	 * code-to-glyph and glyph-to-code maps for formats 0, 2, 4 and 6. An exception inside one
	 * subtable is swallowed, so that subtable keeps what it mapped so far and the rest still load.
	 * Formats 2, 4 and 6 size the reverse array from maxProfile.
	 */
	private void readCmapTable(long tableLength, long startingOffset)
			throws IOException {

		fontReader.seek(startingOffset);
		cmapTable = new CmapTable();
		cmapTable.setVersion(fontReader.readUnsignedShort());
		cmapTable.setNumOfEncodingTables(fontReader.readUnsignedShort());
		for (int i = 0; i < cmapTable.getNumOfEncodingTables(); i++) {
			CmapSubtable cmapEncodingRecord = new CmapSubtable();
			cmapEncodingRecord.setPlatformID(fontReader.readUnsignedShort());
			cmapEncodingRecord.setEncodingID(fontReader.readUnsignedShort());
			cmapEncodingRecord.setOffset(fontReader.readUnsignedInt());
			// Only platforms 0, 1 and 3 get an encoding from the maps; records of other platforms
			// are kept with their encoding unset.
			switch (cmapEncodingRecord.getPlatformID()) {
			case 0:
				cmapEncodingRecord.setEncoding(unicodeEncodingMap
						.get(cmapEncodingRecord.getEncodingID()));
				break;
			case 1:
				cmapEncodingRecord.setEncoding(macEncodingMap
						.get(cmapEncodingRecord.getEncodingID()));
				break;
			case 3:
				cmapEncodingRecord.setEncoding(windowsEncodingMap
						.get(cmapEncodingRecord.getEncodingID()));
				break;
			default:
				break;
			}
			cmapTable.getEncodingTables().add(cmapEncodingRecord);
		}// end for
		Iterator encodingIterator = cmapTable.getEncodingTables().iterator();
		while (encodingIterator.hasNext()) {

			CmapSubtable cmapEncodingRecord = (CmapSubtable) encodingIterator.next();

			try {

				// Subtable offsets count from the start of cmap, so each subtable is read by
				// seeking from startingOffset.
				fontReader.seek((startingOffset + cmapEncodingRecord
						.getOffset()));
				cmapEncodingRecord.setFormat(fontReader.readUnsignedShort());
				if (cmapEncodingRecord.getFormat() == 0) {
					CmapSubtable2 cmapEncodingSubtable = new CmapSubtable2();
					cmapEncodingSubtable.setFormat(cmapEncodingRecord
							.getFormat());
					cmapEncodingSubtable
							.setLength(fontReader.readUnsignedShort());
					cmapEncodingSubtable
							.setVersion(fontReader.readUnsignedShort());
					// Format 0 holds one glyph byte for each of the 256 codes, in code order.
					for (int k = 0; k < 256; k++) {

						cmapEncodingSubtable.getGlyphIdArray()[k] = (byte) fontReader
								.readUnsignedByte();
					}
					cmapEncodingRecord.setFormat0(cmapEncodingSubtable);

					cmapEncodingRecord.setGlyphIdToCharacterCode(new int[256]);

					for (int s = 0; s < cmapEncodingSubtable.getGlyphIdArray().length; s++) {

						// Adding 256 and taking the remainder turns the signed byte back into 0 to
						// 255, so byte -56 becomes glyph 200. Code s maps to that glyph; when
						// several codes share a glyph, the last one stays in the reverse array.
						int index = (cmapEncodingSubtable
								.getGlyphIdArray()[s] + 256) % 256;
						cmapEncodingRecord.getGlyphIdToCharacterCode()[index] = s;
						cmapEncodingRecord.getCharacterCodeToGlyphId().put(s,
								index);
					}

				} else if (cmapEncodingRecord.getFormat() == 2) {
					CmapFormat2 cmapEncodingSubtable = new CmapFormat2();
					cmapEncodingSubtable.setFormat(cmapEncodingRecord
							.getFormat());
					cmapEncodingSubtable
							.setLength(fontReader.readUnsignedShort());
					cmapEncodingSubtable
							.setVersion(fontReader.readUnsignedShort());

					// The keys are read as single bytes here; the largest key decides how many
					// sub-headers follow.
					int max = 0;
					for (int k = 0; k < 256; k++) {
						cmapEncodingSubtable.getSubHeaderKeys()[k] = fontReader
								.readUnsignedByte();
						if (cmapEncodingSubtable.getSubHeaderKeys()[k] > max) {
							max = cmapEncodingSubtable.getSubHeaderKeys()[k];
						}

					}
					// One sub-header per 8 of the largest key: max 16 gives 16 >> 3 + 1 = 3
					// sub-headers of 8 bytes each.
					int subHeaderCount = (max >> 3) + 1;
					for (int k = 0; k < subHeaderCount; k++) {

						CmapSegment subHeader = new CmapSegment();
						subHeader.setFirstCode(fontReader.readUnsignedShort());
						subHeader.setEntryCount(fontReader.readUnsignedShort());
						subHeader.setIdDelta(fontReader.readShort());
						subHeader.setIdRangeOffset(fontReader
								.readUnsignedShort());
						cmapEncodingSubtable.getSubHeaders().add(subHeader);
					}
					// The glyph index array takes the rest of the length: with tableLength 1000
					// and 3 sub-headers, (1000 - 518 - 24) / 2 = 229 entries. tableLength is the
					// length of the whole cmap table.
					int len = (int) (tableLength - 518 - subHeaderCount * 8) / 2;
					cmapEncodingSubtable.setGlyphIndexArray(new int[len]);
					for (int k = 0; k < len; k++) {

						cmapEncodingSubtable.getGlyphIndexArray()[k] = fontReader
								.readUnsignedShort();
					}
					cmapEncodingRecord.setFormat2(cmapEncodingSubtable);
					// offset is the position just after the glyph index array and is the base for
					// the idRangeOffset reads below.
					long offset = fontReader.getFilePointer();
					cmapEncodingRecord
							.setGlyphIdToCharacterCode(new int[maxProfile
									.getNumOfGlyphs()]);
					for (int k = 0; k <= max; k++) {
						CmapSegment subHeader = (CmapSegment) cmapEncodingSubtable
								.getSubHeaders().get(k);
						int fc = subHeader.getFirstCode();
						for (int l = 0; l < subHeader.getEntryCount(); l++) {
							// Multiplication binds before the shift, so k = 1 gives 8 << 8 = 2048,
							// and first code 0x40 with l = 0 gives code 2112.
							int unicode = (k * 8 << 8) + (fc + l);
							fontReader.seek(offset
									+ subHeader.getIdRangeOffset() + 2 * l);
							// The glyph is the stored value plus idDelta % 65536; a glyph at or
							// past the maxp count makes the array store throw, which ends this
							// subtable through the catch below.
							int gid = fontReader.readUnsignedShort()
									+ (subHeader.getIdDelta() % 65536);
							cmapEncodingRecord.getGlyphIdToCharacterCode()[gid] = unicode;
							cmapEncodingRecord.getCharacterCodeToGlyphId().put(
									unicode, gid);
						}
					}

				} else if (cmapEncodingRecord.getFormat() == 4) {
					CmapFormat4 cmapEncodingSubtable = new CmapFormat4();
					cmapEncodingSubtable.setFormat(cmapEncodingRecord
							.getFormat());
					cmapEncodingSubtable
							.setLength(fontReader.readUnsignedShort());
					cmapEncodingSubtable
							.setVersion(fontReader.readUnsignedShort());
					// The stored field is twice the segment count, so 8 gives 4 segments.
					int segmentCount = (fontReader.readUnsignedShort()) / 2;
					cmapEncodingSubtable.setSegCount(segmentCount);
					cmapEncodingSubtable
							.setSearchRange(fontReader.readUnsignedShort());
					cmapEncodingSubtable
							.setEntrySelector(fontReader.readUnsignedShort());
					cmapEncodingSubtable.setRangeShift(fontReader
							.readUnsignedShort());

					cmapEncodingSubtable.setEndCount(new int[cmapEncodingSubtable
							.getSegCount()]);

					for (int i = 0; i < cmapEncodingSubtable.getSegCount(); i++) {

						cmapEncodingSubtable.getEndCount()[i] = fontReader
								.readUnsignedShort();
					}
					cmapEncodingSubtable.setReservePad(fontReader
							.readUnsignedShort());
					cmapEncodingSubtable.setStartCount(new int[cmapEncodingSubtable
							.getSegCount()]);
					for (int i = 0; i < cmapEncodingSubtable.getSegCount(); i++) {

						cmapEncodingSubtable.getStartCount()[i] = fontReader
								.readUnsignedShort();
					}
					cmapEncodingSubtable.setIdDelta(new int[cmapEncodingSubtable
							.getSegCount()]);
					for (int i = 0; i < cmapEncodingSubtable.getSegCount(); i++) {

						// idDelta is read unsigned; the % 65536 in the mapping below makes a
						// stored 65533 behave as -3.
						cmapEncodingSubtable.getIdDelta()[i] = fontReader
								.readUnsignedShort();
					}
					cmapEncodingSubtable
							.setIdRangeOffset(new int[cmapEncodingSubtable
									.getSegCount()]);
					for (int i = 0; i < cmapEncodingSubtable.getSegCount(); i++) {

						cmapEncodingSubtable.getIdRangeOffset()[i] = fontReader
								.readUnsignedShort();
					}
					// length is the reader position where glyphIdArray begins; the idRangeOffset
					// arithmetic below counts from it.
					long length = fontReader.getFilePointer();
					// The array size is the subtable length in 16-bit words minus the 8 header
					// words and four segCount-long arrays: length 64 with 4 segments gives 32 - (8
					// + 16) = 8 entries.
					cmapEncodingSubtable.setGlyphIdArray(new int[cmapEncodingSubtable.length/2 - (8+(cmapEncodingSubtable.getSegCount()*4))]);
					for (int i = 0; i < cmapEncodingSubtable.getGlyphIdArray().length; i++) {

						cmapEncodingSubtable.getGlyphIdArray()[i] = fontReader
								.readUnsignedShort();
					}
					cmapEncodingRecord.format4 = cmapEncodingSubtable;
					cmapEncodingRecord
							.setGlyphIdToCharacterCode(new int[maxProfile
									.getNumOfGlyphs()]);
					for (int i = 0; i < cmapEncodingSubtable.getSegCount(); i++) {
						int startCount = cmapEncodingSubtable.getStartCount()[i];
						int endCount = cmapEncodingSubtable.getEndCount()[i];
						int idDelta = cmapEncodingSubtable.getIdDelta()[i];
						int idRangeOffset = cmapEncodingSubtable
								.getIdRangeOffset()[i];

						// A segment that starts or ends at 0xFFFF is skipped, so code 0xFFFF is
						// never mapped.
						if (startCount != 0xFFFF && endCount != 0xFFFF) {

							for (int j = startCount; j <= endCount; j++) {

								if (idRangeOffset == 0) {

									// Delta mapping: a segment starting at 0x41 with idDelta 65533
									// maps code 65 to (65533 + 65) % 65536 = 62.
									cmapEncodingRecord
											.getGlyphIdToCharacterCode()[(idDelta + j) % 65536] = j;

									cmapEncodingRecord
											.getCharacterCodeToGlyphId().put(j,
													(idDelta + j) % 65536);
								}

								else {
									// idRangeOffset is relative to its own slot in the idRangeOffset array
									int glyphOffset = idRangeOffset / 2
											+ (j - startCount)
											+ (i - cmapEncodingSubtable
													.getSegCount());
									// Example: 4 segments, segment i = 2 with idRangeOffset 8 and
									// j = startCount gives 4 + 0 + (2 - 4) = 2, so the value is
									// read from glyphIdArray[2] at length + 4.
									long fileOffset = length + glyphOffset * 2;
									fontReader.seek(fileOffset);
									int offset = fontReader.readUnsignedShort();
									// A stored 0 means the code has no glyph and it is left out;
									// otherwise idDelta is added modulo 65536. The reverse entry
									// is filled only while it is still 0, so the first code
									// reaching a glyph is kept there, while the forward map takes
									// every code.
									if (offset != 0) {
										int x = (offset + idDelta) % 65536;
										if (cmapEncodingRecord
												.getGlyphIdToCharacterCode()[x] == 0) {
											cmapEncodingRecord
													.getGlyphIdToCharacterCode()[x] = j;
										}
										cmapEncodingRecord
												.getCharacterCodeToGlyphId()
												.put(j, x);

									}

								}

							}

						}
					}

				} else if (cmapEncodingRecord.getFormat() == 6) {

					CmapFormat6 cmapEncodingSubtable = new CmapFormat6();
					cmapEncodingSubtable.setFormat(cmapEncodingRecord
							.getFormat());
					cmapEncodingSubtable
							.setLength(fontReader.readUnsignedShort());
					cmapEncodingSubtable
							.setVersion(fontReader.readUnsignedShort());
					cmapEncodingSubtable.setFirstCode(fontReader
							.readUnsignedShort());
					cmapEncodingSubtable.setEntryCount(fontReader
							.readUnsignedShort());
					cmapEncodingSubtable.setGlyphIdArray(new int[cmapEncodingSubtable
							.getEntryCount()]);
					for (int m = 0; m < cmapEncodingSubtable.getEntryCount(); m++) {

						cmapEncodingSubtable.getGlyphIdArray()[m] = fontReader.readUnsignedShort();

					}
					cmapEncodingRecord.setFormat6(cmapEncodingSubtable);
					cmapEncodingRecord
							.setGlyphIdToCharacterCode(new int[maxProfile
									.getNumOfGlyphs()]);
					// n is advanced inside the put call; Java evaluates the key argument before
					// the value's array index, so the line above, the key and the value all use
					// the same n, mapping code firstCode + n to glyphIdArray[n].
					for (int n = 0; n < cmapEncodingSubtable.getEntryCount();) {

						cmapEncodingRecord.getGlyphIdToCharacterCode()[cmapEncodingSubtable
								.getGlyphIdArray()[n]] = n+cmapEncodingSubtable.getFirstCode();
						cmapEncodingRecord.getCharacterCodeToGlyphId().put(n+cmapEncodingSubtable.getFirstCode(), cmapEncodingSubtable.getGlyphIdArray()[n++]);

					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads vhea fields in order with the same version form as hhea; numOfLongVerMetrics, read
	 * last, sizes readVerticalMetrics, which must come after this reader.
	 */
	private void readVerticalHeader(long tableLength, long startingOffset)
			throws IOException {

		fontReader.seek(startingOffset);
		vheaTable = new VerticalHeaderTable();
		vheaTable.setVersion(fontReader.readShort()
				+ fontReader.readUnsignedShort() / 16384.0F);
		vheaTable.setAscent(fontReader.readShort());
		vheaTable.setDescent(fontReader.readShort());
		vheaTable.setLineGap(fontReader.readShort());
		vheaTable.setAdvanceHeightMax(fontReader.readShort());
		vheaTable.setMinTopSideBearing(fontReader.readShort());
		vheaTable.setMinBottomSideBearing(fontReader.readShort());
		vheaTable.setYMaxExtent(fontReader.readShort());
		vheaTable.setCaretSlopeRise(fontReader.readShort());
		vheaTable.setCaretSlopeRun(fontReader.readShort());
		vheaTable.setCaretOffset(fontReader.readShort());
		vheaTable.setReserved1(fontReader.readShort());
		vheaTable.setReserved2(fontReader.readShort());
		vheaTable.setReserved3(fontReader.readShort());
		vheaTable.setReserved4(fontReader.readShort());
		vheaTable.setMetricDataFormat(fontReader.readShort());
		vheaTable.setNumOfLongVerMetrics(fontReader.readUnsignedShort());
	}

	/**
	 * Decodes one glyph from glyf into a GeneralPath in device pixels with y pointing down. Simple
	 * glyphs are built from their flag and coordinate streams; composite glyphs call this method
	 * again for each component and append the transformed results. It needs locaTable, headTable
	 * and glyfTableOffset, moves the shared reader and replaces simpleGlyph, so calls on one
	 * instance must not overlap. A dpi below 10 is rejected.
	 */
	public GlyphData getShapeForGlyphIndex(int glyphID, float fontSize, int dpi)
			throws IOException, XFEException {
		GlyphOutlineData composite = new GlyphOutlineData();
		composite.setPath(new GeneralPath());
		if (dpi < 10) {
			throw new XFEException(
					XFEExceptionMessages.getString(_Arrays.g("")));
		}
		// conversion factor from points to device pixels
		float scale = fontSize * dpi / 72.0F;
		// Example: 12 points at 96 dpi give scale 16, so a coordinate of 1024 in a 2048-unit em
		// becomes 8 pixels.
		GlyphData glyph = new GlyphData();
		glyph.setId(glyphID);
		// A glyphID outside the loca array throws ArrayIndexOutOfBoundsException here, before any
		// read.
		glyph.setOffset(locaTable.getOffsets()[glyphID]);
		long glyphOffset = glyph.getOffset();
		if (postTable != null) {
			try {
				// A name index past the post array, or a post table without a name array, falls
				// back to a prefix plus the ID.
				glyph.setName(postTable.getGlyphNames()[glyphID]);
			} catch (Exception e) {
				glyph.setName(FontFactory.decode("") + Integer.toString(glyphID));
			}
		} else {
			glyph.setName(_Arrays.g("") + Integer.toString(glyphID));
		}
		// empty glyphs are marked with Long.MAX_VALUE in the loca table
		if (glyph.getOffset() == Long.MAX_VALUE) {
			// An empty glyph returns before any read, with id, offset and name set and no outline
			// built here.
			return glyph;
		}
		fontReader.seek(glyfTableOffset + glyphOffset);
		glyph.setNumContours(fontReader.readShort());
		glyph.setxMin(fontReader.readShort());
		glyph.setyMin(fontReader.readShort());
		glyph.setxMax(fontReader.readShort());
		glyph.setyMax(fontReader.readShort());
		if (glyph.getNumContours() >= 0) /* simple glyph */ {
			glyph.setComposite(false);
			simpleGlyph = new SimpleGlyph();
			// Bit positions within each point flag. Bits 4 and 5 are shared: with the matching
			// short bit set they give the sign of a one-byte delta, without it they mean the
			// coordinate repeats the previous one.
			int onCurveBit = 0;
			int xShortBit = 1;
			int yShortBit = 2;
			int repeatBit = 3;
			int xSameBit = 4;
			int ySameBit = 5;
			int xPositiveBit = 4;
			int yPositiveBit = 5;
			simpleGlyph.setEndPtsOfContours(new int[glyph.getNumContours()]);
			for (int i = 0; i < simpleGlyph.getEndPtsOfContours().length; i++) {
				simpleGlyph.getEndPtsOfContours()[i] = fontReader.readUnsignedShort();
			}
			simpleGlyph.setInstructionLength(fontReader.readUnsignedShort());
			simpleGlyph.setInstructions(new int[simpleGlyph.getInstructionLength()]);
			// The hinting instructions are read only to move past them; they are not executed.
			for (int i = 0; i < simpleGlyph.getInstructions().length; i++) {
				simpleGlyph.getInstructions()[i] = fontReader.readUnsignedByte();
			}
			int pointCount = 0;
			// The last end point plus one is the point count, so end points [3, 7] give 8 points;
			// a glyph with zero contours has none.
			if (simpleGlyph.getEndPtsOfContours().length != 0) {
				pointCount = simpleGlyph.getEndPtsOfContours()[simpleGlyph.getEndPtsOfContours().length - 1] + 1;
			}
			simpleGlyph.setFlags(new int[pointCount]);
			simpleGlyph.setXCoordinates(new float[pointCount]);
			simpleGlyph.setYCoordinates(new float[pointCount]);
			simpleGlyph.setOnCurve(new boolean[pointCount]);
			int repeatCount = 0;
			int repeatedFlag = 0;
			for (int i = 0; i < pointCount; i++) {
				// A flag with the repeat bit set is followed by a count byte and is reused for
				// that many following points: flag 0x09 followed by 3 covers this point and the
				// next three.
				if (repeatCount > 0) {
					repeatCount--;
					simpleGlyph.getFlags()[i] = (byte) repeatedFlag;
				} else {
					simpleGlyph.getFlags()[i] = fontReader.readUnsignedByte();
					if (flagBit(simpleGlyph.getFlags()[i], repeatBit)) {
						repeatCount = fontReader.readUnsignedByte();
						repeatedFlag = simpleGlyph.getFlags()[i];
					}
				}
				checkZeroBit(simpleGlyph.getFlags()[i], 6, FontFactory.decode(""));
				checkZeroBit(simpleGlyph.getFlags()[i], 7, _Arrays.g(""));
				simpleGlyph.getOnCurve()[i] = flagBit(simpleGlyph.getFlags()[i], onCurveBit);
			}
			// coordinates are stored as deltas to the previous point
			float coordinate = 0.0F;
			// Example for x: a short flag with the positive bit and byte 10 adds 10, a short flag
			// without it and byte 5 subtracts 5, the same bit alone keeps the value, and no bits
			// reads a signed 16-bit delta. The y loop below works the same way on the y bits.
			for (int i = 0; i < pointCount; i++) {
				if (flagBit(simpleGlyph.getFlags()[i], xShortBit)) {
					if (flagBit(simpleGlyph.getFlags()[i], xPositiveBit)) {
						coordinate = simpleGlyph.getXCoordinates()[i] = coordinate + fontReader.readUnsignedByte();
					} else {
						coordinate = simpleGlyph.getXCoordinates()[i] = coordinate - fontReader.readUnsignedByte();
					}
				} else if (flagBit(simpleGlyph.getFlags()[i], xSameBit)) {
					coordinate = simpleGlyph.getXCoordinates()[i] = coordinate;
				} else {
					coordinate = simpleGlyph.getXCoordinates()[i] = coordinate + fontReader.readShort();
				}
			}
			coordinate = 0.0F;
			for (int i = 0; i < pointCount; i++) {
				if (flagBit(simpleGlyph.getFlags()[i], yShortBit)) {
					if (flagBit(simpleGlyph.getFlags()[i], yPositiveBit)) {
						coordinate = simpleGlyph.getYCoordinates()[i] = coordinate + fontReader.readUnsignedByte();
					} else {
						coordinate = simpleGlyph.getYCoordinates()[i] = coordinate - fontReader.readUnsignedByte();
					}
				} else if (flagBit(simpleGlyph.getFlags()[i], ySameBit)) {
					coordinate = simpleGlyph.getYCoordinates()[i] = coordinate;
				} else {
					coordinate = simpleGlyph.getYCoordinates()[i] = coordinate + fontReader.readShort();
				}
			}
			// Coordinates go from font units to pixels through scale / unitsPerEm, and y is
			// negated so that up in the font stays up on a y-down device.
			for (int i = 0; i < pointCount; i++) {
				simpleGlyph.getXCoordinates()[i] = simpleGlyph.getXCoordinates()[i] * scale / headTable.getUnitsPerEm();
				simpleGlyph.getYCoordinates()[i] = -(simpleGlyph.getYCoordinates()[i] * scale / headTable.getUnitsPerEm());
			}
			simpleGlyph.setPath(new GeneralPath());
			int point = 0;
			GeneralPath path = new GeneralPath();
			// Each contour begins with a moveTo its first point; point runs on across contours, so
			// endPtsOfContours marks where each one stops.
			for (int contour = 0; contour < simpleGlyph.getEndPtsOfContours().length; contour++) {
				int firstPoint = point;
				float lastX = 0.0F;
				float lastY = 0.0F;
				float[] xCoordinates = simpleGlyph.getXCoordinates();
				point++;
				path.moveTo(xCoordinates[firstPoint], simpleGlyph.getYCoordinates()[firstPoint]);
				lastX = simpleGlyph.getXCoordinates()[firstPoint];
				lastY = simpleGlyph.getYCoordinates()[firstPoint];
				boolean previousOnCurve = true;
				for (; point <= simpleGlyph.getEndPtsOfContours()[contour]; point++) {
					if (simpleGlyph.getOnCurve()[point]) {
						// On-curve after on-curve is a straight line; on-curve after an off-curve
						// point is a cubic whose first control is the last position reached and
						// whose second is that off-curve point.
						if (previousOnCurve) {
							path.lineTo(simpleGlyph.getXCoordinates()[point], simpleGlyph.getYCoordinates()[point]);
							lastX = simpleGlyph.getXCoordinates()[point];
							lastY = simpleGlyph.getYCoordinates()[point];
						} else {
							path.curveTo(lastX, lastY, simpleGlyph.getXCoordinates()[point - 1],
									simpleGlyph.getYCoordinates()[point - 1], simpleGlyph.getXCoordinates()[point],
									simpleGlyph.getYCoordinates()[point]);
							lastX = simpleGlyph.getXCoordinates()[point];
							lastY = simpleGlyph.getYCoordinates()[point];
						}
						previousOnCurve = true;
					} else {
						if (!previousOnCurve) {
							// two off-curve points in a row imply an on-curve point between them
							float controlX = simpleGlyph.getXCoordinates()[point - 1];
							float controlY = simpleGlyph.getYCoordinates()[point - 1];
							float midX = (float) ((controlX + simpleGlyph.getXCoordinates()[point]) / 2.0);
							float midY = (float) ((controlY + simpleGlyph.getYCoordinates()[point]) / 2.0);
							path.curveTo(lastX, lastY, controlX, controlY, midX, midY);
							lastX = midX;
							lastY = midY;
						}
						previousOnCurve = false;
					}
				}
				// At the contour's end: an off-curve last point curves back to the first point
				// with the integer-truncated midpoint of the last two points as first control; an
				// on-curve last point that differs from the first closes the path; a last point
				// equal to the first is left as it is.
				if (!simpleGlyph.getOnCurve()[point - 1]) {
					int midX = (int) ((simpleGlyph.getXCoordinates()[point - 2] + simpleGlyph.getXCoordinates()[point - 1]) / 2.0);
					int midY = (int) ((simpleGlyph.getYCoordinates()[point - 2] + simpleGlyph.getYCoordinates()[point - 1]) / 2.0);
					path.curveTo(midX, midY, simpleGlyph.getXCoordinates()[point - 1],
							simpleGlyph.getYCoordinates()[point - 1], simpleGlyph.getXCoordinates()[firstPoint],
							simpleGlyph.getYCoordinates()[firstPoint]);
				} else if (simpleGlyph.getXCoordinates()[point - 1] != simpleGlyph.getXCoordinates()[firstPoint]
						|| simpleGlyph.getYCoordinates()[point - 1] != simpleGlyph.getYCoordinates()[firstPoint]) {
					path.closePath();
				}
			}
			glyph.setPath(path);
			return glyph;
		}
		// composite glyph
		glyph.setComposite(true);
		// The reader returns to the glyph start and skips the 10 bytes of contour count and
		// bounding box read above.
		long offset = glyph.getOffset();
		fontReader.seek(glyfTableOffset + offset);
		fontReader.readBytes(10);
		compositeBuilder = new GlyphOutlineData();
		// Component flag bits: 0 word arguments, 1 arguments are offsets, 3 one scale, 5 more
		// components, 6 separate x and y scales, 7 a 2x2 matrix. Only the first of bits 3, 6 and 7
		// that is set is read.
		int argsAreWordsBit = 0;
		int argsAreXyValuesBit = 1;
		int haveScaleBit = 3;
		int haveXyScaleBit = 6;
		int haveTwoByTwoBit = 7;
		int moreComponentsBit = 5;
		int componentCount = 0;
		boolean moreComponents = true;
		compositeBuilder.setPath(new GeneralPath());
		// This glyph stays on compositeChain while its components are expanded; the finally block
		// removes it even when a read throws.
		compositeChain.add(glyphID);
		try {
			while (moreComponents) {
				componentCount++;
				int flags = fontReader.readUnsignedShort();
				// The loop runs while bit 5 is set, so the record with it clear is the last one;
				// nothing after it is read.
				moreComponents = flagBit(flags, moreComponentsBit);
				int componentGlyphID = fontReader.readUnsignedShort();
				int argument1 = 0;
				int argument2 = 0;
				// Arguments are signed 16-bit values when bit 0 is set, signed bytes otherwise.
				if (flagBit(flags, argsAreWordsBit)) {
					argument1 = fontReader.readShort();
					argument2 = fontReader.readShort();
				} else {
					argument1 = fontReader.readByte();
					argument2 = fontReader.readByte();
				}
				float m00 = 0.0F;
				float m01 = 0.0F;
				float m10 = 0.0F;
				float m11 = 0.0F;
				float translateX = 0.0F;
				float translateY = 0.0F;
				if (flagBit(flags, haveScaleBit)) {
					m00 = m11 = fixedToFloat(fontReader.readShort());
					m10 = 0.0F;
					m01 = 0.0F;
				} else if (flagBit(flags, haveXyScaleBit)) {
					m00 = fixedToFloat(fontReader.readShort());
					m11 = fixedToFloat(fontReader.readShort());
					m10 = 0.0F;
					m01 = 0.0F;
				} else if (flagBit(flags, haveTwoByTwoBit)) {
					// Matrix values are read as m00, m01, m10, m11 and later passed to
					// AffineTransform in the order m00, m10, m01, m11, with the pixel offset last.
					m00 = fixedToFloat(fontReader.readShort());
					m01 = fixedToFloat(fontReader.readShort());
					m10 = fixedToFloat(fontReader.readShort());
					m11 = fixedToFloat(fontReader.readShort());
				} else {
					m11 = 1.0F;
					m00 = 1.0F;
					m10 = 0.0F;
					m01 = 0.0F;
				}
				// Offsets are scaled by the larger magnitude in each row, doubled when the two
				// magnitudes lie within 0.0005035400390625 of each other. Identity gives 1 for
				// both rows, so the offset is used unchanged; m00 = m01 = 0.5 gives 0.5 doubled to
				// 1.0.
				float offsetScaleX = Math.max(Math.abs(m00), Math.abs(m01));
				float offsetScaleY = Math.max(Math.abs(m10), Math.abs(m11));
				if (Math.abs(Math.abs(m00) - Math.abs(m01)) <= 0.0005035400390625) {
					offsetScaleX *= 2.0F;
				}
				if (Math.abs(Math.abs(m10) - Math.abs(m11)) <= 0.0005035400390625) {
					offsetScaleY *= 2.0F;
				}
				// Without bit 1 the arguments are not used and the component is placed with no
				// offset.
				if (flagBit(flags, argsAreXyValuesBit)) {
					translateX = offsetScaleX * argument1;
					translateY = offsetScaleY * argument2;
				} else {
					translateY = 0.0F;
					translateX = 0.0F;
				}
				// The position after this record is saved because the recursive call below moves
				// the shared reader.
				long filePointer = fontReader.getFilePointer();
				// components outside the loca table or referring back to an enclosing glyph are skipped
				if (componentGlyphID >= locaTable.getOffsets().length
						|| compositeChain.contains(componentGlyphID)) {
					// continue is taken before any other read, so the reader already sits at the
					// next component record.
					continue;
				}
				// The offset is truncated to whole font units, then turned into pixels with y
				// negated: 100 units at scale 16 and 2048 units per em give 0.78125 pixels. The
				// fields return to 0 before recursing, so the component starts from no offset.
				compositeXOffset += (int) translateX;
				compositeYOffset += (int) translateY;
				float deviceX = compositeXOffset * scale / headTable.getUnitsPerEm();
				float deviceY = -(compositeYOffset * scale / headTable.getUnitsPerEm());
				compositeXOffset = 0;
				compositeYOffset = 0;
				// The component is decoded at the same size and dpi, so its path is already in
				// pixels when the matrix and pixel offset are applied; components without a path
				// are left out.
				GeneralPath componentPath = getShapeForGlyphIndex(componentGlyphID, fontSize, dpi).getPath();
				if (componentPath != null) {
					AffineTransform transform = new AffineTransform(m00, m10, m01, m11, deviceX, deviceY);
					componentPath.transform(transform);
					composite.getPath().append(componentPath, false);
				}
				// Puts the reader back at the saved position after the component decode moved it.
				fontReader.seek(glyfTableOffset + offset);
				fontReader.setFilePointer(filePointer);
			}
		} finally {
			compositeChain.removeLast();
		}
		// The glyph keeps the header read above, and its path is all transformed components
		// appended together.
		glyph.setPath(composite.getPath());
		return glyph;
	}

	public int getMaxTwilightPoints() {

		if (maxProfile != null) {
			return maxProfile.getMaxTwilightPoints();
		}
		return 0;
	}

	public void setHorizontalAscent(short horizontalAscent) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	public void setVerticalAscent(short verticalAscent) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	/**
	 * The hhea descender from getHorizontalDescent, widened to int.
	 */
	public int getDescent() {

		return getHorizontalDescent();
	}

	/**
	 * TrueType from construction or check; null after close().
	 */
	public FontType getFontType() {
		return typeOfFont;
	}

	/**
	 * Unlike the other OS/2 getters this one reads os2Table without a check, so it throws
	 * NullPointerException when OS/2 was not read or after close().
	 */
	public int getTypoDescender() {
		return os2Table.getTypoDescender();
	}

	public int getMaxZones() {

		if (maxProfile != null) {
			return maxProfile.getMaxZones();
		}
		return 0;
	}

	/**
	 * Advance width in font units divided, as a float, by units per em and multiplied by fontSize:
	 * 1229 at 2048 units and size 12 gives about 7.2. With no head the divisor is 0 and the result
	 * is infinity or NaN rather than an exception.
	 */
	public float getAdvanceWidthX(int gid, int fontSize) {
		// glyphs past the last metric take its advance width
		return (float) ((HorizontalMetric) horizontalMetrics.gethMetrics().get(Math.min(gid, horizontalMetrics.gethMetrics().size() - 1))).getAdvanceWidth()
				/ getUnits_per_em() * fontSize;
	}

	/**
	 * vhea value in font units; 0 without vhea.
	 */
	public short getMinTopSideBearing() {
		if (vheaTable != null) {
			return vheaTable.getMinTopSideBearing();
		}
		return 0;
	}

	public short getMinRightSideBearing() {
		if (hheaTable != null) {
			return hheaTable.getMinRightSideBearing();
		}
		return 0;
	}

	public void setSuperscriptXSize(short superscriptXSize) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	public int getMaxPoints() {

		if (maxProfile != null) {
			return maxProfile.getMaxPoints();
		}
		return 0;
	}

	/**
	 * Fills one glyf offset per entry. Format 0 stores half offsets, so 0x0123 becomes 582 bytes;
	 * any other format reads full unsigned 32-bit offsets. The count comes from the table length
	 * and so includes the final end offset after the last glyph.
	 */
	private void readLocaTable(long tableLength, long startingOffset)
			throws IOException {

		fontReader.seek(startingOffset);
		locaTable = new LocaTable();
		// an offset equal to the previous one marks the previous glyph as empty
		if (headTable.getIndexToLocFormat() == 0) {
			int count = (int) tableLength / 2;
			locaTable.setOffsets(new long[count]);
			// Starting at Long.MAX_VALUE keeps the first entry from matching, since no read offset
			// reaches that value, so index i - 1 is never -1.
			long previousOffset = Long.MAX_VALUE;
			for (int i = 0; i < count; i++) {
				long offset = fontReader.readUnsignedShort() * 2L;
				if (previousOffset == offset) {
					locaTable.getOffsets()[i - 1] = Long.MAX_VALUE;
				}
				locaTable.getOffsets()[i] = offset;
				previousOffset = locaTable.getOffsets()[i];
			}
		} else {
			int count = (int) tableLength / 4;
			locaTable.setOffsets(new long[count]);
			long previousOffset = Long.MAX_VALUE;
			for (int i = 0; i < count; i++) {
				long offset = fontReader.readUnsignedInt();
				if (previousOffset == offset) {
					locaTable.offsets[i - 1] = Long.MAX_VALUE;
				}
				locaTable.getOffsets()[i] = offset;
				previousOffset = locaTable.getOffsets()[i];
			}
		}
	}

	/**
	 * Raw unsigned 32-bit post value; 0 without post.
	 */
	public long getFixedPitch() {
		if (postTable != null) {
			return postTable.getFixedPitch();
		}
		return 0L;
	}

	public void setMaxInstructionDefs(int maxInstructionDefs) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	public short getSuperscriptYSize() {
		if (os2Table != null) {
			return os2Table.getSuperscriptYSize();
		}
		return 0;
	}

	public void setMinLeftSideBearing(short minLeftSideBearing) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	/**
	 * hhea descender in font units, read signed; 0 without hhea.
	 */
	public short getHorizontalDescent() {
		if (hheaTable != null) {
			return hheaTable.getDescender();
		}
		return 0;
	}

	public void setHorizontalDescent(short horizontalDescent) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	public long getMaxMemType42() {
		if (postTable != null) {
			return postTable.getMaxMemType42();
		}
		return 0L;
	}

	/**
	 * Reads tableLength / 2 signed shorts, so an odd trailing byte is not read.
	 */
	private void readControlValueTable(long tableLength, long startingOffset)
			throws IOException {

		fontReader.seek(startingOffset);
		controlValueTable = new ControlValueTable();
		int count = (int) tableLength / 2;
		controlValueTable.setControlValues(new short[count]);
		for (int i = 0; i < count; i++) {
			controlValueTable.getControlValues()[i] = fontReader.readShort();
		}
	}

	public void setVerticalCaretSlopeRun(short verticalCaretSlopeRun) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	public void setBBox_yMax(short bBox_yMax) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	public void setFirstCharIndex(int firstCharIndex) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	/**
	 * Same unchecked os2Table access as getTypoDescender.
	 */
	public int getTypoAscender() {
		return os2Table.getTypoAscender();
	}

	/**
	 * maxp glyph count; also the bound used by isGlyphInSecondHalf and the metric readers. 0
	 * without maxp.
	 */
	public int getNumberOfGlyphs() {
		if (maxProfile != null) {
			return maxProfile.getNumOfGlyphs();
		}
		return 0;
	}

	/**
	 * Reads the version and 14 unsigned shorts in order. numOfGlyphs, the first of them, sizes the
	 * glyph, metric, cmap reverse and post format 3 arrays, so this reader must run before those.
	 */
	private void readMaxProfile(long tableLength, long startingOffset)
			throws IOException {

		fontReader.seek(startingOffset);
		maxProfile = new MaxpTable();
		maxProfile.setVersion(fontReader.readShort()
				+ fontReader.readUnsignedShort() / 16384.0F);
		maxProfile.setNumOfGlyphs(fontReader.readUnsignedShort());
		maxProfile.setMaxPoints(fontReader.readUnsignedShort());
		maxProfile.setMaxContours(fontReader.readUnsignedShort());
		maxProfile.setMaxCompositePoints(fontReader.readUnsignedShort());
		maxProfile.setMaxCompositeContours(fontReader.readUnsignedShort());
		maxProfile.setMaxZones(fontReader.readUnsignedShort());
		maxProfile.setMaxTwilightPoints(fontReader.readUnsignedShort());
		maxProfile.setMaxStorage(fontReader.readUnsignedShort());
		maxProfile.setMaxFunctionDefs(fontReader.readUnsignedShort());
		maxProfile.setMaxInstructionDefs(fontReader.readUnsignedShort());
		maxProfile.setMaxStackElements(fontReader.readUnsignedShort());
		maxProfile.setMaxSizeOfInstructions(fontReader.readUnsignedShort());
		maxProfile.setMaxComponentElements(fontReader.readUnsignedShort());
		maxProfile.setMaxComponentDepth(fontReader.readUnsignedShort());
	}

	/**
	 * First name ID 14 record on platform 0 or 3, or null.
	 */
	public String getLicenseInfoURL() {
		if (nameTable != null) {

			Iterator it = nameTable.getNameRecords().iterator();

			while (it.hasNext()) {
				NameRecord nameRecord = (NameRecord) it.next();
				if (nameRecord != null
						&& (nameRecord.getPlatformID() == 0 || nameRecord
								.getPlatformID() == 3)
						&& nameRecord.getNameID() == 14) {
					return (String) nameRecord.getData();
				}

			}
		}
		return null;
	}

	public void setWinAscent(int winAscent) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	public void setMinMemType1(long minMemType1) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	/**
	 * First name ID 4 record on platform 0 or 3, or null.
	 */
	public String getFullFontName() {
		if (nameTable != null) {

			Iterator it = nameTable.getNameRecords().iterator();

			while (it.hasNext()) {
				NameRecord nameRecord = (NameRecord) it.next();
				if (nameRecord != null
						&& (nameRecord.getPlatformID() == 0 || nameRecord
								.getPlatformID() == 3)
						&& nameRecord.getNameID() == 4) {
					return (String) nameRecord.getData();
				}

			}
		}
		return null;
	}

	/**
	 * Header data stored by readGlyphTable for this ID, or null when absent; the object in the map
	 * is returned, not a copy.
	 */
	public GlyphData getGlyphInfo(int glyphID) {
		GlyphData gi = glyphInfoMap.get(glyphID);
		if (gi != null) {
			return gi;
		}
		return null;
	}

	/**
	 * Reads OS/2 fields in stream order through codePageRange2; panose is kept as 10 raw bytes and
	 * the 4-byte vendor ID becomes 4 chars, one per byte.
	 */
	private void readOs2Table(long tableLength, long startingOffset)
			throws IOException {

		fontReader.seek(startingOffset);
		os2Table = new OS2Table();
		os2Table.setVersion(fontReader.readUnsignedShort());
		os2Table.setAvgCharWidth(fontReader.readShort());
		os2Table.setWeightClass(fontReader.readShort());
		os2Table.setWidthClass(fontReader.readShort());
		os2Table.setType(fontReader.readShort());
		os2Table.setSubscriptXSize(fontReader.readShort());
		os2Table.setSubscriptYSize(fontReader.readShort());

		os2Table.setSubscriptXOffset(fontReader.readShort());
		os2Table.setSubscriptYOffset(fontReader.readShort());
		os2Table.setSuperscriptXSize(fontReader.readShort());
		os2Table.setSuperscriptYSize(fontReader.readShort());
		os2Table.setSuperscriptXOffset(fontReader.readShort());
		os2Table.setSuperscriptYOffset(fontReader.readShort());

		os2Table.setStrikeoutSize((short) fontReader.readShort());
		os2Table.setStrikeoutPosition(fontReader.readShort());
		os2Table.setFamilyClass(fontReader.readShort());
		os2Table.setPanose(fontReader.readUnsignedBytes(10));

		os2Table.setUnicodeRange1(fontReader.readUnsignedInt());
		os2Table.setUnicodeRange2(fontReader.readUnsignedInt());
		os2Table.setUnicodeRange3(fontReader.readUnsignedInt());
		os2Table.setUnicodeRange4(fontReader.readUnsignedInt());

		char[] vendorID = new char[4];
		for (int l = 0; l < vendorID.length; l++) {

			vendorID[l] = (char) fontReader.read();
		}
		os2Table.setVendID(vendorID);
		os2Table.setSelection(fontReader.readUnsignedShort());
		os2Table.setFirstCharIndex(fontReader.readUnsignedShort());
		os2Table.setLastCharIndex(fontReader.readUnsignedShort());
		os2Table.setTypoAscender(fontReader.readShort());
		os2Table.setTypoDescender(fontReader.readShort());
		os2Table.setTypoLineGap(fontReader.readShort());
		os2Table.setWinAscent(fontReader.readUnsignedShort());
		os2Table.setWinDescent(fontReader.readUnsignedShort());

		os2Table.setCodePageRange1(fontReader.readUnsignedInt());
		os2Table.setCodePageRange2(fontReader.readUnsignedInt());
	}

	/**
	 * Checks that the encoding, or for None the first supported one, exists in the cmap, maps the
	 * code to a glyph and returns that glyph's outline, with the same upper-half replacement as
	 * getOutlineForGlyphID. An unmapped code yields glyph 0's outline because getGlyphID returns
	 * 0.
	 */
	public GeneralPath getOutlineForCharcode(int charcode, float fontSize, int renderScreenDpi, EncodingType encoding)
		throws IOException, XFEException
	{
		if(encoding == EncodingType.None)
		{
			encoding = (EncodingType)getSupportedEncodings().get(0);
		}
		// getSupportedEncodings runs again here and refills the shared list before the membership
		// test.
		if(!getSupportedEncodings().contains(encoding))
			throw new XFEException(XFEExceptionMessages.getString(_Arrays.g("")));
		GlyphData res = new GlyphData();
		int glyphID = getGlyphID(charcode, encoding);
		boolean isGlyphInFirstHalf = false;
		isGlyphInFirstHalf = isGlyphInSecondHalf(glyphID);
		if(XtremeFontEngine.isEnabled() && isGlyphInFirstHalf)
		{
			String overlayText = FontFactory.decode("");
			Font f = new Font(_Arrays.g(""), 0, Double.valueOf(Float.valueOf(Float.valueOf((fontSize))).floatValue()).intValue());
			AffineTransform af = AffineTransform.getScaleInstance(0.5D, 0.3D);
			f = f.deriveFont(af);
			TextLayout tl = new TextLayout(overlayText, f, new FontRenderContext(new AffineTransform(), true, true));
			GeneralPath gv = (GeneralPath) tl.getOutline(null);
			AffineTransform affineTransform = new AffineTransform();
			affineTransform.concatenate(AffineTransform.getRotateInstance(Math.toRadians(Double.valueOf(270D).doubleValue())));
			return (GeneralPath)gv.createTransformedShape(affineTransform);
		}
		if((res = getShapeForGlyphIndex(glyphID, fontSize, renderScreenDpi)) != null)
			return res.getPath();
		else
			throw new XFEException(XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	public void setVendorURL(String VendorURL) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	/**
	 * First name ID 1 record on platform 0 or 3, or null.
	 */
	public String getFontFamilyName() {

		if (nameTable != null) {

			Iterator it = nameTable.getNameRecords().iterator();
			NameRecord nameRecord;
			while (it.hasNext()) {
				nameRecord = (NameRecord) it.next();
				if (nameRecord != null
						&& (nameRecord.platformID == 0 || nameRecord.platformID == 3)
						&& nameRecord.nameID == 1) {

					return (String) nameRecord.getData();

				}
			}
		}

		return null;
	}

	public void setUniqueFontIdentifier(String UniqueFontIdentifier)
			throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	/**
	 * Binds the reader, reads the table directory at startingOffset and loads the tables when one
	 * of four tag values appears in it. Returns false for an empty reader or when none of the tags
	 * is present; in that second case tableDirectory is still filled, so getAvailableTables and
	 * getTableCount work.
	 */
	public boolean check(FontDataReader fontReader, long startingOffset) throws IOException {

		this.fontOffset=startingOffset;
		this.fontReader = null;
		this.fontReader = fontReader;

		byte arTag[];
		// The whole reader content is read once, which moves the position, so the seek below is
		// needed to return to fontOffset before parsing.
		if ((arTag = new byte[(int) this.fontReader.length()]) != null && arTag.length > 0) {
			this.fontReader.read(arTag, 0, arTag.length);
		} else {
			return false;
		}

		this.fontReader.seek(fontOffset);

		// reading the TableDirectory
		tableDirectory = new TableDirectory();
		// The sfnt version uses the same whole-plus-fraction form as the other fixed values: 00 01
		// 00 00 gives 1.0.
		float majorVersion = (float) this.fontReader.readShort();
		float minorVersion = (float) this.fontReader.readUnsignedShort() / 16384.0F;
		tableDirectory.setSfntVersion(majorVersion + minorVersion);

		tableDirectory.setNumTables(this.fontReader.readUnsignedShort());
		tableDirectory.setSearchRange(this.fontReader.readUnsignedShort());
		tableDirectory.setEntrySelector(this.fontReader.readUnsignedShort());
		tableDirectory.setRangeShift(this.fontReader.readUnsignedShort());
		byte[] tag = new byte[4];

		// reading the Table Record
		for (int index = 0; index < tableDirectory.getNumTables(); index++) {
			// Each 16-byte record is 4 tag bytes turned into text with the platform default
			// charset, then checksum, offset and length as unsigned 32-bit values.
			this.fontReader.read(tag, 0, tag.length);
			String tagType = new String(tag);
			TableRecord tableRecord = new TableRecord();
			tableRecord.setTag(tagType);
			tableRecord.setCheckSum(this.fontReader.readUnsignedInt());
			tableRecord.setOffset(this.fontReader.readUnsignedInt());
			tableRecord.setLength(this.fontReader.readUnsignedInt());
			tableDirectory.getTableEntries().add(tableRecord);

		}

		List tableEntries = tableDirectory.getTableEntries();

		TableRecord tableRecord1 = null;
		TableRecord tableRecord2 = null;
		TableRecord tableRecord3 = null;
		TableRecord tableRecord4 = null;
		Iterator it = tableEntries.iterator();

		// Each of the four scans keeps the last record whose tag matches, compared ignoring case.
		while (it.hasNext()) {

			TableRecord tbl = (TableRecord) it.next();

			if (tbl.getTag().equalsIgnoreCase(_Arrays.g("")))
				tableRecord1 = tbl;

		}

		it = tableEntries.iterator();

		while (it.hasNext()) {

			TableRecord cff = (TableRecord) it.next();

			if (cff.getTag().equalsIgnoreCase(FontFactory.decode("")))
				tableRecord2 = cff;

		}

		it = tableEntries.iterator();

		while (it.hasNext()) {

			TableRecord record = (TableRecord) it.next();

			if (record.getTag().equalsIgnoreCase(_Arrays.g("")))
				tableRecord3 = record;

		}

		it = tableEntries.iterator();

		while (it.hasNext()) {

			TableRecord ttcf = (TableRecord) it.next();

			if (ttcf.getTag().equalsIgnoreCase(FontFactory.decode("")))
				tableRecord4 = ttcf;

		}

		// Any one of the four is enough to mark the font as TrueType and read its tables.
		if (tableRecord1 != null || tableRecord2 != null || tableRecord3 != null || tableRecord4 != null) {
			typeOfFont = FontType.TrueType;

			loadTables();

			return true;

		}

		return false;

	}

	/**
	 * Reads version and range count, then a maximum ppem and behavior flags per range, in file
	 * order.
	 */
	private void readGaspTable(long tableLength, long startingOffset)
			throws IOException {

		fontReader.seek(startingOffset);
		gaspTable = new GaspTable();
		gaspTable.setVersion(fontReader.readUnsignedShort());
		gaspTable.setNumRanges(fontReader.readUnsignedShort());
		for (int i = 0; i < gaspTable.getNumRanges(); i++) {
			GaspRange gaspRange = new GaspRange();
			gaspRange.setRangeMaxPPEM(fontReader.readUnsignedShort());
			gaspRange.setRangeGaspBehavior(fontReader.readUnsignedShort());
			gaspTable.getGaspRange().add(gaspRange);
		}
	}

	/**
	 * hhea line gap in font units; 0 without hhea.
	 */
	public short getHorizontalLineGap() {

		if (hheaTable != null) {

			return hheaTable.getLineGap();
		}
		return 0;
	}

	public short getVerticalAscent() {

		if (vheaTable != null) {
			return vheaTable.getAscent();
		}
		return 0;
	}

	/**
	 * First name ID 16 record on platform 0 or 3, or null.
	 */
	public String getPreferredFamily() {
		if (nameTable != null) {

			Iterator it = nameTable.getNameRecords().iterator();

			while (it.hasNext()) {
				NameRecord nameRecord = (NameRecord) it.next();
				if (nameRecord != null
						&& (nameRecord.getPlatformID() == 0 || nameRecord
								.getPlatformID() == 3)
						&& nameRecord.getNameID() == 16) {

					return (String) nameRecord.getData();

				}

			}
		}

		return null;

	}

	/**
	 * Builds the header for one glyph: offset from loca, name from post or a prefix plus the
	 * index, and for non-empty glyphs the contour count and bounding box. A negative contour count
	 * marks a composite. Empty glyphs keep only id, offset and name.
	 */
	private GlyphData readGlyphHeader(int index) throws IOException {

		GlyphData glyphHeaderObj = new GlyphData();

		glyphHeaderObj.setId(index);
		glyphHeaderObj.setOffset(locaTable.offsets[index]);

		long offset = glyphHeaderObj.getOffset();
		if (postTable != null) {
			try {
				glyphHeaderObj.setName(postTable.getGlyphNames()[index]);
			} catch (ArrayIndexOutOfBoundsException e) {
				glyphHeaderObj.setName(_Arrays.g("") + index);
			}
			catch(NullPointerException e)
			{
				glyphHeaderObj.setName(FontFactory.decode("") + index);
			}
		} else {
			glyphHeaderObj.setName(_Arrays.g("") + index);
		}

		if (glyphHeaderObj.getOffset() != Long.MAX_VALUE) {
			fontReader.seek((glyfTableOffset + offset));

			glyphHeaderObj.setNumContours(fontReader.readShort());
			glyphHeaderObj.setxMin(fontReader.readShort());
			glyphHeaderObj.setyMin(fontReader.readShort());
			glyphHeaderObj.setxMax(fontReader.readShort());
			glyphHeaderObj.setyMax(fontReader.readShort());

			if (glyphHeaderObj.getNumContours() < 0) // composite
			{
				glyphHeaderObj.setComposite(true);

			} else /* simple glyph */{
				glyphHeaderObj.setComposite(false);

			}

		}
		return glyphHeaderObj;
	}

	public void setSuperscriptYOffset(short superscriptYOffset)
			throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	/**
	 * OS/2 type field read as a signed short; 0 without OS/2.
	 */
	public short getType() {

		if (os2Table != null) {
			return os2Table.getType();
		}
		return 0;
	}

	public void setMaxContours(int maxContours) throws XFEException {

		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	/**
	 * Bounding-box bottom in font units from head; 0 without head.
	 */
	public short getBBox_yMin() {

		if (headTable != null) {
			return headTable.getyMin();

		}
		return 0;
	}

	public void setWidthClass(int widthClass) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	/**
	 * First name ID 11 record on platform 0 or 3, or null.
	 */
	public String getVendorURL() {

		if (nameTable != null) {

			Iterator it = nameTable.getNameRecords().iterator();

			while (it.hasNext()) {
				NameRecord nameRecord = (NameRecord) it.next();
				if (nameRecord != null
						&& (nameRecord.getPlatformID() == 0 || nameRecord
								.getPlatformID() == 3)
						&& nameRecord.getNameID() == 11) {

					return (String) nameRecord.getData();

				}

			}
		}

		return null;

	}

	public void setCopyrightNotice(String copyRight) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	/**
	 * First name ID 12 record on platform 0 or 3, or null.
	 */
	public String getDesignerURL() {

		if (nameTable != null) {

			Iterator it = nameTable.getNameRecords().iterator();

			while (it.hasNext()) {
				NameRecord nameRecord = (NameRecord) it.next();
				if (nameRecord != null
						&& (nameRecord.getPlatformID() == 0 || nameRecord
								.getPlatformID() == 3)
						&& nameRecord.getNameID() == 12) {

					return (String) nameRecord.getData();

				}
			}
		}

		return null;

	}

	public void setMaxComponentDepth(int maxComponentDepth) throws XFEException {

		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	/**
	 * Reads version and glyph count, then one unsigned byte per glyph as yPels; the array set
	 * first is replaced by the one read.
	 */
	private void readLinearThreshold(long tableLength, long startingOffset)
			throws IOException {

		fontReader.seek(startingOffset);
		linearThresholdTable = new LtshTable();
		linearThresholdTable.setVersion(fontReader.readUnsignedShort());
		linearThresholdTable.setNumOfGlyphs(fontReader.readUnsignedShort());
		linearThresholdTable.setyPels(new int[linearThresholdTable
				.getNumOfGlyphs()]);
		linearThresholdTable.setyPels(fontReader
				.readUnsignedBytes(linearThresholdTable.getNumOfGlyphs()));

	}

	/**
	 * OS/2 value read unsigned; 0 without OS/2.
	 */
	public int getFirstCharIndex() {

		if (os2Table != null) {
			return os2Table.getFirstCharIndex();
		}
		return 0;
	}

	public long getMaxMemType1() {
		if (postTable != null)
			return postTable.getMaxMemType1();
		return 0L;
	}

	public int getMaxCompositePoints() {

		if (maxProfile != null) {
			return maxProfile.getMaxCompositePoints();
		}
		return 0;
	}

	/**
	 * post thickness in font units, read signed; 0 without post.
	 */
	public short getUnderlineThickness() {

		if (postTable != null) {
			return postTable.getUnderlineThickness();

		}
		return 0;
	}

	public void setNumberOfGlyphs(int NumberOfGlyphs) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	/**
	 * Copies tableLength unsigned bytes of the program into an int array; they are stored, not
	 * executed.
	 */
	private void readPrepProgram(long tableLength, long startingOffset) throws IOException {

		fontReader.seek(startingOffset);
		prepProgram = new InstructionSet();

		prepProgram.setInstructions(new int[(int) tableLength]);
		for (int index = 0; index < (int) tableLength; index++) {
			prepProgram.getInstructions()[index] = fontReader
					.readUnsignedByte();
		}

	}

	public void setHorizontalCaretSlopeRise() throws XFEException {

		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	/**
	 * OS/2 strikeout position in font units, read signed; 0 without OS/2.
	 */
	public short getStrikeoutPosition() {

		if (os2Table != null) {
			return os2Table.getStrikeoutPosition();
		}
		return 0;
	}

	public short getSuperscriptYOffset() {

		if (os2Table != null) {
			return os2Table.getSuperscriptYOffset();
		}
		return 0;

	}

	public void setBBox_xMin(short RectXMin) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	public void setAdvanceHeightMax(short advanceHeightMax)
			throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	public short getBBox_xMax() {
		if (headTable != null) {
			return headTable.getxMax();
		}
		return 0;
	}

	/**
	 * Reads each subtable's version, length and coverage. For a subtable whose getFormat() is 0 it
	 * reads the pair count and search fields, then left glyph, right glyph and signed value for
	 * every pair, adding each pair both to the subtable and to kernPairs. getFormat() comes from
	 * KernSubtable, since no format field is read from the stream here.
	 */
	private void readKernTable(long tableLength, long startingOffset)
			throws IOException {

		fontReader.seek(startingOffset);
		kernTable = new KernTable();
		kernTable.setVersion(fontReader.readUnsignedShort());
		kernTable.setNumOfSubTables(fontReader.readUnsignedShort());
		for (int k = 0; k < kernTable.getNumOfSubTables(); k++) {
			KernSubtable kernSubTable = new KernSubtable();
			kernSubTable.setVersion(fontReader.readUnsignedShort());
			kernSubTable.setLength(fontReader.readUnsignedShort());
			kernSubTable.setCoverage(fontReader.readUnsignedShort());
			if (kernSubTable.getFormat() == 0) {
				kernSubTable.setSubTableFormat0(new KernSubtableHeader());
				kernSubTable.getSubTableFormat0().setNumOfKerningPairs(
						fontReader.readUnsignedShort());
				kernSubTable.getSubTableFormat0().setSearchRange(
						fontReader.readUnsignedShort());
				kernSubTable.getSubTableFormat0().setEntrySelector(
						fontReader.readUnsignedShort());
				kernSubTable.getSubTableFormat0().setRangeShift(
						fontReader.readUnsignedShort());
				for (int l = 0; l < kernSubTable.getSubTableFormat0()
						.getNumOfKerningPairs(); l++) {
					KernPair kernPairValues = new KernPair();
					kernPairValues.setLeftGlyphIndex(fontReader
							.readUnsignedShort());
					kernPairValues.setRightGlyphIndex(fontReader
							.readUnsignedShort());
					kernPairValues.setKernValue(fontReader.readShort());
					kernSubTable.getSubTableFormat0().getKernPairValues().add(
							kernPairValues);
					kernPairs.add(kernPairValues);
				}
			}
			kernTable.getKernSubTables().add(kernSubTable);
		}

	}

	public void setMaxCompositeContours(int maxCompositeContours)
			throws XFEException {

		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	/**
	 * Returns a new array ordered xMin, yMin, xMax, yMax in font units, or four zeros without
	 * head.
	 */
	public int[] getBBox() {

		if (headTable != null) {
			return new int[] { headTable.getxMin(), headTable.getyMin(),
					headTable.getxMax(), headTable.getyMax() };
		}

		return new int[] { 0, 0, 0, 0 };
	}

	/**
	 * OS/2 width class, read signed; 0 without OS/2.
	 */
	public int getWidthClass() {
		if (os2Table != null) {
			return os2Table.getWidthClass();
		}
		return 0;
	}

	/**
	 * hhea extent in font units; 0 without hhea.
	 */
	public short getXMaxExtent() {
		if (hheaTable != null) {
			return hheaTable.getxMaxExtent();
		}
		return 0;
	}

	/**
	 * Same unchecked os2Table access as getTypoDescender.
	 */
	public int getTypoLineGap() {
		return os2Table.getTypoLineGap();
	}

	/**
	 * hhea ascender in font units, read signed; 0 without hhea.
	 */
	public short getHorizontalAscent() {
		if (hheaTable != null) {
			return hheaTable.getAscender();
		}
		return 0;
	}

	public int getLastCharIndex() {
		if (os2Table != null) {
			return os2Table.getLastCharIndex();
		}
		return 0;
	}

	public short getBBox_xMin() {
		if (headTable != null) {

			return headTable.getxMin();

		}
		return 0;
	}

	/**
	 * First name ID 18 record on platform 0 or 3, or null.
	 */
	public String getCompatibleFullName() {
		if (nameTable != null) {
			Iterator it = nameTable.getNameRecords().iterator();
			while (it.hasNext()) {
				NameRecord nameRecord = (NameRecord) it.next();
				if (nameRecord != null
						&& (nameRecord.getPlatformID() == 0 || nameRecord
								.getPlatformID() == 3)
						&& nameRecord.getNameID() == 18) {
					return (String) nameRecord.getData();
				}
			}
		}
		return null;
	}

	public void setMaxMemType1(long maxMemType1) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	public void setSubscriptYSize(short subscriptYSize) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	public void setMaxStackElements(int maxStackElements) throws XFEException {

		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	public void setSubscriptXSize(short subscriptXSize) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	private void skipSegmentTable(long tableLength, long startingOffset) {
	}

	public short getSuperscriptXSize() {

		if (os2Table != null) {
			return os2Table.getSuperscriptXSize();
		}
		return 0;
	}

	public void setMaxSizeOfInstructions(int maxSizeOfInstructions)
			throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	public void setHorizontalLineGap(short horizontalLineGap)
			throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	public void setUnits_per_em(int Units_per_em) throws XFEException {

		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	public void setUnderlineThickness(short UnderlineThickness)
			throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	/**
	 * vhea extent in font units; 0 without vhea.
	 */
	public short getYMaxExtent() {

		if (vheaTable != null) {
			return vheaTable.getYMaxExtent();
		}
		return 0;
	}

	public void setTypoAscender(int TypoAscender) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	public void setFullFontName(String FullFontName) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	/**
	 * Clears the cache, closes the file handles and the reader, drops every parsed table and
	 * empties the maps and lists. requiredTableTags becomes null, so a later check on this
	 * instance fails in loadTables, and the emptied encoding maps give no encoding to records read
	 * afterwards. Guarded getters then return 0 or null, and getFontType returns null.
	 */
	public void close() throws IOException {
		if(cache!=null){
			cache.clear();
		}
		if(sortedMethods!=null){
			sortedMethods=null;
		}
		if(randomAccessFile!=null){
			randomAccessFile.close();
		}
		if(dataInput!=null){
			dataInput.close();
		}
		if(fontReader!=null){
			fontReader.close();
		}

		if(requiredTableTags!=null){
			requiredTableTags=null;
		}
		if(tableDirectory!=null){
			tableDirectory=null;
		}
		if(tableDirectory!=null){
			tableDirectory=null;
		}
		if(cmapTable!=null){
			cmapTable=null;
		}
		if(headTable!=null){
			headTable=null;
		}
		if(hheaTable!=null){
			hheaTable=null;
		}
		if(horizontalMetrics!=null){
			horizontalMetrics=null;
		}
		if(locaTable!=null){
			locaTable=null;
		}
		if(maxProfile!=null){
			maxProfile=null;
		}
		if(nameTable!=null){
			nameTable=null;
		}
		if(postTable!=null){
			postTable=null;
		}
		if(os2Table!=null){
			os2Table=null;
		}
		if(controlValueTable!=null){
			controlValueTable=null;
		}
		if(prepProgram!=null){
			prepProgram=null;
		}
		if(gaspTable!=null){
			gaspTable=null;
		}
		if(vdmxTable!=null){
			vdmxTable=null;
		}
		if(kernTable!=null){
			kernTable=null;
		}
		if(linearThresholdTable!=null){
			linearThresholdTable=null;
		}
		if(fpgmProgram!=null){
			fpgmProgram=null;
		}
		if(fontFileHeader!=null){
			fontFileHeader=null;
		}
		if(vheaTable!=null){
			vheaTable=null;
		}
		if(verticalMetrics!=null){
			verticalMetrics=null;
		}
		if(simpleGlyph!=null){
			simpleGlyph=null;
		}
		if(compositeBuilder!=null){
			compositeBuilder=null;
		}
		if(typeOfFont!=null){
			typeOfFont=null;
		}
		if(propertyMethods!=null){
			propertyMethods=null;
		}
		if(glyphIdNameMap!=null){
			glyphIdNameMap.clear();
		}
		if(standardGlyphNames!=null){
			standardGlyphNames=null;
		}
		if(unicodeEncodingMap!=null){
			unicodeEncodingMap.clear();
		}
		if(macEncodingMap!=null){
			macEncodingMap.clear();
		}
		if(windowsEncodingMap!=null){
			windowsEncodingMap.clear();
		}
		if(glyphInfoMap !=null){
			glyphInfoMap.clear();
		}
		if(kernPairs !=null){
			kernPairs.clear();
		}
		if(supportedEncodings !=null){
			supportedEncodings.clear();
		}

	}

	public void setTrademark(String Trademark) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	/**
	 * vhea caret offset read from its public field; 0 without vhea.
	 */
	public short getVerticalCaretOffset() {
		if (vheaTable != null) {
			return vheaTable.caretOffset;
		}
		return 0;
	}

	/**
	 * head units per em, the divisor in every font-unit to pixel conversion; 0 without head.
	 */
	public int getUnits_per_em() {

		if (headTable != null) {
			return headTable.getUnitsPerEm();
		}
		return 0;
	}

	/**
	 * Returns null for any arguments; isFontLoadedInOS is not written.
	 */
	public Font getJavaAWTFont(boolean isFontRegistered,
			boolean isFontInstalledInOS, boolean[] isFontLoadedInOS)
			throws XFEException, IOException {

		return null;

	}

	public void setFontFamilyName(String FontFamilyName) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	/**
	 * First name ID 19 record on platform 0 or 3, or null.
	 */
	public String getSampleText() {

		if (nameTable != null) {

			Iterator it = nameTable.getNameRecords().iterator();

			while (it.hasNext()) {
				NameRecord nameRecord = (NameRecord) it.next();
				if (nameRecord != null
						&& (nameRecord.getPlatformID() == 0 || nameRecord
								.getPlatformID() == 3)
						&& nameRecord.getNameID() == 19) {

					return (String) nameRecord.getData();

				}

			}
		}
		return null;

	}

	/**
	 * vhea caret rise read from its public field; 0 without vhea.
	 */
	public short getVerticalCaretSlopeRise() {

		if (vheaTable != null) {

			return vheaTable.caretSlopeRise;
		}
		return 0;
	}

	public void setMinBottomSideBearing(short minBottomSideBearing)
			throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	public void setPreferredFamily(String PreferredFamily) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	public void setVerticalCaretSlopeRise(short caretSlopeRise)
			throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	/**
	 * Loads a class by name through Class.forName, keeps its declared methods whose names start
	 * with a prefix from _Arrays.g, sorts them with MethodNameComparator and stores the result in
	 * both sortedMethods and propertyMethods. getPropertyInfo indexes propertyMethods, so property
	 * order comes from this sort. Lookup failures become XFEException.
	 */
	public int getPropertyCount() throws XFEException {
		List listMethods = new ArrayList();
		try {
			propertyMethods = Class.forName("").getDeclaredMethods();
		} catch (SecurityException e) {
			throw new XFEException(
					XFEExceptionMessages.getString(_Arrays.g("")));
		} catch (ClassNotFoundException e) {
			throw new XFEException(
					XFEExceptionMessages.getString(FontFactory.decode("")));
		}
		List listUnsortedmethods = new ArrayList();
		List listUnsortedPublicGetters = new ArrayList();
		listUnsortedmethods.addAll(Arrays.asList(propertyMethods));
		for (int i = 0; i < listUnsortedmethods.size(); i++) {
			Method temMe = (Method) listUnsortedmethods.get(i);
			if (temMe.getName()
					.startsWith(_Arrays.g("")))
				listUnsortedPublicGetters.add(temMe);
		}
		Collections.sort(listUnsortedPublicGetters, new MethodNameComparator(this));

		sortedMethods = new Method[listUnsortedPublicGetters.size()];
		for (int i = 0; i < sortedMethods.length; i++)
			sortedMethods[i] = (Method) listUnsortedPublicGetters.get(i);

		propertyMethods = null;
		propertyMethods = new Method[listUnsortedPublicGetters.size()];
		for (int i = 0; i < listUnsortedPublicGetters.size(); i++)
			propertyMethods[i] = (Method) listUnsortedPublicGetters.get(i);
		return propertyMethods.length;
	}

	public void setVerticalDescent(short verticalDescent) throws XFEException {

		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));

	}

	/**
	 * vhea line gap in font units; 0 without vhea.
	 */
	public short getVerticalLineGap() {
		if (vheaTable != null) {
			return vheaTable.getLineGap();
		}
		return 0;
	}

	public void setAdvanceWidthMax(short AdvanceWidthMax) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	public void setSuperscriptXOffset(short superscriptXOffset)
			throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	/**
	 * Unsigned 32-bit post value; 0 without post.
	 */
	public long getMinMemType42() {

		if (postTable != null)
			return postTable.getMinMemType42();
		return 0L;

	}

	public void setVerticalLineGap(short verticalLineGap) throws XFEException {

		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));

	}

	public void setAvailableTables(String[] availableTables)
			throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));

	}

	/**
	 * Tests one bit: value 0x21 with shift 5 masks 0x20 and gives true, while shift 1 masks 0 and
	 * gives false. Callers here pass shifts 0 to 7.
	 */
	public static boolean flagBit(int value, int shift) {
		if ((value & (1 << shift)) > 0) {
			return true;
		}
		return false;
	}

	public void setSampleText(String sampleText) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	public void setXMaxExtent(short xMaxExtent) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	/**
	 * Returns true when the bit is clear; fontTag plays no part in the result.
	 */
	public static boolean checkZeroBit(int value, int shift, String fontTag) {
		if (flagBit(value, shift))
			return false;
		else
			return true;

	}

	public void setFontType(FontType value) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}

	private void skipBitmapTableUnused(long tableLength, long startingOffset) {
	}

	public void setYMaxExtent(short yMaxExtent) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(FontFactory.decode("")));
	}

	/**
	 * maxp limit; 0 without maxp.
	 */
	public int getMaxInstructionDefs() {

		if (maxProfile != null) {
			return maxProfile.getMaxInstructionDefs();

		}
		return 0;
	}

	/**
	 * hhea maximum advance in font units; 0 without hhea.
	 */
	public short getAdvanceWidthMax() {
		if (hheaTable != null) {
			return hheaTable.getAdvanceWidthMax();
		}
		return 0;
	}

	public void setDescription(String Description) throws XFEException {
		throw new XFEException(
				XFEExceptionMessages.getString(_Arrays.g("")));
	}
}
