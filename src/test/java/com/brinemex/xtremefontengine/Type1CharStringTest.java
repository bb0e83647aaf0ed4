/*
 * Encodes Type 1 charstring operands and operators as bytes and builds one glyph from a side
 * bearing, a flex made through OtherSubrs 1, 2 and 0, and a subroutine call.
 * GlyphOutlineBuilder.getTwoArrLists then turns the glyph into path commands and absolute
 * coordinates.
 */
package com.brinemex.xtremefontengine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Type 1 charstrings (decrypted, with their lenIV leading bytes, as Type1Font hands them on) turned
 * into outline commands: side bearing, flex through OtherSubrs 1 and 0, a subroutine call.
 */
class Type1CharStringTest {

	/**
	 * Numbers from -107 to 107 take one byte, v+139. Numbers from 108 to 1131 take a lead byte of
	 * 247 to 250 plus a remainder, so 600 gives 492, which becomes bytes 248 and 236. Negative
	 * values use lead bytes 251 and up: -150 gives 42, which becomes bytes 251 and 42.
	 */
	private static void num(ByteArrayOutputStream out, int v) {
		if (v >= -107 && v <= 107) {
			out.write(v + 139);
		} else if (v >= 108 && v <= 1131) {
			out.write((v - 108) / 256 + 247);
			out.write((v - 108) % 256);
		} else {
			out.write((-v - 108) / 256 + 251);
			out.write((-v - 108) % 256);
		}
	}

	// numbers are operands, strings name operators
	private static byte[] charString(Object... parts) {
		// Two-byte arrays are escape 12 followed by the second byte of the operator code.
		Map<String, int[]> ops = new HashMap<>();
		ops.put("hsbw", new int[] { 13 });
		ops.put("rmoveto", new int[] { 21 });
		ops.put("rlineto", new int[] { 5 });
		ops.put("closepath", new int[] { 9 });
		ops.put("callsubr", new int[] { 10 });
		ops.put("return", new int[] { 11 });
		ops.put("endchar", new int[] { 14 });
		ops.put("callothersubr", new int[] { 12, 16 });
		ops.put("pop", new int[] { 12, 17 });
		ops.put("setcurrentpoint", new int[] { 12, 33 });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// These four leading bytes take the place of the lenIV bytes that the builder skips.
		out.write(new byte[] { 1, 2, 3, 4 }, 0, 4);
		for (Object part : parts) {
			if (part instanceof Integer)
				num(out, (Integer) part);
			else
				for (int b : ops.get(part))
					out.write(b);
		}
		return out.toByteArray();
	}

	@Test
	void flexAndSubroutine() {
		Map<String, byte[]> charStrings = new HashMap<>();
		// hsbw sets the point to x 0, and rmoveto moves it to (100,100). The first flex rmoveto
		// gives the reference point (150,100), and the next six give (160,120), (190,120),
		// (200,100), (210,80), (240,80) and (250,100). OtherSubr 0 with depth 50 and end point 250
		// 100 turns those into two curves.
		charStrings.put("a", charString(0, 600, "hsbw", 100, 100, "rmoveto",
				0, 1, "callothersubr",
				50, 0, "rmoveto", 0, 2, "callothersubr",
				10, 20, "rmoveto", 0, 2, "callothersubr",
				30, 0, "rmoveto", 0, 2, "callothersubr",
				10, -20, "rmoveto", 0, 2, "callothersubr",
				10, -20, "rmoveto", 0, 2, "callothersubr",
				30, 0, "rmoveto", 0, 2, "callothersubr",
				10, 20, "rmoveto", 0, 2, "callothersubr",
				50, 250, 100, 3, 0, "callothersubr", "pop", "pop", "setcurrentpoint",
				0, "callsubr", "closepath", "endchar"));
		List<byte[]> subrs = new ArrayList<>();
		// Subroutine 0 draws from (250,100) back to (100,100), which becomes the lineto.
		subrs.add(charString(-150, 0, "rlineto", "return"));

		ArrayList<Float> coordinates = new ArrayList<>();
		ArrayList<String> commands = new ArrayList<>();
		new GlyphOutlineBuilder().getTwoArrLists(coordinates, commands, "a", charStrings, subrs, false,
				new HashMap<String, Object>(), null, null);

		// The flex reference point (150,100) appears in neither list: only the moveto, the two
		// curves' six points and the lineto end are kept.
		assertEquals(Arrays.asList("moveto", "curveto", "curveto", "lineto", "closepath"), commands);
		assertEquals(Arrays.asList(100f, 100f, 160f, 120f, 190f, 120f, 200f, 100f, 210f, 80f, 240f, 80f, 250f, 100f,
				100f, 100f), coordinates);
	}
}
