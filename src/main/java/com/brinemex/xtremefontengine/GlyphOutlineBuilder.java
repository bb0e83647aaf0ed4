/*
 * Runs Type 1 and Type 2 (CFF) charstrings as small stack machines, keeping a current point and
 * appending absolute path commands and coordinates to caller-owned lists. getTwoArrLists picks the
 * interpreter; the relative moveTo, lineTo and curveTo helpers turn operands into absolute points,
 * and subroutine calls recurse into the same run loop with the shared operand stack. Type 1
 * accented characters draw two further glyphs into the same lists through fresh builders.
 * getGeneralPath later replays the lists, reading two coordinates per moveto and lineto and six
 * per curveto.
 */
package com.brinemex.xtremefontengine;

import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Interprets Type 1 and Type 2 (CFF) charstrings into two lists: path commands ("moveto",
 * "lineto", "curveto", "closepath") and their absolute coordinates in font units, and builds a
 * glyph outline from these lists.
 */
class GlyphOutlineBuilder
{
	static final String MOVETO = "moveto";
	static final String LINETO = "lineto";
	static final String CURVETO = "curveto";
	static final String CLOSEPATH = "closepath";

	/**
	 * Owned by the caller and only appended to. The coordinate list must stay in step with the
	 * command list: two values per moveto or lineto, six per curveto, none per closepath.
	 */
	private ArrayList<Float> coordinates;
	private ArrayList<String> commands;
	private Map<String, byte[]> charStrings;
	private List<byte[]> subrs;
	private List<byte[]> globalSubrs;
	private List<byte[]> localSubrs;
	/**
	 * Number of leading bytes that runType1 skips in each charstring and subroutine. A negative
	 * value skips nothing.
	 */
	private int lenIV = 4;

	/**
	 * Shared by nested subroutine calls. push has no bounds check, so a 49th operand throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private float[] stack = new float[48];
	private int sp;
	/**
	 * The current point is in font units, and every drawing operator moves relative to it. The
	 * offsets are added only to emitted coordinates, which is how seac shifts the accent.
	 */
	private float x, y;
	private float offsetX, offsetY;
	private boolean pathOpen;
	/**
	 * Set by endchar or seac, and checked by every active run loop, so nested subroutine calls
	 * stop too. None of this state is reset by getTwoArrLists, which is why seac uses a fresh
	 * builder for each part.
	 */
	private boolean done;

	// Type 1 state
	private float sideBearingX;
	/**
	 * Between othersubr 1 and othersubr 0, Type 1 moveto operators only record points in
	 * flexPoints instead of drawing.
	 */
	private boolean flex;
	private float flexStartX, flexStartY;
	private List<float[]> flexPoints = new ArrayList<float[]>();
	/**
	 * Values that callothersubr hands back for later pop operators.
	 */
	private List<Float> psStack = new ArrayList<Float>();

	// Type 2 state
	private int stemCount;
	/**
	 * A Type 2 charstring may start with a width before its first stack-clearing operator. This
	 * flag lets args look for it only once.
	 */
	private boolean widthPending = true;
	private float[] transientArray = new float[32];

	/**
	 * Fills the two lists for the given glyph and returns the number of commands added.
	 */
	int getTwoArrLists(ArrayList<Float> arrListCoordinates, ArrayList<String> arrListCommands, String glyphName,
			Map<String, byte[]> charStringsDict, List<byte[]> type1Subrs, boolean isCFF, Map<String, Object> privateDict,
			List<byte[]> cffGlobalSubrs, List<byte[]> cffLocalSubrs)
	{
		coordinates = arrListCoordinates;
		commands = arrListCommands;
		charStrings = charStringsDict;
		subrs = type1Subrs;
		globalSubrs = cffGlobalSubrs;
		localSubrs = cffLocalSubrs;
		// lenIV is taken from the text of the Private DICT value. When the key is absent, the
		// current value is kept.
		if (privateDict != null && privateDict.get("lenIV") != null)
			lenIV = Integer.parseInt(privateDict.get("lenIV").toString().trim());
		// Returns a difference rather than a size, so the lists may already hold earlier glyphs.
		// If they held 3 commands and this glyph adds 5, the result is 5. Commands added by seac's
		// nested builders count too.
		int before = commands.size();
		byte[] charString = charStringsDict.get(glyphName);
		// An unknown glyph name adds nothing and returns 0.
		if (charString != null)
		{
			if (isCFF)
				runType2(charString);
			else
				runType1(charString);
			// Ends any open subpath, so each contour in the lists finishes with closepath.
			if (pathOpen)
				closePath();
		}
		return commands.size() - before;
	}

	/**
	 * Builds the outline from the two lists, scaled from font units to the given size with the
	 * y axis pointing down, as the other glyph outlines of the engine are.
	 */
	GeneralPath getGeneralPath(String glyphName, float fontSize, ArrayList<Float> arrListCoordinates,
			ArrayList<String> arrListCommands, int unitsPerEm)
	{
		// Example: fontSize 12 and unitsPerEm 1000 give a scale of 0.012, and the font point (500,
		// 700) becomes (6.0, -8.4). The y values are negated.
		float scale = fontSize / unitsPerEm;
		GeneralPath path = new GeneralPath();
		// Position in the coordinate list, advanced by the number of values each command consumes.
		int c = 0;
		for (String command : arrListCommands)
		{
			if (MOVETO.equals(command))
			{
				path.moveTo(arrListCoordinates.get(c) * scale, -arrListCoordinates.get(c + 1) * scale);
				c += 2;
			}
			else if (LINETO.equals(command))
			{
				path.lineTo(arrListCoordinates.get(c) * scale, -arrListCoordinates.get(c + 1) * scale);
				c += 2;
			}
			else if (CURVETO.equals(command))
			{
				path.curveTo(arrListCoordinates.get(c) * scale, -arrListCoordinates.get(c + 1) * scale,
						arrListCoordinates.get(c + 2) * scale, -arrListCoordinates.get(c + 3) * scale,
						arrListCoordinates.get(c + 4) * scale, -arrListCoordinates.get(c + 5) * scale);
				c += 6;
			}
			else if (CLOSEPATH.equals(command))
			{
				path.closePath();
			}
		}
		return path;
	}

	/**
	 * Closes the previous subpath before starting a new one, so subpaths never run into each
	 * other.
	 */
	private void moveTo(float dx, float dy)
	{
		x += dx;
		y += dy;
		if (pathOpen)
			closePath();
		commands.add(MOVETO);
		coordinates.add(x + offsetX);
		coordinates.add(y + offsetY);
		pathOpen = true;
	}

	private void lineTo(float dx, float dy)
	{
		x += dx;
		y += dy;
		commands.add(LINETO);
		coordinates.add(x + offsetX);
		coordinates.add(y + offsetY);
	}

	/**
	 * Each control point is relative to the one before it. Example: from (100, 0) with 10, 20, 30,
	 * 40, 50, 60, the points are (110, 20), (140, 60) and (190, 120).
	 */
	private void curveTo(float dx1, float dy1, float dx2, float dy2, float dx3, float dy3)
	{
		float x1 = x + dx1, y1 = y + dy1;
		float x2 = x1 + dx2, y2 = y1 + dy2;
		x = x2 + dx3;
		y = y2 + dy3;
		commands.add(CURVETO);
		coordinates.add(x1 + offsetX);
		coordinates.add(y1 + offsetY);
		coordinates.add(x2 + offsetX);
		coordinates.add(y2 + offsetY);
		coordinates.add(x + offsetX);
		coordinates.add(y + offsetY);
	}

	private void closePath()
	{
		commands.add(CLOSEPATH);
		pathOpen = false;
	}

	private void push(float value)
	{
		stack[sp++] = value;
	}

	// Reads an operand whose first byte v (32 and above) has been read; returns the new position
	private int readNumber(byte[] data, int i, int v)
	{
		// Single-byte operands 32 to 246 give -107 to 107 (139 gives 0). A first byte of 247 to
		// 250 plus one more byte gives 108 to 1131, and 251 to 254 gives -108 to -1131. Byte 255
		// is handled by the callers.
		if (v <= 246)
			push(v - 139);
		else if (v <= 250)
			push((v - 247) * 256 + (data[i++] & 0xff) + 108);
		else if (v <= 254)
			push(-(v - 251) * 256 - (data[i++] & 0xff) - 108);
		return i;
	}

	private void runType1(byte[] data)
	{
		int i = Math.max(lenIV, 0);
		while (i < data.length && !done)
		{
			int v = data[i++] & 0xff;
			if (v >= 32)
			{
				if (v == 255)
				{
					// In Type 1, byte 255 starts a four-byte signed integer that is pushed as a
					// whole number. Type 2 treats the same bytes as 16.16 fixed point.
					push((data[i] & 0xff) << 24 | (data[i + 1] & 0xff) << 16 | (data[i + 2] & 0xff) << 8 | (data[i + 3] & 0xff));
					i += 4;
				}
				else
					i = readNumber(data, i, v);
				continue;
			}
			if (v == 12)
			{
				v = data[i++] & 0xff;
				type1Escape(v);
				continue;
			}
			switch (v)
			{
			case 13: // hsbw
				// hsbw sets the side bearing and current point to (sbx, 0) without emitting a
				// moveto.
				sideBearingX = stack[0];
				x = stack[0];
				y = 0;
				break;
			case 21: // rmoveto
				if (flex)
				{
					x += stack[0];
					y += stack[1];
					flexPoints.add(new float[] { x, y });
				}
				else
					moveTo(stack[0], stack[1]);
				break;
			case 22: // hmoveto
				if (flex)
				{
					x += stack[0];
					flexPoints.add(new float[] { x, y });
				}
				else
					moveTo(stack[0], 0);
				break;
			case 4: // vmoveto
				if (flex)
				{
					y += stack[0];
					flexPoints.add(new float[] { x, y });
				}
				else
					moveTo(0, stack[0]);
				break;
			case 5: // rlineto
				lineTo(stack[0], stack[1]);
				break;
			case 6: // hlineto
				lineTo(stack[0], 0);
				break;
			case 7: // vlineto
				lineTo(0, stack[0]);
				break;
			case 8: // rrcurveto
				curveTo(stack[0], stack[1], stack[2], stack[3], stack[4], stack[5]);
				break;
			case 30: // vhcurveto
				curveTo(0, stack[0], stack[1], stack[2], stack[3], 0);
				break;
			case 31: // hvcurveto
				curveTo(stack[0], 0, stack[1], stack[2], 0, stack[3]);
				break;
			case 9: // closepath
				if (pathOpen)
					closePath();
				break;
			case 10: // callsubr
			{
				// The index is popped from the top, and the operands below it stay. An
				// out-of-range index falls to break, which clears the stack.
				int index = (int) stack[--sp];
				if (subrs != null && index >= 0 && index < subrs.size())
				{
					runType1(subrs.get(index));
					// the subroutine leaves its operands for the caller
					continue;
				}
				break;
			}
			case 11: // return
				// Leaves without clearing sp, so operands pushed in the subroutine reach the
				// caller's next operator.
				return;
			case 14: // endchar
				done = true;
				break;
			default: // hstem, vstem and others not drawing anything
				break;
			}
			// Every operator that reaches here consumes the whole stack.
			sp = 0;
		}
	}

	private void type1Escape(int v)
	{
		switch (v)
		{
		case 7: // sbw
			sideBearingX = stack[0];
			x = stack[0];
			y = stack[1];
			break;
		case 6: // seac
			seac(stack[0], stack[1], stack[2], (int) stack[3], (int) stack[4]);
			done = true;
			break;
		case 12: // div
			// The quotient replaces both operands. The return skips the stack clear, so the result
			// stays for the next operator.
			stack[sp - 2] = stack[sp - 2] / stack[sp - 1];
			sp--;
			return;
		case 16: // callothersubr
		{
			// The othersubr number is on top, with its argument count just below it.
			int number = (int) stack[--sp];
			int count = (int) stack[--sp];
			psStack.clear();
			if (number == 0 && count == 3)
			{
				// end of flex: the points collected since flex began give two curves
				sp -= 3;
				if (flexPoints.size() >= 7)
				{
					x = flexStartX;
					y = flexStartY;
					for (int k = 1; k < 7; k += 3)
					{
						float[] a = flexPoints.get(k), b = flexPoints.get(k + 1), c = flexPoints.get(k + 2);
						curveTo(a[0] - x, a[1] - y, b[0] - a[0], b[1] - a[1], c[0] - b[0], c[1] - b[1]);
					}
				}
				flex = false;
				flexPoints.clear();
				psStack.add(y);
				psStack.add(x);
			}
			else if (number == 1)
			{
				// Remembers where flex starts, because the recorded points are absolute and the
				// curves are drawn relative to this start.
				flex = true;
				flexStartX = x;
				flexStartY = y;
				flexPoints.clear();
				sp -= count;
			}
			else
			{
				// Moves the arguments top first. Later pops therefore push them back in their
				// original order: a b gives psStack [b, a], and pops yield a and then b.
				for (int k = 0; k < count; k++)
					psStack.add(stack[--sp]);
			}
			return;
		}
		case 17: // pop
			if (!psStack.isEmpty())
				push(psStack.remove(psStack.size() - 1));
			return;
		case 33: // setcurrentpoint
			x = stack[0];
			y = stack[1];
			break;
		default: // dotsection, vstem3, hstem3
			break;
		}
		sp = 0;
	}

	// Draws the base character and the accent of a Type 1 accented character
	private void seac(float asb, float adx, float ady, int bchar, int achar)
	{
		SidNameMap names = StandardGlyphNames.newInstance();
		StandardEncoding encoding = StandardEncoding.newInstance();
		// bchar and achar are standard-encoding codes, turned into glyph names through their SIDs.
		String base = names.getName(encoding.getSID(bchar));
		String accent = names.getName(encoding.getSID(achar));
		GlyphOutlineBuilder baseBuilder = new GlyphOutlineBuilder();
		baseBuilder.lenIV = lenIV;
		baseBuilder.getTwoArrLists(coordinates, commands, base, charStrings, subrs, false, null, null, null);
		GlyphOutlineBuilder accentBuilder = new GlyphOutlineBuilder();
		accentBuilder.lenIV = lenIV;
		// Places the accent relative to the base's side bearing. Example: sbx 20, asb 30 and adx
		// 100 give an accent x offset of 90.
		accentBuilder.offsetX = sideBearingX + adx - asb;
		accentBuilder.offsetY = ady;
		accentBuilder.getTwoArrLists(coordinates, commands, accent, charStrings, subrs, false, null, null, null);
	}

	private static int bias(List<byte[]> subroutines)
	{
		int count = subroutines == null ? 0 : subroutines.size();
		// Subroutine numbers are stored minus this bias: 107 for fewer than 1240 subroutines, 1131
		// for fewer than 33900, and 32768 otherwise. With 10 subroutines, an operand of -107
		// selects index 0. A null list counts as empty.
		return count < 1240 ? 107 : count < 33900 ? 1131 : 32768;
	}

	// Removes a width given before the first stack-clearing operator, if there is one
	private int args(boolean oddMeansWidth)
	{
		int first = 0;
		// A width is present when the operand count has the wrong parity for the operator. Stems,
		// rmoveto, hintmask and endchar take an even count, so an odd count means a width. hmoveto
		// and vmoveto take one argument, so an even count means a width. Example: hmoveto with [w,
		// dx] returns 1.
		if (widthPending && (sp % 2 == 1) == oddMeansWidth && sp > 0)
			first = 1;
		widthPending = false;
		return first;
	}

	private void runType2(byte[] data)
	{
		int i = 0;
		while (i < data.length && !done)
		{
			int v = data[i++] & 0xff;
			if (v >= 32 || v == 28)
			{
				if (v == 28)
				{
					// Two-byte signed integer. The short cast sign-extends it, so 0xFFFF gives -1.
					push((short) ((data[i] & 0xff) << 8 | (data[i + 1] & 0xff)));
					i += 2;
				}
				else if (v == 255)
				{
					int fixed = (data[i] & 0xff) << 24 | (data[i + 1] & 0xff) << 16 | (data[i + 2] & 0xff) << 8 | (data[i + 3] & 0xff);
					// 16.16 fixed point. For example, 0x00018000 gives 1.5.
					push(fixed / 65536.0F);
					i += 4;
				}
				else
					i = readNumber(data, i, v);
				continue;
			}
			int k;
			switch (v)
			{
			case 1: // hstem
			case 3: // vstem
			case 18: // hstemhm
			case 23: // vstemhm
				k = args(true);
				stemCount += (sp - k) / 2;
				break;
			case 19: // hintmask
			case 20: // cntrmask
				k = args(true);
				stemCount += (sp - k) / 2;
				// Stem pairs given just before the mask are counted first. The mask then takes one
				// bit per stem, rounded up to whole bytes, so 10 stems skip 2 bytes.
				i += (stemCount + 7) / 8;
				break;
			case 21: // rmoveto
				k = args(true);
				moveTo(stack[k], stack[k + 1]);
				break;
			case 22: // hmoveto
				k = args(false);
				moveTo(stack[k], 0);
				break;
			case 4: // vmoveto
				k = args(false);
				moveTo(0, stack[k]);
				break;
			case 5: // rlineto
				for (k = 0; k + 1 < sp; k += 2)
					lineTo(stack[k], stack[k + 1]);
				break;
			case 6: // hlineto
			case 7: // vlineto
				for (k = 0; k < sp; k++)
				{
					// The operators alternate direction, with hlineto starting horizontal. For
					// example, hlineto 10 20 30 draws (10, 0), (0, 20) and then (30, 0).
					if ((k % 2 == 0) == (v == 6))
						lineTo(stack[k], 0);
					else
						lineTo(0, stack[k]);
				}
				break;
			case 8: // rrcurveto
				for (k = 0; k + 5 < sp; k += 6)
					curveTo(stack[k], stack[k + 1], stack[k + 2], stack[k + 3], stack[k + 4], stack[k + 5]);
				break;
			case 24: // rcurveline
				// Draws curves until exactly two operands remain, then uses those two for the
				// final line.
				for (k = 0; k + 5 < sp - 2; k += 6)
					curveTo(stack[k], stack[k + 1], stack[k + 2], stack[k + 3], stack[k + 4], stack[k + 5]);
				lineTo(stack[k], stack[k + 1]);
				break;
			case 25: // rlinecurve
				// Draws lines until exactly six operands remain, then uses those six for the final
				// curve.
				for (k = 0; k + 1 < sp - 6; k += 2)
					lineTo(stack[k], stack[k + 1]);
				curveTo(stack[k], stack[k + 1], stack[k + 2], stack[k + 3], stack[k + 4], stack[k + 5]);
				break;
			case 26: // vvcurveto
			{
				k = 0;
				float dx1 = 0;
				// With an odd count, the first operand is dx1 for the first curve only. Later
				// curves start with dx1 = 0.
				if (sp % 2 == 1)
					dx1 = stack[k++];
				for (; k + 3 < sp; k += 4)
				{
					curveTo(dx1, stack[k], stack[k + 1], stack[k + 2], 0, stack[k + 3]);
					dx1 = 0;
				}
				break;
			}
			case 27: // hhcurveto
			{
				k = 0;
				float dy1 = 0;
				if (sp % 2 == 1)
					dy1 = stack[k++];
				for (; k + 3 < sp; k += 4)
				{
					curveTo(stack[k], dy1, stack[k + 1], stack[k + 2], stack[k + 3], 0);
					dy1 = 0;
				}
				break;
			}
			case 30: // vhcurveto
			case 31: // hvcurveto
			{
				boolean horizontal = v == 31;
				for (k = 0; k + 3 < sp; k += 4)
				{
					// Only when exactly five operands remain does the fifth give the last curve's
					// cross-axis end delta.
					float last = (sp - k == 5) ? stack[k + 4] : 0;
					if (horizontal)
						curveTo(stack[k], 0, stack[k + 1], stack[k + 2], last, stack[k + 3]);
					else
						curveTo(0, stack[k], stack[k + 1], stack[k + 2], stack[k + 3], last);
					horizontal = !horizontal;
				}
				break;
			}
			case 10: // callsubr
			case 29: // callgsubr
			{
				List<byte[]> subroutines = v == 10 ? localSubrs : globalSubrs;
				// The popped operand is biased by the size of the chosen list. An out-of-range
				// index is skipped, and continue keeps the operands below it.
				int index = (int) stack[--sp] + bias(subroutines);
				if (subroutines != null && index >= 0 && index < subroutines.size())
					runType2(subroutines.get(index));
				continue;
			}
			case 11: // return
				return;
			case 14: // endchar
				// Only strips a possible leading width. endchar draws nothing itself.
				args(true);
				done = true;
				break;
			case 12:
				v = data[i++] & 0xff;
				// Arithmetic escapes keep their result on the stack, so the stack clear is
				// skipped.
				if (type2Escape(v))
					continue;
				break;
			default:
				break;
			}
			sp = 0;
		}
	}

	// Runs a two-byte Type 2 operator; returns true when the operands stay on the stack
	private boolean type2Escape(int v)
	{
		switch (v)
		{
		case 35: // flex
			curveTo(stack[0], stack[1], stack[2], stack[3], stack[4], stack[5]);
			curveTo(stack[6], stack[7], stack[8], stack[9], stack[10], stack[11]);
			return false;
		case 34: // hflex
		{
			float startY = y;
			// The second curve's middle dy brings it back to the starting y, so hflex ends level
			// with where it began.
			curveTo(stack[0], 0, stack[1], stack[2], stack[3], 0);
			curveTo(stack[4], 0, stack[5], startY - y, stack[6], 0);
			return false;
		}
		case 36: // hflex1
		{
			float startY = y;
			curveTo(stack[0], stack[1], stack[2], stack[3], stack[4], 0);
			curveTo(stack[5], 0, stack[6], stack[7], stack[8], startY - y - stack[7]);
			return false;
		}
		case 37: // flex1
		{
			float startX = x, startY = y;
			// The sums decide which axis the fifth point returns on. The larger total displacement
			// takes stack[10] as its final delta, and the other axis goes back to the start.
			float dx = stack[0] + stack[2] + stack[4] + stack[6] + stack[8];
			float dy = stack[1] + stack[3] + stack[5] + stack[7] + stack[9];
			curveTo(stack[0], stack[1], stack[2], stack[3], stack[4], stack[5]);
			float lastX, lastY;
			if (Math.abs(dx) > Math.abs(dy))
			{
				lastX = stack[10];
				lastY = startY - (y + stack[7] + stack[9]);
			}
			else
			{
				lastX = startX - (x + stack[6] + stack[8]);
				lastY = stack[10];
			}
			curveTo(stack[6], stack[7], stack[8], stack[9], lastX, lastY);
			return false;
		}
		case 3: // and
			stack[sp - 2] = (stack[sp - 2] != 0 && stack[sp - 1] != 0) ? 1 : 0;
			sp--;
			return true;
		case 4: // or
			stack[sp - 2] = (stack[sp - 2] != 0 || stack[sp - 1] != 0) ? 1 : 0;
			sp--;
			return true;
		case 5: // not
			stack[sp - 1] = stack[sp - 1] == 0 ? 1 : 0;
			return true;
		case 9: // abs
			stack[sp - 1] = Math.abs(stack[sp - 1]);
			return true;
		case 10: // add
			stack[sp - 2] += stack[sp - 1];
			sp--;
			return true;
		case 11: // sub
			stack[sp - 2] -= stack[sp - 1];
			sp--;
			return true;
		case 12: // div
			stack[sp - 2] /= stack[sp - 1];
			sp--;
			return true;
		case 14: // neg
			stack[sp - 1] = -stack[sp - 1];
			return true;
		case 15: // eq
			stack[sp - 2] = stack[sp - 2] == stack[sp - 1] ? 1 : 0;
			sp--;
			return true;
		case 18: // drop
			sp--;
			return true;
		case 20: // put
			// The index is on top and the value below it. An index outside 0 to 31 throws
			// ArrayIndexOutOfBoundsException.
			transientArray[(int) stack[sp - 1]] = stack[sp - 2];
			sp -= 2;
			return true;
		case 21: // get
			stack[sp - 1] = transientArray[(int) stack[sp - 1]];
			return true;
		case 22: // ifelse
			// With s1 s2 v1 v2 on the stack, the result is s1 when v1 <= v2 and s2 otherwise.
			stack[sp - 4] = stack[sp - 2] <= stack[sp - 1] ? stack[sp - 4] : stack[sp - 3];
			sp -= 3;
			return true;
		case 23: // random
			push((float) Math.random());
			return true;
		case 24: // mul
			stack[sp - 2] *= stack[sp - 1];
			sp--;
			return true;
		case 26: // sqrt
			stack[sp - 1] = (float) Math.sqrt(stack[sp - 1]);
			return true;
		case 27: // dup
			push(stack[sp - 1]);
			return true;
		case 28: // exch
		{
			float top = stack[sp - 1];
			stack[sp - 1] = stack[sp - 2];
			stack[sp - 2] = top;
			return true;
		}
		case 29: // index
		{
			int n = (int) stack[sp - 1];
			// A negative n is treated as 0, so it copies the element just below n.
			stack[sp - 1] = stack[sp - 2 - (n < 0 ? 0 : n)];
			return true;
		}
		case 30: // roll
		{
			int j = (int) stack[--sp];
			int n = (int) stack[--sp];
			// Rotates the top n elements by j places, with the double modulo handling a negative
			// j. Example: a b c with n 3 and j 1 gives c a b.
			float[] items = new float[n];
			for (int k = 0; k < n; k++)
				items[((k + j) % n + n) % n] = stack[sp - n + k];
			System.arraycopy(items, 0, stack, sp - n, n);
			return true;
		}
		default:
			// Unknown escapes return false, so the caller clears the stack.
			return false;
		}
	}
}
