/*
 * Parses an AFM text file line by line into font-level fields plus lists of glyph metrics, track
 * kerns, kern pairs and composite characters, then answers lookups over them. verifyAfm drives the
 * parse and must run before any getter, since every getter only reads what it stored. Each line is
 * split into statements that readStatement dispatches by key, and the statements of one block (a C
 * or CH line, a kern pair, a PCC part) are attached to the glyph, kern table or composite that was
 * opened last. Glyph lookups go through findGlyph, a linear search that accepts a glyph's name,
 * decimal code or hex code.
 */
package com.brinemex.xtremefontengine;

import java.io.IOException;
import java.util.LinkedList;
import java.util.StringTokenizer;

/**
 * Loads the font metrics of an Adobe Font Metrics (AFM) file: global font information,
 * character metrics, track and pair kerning and composite characters.
 */
class AFMFontLoader extends Type1Handler implements IType1AFM
{
	/**
	 * The keys of an AFM file; any other key reads as NULL.
	 */
	enum Token
	{
		FontName, FullName, NULL, FamilyName, Weight, FontBBox, Version, Notice, EncodingScheme,
		MappingScheme, StdHW, StdVW, BlendAxisType, BlendDesignPositions, BlendDesignMap, WeightVector,
		EscChar, CharacterSet, Characters, IsBaseFont, VVector, IsFixedV, CapHeight, XHeight, Ascender,
		Descender, UnderlinePosition, UnderlineThickness, ItalicAngle, CharWidth, IsFixedPitch,
		StartDirection, StartCharMetrics, C, CH, WX, W0X, W1X, WY, W0Y, W1Y, W, W0, W1, VV, N, B, L,
		EndCharMetrics, StartTrackKern, TrackKern, EndTrackKern, StartKernPairs, StartKernPairs0,
		StartKernPairs1, KP, KPH, KPX, KPY, EndKernData, EndKernPairs, StartComposites, CC, PCC,
		EndComposites
	}

	private String fontName;
	private String fullName;
	private String familyName;
	private String weight;
	/**
	 * Stays four zeros when the file has no FontBBox line.
	 */
	private int[] fontBBox = new int[4];
	private String version;
	private String notice;
	private String encodingScheme;
	private int mappingScheme;
	private int stdHW;
	private int stdVW;
	private String[] blendAxisTypes;
	private String[] blendDesignPositions;
	/**
	 * Gains one entry for each BlendDesignMap line, in file order, rather than being replaced.
	 */
	private LinkedList<String> blendDesignMap = new LinkedList<String>();
	private int[] weightVector;
	private int escChar;
	private String characterSet;
	private int characters;
	/**
	 * A font is a base font unless an IsBaseFont line says false.
	 */
	private boolean baseFont = true;
	private int[] vVector;
	private boolean fixedV;
	private float capHeight;
	private float xHeight;
	private float ascender;
	private float descender;
	private int underlinePosition;
	private int underlineThickness;
	/**
	 * 0 until an ItalicAngle line is read; kept as a Double because the value is parsed straight
	 * from the text.
	 */
	private Double italicAngle = Double.valueOf(0);
	private int[] charWidth;
	private boolean fixedPitch;
	private int direction;

	private LinkedList<GlyphMetrics> charMetrics = new LinkedList<GlyphMetrics>();
	private TrackKernInfo trackKern = new TrackKernInfo();
	private KernTable2 kernTable = new KernTable2();
	private LinkedList<CompositeInfo> composites = new LinkedList<CompositeInfo>();

	/**
	 * Parse state shared across readStatement calls: the glyph, kern table and composite that the
	 * following statements belong to, and the count that tags each composite.
	 */
	private GlyphMetrics currentMetrics;
	private KerningInfo currentKerning;
	private CompositeInfo currentComposite;
	private int compositeCount;

	public AFMFontLoader()
	{
		// The list must exist before parsing, because each TrackKern statement appends to it and
		// getTrackKernData iterates it.
		trackKern.setTrackKern(new LinkedList<TrackKernInfo>());
	}

	/**
	 * Reads the stream as an AFM file when its first line starts the font metrics; returns
	 * whether it is one.
	 */
	boolean verifyAfm(FontDataReader stream, boolean pfbFlag, boolean pfmFlag, boolean afmFlag, String _pfbFile, String _pfmFile, String _afmFile) throws IOException
	{
		// Reads from the start whatever the stream's position was, so the same stream can be
		// checked again.
		stream.seek(0);
		String line = stream.readLine();
		// A stream that does not open with StartFontMetrics is left unread and the flag comes back
		// as passed in.
		if (line == null || !line.trim().startsWith("StartFontMetrics"))
			return afmFlag;
		afmFlag = true;
		while ((line = stream.readLine()) != null)
		{
			StringTokenizer words = new StringTokenizer(line);
			if (!words.hasMoreTokens())
				continue;
			// Only the first word picks how the line is split; the key of each statement is read
			// again in readStatement.
			Token token = toToken(words.nextToken());
			// character metrics and composites give several statements on one line
			if (token == Token.C || token == Token.CH || token == Token.CC)
			{
				// For "C 65 ; WX 722 ; N A ; B 15 0 706 674 ;" this gives four statements: the C
				// one opens a new glyph and the next three fill its width, name and box, so the C
				// or CH statement must come first on the line.
				StringTokenizer statements = new StringTokenizer(line, ";");
				while (statements.hasMoreTokens())
					readStatement(statements.nextToken().trim());
			}
			else
				readStatement(line.trim());
		}
		return afmFlag;
	}

	private static Token toToken(String word)
	{
		try
		{
			return Token.valueOf(word);
		}
		catch (IllegalArgumentException e)
		{
			return Token.NULL;
		}
	}

	private static int[] ints(StringTokenizer words, int count)
	{
		int[] values = new int[count];
		for (int i = 0; i < count && words.hasMoreTokens(); i++)
			values[i] = (int) Math.round(Double.parseDouble(words.nextToken()));
		return values;
	}

	private static String[] rest(StringTokenizer words)
	{
		// countTokens counts only the words not yet read, so the key already taken is left out.
		String[] values = new String[words.countTokens()];
		for (int i = 0; i < values.length; i++)
			values[i] = words.nextToken();
		return values;
	}

	private void readStatement(String statement)
	{
		StringTokenizer words = new StringTokenizer(statement);
		if (!words.hasMoreTokens())
			return;
		String key = words.nextToken();
		// The raw text after the key, used whole by the string and boolean keys; numeric keys read
		// their words from the tokenizer instead.
		String value = statement.substring(key.length()).trim();
		// The key's token is mapped to a case number through AFMTokenCases.ordinalMap; a token
		// mapped to no case falls to default and is ignored.
		switch (AFMTokenCases.ordinalMap[toToken(key).ordinal()])
		{
		case 1: fontName = value; break;
		case 2: fullName = value; break;
		case 3: break;
		case 4: familyName = value; break;
		case 5: weight = value; break;
		case 6: fontBBox = ints(words, 4); break;
		case 7: version = value; break;
		case 8: notice = value; break;
		case 9: encodingScheme = value; break;
		case 10: mappingScheme = ints(words, 1)[0]; break;
		case 11: stdHW = ints(words, 1)[0]; break;
		case 12: stdVW = ints(words, 1)[0]; break;
		case 13: blendAxisTypes = rest(words); break;
		case 14: blendDesignPositions = rest(words); break;
		case 15: blendDesignMap.add(value); break;
		// Brackets and blanks both split, so "[0.25 0.75]" gives the words 0.25 and 0.75, rounded
		// to 0 and 1.
		case 16: { StringTokenizer vector = new StringTokenizer(value, "[] \t"); weightVector = ints(vector, vector.countTokens()); break; }
		case 17: escChar = ints(words, 1)[0]; break;
		case 18: characterSet = value; break;
		case 19: characters = ints(words, 1)[0]; break;
		case 20: baseFont = Boolean.parseBoolean(value); break;
		case 21: vVector = ints(words, 2); break;
		case 22: fixedV = Boolean.parseBoolean(value); break;
		case 23: capHeight = Float.parseFloat(value); break;
		case 24: xHeight = Float.parseFloat(value); break;
		case 25: ascender = Float.parseFloat(value); break;
		case 26: descender = Float.parseFloat(value); break;
		case 27: underlinePosition = ints(words, 1)[0]; break;
		case 28: underlineThickness = ints(words, 1)[0]; break;
		case 29: italicAngle = Double.valueOf(value); break;
		case 30: charWidth = ints(words, 2); break;
		case 31: fixedPitch = Boolean.parseBoolean(value); break;
		case 32: direction = ints(words, 1)[0]; break;
		case 33: break;
		case 34:
			currentMetrics = new GlyphMetrics();
			currentMetrics.setCharIndex(ints(words, 1)[0]);
			charMetrics.add(currentMetrics);
			break;
		case 35:
			currentMetrics = new GlyphMetrics();
			currentMetrics.setCharInderHex(value);
			// "<41>" loses its angle brackets and is read as hex, giving code 65; the bracketed
			// text is also kept so findGlyph can match it.
			currentMetrics.setCharIndex(Integer.parseInt(value.replace("<", "").replace(">", "").trim(), 16));
			charMetrics.add(currentMetrics);
			break;
		case 36: currentMetrics.setWX(ints(words, 1)[0]); break;
		case 37: currentMetrics.setW0X(ints(words, 1)[0]); break;
		case 38: currentMetrics.setW1X(ints(words, 1)[0]); break;
		case 39: currentMetrics.setWY(ints(words, 1)[0]); break;
		case 40: currentMetrics.setW0Y(ints(words, 1)[0]); break;
		case 41: currentMetrics.setW1Y(ints(words, 1)[0]); break;
		case 42: currentMetrics.setW(ints(words, 2)); break;
		case 43: currentMetrics.setW0(ints(words, 2)); break;
		case 44: currentMetrics.setW1(ints(words, 2)); break;
		case 45: currentMetrics.setVV(ints(words, 2)); break;
		case 46: currentMetrics.setCharName(value); break;
		case 47:
		{
			int[] box = ints(words, 4);
			currentMetrics.setCharbounding(new Integer[] { box[0], box[1], box[2], box[3] });
			break;
		}
		case 48:
		{
			// "L f fi" records that f followed by this glyph forms the ligature fi.
			LigatureRule rule = new LigatureRule();
			rule.setSuccessor(words.nextToken());
			rule.setLigature(words.nextToken());
			if (currentMetrics.getLigature() == null)
				currentMetrics.setLigature(new LinkedList<LigatureRule>());
			currentMetrics.getLigature().add(rule);
			break;
		}
		case 49: currentMetrics = null; break;
		case 50: trackKern.setValueOfTrackKern(ints(words, 1)[0]); break;
		case 51:
		{
			TrackKernInfo track = new TrackKernInfo();
			// Five numbers in order: degree, then smallest point size and its kern, then largest
			// point size and its kern.
			track.setDegree(Double.parseDouble(words.nextToken()));
			track.setMinPtsize(Double.parseDouble(words.nextToken()));
			track.setMinKern(Double.parseDouble(words.nextToken()));
			track.setMaxPtsize(Double.parseDouble(words.nextToken()));
			track.setMaxKern(Double.parseDouble(words.nextToken()));
			trackKern.getTrackKern().add(track);
			break;
		}
		case 52: break;
		// Each of the three kern tables becomes the target of the pair statements that follow;
		// only StartKernPairs1 records direction 1.
		case 53: startKernPairs(kernTable.StartKernPair, words, 0); break;
		case 54: startKernPairs(kernTable.StartKernPair0, words, 0); break;
		case 55: startKernPairs(kernTable.StartKernPair1, words, 1); break;
		// KP and KPH carry both an x and a y value, KPX only x and KPY only y, as the flags passed
		// to kernPair show.
		case 56: currentKerning.getKPList().add(kernPair(words, true, true)); break;
		case 57: currentKerning.getKPHList().add(kernPair(words, true, true)); break;
		case 58: currentKerning.getKPXList().add(kernPair(words, true, false)); break;
		case 59: currentKerning.getKPYList().add(kernPair(words, false, true)); break;
		case 60: break;
		case 61: currentKerning = null; break;
		case 62: compositeCount = ints(words, 1)[0]; break;
		case 63:
			currentComposite = new CompositeInfo();
			// "CC Aacute 2" gives the name Aacute and 2 parts; the count from the last
			// StartComposites line is stored with each composite.
			currentComposite.Name = words.nextToken();
			currentComposite.Number = ints(words, 1)[0];
			currentComposite.setValueOfComposite(compositeCount);
			composites.add(currentComposite);
			break;
		case 64:
		{
			CharDelta part = new CharDelta();
			part.setChar(words.nextToken());
			// "PCC acute 194 214" adds acute placed 194 across and 214 up to the composite opened
			// last.
			int[] delta = ints(words, 2);
			part.setDeltaX(delta[0]);
			part.setDeltaY(delta[1]);
			currentComposite.getPCC().add(part);
			break;
		}
		case 65: currentComposite = null; break;
		default: break;
		}
	}

	private void startKernPairs(KerningInfo kerning, StringTokenizer words, int kernDirection)
	{
		currentKerning = kerning;
		kerning.setStartKernPaircount(ints(words, 1)[0]);
		kerning.setDirection(kernDirection);
	}

	private static KerningPair kernPair(StringTokenizer words, boolean hasX, boolean hasY)
	{
		KerningPair pair = new KerningPair();
		pair.setFirstChar(words.nextToken());
		pair.setSecondChar(words.nextToken());
		if (hasX)
			pair.setNumberX(ints(words, 1)[0]);
		if (hasY)
			pair.setNumberY(ints(words, 1)[0]);
		return pair;
	}

	// A glyph is given by its name, its decimal code or its hexadecimal code
	private GlyphMetrics findGlyph(String glyphID)
	{
		for (GlyphMetrics metrics : charMetrics)
		{
			// The first glyph in file order that matches any of the three forms wins, so an ID
			// like "65" can match a name as well as a code; "-1" matches the first glyph whose
			// code is -1.
			if (glyphID.equals(metrics.getCharName()) || glyphID.equals(metrics.getCharInderHex())
					|| glyphID.equals(String.valueOf(metrics.getCharIndex())))
				return metrics;
		}
		return null;
	}

	public String getFamilyName() { return familyName; }

	public String getFullName() { return fullName; }

	public String getVersion() { return version; }

	public String getNotice() { return notice; }

	public String getEncodingScheme() { return encodingScheme; }

	public Double getItalicAngle() { return italicAngle; }

	public boolean isFixedPitch() { return fixedPitch; }

	public int getUnderlinePosition() { return underlinePosition; }

	public int getUnderlineThickness() { return underlineThickness; }

	public String getWeight() { return weight; }

	public boolean isBaseFont() { return baseFont; }

	public boolean isFixedV() { return fixedV; }

	public float getCapHeight() { return capHeight; }

	public float getXHeight() { return xHeight; }

	public float getAscender() { return ascender; }

	public float getDescender() { return descender; }

	public int getStdHW() { return stdHW; }

	public int getStdVW() { return stdVW; }

	public int[] getFontBBox() { return fontBBox; }

	public int getCharacters() { return characters; }

	public int[] getCharWidth() { return charWidth; }

	public String getCharacterSet() { return characterSet; }

	public int getEscChar() { return escChar; }

	public String getFontName() { return fontName; }

	public int getMappingScheme() { return mappingScheme; }

	public int[] getVVector() { return vVector; }

	public LinkedList<LinkedList<String>> getKernPairValue(String glyphID1, String glyphID2)
	{
		LinkedList<LinkedList<String>> values = new LinkedList<LinkedList<String>>();
		// Every kern table and every pair list is searched, so a pair given in several tables
		// yields several entries.
		for (KerningInfo kerning : new KerningInfo[] { kernTable.StartKernPair, kernTable.StartKernPair0, kernTable.StartKernPair1 })
		{
			for (LinkedList<KerningPair> pairs : new LinkedList[] { kerning.getKPList(), kerning.getKPHList(), kerning.getKPXList(), kerning.getKPYList() })
			{
				for (KerningPair pair : pairs)
				{
					// Names are compared exactly as written in the file, with no lookup by code.
					if (pair.getFirstChar().equals(glyphID1) && pair.getSecondChar().equals(glyphID2))
					{
						LinkedList<String> value = new LinkedList<String>();
						value.add(pair.getFirstChar());
						value.add(pair.getSecondChar());
						// Each match becomes four strings: first name, second name, x value, y
						// value.
						value.add(String.valueOf(pair.getNumberX()));
						value.add(String.valueOf(pair.getNumberY()));
						values.add(value);
					}
				}
			}
		}
		return values;
	}

	public LinkedList<Double> getTrackKernData()
	{
		// Flat list of five values per TrackKern line in file order, so two lines give ten values.
		LinkedList<Double> data = new LinkedList<Double>();
		for (TrackKernInfo track : trackKern.getTrackKern())
		{
			data.add(track.getDegree());
			data.add(track.getMinPtsize());
			data.add(track.getMinKern());
			data.add(track.getMaxPtsize());
			data.add(track.getMaxKern());
		}
		return data;
	}

	public int getDirection() { return direction; }

	public int getCharIndex(String glyphID)
	{
		GlyphMetrics metrics = findGlyph(glyphID);
		return metrics == null ? -1 : metrics.getCharIndex();
	}

	// Width vector of writing direction 0 or 1; WX/W0X and W/W0 name the same direction 0 values
	public int[] getCharWidth(String glyphID, int direction)
	{
		GlyphMetrics metrics = findGlyph(glyphID);
		if (metrics == null)
			return null;
		// Direction 1 takes W1X, else the first value of W1, else 0; the y value goes the same way
		// through W1Y and the second value of W1.
		if (direction == 1)
			return new int[] { pick(metrics.getW1X(), pick(metrics.getW1()[0], 0)), pick(metrics.getW1Y(), pick(metrics.getW1()[1], 0)) };
		// Any other direction tries WX, W0X, W and W0 in that order; a glyph with only "W0X 500"
		// yields 500 across and 0 up.
		return new int[] { pick(metrics.getWX(), pick(metrics.getW0X(), pick(metrics.getW()[0], pick(metrics.getW0()[0], 0)))),
				pick(metrics.getWY(), pick(metrics.getW0Y(), pick(metrics.getW()[1], pick(metrics.getW0()[1], 0)))) };
	}

	// the first value unless it is the not-set marker; a width not given at all is 0
	private static int pick(int value, int other)
	{
		// Integer.MAX_VALUE stands for a value the file did not give.
		return value != Integer.MAX_VALUE ? value : other;
	}

	public String getCharName(String glyphID)
	{
		GlyphMetrics metrics = findGlyph(glyphID);
		return metrics == null ? null : metrics.getCharName();
	}

	public int[] getCharBounding(String glyphID)
	{
		GlyphMetrics metrics = findGlyph(glyphID);
		if (metrics == null)
			return null;
		Integer[] box = metrics.getCharbounding();
		// Unboxes a copy, so changing the returned array leaves the stored box alone.
		return new int[] { box[0], box[1], box[2], box[3] };
	}

	// The parts of a composite character, each as "name deltaX deltaY"
	public String[] getCompositeData(String glyphID)
	{
		for (CompositeInfo composite : composites)
		{
			if (composite.Name.equals(glyphID))
			{
				// Parts keep their file order; a name with no CC entry returns null rather than an
				// empty array.
				String[] parts = new String[composite.getPCC().size()];
				for (int i = 0; i < parts.length; i++)
				{
					CharDelta part = composite.getPCC().get(i);
					parts[i] = part.getChar() + " " + part.getDeltaX() + " " + part.getDeltaY();
				}
				return parts;
			}
		}
		return null;
	}

	public String getCharName(int charcode)
	{
		for (GlyphMetrics metrics : charMetrics)
		{
			// Codes are compared as numbers here; with duplicate codes the first glyph in file
			// order wins.
			if (metrics.getCharIndex() == charcode)
				return metrics.getCharName();
		}
		return null;
	}

	/**
	 * The single-value getters return Integer.MAX_VALUE both for an unknown glyph and for a value
	 * the glyph does not set, so a caller cannot tell the two apart; the array getters return null
	 * for an unknown glyph.
	 */
	public int[] getCharWidth_W(String glyphID) { GlyphMetrics m = findGlyph(glyphID); return m == null ? null : m.getW(); }

	public int getCharWidth_WX(String glyphID) { GlyphMetrics m = findGlyph(glyphID); return m == null ? Integer.MAX_VALUE : m.getWX(); }

	public int getCharWidth_WY(String glyphID) { GlyphMetrics m = findGlyph(glyphID); return m == null ? Integer.MAX_VALUE : m.getWY(); }

	public int[] getCharWidth_W0(String glyphID) { GlyphMetrics m = findGlyph(glyphID); return m == null ? null : m.getW0(); }

	public int getCharWidth_W0X(String glyphID) { GlyphMetrics m = findGlyph(glyphID); return m == null ? Integer.MAX_VALUE : m.getW0X(); }

	public int getCharWidth_W0Y(String glyphID) { GlyphMetrics m = findGlyph(glyphID); return m == null ? Integer.MAX_VALUE : m.getW0Y(); }

	public int[] getCharWidth_W1(String glyphID) { GlyphMetrics m = findGlyph(glyphID); return m == null ? null : m.getW1(); }

	public int getCharWidth_W1X(String glyphID) { GlyphMetrics m = findGlyph(glyphID); return m == null ? Integer.MAX_VALUE : m.getW1X(); }

	public int getCharWidth_W1Y(String glyphID) { GlyphMetrics m = findGlyph(glyphID); return m == null ? Integer.MAX_VALUE : m.getW1Y(); }

	/**
	 * The per-glyph VV origin, unlike getVVector() above, which gives the font-wide VVector line.
	 */
	public int[] getVVector(String glyphID) { GlyphMetrics m = findGlyph(glyphID); return m == null ? null : m.getVV(); }

	/**
	 * The stored list itself, so changes made by a caller are seen by later calls.
	 */
	public LinkedList<String> getBlendDesignMap() { return blendDesignMap; }

	public String[] getBlendAxisTypes() { return blendAxisTypes; }

	/**
	 * Values come back rounded to integers, since WeightVector is read through ints.
	 */
	public int[] getWeightVector() { return weightVector; }

	public String[] getBlendDesignPositions() { return blendDesignPositions; }
}
