/*
 * Turns a PDF image stream into a BufferedImage and then applies its mask. constructImage calls
 * decodeByFilter, which picks a path from the color space type and alternate code: plain ImageIO
 * reads, JPEG raster decoding with inversion and YCCK handling, an indexed palette image, or
 * conversion through the color space's alternate bytes. Every ImageIO path except readStreamImage
 * falls back to a reflective decoder when ImageIO throws or returns null. Each read copies the
 * shared stream buffer from position 0, so no decode depends on where an earlier one left it. A
 * mask then either keys out a color range or sets alpha from a soft mask image.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.fdf.FdfParser;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageDecoder;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

 class PdfImageDecoder2 extends PdfImageDecoder
{
	public static final int COLOR_TYPE_RGB = 1;
	public static final int COLOR_TYPE_CMYK = 2;
	public static final int COLOR_TYPE_YCCK = 3;

	private static final long serialVersionUID = 1L;

	/**
	 * Argument classes for decodeViaReflection, looked up through classForName the first time each
	 * is needed and then kept for every instance of this class.
	 */
	static Class setterArgClass;
	static Class factoryArgClass;
	static Class inputArgClass;

	/**
	 * Starts as RGB and is changed only by parseAdobeMarker, which decodeJpeg calls just before
	 * reading it; nothing resets it between decodes on the same object.
	 */
	private int colorTransform = PdfImageDecoder2.COLOR_TYPE_RGB;

	PdfImageDecoder2(final DecoderBuffer stream)
	{
		super(stream);
	}

	public BufferedImage constructImage()
	{
		// Kept as the result if an exception is caught below: this is the superclass image when
		// decodeByFilter itself throws, otherwise the image decodeByFilter returned.
		BufferedImage i = super.constructImage();

		try
		{
			  i = this.decodeByFilter();

			  // Without a mask the decoded image is returned as is, which is null when
			  // decodeByFilter matched no case.
			  if( imageParams.mask == null)
			    return i;

			  if( imageParams.mask.filter == null)
			  {
			    // A mask with no filter but a values array is treated as a color key; a null or
			    // empty array returns the image unmasked at the return below.
			    if( imageParams.mask.values != null && imageParams.mask.values.length > 0)
			    {
			      final int[] iValues = imageParams.mask.values;
			      // Only the first and last entries define the key range; any entries between them
			      // are ignored.
			      final int iLow = iValues[0], iHigh = iValues[iValues.length - 1];

			      // Copying into an ARGB image gives every pixel an explicit alpha that the loop
			      // below can then clear.
			      final BufferedImage imageTmp =
			         new BufferedImage( i.getWidth(), i.getHeight(), BufferedImage.TYPE_INT_ARGB);
			      final Graphics2D g2Tmp = imageTmp.createGraphics();
			      g2Tmp.fillRect( 0, 0, i.getWidth(), i.getHeight());
			      g2Tmp.drawImage( i, 0, 0, i.getWidth(), i.getHeight(), null);
			      g2Tmp.dispose();

			      final DataBuffer srcBuffer = i.getRaster().getDataBuffer();
			      final DataBuffer destBuffer = imageTmp.getRaster().getDataBuffer();
			      // Pixels are only keyed when the source is int-backed; for any other buffer the
			      // opaque copy is returned as drawn.
			      if( srcBuffer instanceof DataBufferInt)
			      {
			        final DataBufferInt srcBufferInt = (DataBufferInt)srcBuffer;
			        final DataBufferInt destBufferInt = (DataBufferInt)destBuffer;

			        final int[] srcDataByte = srcBufferInt.getData();
			        final int[] destDataByte = destBufferInt.getData();

			        for( int i1 = 0; i1 < srcDataByte.length; ++i1)
			        {
			          final int iVal = srcDataByte[i1];
			          // Matches raw samples from 16777215 - iLow through 16777215 - iHigh; e.g.
			          // values {10, 0} match 16777205..16777215, which become 16777215 (all RGB
			          // bits set, alpha 0, so fully transparent), while every other pixel gets
			          // alpha 255 ORed in. The range is empty when iLow is below iHigh.
			          if ( (16777216 - 1) - iLow <= iVal && iVal <= (16777216 - 1) -iHigh)
			            destDataByte[i1] = 16777215;
			          else
			            destDataByte[i1] = 255 << 24 | srcDataByte[i1];
			        }
			      }

			      return imageTmp;
			    }

			    return i;
			  }

			  // With a mask filter the mask decodes itself and the output takes the mask's size;
			  // the base image is scaled to that size when drawn below.
			  final BufferedImage imSmask = imageParams.mask.filter.constructImage();
			  final BufferedImage imageTmp =
			    new BufferedImage( imSmask.getWidth(), imSmask.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
			  final Graphics2D g2Tmp = imageTmp.createGraphics();

			  g2Tmp.drawImage( i, 0, 0, imSmask.getWidth(), imSmask.getHeight(), null);
			  g2Tmp.dispose();

			  final DataBuffer srcBuffer = imSmask.getRaster().getDataBuffer();
			  final DataBuffer destBuffer = imageTmp.getRaster().getDataBuffer();
			  final byte[] destDataByte = ( (DataBufferByte)destBuffer).getData();
			  int iMIndex = 0;
			  if( srcBuffer instanceof DataBufferByte)
			  {
			    final DataBufferByte srcBufferByte = (DataBufferByte)srcBuffer;
			    final byte[] srcDataByte = srcBufferByte.getData();
			    // Reads the mask as one byte per pixel and writes only alpha: nonzero becomes 255
			    // and zero stays 0, so mask bytes {0, 37} leave pixel 0 transparent and pixel 1
			    // opaque, with no partial alpha; the three extra increments skip blue, green and
			    // red. A mask buffer of another type leaves the drawn alpha as is.
			    for( int i1 = 0; i1 < srcDataByte.length; ++i1)
			    {
			      if( srcDataByte[i1] != 0)
			        destDataByte[iMIndex++] = (byte)255;
			      else
			        destDataByte[iMIndex++] = 0;

			      iMIndex++;
			      iMIndex++;
			      iMIndex++;
			    }
			  }
			  return imageTmp;

		} catch (final Exception exc) {
			// The error goes to the base device instead of propagating, and the method falls
			// through to return i.
			imageParams.baseDevice.sendRenderError(exc);
		}

		return i;
	}

	private BufferedImage decodeByFilter() throws IOException, PdfException
	{
		BufferedImage
			    iObj = null;

		// The switch below picks a decoder from the type and, for types 23, 24 and 25, also from
		// this alternate code.
		final int type = imageParams.colorSpace.colorSpaceType;
		final int alternateType = imageParams.colorSpace.colorCode;

		// Any type or alternate code not listed leaves iObj null, which is what this method then
		// returns.
		switch( type)
		{
			case 0:
			case 2:
			case 11:
			case 17:
			  {
			    iObj = decodeWithSoftMask();
			    break;
			  }
			case 1:
			case 12:
			case 16:
			  {
			    iObj = readStreamImage();
			    break;
			  }
			case 3:
			  {
			    iObj = decodeJpeg();
			    break;
			  }
			case 5: //Indexed color
			  {
				iObj = buildIndexedImage();
			    break;
			  }
			// For these types the alternate code chooses between a one-channel gray conversion, a
			// separated RGB conversion and CMYK JPEG decoding.
			case 23:
			case 25:
			  {
				 switch( alternateType)
				 {
				   case 7:
				   case 12:
				   case 13:
				   case 18:
				   case 20:
				     {
				        iObj = readImageWithAltBytes();
				        break;
				     }
				   case 8:
				   case 11:
				   case 14:
				   case 19:
				   case 21:
				     {
				       iObj = buildSeparatedImage();
				       break;
				     }
				   case 9:
				   case 10:
				   case 15:
				   case 22:
				     {
				        iObj =  decodeCmyk();
				        break;
				     }
				   default: break;
				 }

				 break;
			  }
			// Here codes 9 and 22 take the same JPEG raster route, and 7 and 20 use a plain
			// ImageIO read with no fallback.
			case 24:
			  {
				 switch( alternateType)
				 {
				   case 7:
				   case 20:
				     {
				       iObj = readStreamImage();
				       break;
				     }
				   case 8:
				   case 21:
				     {
				       iObj = decodeWithSoftMask();
				       break;
				     }
				   case 9:
				     {
				        iObj = decodeJpeg();
				        break;
				     }
				   case 22:
				     {
				        iObj = decodeJpeg();
				        break;
				     }
				   default: break;
				 }

				 break;
			  }
			default: break;
		}

		 return iObj;
	}

	/**
	 * Builds an 8-bit palette image: decoded pixel bytes serve as indices and the color space
	 * stream supplies the palette, whose entry count is its byte length divided by numComponents,
	 * e.g. 768 bytes with 3 components give 256 entries.
	 */
	private BufferedImage buildIndexedImage()
			throws IOException
			{
				BufferedImage iReturn = null;

				try
				{
					final ByteBuffer lookupBuffer = imageParams.colorSpace.stream.streamBuffer;
					// Rewound so the get below copies the lookup data from the start up to its
					// limit.
					lookupBuffer.position(0);
					final DataBuffer dbObj = decodeImage().getData().getDataBuffer();
					// One byte per pixel with a scanline stride equal to the width, so the decoded
					// data buffer is read as width times height indices.
					final PixelInterleavedSampleModel ccSampleModel =
					    new PixelInterleavedSampleModel( DataBuffer.TYPE_BYTE, imageParams.width, imageParams.height, 1, imageParams.width, new int[]
					       { 0}
								   );
							  final WritableRaster rasterSep =
							    Raster.createWritableRaster( ccSampleModel, dbObj, null);

							  final byte[] sColorSpace = new byte[lookupBuffer.limit()];
							  lookupBuffer.get( sColorSpace);

							  // The cast fails for any other color space class; like every other
							  // failure here it is caught and yields a null result.
							  final ColorSpace2 colorSpace = (ColorSpace2)imageParams.colorSpace;
					final IndexColorModel ccColorModel = new IndexColorModel( 8,
							sColorSpace.length / colorSpace.numComponents, sColorSpace, 0, false);
					iReturn = new BufferedImage( ccColorModel, rasterSep, false, null);
				}
				catch( final Exception exc)
				{
					// any failure leaves the image unset
				}

				return iReturn;
			}

			private BufferedImage readImageWithAltBytes()
			    throws IOException, PdfException
			{
			  WritableRaster rasterDCT = null;
			  DataBufferByte dbObjDCT = null;

			  // Reads from a byte copy of the whole stream buffer.
			  final InputStream streamTmp = this.openStreamBuffer();
			  try
			  {
			    BufferedImage iRead = ImageIO.read( streamTmp);
			    if( iRead == null)
			    {
			      rasterDCT = this.rasterFromFallback();
			    }
			    else
			    {
			      rasterDCT = iRead.getRaster();
			    }
			  }
			  catch( final PdfException exc)
			  { throw exc; }
			  catch( final Exception exc)
			  {
			    // fall back to the reflective decoder
			    rasterDCT = this.rasterFromFallback();
			  }

			  // The decoded raster's bytes are taken as raw samples of the source color space and
			  // handed to getAltImageBytes for conversion.
			  dbObjDCT = (DataBufferByte)rasterDCT.getDataBuffer();
			  final byte[] sourceColorSpace = dbObjDCT.getData();

			  // convert the source color space to destination colorspace
			  final byte[] destArray = imageParams.colorSpace.getAltImageBytes( sourceColorSpace);

			  // convert to gray image
			  final BufferedImage imageTmp =
			    new BufferedImage( imageParams.width,
			      imageParams.height, BufferedImage.TYPE_BYTE_GRAY);

			  // Writes the converted bytes as one gray sample per pixel, so destArray must hold at
			  // least width times height bytes.
			  imageTmp.getRaster().setDataElements( 0, 0, imageParams.width, imageParams.height, destArray);

			  return imageTmp;
			}

			/**
			 * Builds a decoder entirely through reflection: an input object is constructed from a
			 * copy of the stream bytes and passed to a configuration object through a one-argument
			 * setter, then a static factory called with a decoded string and that configuration
			 * yields a product whose no-argument method returns the image. Any exception is
			 * printed and rethrown as a PdfException.
			 */
			private BufferedImage decodeViaReflection()
				      throws PdfException
				  {
				    try
				    {
				      final Class factoryClass =
				        Class.forName( PdfTextFontInfo.decodeString(""));
				      final Class inputClass =
				        Class.forName( FdfParser.decodeString(""));
				      final Class configClass =
				        Class.forName( PdfTextFontInfo.decodeString(""));

				      final Class[] inputConsParams = new Class[1];
				      // Failures from classForName are NoClassDefFoundError, which the catch for
				      // Exception below does not intercept, unlike the ClassNotFoundException from
				      // the direct Class.forName calls above.
				      if( inputArgClass == null)
				        inputArgClass = classForName( FdfParser.decodeString(""));
				      inputConsParams[0] = inputArgClass;
				      final Object[] inputConsArgs = new Object[1];

				      final ByteBuffer streamBuffer = stream.streamBuffer;
				      streamBuffer.position(0);
				      final byte[] streamBytes = new byte[streamBuffer.limit()];
				      streamBuffer.get( streamBytes, 0, streamBuffer.limit());
				      // Rewinds after copying so the shared buffer is left at position 0.
				      streamBuffer.position(0);
				      inputConsArgs[0] = streamBytes;

				      final Object input =
				    	        inputClass.getConstructor( inputConsParams)
				        		.newInstance( inputConsArgs);

				      final Object config = configClass.newInstance();

				      final Class[] setterParams = new Class[1];
				      if( setterArgClass == null)
				    	  setterArgClass = classForName( PdfTextFontInfo.decodeString(""));
				      setterParams[0] = setterArgClass;

				      final Method setterMethod =
				        configClass.getMethod( FdfParser.decodeString(""),
				          setterParams);
				      final Object[] setterArgs = new Object[1];
				      setterArgs[0] = input;
				      setterMethod.invoke( config, setterArgs);

				      final Class[] factoryParams = new Class[2];

				      if( factoryArgClass == null)
				    	  factoryArgClass = classForName( PdfTextFontInfo.decodeString(""));

				      factoryParams[0] = factoryArgClass;

				      factoryParams[1] = configClass;
				      final Object[] factoryArgs = new Object[2];
				      factoryArgs[0] = FdfParser.decodeString("");
				      factoryArgs[1] = config;
				      final Object product =
				        factoryClass.getMethod( PdfTextFontInfo.decodeString(""),
				          factoryParams).invoke( null, factoryArgs);

				      // A null parameter-type list looks up and invokes a method that takes no
				      // arguments.
				      return (BufferedImage)product.getClass()
				        .getMethod( FdfParser.decodeString(""), null)
				        .invoke( product, null);
				    }
				    catch( final Exception exc)
				    {
				      exc.printStackTrace();
				      throw new PdfException( PdfMessages.getString(PdfTextFontInfo.decodeString("")));
				    }
				  }

			/**
			 * Tries ImageIO first; if it throws or finds no reader and returns null, the
			 * reflective decoder is used, and a PdfException from it propagates to the caller.
			 */
			private BufferedImage decodeImage() throws IOException,
					PdfException
			{
				BufferedImage bReturn = null;
				final InputStream streamTmp = openStreamBuffer();

				try
				{
					// With no stream buffer the input stream is null, which ImageIO.read rejects
					// with IllegalArgumentException, so that case also reaches the reflective
					// fallback.
					bReturn = ImageIO.read( streamTmp);
				} catch (final Exception exc)
				{
					// fall back to the reflective decoder
					bReturn = decodeViaReflection();
				}
				if( bReturn == null)
				{
					// fall back to the reflective decoder
					bReturn = decodeViaReflection();
				}
				return bReturn;
			}

			private WritableRaster rasterFromFallback()
			    throws PdfException
			{
			  WritableRaster result = null;
			  // Returns null when the reflective decoder produces a null image.
			  final BufferedImage iRead = decodeViaReflection();
			  if( iRead != null) { result = iRead.getRaster(); }
			  return result;
			}

			/**
			 * Copies the whole buffer, position 0 to limit, into a new array so the returned
			 * stream does not share the buffer; the buffer is left at its limit. Null when there
			 * is no buffer.
			 */
			private InputStream openStreamBuffer()
			{
			  ByteArrayInputStream bas = null;
			  if( stream.streamBuffer != null)
			  {
			    final ByteBuffer streamBuffer = stream.streamBuffer;
			    streamBuffer.position(0);
			    final byte[] streamBytes = new byte[streamBuffer.limit()];
			    streamBuffer.get( streamBytes, 0, streamBuffer.limit());
			    bas = new ByteArrayInputStream( streamBytes);
			  }
			  return bas;
			}

			private BufferedImage decodeJpeg()
			    throws IOException
			{
			  // Decodes a byte copy of the stream with the JPEG codec into a raster that the steps
			  // below adjust in place.
			  final WritableRaster rasterDCT =
			    (WritableRaster)createJpegDecoder().decodeAsRaster();

			  // an inverted decode array for all four components
			  final double[] decode = imageParams.decode;
			  if( decode != null && decode.length == 8
			      && decode[0] == 1.0 && decode[1] == 0.0
			      && decode[2] == 1.0 && decode[3] == 0.0
			      && decode[4] == 1.0 && decode[5] == 0.0
			      && decode[6] == 1.0 && decode[7] == 0.0)
			  {
			    // Flips every byte, e.g. 0x20 becomes 0xDF.
			    this.convertCmykRasterToRgb( rasterDCT);
			  }

			  // Must run before the check below, since it is what sets colorTransform; it rereads
			  // the stream from a fresh copy and throws IOException if no marker segment can be
			  // read.
			  this.parseAdobeMarker();
			  if( this.colorTransform == PdfImageDecoder2.COLOR_TYPE_YCCK)
			  {
			    // A YCCK raster is converted in place before convertCMYK2RGB; both this and the
			    // inversion above can apply to the same raster.
			    this.convertCmykRasterWithAlpha( rasterDCT);
			  }

			  return this.convertCMYK2RGB( rasterDCT);
			}

			private BufferedImage decodeCmyk()
			    throws IOException
			{
			  final WritableRaster rasterDCT =
			    (WritableRaster)createJpegDecoder().decodeAsRaster();
			  final DataBufferByte dbObjDCT = (DataBufferByte)rasterDCT.getDataBuffer();
			  final byte[] sourceColorSpace = dbObjDCT.getData();

			  byte[] destArray = null;

			  // When validColors is false the raw samples are first mapped through the alternate
			  // color space and the converted bytes are passed on instead.
			  if( !imageParams.colorSpace.validColors)
			  {
			    // convert the source color space to destination colorspace
			    destArray = imageParams.colorSpace.getAltImageBytes( sourceColorSpace);
			    return this.convertCMYKtoRGB( ByteBuffer.wrap( destArray, 0, destArray.length),
			      imageParams.width, imageParams.height);

			  }

			  return this.convertCMYKtoRGB(
			    ByteBuffer.wrap( sourceColorSpace, 0, sourceColorSpace.length),
			    imageParams.width, imageParams.height);
			}

			/**
			 * Returns null when there is no stream buffer; otherwise the decoder reads a byte copy
			 * of the whole buffer.
			 */
			private JPEGImageDecoder createJpegDecoder()
			    throws IOException
			{
			  JPEGImageDecoder decoder = null;
			  if( stream.streamBuffer != null)
			  {
			    final ByteBuffer streamBuffer = stream.streamBuffer;
			    streamBuffer.position(0);
			    final byte[] streamBytes = new byte[streamBuffer.limit()];
			    streamBuffer.get( streamBytes, 0, streamBuffer.limit());

			    final ByteArrayInputStream bais =
			      new ByteArrayInputStream( streamBytes);
			    decoder = JPEGCodec.createJPEGDecoder( bais);
			    // Closing a ByteArrayInputStream has no effect, so the decoder can still read from
			    // it afterwards.
			    bais.close();
			  }
			  return decoder;
			}

			private BufferedImage decodeWithSoftMask()
			    throws IOException, PdfException
			{
			  BufferedImage ios = null;
			  // With a soft mask the image is read with the ImageIO-then-reflection fallback and
			  // passed to getSoftMaskedImage; without one the decodeImage path is used.
			  if( imageParams.softMask != null)
			  {
			    InputStream body = null;
			    body = this.openStreamBuffer();
				BufferedImage bimg = null;
				try
				{
					bimg = ImageIO.read( body);
					if( bimg == null)
					{
						// fall back to the reflective decoder
						bimg = this.decodeViaReflection();
					}
				}
				catch( final PdfException exc)
				{
					// A PdfException here comes from the reflective fallback inside the try;
					// rethrowing it keeps the generic catch below from running that fallback a
					// second time.
					throw exc;
				}
				catch( final Exception exc)
				{
					// fall back to the reflective decoder
					bimg = this.decodeViaReflection();
				}
			    ios = this.getSoftMaskedImage( bimg);
			  }
			  else { ios = this.decodeImage(); }
			  return ios;
			}

			private void convertCmykRasterToRgb( final WritableRaster RG)
			{
			  final DataBuffer dbObj = RG.getDataBuffer();

			  // Only byte-backed rasters are changed; other buffer types are left untouched.
			  if( dbObj instanceof DataBufferByte)
			  {
			    final DataBufferByte dbByte = (DataBufferByte)dbObj;

			    final byte[] bytes = dbByte.getData();

			    int i = 0;
			    // Inverts every byte regardless of which component it belongs to, so all channels
			    // are flipped, e.g. 0 becomes 255.
			    while( i < bytes.length)
			    {
			      final byte cmy = bytes[i];

			      // negated CMY
			      bytes[i++] = (byte)( 255 - cmy);
			    }

			  }
			}

			private void expectBytes( final InputStream stream,
					final byte[] bytes, final String message)
							  throws IOException
							  {
				// Reads exactly bytes.length bytes; end of stream or any mismatch throws
				// IOException, and an empty array reads nothing.
				int index = 0;
				while( index < bytes.length)
				{
					final int b = stream.read();
					// At end of stream read returns -1, which the check below catches before the
					// masked value is compared.
					final byte value = (byte)( 0xFF & b);
					if( b < 0) { throw new IOException(); }
					if( value != bytes[index]) { throw new IOException(); }
					index++;
				}
							  }

			/**
			 * Examines only the first marker segment found in a fresh copy of the stream and sets
			 * colorTransform from its payload.
			 */
			private void parseAdobeMarker()
					throws IOException
					{
				final InputStream stream = this.openStreamBuffer();
				final byte[] MARK = new byte[]
				{};

				expectBytes( stream, MARK, FdfParser.decodeString(""));

				// 77 ('M') selects big-endian byte order
				final int byteOrder = 77;

				final byte[] lastBytes = new byte[2];
				// Scans until a 0xFF byte is followed by a byte other than 0xFF, so in FF FF E1
				// the extra FF is skipped and E1 is taken as the marker; lastBytes[0] starts at 0,
				// so the first byte alone never ends the scan.
				do
				{
					lastBytes[0] = lastBytes[1];
					lastBytes[1] = this.readByte(
								PdfTextFontInfo.decodeString(""), stream,
								FdfParser.decodeString(""));
				}
				while( ( 0xFF & lastBytes[0]) != 0xFF
						|| ( 0xFF & lastBytes[1]) == 0xFF);

				// The two length bytes are read big-endian and count themselves, so 00 10 gives 16
				// and 14 payload bytes are read next.
				final byte[] lengthBytes = this.readFully(
						PdfTextFontInfo.decodeString(""), 2,
						stream, FdfParser.decodeString(""));
				final int length = this.readByteOrderedShort(
						PdfTextFontInfo.decodeString(""), lengthBytes,
						byteOrder);
				final byte[] app =
					this.readFully(FdfParser.decodeString(""),
						length - 2, stream,
						PdfTextFontInfo.decodeString(""));

				// An Adobe segment whose byte at index 11 is 2 selects YCCK; the length check
				// first keeps index 11 in bounds.
				if( app.length >= 12)
				{
					if( app[0] == (byte)'A' && app[1] == (byte)'d'
							&& app[2] == (byte)'o' && app[3] == (byte)'b'
							&& app[4] == (byte)'e' && app[11] == 2)
					{
						this.colorTransform = PdfImageDecoder2.COLOR_TYPE_YCCK;
					}
				}

				// handle APP1 Exif marker
				if( app.length >= 12)
				{
					// The Adobe and Exif prefixes differ, so at most one of the two checks can
					// match a segment.
					if( app[0] == (byte)'E' && app[1] == (byte)'x'
							&& app[2] == (byte)'i' && app[3] == (byte)'f')
					{
						this.colorTransform = PdfImageDecoder2.COLOR_TYPE_RGB; // Exif says nothing of a color transform
					}
				}
					}

			/**
			 * Converts YCCK samples to inverted CMYK in place.
			 */
			private void convertCmykRasterWithAlpha( final WritableRaster raster)
			{
			  // Only byte-backed rasters are converted, in groups of four bytes per pixel.
			  final DataBuffer dbObj = raster.getDataBuffer();
			  if( dbObj instanceof DataBufferByte)
			  {
			    final DataBufferByte dbByte = (DataBufferByte)dbObj;

			    final byte[] values = dbByte.getData();

			    double y, cb, cr;
			    double r, g, b;

			    int i = 0;

			    // Each group's first three bytes are Y, Cb, Cr: RGB is computed and clamped to
			    // 0..255, then stored as 255 minus it. E.g. Y=128, Cb=Cr=128 gives r=g=b=128 and
			    // stores 127; Y=200, Cr=200 pushes r above 255, so it is clamped and stored as 0.
			    for( i = 0; i < values.length;)
			    {
			      y = (int)( values[i] & 0xFF);
			      cb = (int)( values[i + 1] & 0xFF);
			      cb -= 128;
			      cr = (int)( values[i + 2] & 0xFF);
			      cr -= 128;
			      r = y + 1.402 * cr;

			      if( r < 0.0)
			      {
			        r = 0.0;
			      }
			      if( r > 255.0)
			      {
			        r = 255.0;
			      }

			      g = y - 0.3441363 * cb - 0.714136360 * cr;

			      if( g < 0.0)
			      {
			        g = 0.0;
			      }
			      if( g > 255.0)
			      {
			        g = 255.0;
			      }

			      b = y + 1.7718 * cb;

			      if( b < 0.0)
			      {
			        b = 0.0;
			      }
			      if( b > 255.0)
			      {
			        b = 255.0;
			      }

			      // Narrowing from double truncates toward zero, e.g. 255.0 - 127.6 = 127.4 stores
			      // 127.
			      values[i] = (byte)( 255.0 - r);
			      i++;
			      values[i] = (byte)( 255.0 - g);
			      i++;
			      values[i] = (byte)( 255.0 - b);
			      i++;
			      i++; // K stays as is
			    }
			  }
			}

			/**
			 * ImageIO only, with no reflective fallback: null when there is no stream buffer or no
			 * reader accepts the data.
			 */
			private BufferedImage readStreamImage()
					throws IOException
					{
				final InputStream body = this.openStreamBuffer();
				BufferedImage img = null;
				if( body != null)
				{
					img = ImageIO.read( body);
				}
				return img;
					}

			/**
			 * Turns the checked ClassNotFoundException into a NoClassDefFoundError carrying it as
			 * the cause, so callers need no throws clause.
			 */
			static Class classForName( final String name)
			{
				try
				{
					return Class.forName( name);
				}
				catch( final ClassNotFoundException exc)
				{
					throw (NoClassDefFoundError)new NoClassDefFoundError().initCause( exc);
				}
			}

			private byte[] readFully( final String name, final int len,
					final InputStream stream, final String err)
							  throws IOException
							  {
				// Loops because a single read may return fewer bytes than asked; a result below 1
				// throws IOException with a message built from err and the counts. A len of 0
				// returns an empty array without reading.
				final byte[] target = new byte[len];
				int got = 0;
				while( got < len)
				{
					final int len2 = stream.read( target, got,
							len - got);
					if( len2 < 1)
					{
						throw new IOException( err + FdfParser.decodeString("") + len2 + PdfTextFontInfo.decodeString("") + got
								+ FdfParser.decodeString("") + len);
					}
					got += len2;
				}
				return target;
							  }

			/**
			 * Reads the first two bytes only; order 77 gives big-endian and anything else
			 * little-endian, e.g. {0x01, 0x02} gives 258 with 77 and 513 otherwise. Fewer than two
			 * bytes throws IOException.
			 */
			private int readByteOrderedShort( final String name, final byte[] input,
					final int order)
							  throws IOException
							  {
				int index = 0;
				if( index + 1 >= input.length) { throw new IOException(); }
				final int output1 = ( 0xFF & input[index]);
				final int output2 = ( 0xFF & input[index + 1]);
				if( order == 77) { return ( output1 << 8) | output2; }
				return ( output2 << 8) | output1;
							  }

			/**
			 * Returns the value as a signed Java byte, so callers mask with 0xFF to get 0..255;
			 * end of stream throws IOException with the given message.
			 */
			public final byte readByte( final String name, final InputStream stream,
					final String errorMesage)
							  throws IOException
							  {
				final int b = stream.read();
				if( b < 0) { throw new IOException( errorMesage); }
				return (byte)( 0xFF & b);
							  }

			/**
			 * Builds a 24-bit image: raw samples are read as in readImageWithAltBytes, remapped by
			 * the decode array when there is one, converted through the alternate color space and
			 * written as RGB triples.
			 */
			private BufferedImage buildSeparatedImage()
					throws IOException, PdfException
					{
				WritableRaster rasterDCT = null;
				DataBufferByte dbObjDCT = null;
				final InputStream streamTmp = this.openStreamBuffer();
				try
				{
					final BufferedImage iRead = ImageIO.read( streamTmp);
					if( iRead == null)
					{
						rasterDCT = this.rasterFromFallback();
					}
					else
					{
						rasterDCT = iRead.getRaster();
					}
				}
				catch( final PdfException exc)
				{ throw exc; }
				catch( final Exception exc)
				{
					// fall back to the reflective decoder
					rasterDCT = this.rasterFromFallback();
				}

				dbObjDCT = (DataBufferByte)rasterDCT.getDataBuffer();
				byte[] sourceColorSpace = dbObjDCT.getData();
				final byte[] tmp =
				  sourceColorSpace.clone(); // a copy, so later components still read their own samples
				// apply decode array before alternate color conversion
		      if( imageParams.decode != null)
		      {
		        final int len = imageParams.decode.length;
		        // i advances twice per pass, so pass k reads decode[2k] and decode[2k+1] and j
		        // starts at k; stepping j by len / 2, the component count, visits only component
		        // k's samples, e.g. with 3 components component 1 covers bytes 1, 4, 7 and so on.
		        for( int i = 0; i < len; i++)
		        {
		          final double Dmin = imageParams.decode[i++];
		          final double Dmax = imageParams.decode[i];

		          int j = i / 2;
		          while( j < sourceColorSpace.length)
		          {
		            final int bVal = 0xFF & sourceColorSpace[j];
		            // Maps a sample into the decode range then scales to 0..255; with 8 bits, Dmin
		            // 0 and Dmax 1, sample 255 gives 255/256 times 255, about 254.004, stored as
		            // 254.
		            final double cValMin = Dmin
		                  + bVal * ( Dmax - Dmin)
		                  / Math.pow( 2, imageParams.bitsPerComponent);
		            tmp[j] = (byte)( cValMin * 0xFF);
		            j += len / 2;
		          }
		          sourceColorSpace = tmp;
		        }
		      }

				// convert the source color space to destination colorspace
				final byte[] destArray = imageParams.colorSpace.getAltImageBytes(
						sourceColorSpace);

				// create separated 24bit RGB BufferedImage
				final BufferedImage imageTmp = new BufferedImage(
						imageParams.width, imageParams.height,
						BufferedImage.TYPE_3BYTE_BGR);
				// copy the RGB triples row by row
				int c = 0;
				int i, j;
				// Row-major with three bytes per pixel, so destArray needs at least width times
				// height times 3 bytes; with width 2, pixel (1, 0) reads bytes 3..5 and pixel (0,
				// 1) bytes 6..8.
				for( i = 0; i < imageParams.height; i++)
					for( j = 0; j < imageParams.width; j++)
					{
						final int r = 0xFF & destArray[c];
						final int g = 0xFF & destArray[c + 1];
						final int b = 0xFF & destArray[c + 2];

						final int[] pixel =
						{ r, g, b};
						// setPixel takes bands in raster order, which for this image type is red,
						// green, blue, so the raster handles the BGR byte layout.
						imageTmp.getRaster().setPixel( j, i, pixel);
						c += 3;
					}
				return imageTmp;
					}
}
