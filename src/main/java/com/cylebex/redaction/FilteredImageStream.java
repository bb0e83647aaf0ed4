/*
 * Wraps a PDF image's CCITT fax data in a minimal single-strip TIFF file so that a TIFF reader can
 * decode it. The constructor reads the whole data stream into memory. wrap then takes the width,
 * height, coding and polarity from the stream's decode parameters, falling back to the image size.
 * It writes a little-endian header and one ten-entry directory, followed by the data.
 */
package com.cylebex.redaction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDXObjectImage;

/**
 * CCITT fax data of an image, filtered up to the fax filter, behind a TIFF header built from the
 * image stream's decode parameters, so that the stream reads as a single-strip TIFF file.
 */
final class FilteredImageStream extends ByteArrayInputStream {

  FilteredImageStream(final PDXObjectImage image, final InputStream data, final COSStream stream) throws IOException {
    super(wrap(image, IOUtils.toByteArray(data), stream));
  }

  private static byte[] wrap(final PDXObjectImage image, final byte[] data, final COSStream stream) {
    // When DecodeParms is an array, only its first element is used.
    COSBase parms = stream.getDictionaryObject(COSName.DECODE_PARMS);
    if (parms instanceof COSArray && ((COSArray) parms).size() > 0) {
      parms = ((COSArray) parms).getObject(0);
    }
    // Missing or non-dictionary parameters become an empty dictionary, so every getInt and
    // getBoolean below returns its default.
    final COSDictionary decodeParms = (parms instanceof COSDictionary) ? (COSDictionary) parms : new COSDictionary();
    // K follows the PDF CCITT rule: negative means group 4 (T.6), zero means one-dimensional T.4,
    // and positive means mixed 2D T.4.
    final int k = decodeParms.getInt(COSName.K, 0);
    final int width = decodeParms.getInt(COSName.COLUMNS, image.getWidth());
    final int rows = decodeParms.getInt(COSName.ROWS, 0);
    // A missing Rows entry, or Rows of 0, falls back to the image height.
    final int height = rows > 0 ? rows : image.getHeight();
    final boolean blackIs1 = decodeParms.getBoolean(COSName.BLACK_IS_1, false);

    // little-endian header, one directory of 10 entries, the data right after it
    final int dataOffset = 8 + 2 + 10 * 12 + 4;
    // dataOffset is 8 + 2 + 120 + 4 = 134: the header, the entry count, ten 12-byte entries and
    // the next-directory offset.
    final ByteArrayOutputStream out = new ByteArrayOutputStream(dataOffset + data.length);
    out.write('I');
    out.write('I');
    writeShort(out, 42);
    writeInt(out, 8);
    // This count must equal the ten writeTag calls below, because dataOffset and StripOffsets
    // assume exactly ten entries.
    writeShort(out, 10);
    writeTag(out, 256, 4, width);                      // ImageWidth
    writeTag(out, 257, 4, height);                     // ImageLength
    writeTag(out, 258, 3, 1);                          // BitsPerSample
    writeTag(out, 259, 3, k < 0 ? 4 : 3);              // Compression: T.6 or T.4
    writeTag(out, 262, 3, blackIs1 ? 1 : 0);           // PhotometricInterpretation
    writeTag(out, 273, 4, dataOffset);                 // StripOffsets
    writeTag(out, 277, 3, 1);                          // SamplesPerPixel
    writeTag(out, 278, 4, height);                     // RowsPerStrip
    writeTag(out, 279, 4, data.length);                // StripByteCounts
    // For K < 0, T6Options is written as 0; for K > 0, T4Options is 1 (2D coding); for K = 0,
    // T4Options is 0.
    writeTag(out, k < 0 ? 293 : 292, 4, k > 0 ? 1 : 0); // T6Options or T4Options (1 = 2D coding)
    // A next-directory offset of 0 ends the chain, so the data starts right here at byte 134.
    writeInt(out, 0);
    out.write(data, 0, data.length);
    return out.toByteArray();
  }

  /**
   * Each entry is 12 bytes: tag, type, count 1, then a 4-byte value field; a SHORT (type 3) fills
   * the first two bytes of that field and is padded with zeros.
   */
  private static void writeTag(final ByteArrayOutputStream out, final int tag, final int type, final int value) {
    writeShort(out, tag);
    writeShort(out, type);
    writeInt(out, 1);
    if (type == 3) {
      writeShort(out, value);
      writeShort(out, 0);
    }
    else {
      writeInt(out, value);
    }
  }

  private static void writeShort(final ByteArrayOutputStream out, final int value) {
    out.write(value & 0xFF);
    out.write((value >> 8) & 0xFF);
  }

  /**
   * The low half is written first; for example, 134 becomes 86 00 00 00.
   */
  private static void writeInt(final ByteArrayOutputStream out, final int value) {
    writeShort(out, value & 0xFFFF);
    writeShort(out, (value >>> 16) & 0xFFFF);
  }
}
