/*
 * Turns a PDF image stream that uses CCITT fax compression into a BufferedImage, and can also
 * write the stream decoded only up to its CCITT filter. getRGBImage reads the decode parameters
 * and works out width, height and bit polarity. It copies the decoded bits straight into a one-bit
 * raster, inverts them when needed, and swaps in a plain black-and-white palette when the image
 * has a mask, before handing off to the inherited mask handling. write2OutputStream uses the
 * shared filterNames list so that decoding stops at the CCITT step.
 */
package com.cylebex.redaction;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.graphics.color.PDColorSpace;
import org.apache.pdfbox.pdmodel.graphics.color.PDIndexed;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDXObjectImage;

public final class CcittFaxImage extends PDXObjectImage {

  /**
   * Holds both the full and the abbreviated CCITT filter name; write2OutputStream passes this list
   * as the filters at which partial decoding stops.
   */
  private static final List<String> filterNames = new ArrayList<String>();

  static {
    filterNames.add(COSName.CCITTFAX_DECODE.getName());
    filterNames.add(COSName.CCITTFAX_DECODE_ABBREVIATION.getName());
  }

  public CcittFaxImage(final PDStream stream) {
    // Gives "tiff" to the base image class as the file suffix for this image type.
    super(stream, "tiff");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final BufferedImage getRGBImage() throws IOException {
    // get parameters, they have the same names as TIFF parameters
    final COSStream cosStream = getCOSStream();

    // DecodeParms may be a dictionary, an array with one entry per filter, or absent; when it is
    // absent or of another type, the empty dictionary below leaves every parameter at its default.
    final COSBase dictionary = cosStream.getDictionaryObject(COSName.DECODE_PARMS);
    COSDictionary decodeParms = new COSDictionary();

    if (dictionary instanceof COSDictionary) {
      decodeParms = (COSDictionary) dictionary;
    }
    else if (dictionary instanceof COSArray) {
      // With an array, the parameters come from the position of CCITTFaxDecode in the Filter
      // array; if Filter is not an array, index 0 is used.
      int idx = 0;
      final COSBase filters = cosStream.getFilters();
      if (filters instanceof COSArray) {
        final COSArray filterArray = (COSArray) filters;
        for (; idx < filterArray.size(); idx++) {
          final COSName filterName = (COSName) filterArray.get(idx);
          if (COSName.CCITTFAX_DECODE.equals(filterName)) {
            break;
          }
        }
      }
      decodeParms = (COSDictionary) ((COSArray) dictionary).getObject(idx);
    }

    // Columns defaults to 1728 when it is not given.
    final int width = decodeParms.getInt(COSName.COLUMNS, 1728);
    final int headerHeight = decodeParms.getInt(COSName.ROWS, 0);
    int bodyHeight = cosStream.getInt(COSName.HEIGHT, 0);
    final int height;

    // Rows and Height can disagree: when both are positive the smaller wins, otherwise the
    // positive one is used. For example, Rows 2200 with Height 2000 gives 2000, Rows 0 with Height
    // 2000 gives 2000, and both 0 give 0.
    if (headerHeight > 0 && bodyHeight > 0) {
      height = Math.min(headerHeight, bodyHeight);
    }
    else {
      height = Math.max(headerHeight, bodyHeight);
    }

    boolean blackIs1 = decodeParms.getBoolean(COSName.BLACK_IS_1, false);
    ColorModel colorModel;

    final COSArray decode = getDecode();
    if (decode != null) {
      // A Decode array that starts with 1 reverses the polarity, e.g. BlackIs1 false with Decode
      // [1 0] ends up true.
      if (decode.getInt(0) == 1) blackIs1 = !blackIs1;
    }

    final PDColorSpace pdColorSpace = getColorSpace();
    if (pdColorSpace instanceof PDIndexed) {
      final PDIndexed indexed = (PDIndexed) pdColorSpace;
      final COSBase mask = getMask();
      if ((mask != null) && (mask instanceof COSArray)) {
        // if /Mask exist and is an array then is the transparency index
        final COSArray colorArray = (COSArray) mask;
        // The first Mask entry is used as the transparent palette index.
        final int transparencyIndex = colorArray.getInt(0);
        colorModel = indexed.createColorModel(1, transparencyIndex);
      }
      else {
        colorModel = indexed.createColorModel(1);
      }
    }
    else {
      // Without an indexed color space, a two-entry gray palette maps bit 0 to black and bit 1 to
      // white.
      final byte[] map = new byte[] { 0, (byte) 0xFF };
      colorModel = new IndexColorModel(1, map.length, map, map, map, 1);
    }

    // A one-bit IndexColorModel gives a packed raster in which each row takes ceil(width/8) bytes;
    // with 1728 columns that is 216 bytes per row.
    final WritableRaster raster = colorModel.createCompatibleWritableRaster(width, height);
    final DataBufferByte buffer = (DataBufferByte) raster.getDataBuffer();
    final byte[] bufferData = buffer.getData();
    final InputStream is = cosStream.getUnfilteredStream();
    // The decoded stream bytes are copied directly into the raster's packed array, so they must
    // already be one bit per pixel in the same row layout.
    IOUtils.populateBuffer(is, bufferData);
    IOUtils.closeQuietly(is);

    // create resulting image from raster and apply color jump, if necessary
    BufferedImage tiffImage = new BufferedImage(colorModel, raster, false, null);
    // The image shares bufferData with the raster, so inverting after the image is built still
    // changes what it shows.
    if (!blackIs1) {
      invertBytes(bufferData);
    }

    // apply colormask if present
    if (hasMask()) {
      // With a mask, the indexed palette is replaced by plain black and white, and as many pixel
      // bytes as the shorter of the two arrays holds are copied into a fresh raster.
      final byte[] map = new byte[] { 0, (byte) 0xFF };
      colorModel = new IndexColorModel(1, map.length, map, map, map, 1);

      WritableRaster scaledRaster = colorModel.createCompatibleWritableRaster(width, height);
      DataBufferByte scaledBuffer = (DataBufferByte) scaledRaster.getDataBuffer();
      byte[] scaledData = scaledBuffer.getData();

      // getData returns a copy of the raster, so the earlier image is left unchanged.
      byte[] data = ((DataBufferByte) tiffImage.getData().getDataBuffer()).getData();
      System.arraycopy(data, 0, scaledData, 0, (data.length < scaledData.length) ? data.length : scaledData.length);

      tiffImage = new BufferedImage(colorModel, scaledRaster, false, null);
    }
    return applyMasks(tiffImage);
  }

  /**
   * Inverts all bits of the input array.
   * 
   * @param data data
   */
  private static void invertBytes(final byte[] data) {
    // Complements every bit in place, e.g. 0x0F becomes 0xF0; an empty array is left as it is.
    final int dataLength = data.length;
    for (int i = 0; i < dataLength; i++) {
      data[i] = (byte) ~data[i];
    }
  }

  /**
   * Writes the image data, decoded up to the CCITT filter, to the given stream.
   */
  public final void write2OutputStream(final OutputStream out) throws IOException {
    // The stream is decoded only through the filters listed in filterNames and wrapped with this
    // image and its COS stream; the input is closed after copying, while out stays open for the
    // caller.
    InputStream is = new FilteredImageStream(this, getPDStream().getPartiallyFilteredStream(CcittFaxImage.filterNames), getCOSStream());
    IOUtils.copy(is, out);
    IOUtils.closeQuietly(is);
  }

}
