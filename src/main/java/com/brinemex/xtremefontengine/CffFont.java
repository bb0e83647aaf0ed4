package com.brinemex.xtremefontengine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One font of a CFF FontSet, as read by CFFHandler: its Top and Private DICT values keyed by
 * operator name, its charstrings keyed by glyph name, charset, encoding and subroutines.
 */
class CffFont
{
	String fontname;
	Map<String, Object> topDict = new LinkedHashMap<String, Object>();
	Map<String, Object> privateDict = new LinkedHashMap<String, Object>();
	/**
	 * Keyed by glyph name in GID order; glyphs with the same name share one entry.
	 */
	Map<String, byte[]> charStringsDict = new LinkedHashMap<String, byte[]>();
	SidNameMap charset = new SidNameMap();
	/**
	 * Stays null for fonts read as CID-keyed.
	 */
	FontEncoding encoding;
	List<byte[]> globalSubrs = new ArrayList<byte[]>();
	/**
	 * Stays empty when the Private DICT has no Subrs.
	 */
	List<byte[]> localSubrs = new ArrayList<byte[]>();
	// names of the glyphs drawn as placeholders while the engine is in evaluation mode
	List<String> placeholderGlyphNames = new ArrayList<String>();

	public String getFontname()
	{
		return fontname;
	}

	public Map<String, Object> getTopDict()
	{
		return topDict;
	}

	public Map<String, Object> getPrivateDict()
	{
		return privateDict;
	}

	public Map<String, byte[]> getCharStringsDict()
	{
		return charStringsDict;
	}

	public SidNameMap getCharset()
	{
		return charset;
	}

	public FontEncoding getEncoding()
	{
		return encoding;
	}

	public List<byte[]> getGlobalSubrs()
	{
		return globalSubrs;
	}

	public List<byte[]> getLocalSubrs()
	{
		return localSubrs;
	}

	public List<String> getPlaceholderGlyphNames()
	{
		return placeholderGlyphNames;
	}
}
