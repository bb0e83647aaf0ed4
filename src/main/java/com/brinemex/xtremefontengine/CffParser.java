/*
 * Static helpers that decode CFF structures from a FontDataReader: a header of three Card8 fields
 * and an OffSize, an INDEX of offsets plus data bytes, and entry lists in which numbers and reals
 * pile up as operands until an operator byte closes the entry. The package-level methods only
 * delegate to private readers. Entries are read until the reader has nothing left, and each one
 * ends with an Operator looked up from a one- or two-byte key.
 */
package com.brinemex.xtremefontengine;

import java.io.IOException;
import java.util.ArrayList;

import net.sf.retrotranslator.runtime.impl.WeakIdentityTable;

class CffParser
{
	private CffParser()
	{
	}

	/**
	 * Returns the entries in stream order; an empty reader gives an empty list.
	 */
	private static EntryList readEntries(final FontDataReader fontDataReader) throws IOException
	{
		final EntryList eList = new EntryList();
		eList.entries = new ArrayList<LookupEntry>();
		while (fontDataReader.hasRemaining())
		{
			final LookupEntry entry = readEntry(fontDataReader);
			eList.entries.add(entry);
		}
		return eList;
	}

	static IntQuad readHeader(final FontDataReader fontDataReader) throws IOException
	{
		return readHeaderFields(fontDataReader);
	}

	static CffIndex readIndex(final FontDataReader fontDataReader) throws IOException
	{
		return readIndexData(fontDataReader);
	}

	// Collects operands until an operator byte (0-21) ends the entry
	private static LookupEntry readEntry(final FontDataReader fontDataReader) throws IOException
	{
		final LookupEntry entry = new LookupEntry();
		while (true)
		{
			final int item = fontDataReader.readUnsignedByte();
			if (item >= 0 && item <= 21)
			{
				entry.parent = readOperator(fontDataReader, item);
				return entry;
			}
			// Markers 28 and 29 skip this block and are read as integers at the bottom of the
			// loop.
			if (item != 28 && item != 29)
			{
				if (item == 30)
				{
					entry.operands.add(readReal(fontDataReader, item));
					continue;
				}
				final boolean b = item >= 32 && item <= 254;
				if (b)
				{
					entry.operands.add(readNumber(fontDataReader, item));
					continue;
				}
				// Bytes 22 to 27, 31 and 255 are neither operators nor operand markers.
				throw new IllegalArgumentException();
			}
			entry.operands.add(readNumber(fontDataReader, item));
		}
	}

	/**
	 * Decodes the CFF integer forms: marker 28 is a signed 16-bit value, 29 is a 32-bit big-endian
	 * value, 32 to 246 is a single byte, and 247 to 254 take one more byte.
	 */
	private static Integer readNumber(final FontDataReader fontDataReader, final int marker) throws IOException
	{
		if (marker == 28)
		{
			// The short cast sign-extends, so bytes 0xFF 0xFE give -2.
			return (int)(short)(fontDataReader.readUnsignedByte() << 8 | fontDataReader.readUnsignedByte());
		}
		if (marker == 29)
		{
			return fontDataReader.readUnsignedByte() << 24 | fontDataReader.readUnsignedByte() << 16 | fontDataReader.readUnsignedByte() << 8 | fontDataReader.readUnsignedByte();
		}
		if (marker >= 32 && marker <= 246)
		{
			// Covers the one-byte range -107 to 107: marker 139 gives 0 and marker 32 gives -107.
			return marker - 139;
		}
		if (marker >= 247 && marker <= 250)
		{
			// Marker 247 followed by 0 gives 108; marker 250 followed by 255 gives 3*256+255+108 =
			// 1131.
			return (marker - 247) * 256 + fontDataReader.readUnsignedByte() + 108;
		}
		if (marker >= 251 && marker <= 254)
		{
			// Mirrors the positive range: 251 followed by 0 gives -108, and 254 followed by 255
			// gives -1131.
			return -(marker - 251) * 256 - fontDataReader.readUnsignedByte() - 108;
		}
		throw new IllegalArgumentException();
	}

	private static IntArrayKey readOperatorKey(final FontDataReader fontDataReader, final int item) throws IOException
	{
		// Operator 12 is escaped and followed by a second byte
		if (item == 12)
		{
			final int next = fontDataReader.readUnsignedByte();
			// The key holds both bytes, so an escaped operator such as 12 then 2 stays distinct
			// from plain operator 2.
			return new IntArrayKey(item, next);
		}
		return new IntArrayKey(item);
	}

	// Reads a nibble-encoded real number; nibble 15 ends it
	private static Double readReal(final FontDataReader fontDataReader, final int marker) throws IOException
	{
		final StringBuffer buffer = new StringBuffer();
		boolean done = false;
		while (!done)
		{
			final int unsignedByte = fontDataReader.readUnsignedByte();
			// The high nibble comes first, so byte 0x1F gives 1 and then 15.
			final int[] nibbles = {unsignedByte / 16, unsignedByte % 16};
			for (final int nibble : nibbles)
			{
				// Runs once per nibble, because every case that does not throw reaches the
				// trailing break.
				while (true)
				{
					switch (nibble)
					{
					case 15:
					{
						// The loop tests done only after both nibbles of the byte, so the nibble
						// after a high 15 is still processed.
						done = true;
						break;
					}
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					{
						buffer.append(nibble);
						break;
					}
					case 10:
					{
						buffer.append(FontFactory.descrambleString(""));
						break;
					}
					case 11:
					{
						buffer.append("");
						break;
					}
					case 12:
					{
						buffer.append(WeakIdentityTable.g(""));
						break;
					}
					case 13:
					{
						// Nibble 13 adds nothing to the text.
						break;
					}
					case 14:
					{
						buffer.append(FontFactory.descrambleString(""));
						break;
					}
					default:
					{
						throw new IllegalArgumentException();
					}
					}
					break;
				}
			}
		}
		// Double.valueOf parses the collected text and throws NumberFormatException if it is not a
		// valid number, for example when nothing was appended.
		return Double.valueOf(buffer.toString());
	}

	private static IntQuad readHeaderFields(final FontDataReader fontDataReader) throws IOException
	{
		final IntQuad intQuad = new IntQuad();
		intQuad.firstValue = fontDataReader.readCard8();
		intQuad.secondValue = fontDataReader.readCard8();
		intQuad.thirdValue = fontDataReader.readCard8();
		intQuad.fourthValue = fontDataReader.readOffSize();
		return intQuad;
	}

	static EntryList readEntryList(final FontDataReader fontDataReader) throws IOException
	{
		return readEntries(fontDataReader);
	}

	/**
	 * A count of zero ends the INDEX right after the count, and no offset size, offsets or data
	 * are read.
	 */
	private static CffIndex readIndexData(final FontDataReader fontDataReader) throws IOException
	{
		final CffIndex cffIndex = new CffIndex();
		cffIndex.count = fontDataReader.readCard16();
		if (cffIndex.count == 0)
		{
			return cffIndex;
		}
		cffIndex.dataSize = fontDataReader.readOffSize();
		// There are count+1 offsets of dataSize bytes each, and the data length is the last offset
		// minus the first, so offsets 1, 4, 9 for a count of 2 give 8 data bytes.
		cffIndex.offsets = new int[cffIndex.count + 1];
		int next;
		for (int slot = next = 0; next < cffIndex.offsets.length; ++next, slot = next)
		{
			cffIndex.offsets[slot] = fontDataReader.readOffset(cffIndex.dataSize);
		}
		final long dataLength = (long) cffIndex.offsets[cffIndex.offsets.length - 1] - cffIndex.offsets[0];
		// Rejects a negative first offset, a decreasing range or a length larger than the whole
		// stream before the data array is allocated.
		if (cffIndex.offsets[0] < 0 || dataLength < 0 || dataLength > fontDataReader.length())
		{
			throw new IOException();
		}
		cffIndex.data = new int[(int) dataLength];
		int nextData;
		for (int dataSlot = nextData = 0; nextData < cffIndex.data.length; ++nextData, dataSlot = nextData)
		{
			cffIndex.data[dataSlot] = fontDataReader.readCard8();
		}
		return cffIndex;
	}

	private static Operator readOperator(final FontDataReader fontDataReader, final int item) throws IOException
	{
		return Operator.getOperator(readOperatorKey(fontDataReader, item));
	}
}
