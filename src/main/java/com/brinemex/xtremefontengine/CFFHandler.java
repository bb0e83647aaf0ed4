package com.brinemex.xtremefontengine;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the fonts of a CFF FontSet (header, Name, Top DICT, String and Global Subr INDEXes,
 * then per font its charset, encoding, CharStrings and Private DICT) with CffParser.
 * Offsets in the data count from the header, where the reader stands when called.
 */
class CFFHandler
{
	// set when the caller reads CID-keyed fonts: a font with ROS then maps glyphs by CID
	boolean cidKeyed;

	/**
	 * SIDs below 391 name standard strings; SID 391 is entry 0 of the String INDEX, so SID 395
	 * reads entry 4.
	 */
	private static final int STANDARD_STRINGS = 391;

	private FontDataReader reader;
	private long base;
	private CffIndex stringIndex;

	List<CffFont> readCFFData(FontDataReader reader) throws IOException
	{
		this.reader = reader;
		// Every offset read from the data (CharStrings, charset, Encoding, Private, FDArray) is
		// added to this position.
		base = reader.getFilePointer();
		IntQuad header = CffParser.readHeader(reader);
		// The header's third value gives where the Name INDEX starts.
		reader.seek(base + header.thirdValue);
		// These four INDEXes lie back to back, so they must be read in this order.
		CffIndex nameIndex = CffParser.readIndex(reader);
		CffIndex topDictIndex = CffParser.readIndex(reader);
		stringIndex = CffParser.readIndex(reader);
		CffIndex globalSubrIndex = CffParser.readIndex(reader);
		List<byte[]> globalSubrs = toList(globalSubrIndex);

		List<CffFont> fonts = new ArrayList<CffFont>();
		for (int i = 0; i < nameIndex.getCount(); i++)
		{
			CffFont font = new CffFont();
			font.fontname = new String(nameIndex.getBytes(i), StandardCharsets.ISO_8859_1);
			font.globalSubrs = globalSubrs;
			EntryList topDict = readDict(topDictIndex.getBytes(i), font.topDict);
			// Without cidKeyed, a font with ROS is still read by glyph names from its SIDs.
			boolean byCID = cidKeyed && topDict.getEntry("ROS") != null;

			LookupEntry charStringsEntry = topDict.getEntry("CharStrings");
			reader.seek(base + charStringsEntry.getNumber(0).intValue());
			CffIndex charStrings = CffParser.readIndex(reader);
			// The charset must be read before the charstrings are keyed, because glyph names come
			// from it by GID.
			int[] glyphSIDs = readCharset(entryValue(topDict, "charset"), charStrings.getCount(), byCID, font);
			for (int gid = 0; gid < charStrings.getCount(); gid++)
			{
				String name = font.charset.getName(glyphSIDs[gid]);
				// A duplicate glyph name replaces the earlier charstring but keeps its first place
				// in the map.
				font.charStringsDict.put(name, charStrings.getBytes(gid));
			}
			// CID-keyed fonts get no encoding here, so their encoding stays null.
			if (!byCID)
				font.encoding = readEncoding(entryValue(topDict, "Encoding"), glyphSIDs);

			LookupEntry privateEntry = topDict.getEntry("Private");
			if (byCID)
			{
				// the Private DICT of the first Font DICT serves the whole font
				reader.seek(base + topDict.getEntry("FDArray").getNumber(0).intValue());
				CffIndex fdArray = CffParser.readIndex(reader);
				privateEntry = readDict(fdArray.getBytes(0), new LinkedHashMap<String, Object>()).getEntry("Private");
			}
			if (privateEntry != null)
				readPrivate(privateEntry, font);

			// in evaluation mode the second half of the glyphs is replaced
			if (XtremeFontEngine.isEnabled())
			{
				List<String> names = new ArrayList<String>(font.charStringsDict.keySet());
				// Marks the later half by map order, rounded down: with 9 names, entries 4 to 8
				// become placeholders.
				for (int k = names.size() / 2; k < names.size(); k++)
					font.placeholderGlyphNames.add(names.get(k));
			}
			fonts.add(font);
		}
		return fonts;
	}

	private EntryList readDict(byte[] data, Map<String, Object> values) throws IOException
	{
		EntryList dict = CffParser.readEntryList(new FontByteReader(data));
		for (LookupEntry entry : dict.entries)
			values.put(entry.parent.getName(), toValue(entry));
		return dict;
	}

	private Object toValue(LookupEntry entry)
	{
		switch (entry.parent.getType())
		{
		case Operator.NUMBER:
			return Double.valueOf(entry.getNumber(0).doubleValue());
		case Operator.BOOLEAN:
			return entry.getBoolean(0);
		case Operator.SID:
			return getString(entry.getSID(0).intValue());
		case Operator.ROS:
		{
			List<Object> ros = new ArrayList<Object>();
			ros.add(getString(entry.getSID(0).intValue()));
			ros.add(getString(entry.getSID(1).intValue()));
			ros.add(Double.valueOf(entry.getNumber(2).doubleValue()));
			return ros;
		}
		case Operator.DELTA:
		{
			List<Double> values = new ArrayList<Double>();
			// DELTA values are a running sum: deltas 10, 5 and -3 give 10, 15 and 12.
			double value = 0;
			for (Number delta : entry.getDelta())
			{
				value += delta.doubleValue();
				values.add(Double.valueOf(value));
			}
			return values;
		}
		default:
		{
			List<Double> values = new ArrayList<Double>();
			for (Number number : entry.getArray())
				values.add(Double.valueOf(number.doubleValue()));
			return values;
		}
		}
	}

	// A standard string the table does not hold (it has fewer than 391) has no name
	private String getString(int sid)
	{
		if (sid < STANDARD_STRINGS)
			return sid < StringTable.getCount() ? StringTable.getName(sid) : null;
		return new String(stringIndex.getBytes(sid - STANDARD_STRINGS), StandardCharsets.ISO_8859_1);
	}

	private static int entryValue(EntryList dict, String name)
	{
		LookupEntry entry = dict.getEntry(name);
		// A missing entry gives 0, which readCharset and readEncoding take as predefined charset
		// or encoding 0.
		return entry == null ? 0 : entry.getNumber(0).intValue();
	}

	private static List<byte[]> toList(CffIndex index)
	{
		List<byte[]> list = new ArrayList<byte[]>();
		for (int i = 0; i < index.getCount(); i++)
			list.add(index.getBytes(i));
		return list;
	}

	// Fills the font's charset and returns the SID (or CID) of each glyph
	private int[] readCharset(int offset, int glyphCount, boolean byCID, CffFont font) throws IOException
	{
		int[] sids = new int[glyphCount];
		SidNameMap predefined = null;
		if (offset == 0 && !byCID)
			predefined = StandardGlyphNames.newInstance();
		else if (offset == 1 && !byCID)
			predefined = PlatformNameTable.newInstance();
		else if (offset == 2 && !byCID)
			predefined = FontRegistry.newInstance();
		if (predefined != null)
		{
			List<SidNamePair> pairs = predefined.getSIDNamePairs();
			// GID 0 keeps SID 0; GID n takes pair n-1, and GIDs past the list stay 0.
			for (int gid = 1; gid < glyphCount && gid <= pairs.size(); gid++)
				sids[gid] = pairs.get(gid - 1).getSID();
		}
		else
		{
			reader.seek(base + offset);
			int format = reader.readCard8();
			// The charset data starts at GID 1; GID 0 is not stored.
			int gid = 1;
			while (gid < glyphCount)
			{
				if (format == 0)
				{
					sids[gid++] = reader.readSID();
					continue;
				}
				int first = reader.readSID();
				// A range covers left + 1 glyphs: first 100 with left 2 gives SIDs 100, 101, 102.
				int left = format == 1 ? reader.readCard8() : reader.readCard16();
				for (int i = 0; i <= left && gid < glyphCount; i++)
					sids[gid++] = first + i;
			}
		}
		for (int gid = 0; gid < glyphCount; gid++)
			font.charset.add(sids[gid], byCID ? String.valueOf(sids[gid]) : getString(sids[gid]));
		return sids;
	}

	// Returns the predefined encoding, or reads a custom one (code to glyph, kept as code to SID)
	private FontEncoding readEncoding(int offset, int[] glyphSIDs) throws IOException
	{
		if (offset == 0)
			return StandardEncoding.newInstance();
		if (offset == 1)
			return ExpertEncoding.newInstance();
		FontEncoding encoding = new FontEncoding();
		reader.seek(base + offset);
		int format = reader.readCard8();
		// The high bit flags supplements; the low seven bits give the format.
		if ((format & 0x7f) == 0)
		{
			int count = reader.readCard8();
			// Codes follow GIDs from 1 in order; codes for GIDs past the glyph count are read but
			// dropped.
			for (int gid = 1; gid <= count; gid++)
			{
				int code = reader.readCard8();
				if (gid < glyphSIDs.length)
					encoding.add(code, glyphSIDs[gid]);
			}
		}
		else
		{
			int ranges = reader.readCard8();
			int gid = 1;
			for (int i = 0; i < ranges; i++)
			{
				int first = reader.readCard8();
				int left = reader.readCard8();
				for (int j = 0; j <= left; j++, gid++)
				{
					if (gid < glyphSIDs.length)
						encoding.add(first + j, glyphSIDs[gid]);
				}
			}
		}
		// supplements: further codes for glyphs given by SID
		if ((format & 0x80) != 0)
		{
			int count = reader.readCard8();
			for (int i = 0; i < count; i++)
			{
				int code = reader.readCard8();
				encoding.add(code, reader.readSID());
			}
		}
		return encoding;
	}

	private void readPrivate(LookupEntry privateEntry, CffFont font) throws IOException
	{
		// The Private entry holds its size first, then its offset.
		int size = privateEntry.getNumber(0).intValue();
		int offset = privateEntry.getNumber(1).intValue();
		reader.seek(base + offset);
		byte[] data = reader.readBytes(size);
		EntryList privateDict = readDict(data, font.privateDict);
		LookupEntry subrs = privateDict.getEntry("Subrs");
		if (subrs != null)
		{
			// the local Subrs offset counts from the start of the Private DICT
			reader.seek(base + offset + subrs.getNumber(0).intValue());
			font.localSubrs = toList(CffParser.readIndex(reader));
		}
	}
}
