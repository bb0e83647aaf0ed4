/*
 * Registry of CFF DICT operators, filled once by the static initializer when the class loads. Each
 * operator is stored in two maps, one keyed by its byte key and one by its name, so it can be
 * found from either side. Single-byte keys hold one int, and two-byte keys start with the escape
 * byte 12. The type code tells how the operand list of a DICT entry is to be read.
 */
package com.brinemex.xtremefontengine;

import java.util.HashMap;
import java.util.Map;

/**
 * A CFF DICT operator: its name, its one or two byte key and the kind of operand it takes
 * (CFF specification, Top DICT and Private DICT operator tables).
 */
class Operator
{
	/**
	 * Operand kinds returned by getType: DELTA is a delta-coded array, and ROS is the registry,
	 * ordering and supplement triple of a CID font.
	 */
	static final int NUMBER = 0;
	static final int BOOLEAN = 1;
	static final int SID = 2;
	static final int ARRAY = 3;
	static final int DELTA = 4;
	static final int ROS = 5;

	/**
	 * Lookups use keys built by callers, so a hit depends on IntArrayKey equality comparing the
	 * ints it holds rather than object identity.
	 */
	private static final Map<IntArrayKey, Operator> keyMap = new HashMap<IntArrayKey, Operator>();
	private static final Map<String, Operator> nameMap = new HashMap<String, Operator>();

	private final String name;
	private final IntArrayKey key;
	private final int type;

	private Operator(String name, IntArrayKey key, int type)
	{
		this.name = name;
		this.key = key;
		this.type = type;
	}

	/**
	 * A repeated key or name would replace the earlier entry in that map; every key and every name
	 * below is distinct, so both maps hold the same operators.
	 */
	private static void register(String name, IntArrayKey key, int type)
	{
		Operator operator = new Operator(name, key, type);
		keyMap.put(key, operator);
		nameMap.put(name, operator);
	}

	/**
	 * No single-byte key 12 is registered because in CFF that byte starts every two-byte key.
	 */
	static
	{
		register("version", new IntArrayKey(0), SID);
		register("Notice", new IntArrayKey(1), SID);
		register("FullName", new IntArrayKey(2), SID);
		register("FamilyName", new IntArrayKey(3), SID);
		register("Weight", new IntArrayKey(4), SID);
		register("FontBBox", new IntArrayKey(5), ARRAY);
		register("BlueValues", new IntArrayKey(6), DELTA);
		register("OtherBlues", new IntArrayKey(7), DELTA);
		register("FamilyBlues", new IntArrayKey(8), DELTA);
		register("FamilyOtherBlues", new IntArrayKey(9), DELTA);
		register("StdHW", new IntArrayKey(10), NUMBER);
		register("StdVW", new IntArrayKey(11), NUMBER);
		register("UniqueID", new IntArrayKey(13), NUMBER);
		register("XUID", new IntArrayKey(14), ARRAY);
		register("charset", new IntArrayKey(15), NUMBER);
		register("Encoding", new IntArrayKey(16), NUMBER);
		register("CharStrings", new IntArrayKey(17), NUMBER);
		register("Private", new IntArrayKey(18), ARRAY);
		register("Subrs", new IntArrayKey(19), NUMBER);
		register("defaultWidthX", new IntArrayKey(20), NUMBER);
		register("nominalWidthX", new IntArrayKey(21), NUMBER);
		register("Copyright", new IntArrayKey(12, 0), SID);
		register("isFixedPitch", new IntArrayKey(12, 1), BOOLEAN);
		register("ItalicAngle", new IntArrayKey(12, 2), NUMBER);
		register("UnderlinePosition", new IntArrayKey(12, 3), NUMBER);
		register("UnderlineThickness", new IntArrayKey(12, 4), NUMBER);
		register("PaintType", new IntArrayKey(12, 5), NUMBER);
		register("CharstringType", new IntArrayKey(12, 6), NUMBER);
		register("FontMatrix", new IntArrayKey(12, 7), ARRAY);
		register("StrokeWidth", new IntArrayKey(12, 8), NUMBER);
		register("BlueScale", new IntArrayKey(12, 9), NUMBER);
		register("BlueShift", new IntArrayKey(12, 10), NUMBER);
		register("BlueFuzz", new IntArrayKey(12, 11), NUMBER);
		register("StemSnapH", new IntArrayKey(12, 12), DELTA);
		register("StemSnapV", new IntArrayKey(12, 13), DELTA);
		register("ForceBold", new IntArrayKey(12, 14), BOOLEAN);
		register("LanguageGroup", new IntArrayKey(12, 17), NUMBER);
		register("ExpansionFactor", new IntArrayKey(12, 18), NUMBER);
		register("initialRandomSeed", new IntArrayKey(12, 19), NUMBER);
		register("SyntheticBase", new IntArrayKey(12, 20), NUMBER);
		register("PostScript", new IntArrayKey(12, 21), SID);
		register("BaseFontName", new IntArrayKey(12, 22), SID);
		register("BaseFontBlend", new IntArrayKey(12, 23), DELTA);
		register("ROS", new IntArrayKey(12, 30), ROS);
		register("CIDFontVersion", new IntArrayKey(12, 31), NUMBER);
		register("CIDFontRevision", new IntArrayKey(12, 32), NUMBER);
		register("CIDFontType", new IntArrayKey(12, 33), NUMBER);
		register("CIDCount", new IntArrayKey(12, 34), NUMBER);
		register("UIDBase", new IntArrayKey(12, 35), NUMBER);
		register("FDArray", new IntArrayKey(12, 36), NUMBER);
		register("FDSelect", new IntArrayKey(12, 37), NUMBER);
		register("FontName", new IntArrayKey(12, 38), SID);
	}

	/**
	 * Returns the operator for a key; a key the tables do not list gets an operator named
	 * after the key, taking an array of operands.
	 */
	static Operator getOperator(IntArrayKey key)
	{
		// A key missing from the table gets a fresh operator on each call, which is not
		// registered; for example a key (12, 99) yields an ARRAY operator that getOperator(String)
		// cannot find by its name.
		Operator operator = keyMap.get(key);
		return operator != null ? operator : new Operator(key.toString(), key, ARRAY);
	}

	static Operator getOperator(String name)
	{
		// Exact, case-sensitive match; an unregistered name returns null.
		return nameMap.get(name);
	}

	String getName()
	{
		return name;
	}

	int getType()
	{
		return type;
	}

	public String toString()
	{
		return name;
	}
}
