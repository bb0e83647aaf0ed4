/*
 * Feeds a small AFM text to AFMFontLoader.verifyAfm, then reads back header values, per-glyph
 * metrics, kerning and composites from the same loader. The getters read what verifyAfm parsed, so
 * it must run first. A second test shows that a Type 1 PostScript font header is not taken for AFM
 * data.
 */
package com.brinemex.xtremefontengine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Adobe font metrics read by the engine's AFM loader, with the key switch of AFMTokenCases.
 */
class AfmFontTest {

	/**
	 * Contains one glyph encoded at code 65 and one unencoded glyph (C -1) with a ligature entry,
	 * plus one kern pair and one two-part composite.
	 */
	private static final String AFM = "StartFontMetrics 4.1\n"
			+ "Comment made for the test\n"
			+ "FontName TestSans-Bold\n"
			+ "FullName Test Sans Bold\n"
			+ "Weight Bold\n"
			+ "ItalicAngle -12.5\n"
			+ "IsFixedPitch false\n"
			+ "FontBBox -100 -200 1000 900\n"
			+ "UnderlinePosition -100\n"
			+ "CapHeight 700\n"
			+ "Ascender 750\n"
			+ "Descender -250\n"
			+ "StartCharMetrics 2\n"
			+ "C 65 ; WX 600 ; N A ; B 10 0 590 700 ;\n"
			+ "C -1 ; WX 610 ; N Aring ; B 10 0 590 900 ; L f fi ;\n"
			+ "EndCharMetrics\n"
			+ "StartKernData\n"
			+ "StartKernPairs 1\n"
			+ "KPX A V -80\n"
			+ "EndKernPairs\n"
			+ "EndKernData\n"
			+ "StartComposites 1\n"
			+ "CC Aring 2 ; PCC A 0 0 ; PCC ring 150 200 ;\n"
			+ "EndComposites\n"
			+ "EndFontMetrics\n";

	@Test
	void readsMetrics() throws Exception {
		AFMFontLoader afm = new AFMFontLoader();
		// verifyAfm returns true for this text and fills the loader as a side effect.
		assertTrue(afm.verifyAfm(new FontByteReader(AFM.getBytes(StandardCharsets.ISO_8859_1)), false, false, false,
				null, null, null));

		assertEquals("TestSans-Bold", afm.getFontName());
		assertEquals("Test Sans Bold", afm.getFullName());
		assertEquals(-12.5, afm.getItalicAngle());
		assertArrayEquals(new int[] { -100, -200, 1000, 900 }, afm.getFontBBox());
		assertEquals(750f, afm.getAscender());
		assertEquals(700f, afm.getCapHeight());
		// The width comes from the WX entry, with 0 as the second value.
		assertArrayEquals(new int[] { 600, 0 }, afm.getCharWidth("A", 0));
		// The bounding box is the B entry of Aring.
		assertArrayEquals(new int[] { 10, 0, 590, 900 }, afm.getCharBounding("Aring"));
		assertEquals("A", afm.getCharName(65));
		// Aring was listed with code -1, so its index is -1 rather than a position.
		assertEquals(-1, afm.getCharIndex("Aring"));
		// The kern pair comes back as string tokens: both glyph names, the x amount, and "0" for
		// y.
		assertEquals(Arrays.asList(Arrays.asList("A", "V", "-80", "0")), afm.getKernPairValue("A", "V"));
		// Each part of the composite comes back as "name dx dy", in the order the PCC entries
		// appear.
		assertArrayEquals(new String[] { "A 0 0", "ring 150 200" }, afm.getCompositeData("Aring"));
	}

	@Test
	void otherDataIsNoAfm() throws Exception {
		// Data that does not open with StartFontMetrics gives false.
		assertFalse(new AFMFontLoader().verifyAfm(new FontByteReader("%!PS-AdobeFont-1.0\n".getBytes(StandardCharsets.ISO_8859_1)),
				false, false, false, null, null, null));
	}
}
