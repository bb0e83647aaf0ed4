/*
 * Builds raw image samples from a PDF stream. The constructor reads the size, the bits per
 * component and an optional decode array from the stream dictionary, then asks the renderer for
 * the stream's filter codes and picks a path from the last code. That path either decodes an image
 * with ImageIO, falling back to a reflective reader, or hands the stream to a Jbig2Image, or takes
 * the decompressed bytes as they are. The pixel bytes end up in buffer, remapped by applyDecode
 * when a decode array is present.
 */
package com.brinemex.pdfone;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

class PdfImageDecoder3 implements Serializable
{
	private static final long serialVersionUID = 1L;
	int width;
	int height;
	int bitsPerComponent; 
	PdfImageDecoder decoder;
	ByteBuffer buffer;
	float[] decodeRange;

	/**
	 * Filled in lazily by readImageReflective and then shared by all instances.
	 */
	static Class bytesArgClass;
	static Class inputArgClass;
	static Class nameArgClass;
	
	PdfImageDecoder3( PdfObject p_ , PdfContentStreamRenderer renderer ) throws PdfException, IOException
	{		
		// For a null object or a non-stream, every field keeps its default: zero sizes and a null
		// buffer.
		if( p_ != null && p_ instanceof PdfStream )
		{
			PdfStream pdfStream = (PdfStream)p_;
			width = ((PdfNumber) pdfStream.streamDict.getValue( new PdfName("") ) ).getInt();
			height = ((PdfNumber) pdfStream.streamDict.getValue( new PdfName("") ) ).getInt();
			bitsPerComponent = ((PdfNumber) pdfStream.streamDict.getValue( new PdfName("") ) ).getInt();
			
			{
				PdfArray pdfSArray = 
						(PdfArray) pdfStream.streamDict.getValue( new PdfName( PdfPrinter.decodeString("") ) );
				
				if( pdfSArray != null )
				{
					// Holds one float per array entry; applyDecode uses only the first two.
					decodeRange = new float[ pdfSArray.getList().size() ];
							
					for(int i = 0; i< pdfSArray.getList().size() ; i++)
						decodeRange[i] = (float) ((PdfNumber) pdfSArray.getList().get(i)).getVal();
				}
			}
			
			if( pdfStream.streamDict.getValue( new PdfName("") ) != null )
			{
				PdfObject decodeParams = pdfStream.streamDict.getValue( new PdfName("") );
	
				if( decodeParams != null )
				{
					// Only the last filter code selects the path, so the returned array must have
					// at least one element.
					int[] f = renderer.getDecompFilterType( decodeParams );
					if( f[f.length - 1] == 6 )
					{
						renderer.decompByFilters( f , pdfStream );
						
						// Copies limit() bytes starting at the buffer's current position.
						byte[] buffer = new byte[ pdfStream.streamBuffer.limit() ];
						pdfStream.streamBuffer.get(buffer, 0, buffer.length);
										
						WritableRaster bi = null;
						ByteArrayInputStream bais = new ByteArrayInputStream( buffer );
						BufferedImage img = null;
						try {
							
							// ImageIO.read returns null when no installed reader accepts the
							// bytes, and that case goes to the reflective reader.
							img = ImageIO.read( bais );
							if( img == null )
								bi = readRaster(bais);
							else
								bi = img.getRaster();
						
						} catch (PdfException exception) {
							// Rethrown as is, so a failure of the reflective reader is not retried
							// by the catch below.
							throw exception;
						}catch (Exception e) {
							bi = readRaster(bais);
						}
						// Bank 0 must be byte-backed for this cast to succeed.
						byte[] b = ((DataBufferByte) bi.getDataBuffer()).getData(0);
						
						if( decodeRange != null )
						{
							applyDecode( b );
						}
						
						this.buffer = ByteBuffer.wrap( b, 0, b.length);
						
						return;
					}
					
					// Filter codes other than 6 are decompressed here, before the Jbig2 check.
					renderer.decompByFilters( f , pdfStream );
					
					if( f[f.length - 1] == 9 )
					{			  
						// On this path buffer stays null and decoder alone carries the image.
						DecoderBuffer dIn = new DecoderBuffer( p_, false, renderer );		
						decoder = new Jbig2Image( dIn );
						return;
					}
					
					byte[] buffer = new byte[ pdfStream.streamBuffer.limit() ];
					pdfStream.streamBuffer.get( buffer, 0, buffer.length );
	
					if( decodeRange != null )
						applyDecode( buffer );
					
					this.buffer = ByteBuffer.wrap(buffer, 0, buffer.length);
					
					return;
				}
			}
			else
			{
				if( decodeRange != null )
				{
					// The bytes are copied, so applyDecode changes the copy and not the stream's
					// own buffer.
					byte[] buffer = new byte[ pdfStream.streamBuffer.limit() ];
					pdfStream.streamBuffer.get( buffer, 0, buffer.length );
					
					applyDecode( buffer );
					this.buffer = ByteBuffer.wrap(buffer, 0, buffer.length);
					
					return;
				}
				
				// Shares the stream's buffer object, so a change of position through either
				// reference is seen by both.
				this.buffer = pdfStream.streamBuffer;
			}
		}
	}
	
	// Maps each sample through the decode range in place and stores the result as the image data.
	private void applyDecode( byte[] buffer )
	{
		if( decodeRange == null )
			return;
		
		// The largest sample value: 255 for 8 bits, 1 for 1 bit.
		int decode = (int) (Math.pow(2, bitsPerComponent) - 1);
		
		int decodeMin = ( ((int)decodeRange[0]) / decode );
		int decodeMax = ( ((int)decodeRange[1]) / decode );
		
		if( decodeMin == 0 && decodeMax == 1 )
			return;
		
		// c and i move together, so every byte is rewritten in place.
		for(int c = 0, i = 0 ; c < buffer.length ; c++ )
		{	  
			int l = (int) (buffer[c] & 0x000000ff), v = 0;
			// With 1-bit samples and the array [1 0], each bit maps to 1 - bit, so 0b10110000
			// becomes 0b01001111.
			for (int s = Math.max(8 - bitsPerComponent, 0); s >= 0; s -= bitsPerComponent) { // each sample packed in the byte
				float d = decodeRange[0] + ( (((l >> s) & decode) * ( decodeRange[1] - decodeRange[0] )) / decode );
				// The mask keeps the result within the sample width before it is shifted back into
				// place.
				v |= (Math.round( d * decode ) & decode) << s;
			}
			buffer[i++] = (byte) v;
		}				
				
		this.buffer = ByteBuffer.wrap(buffer, 0, buffer.length);			  	
	}
	

	static Class loadClass( String str )
	{
		try
		{
			return Class.forName(str);
		}
		catch (ClassNotFoundException ex) {
			// Wraps the failure in an unchecked error that keeps the original exception as its
			// cause.
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(ex);
		}
	}

	
	private WritableRaster readRaster( ByteArrayInputStream bi ) throws PdfException
	{
		BufferedImage bufferedImage = null;
		
		WritableRaster imgRaster = null;
		
		// Returns null when the reflective reader gives no image.
		if( ( bufferedImage = readImageReflective( bi ) ) != null )
		{
			imgRaster = bufferedImage.getRaster();
		}
		
		return imgRaster;
	}

	// Reads the image through classes and methods that are looked up by name at run time.
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private BufferedImage readImageReflective( ByteArrayInputStream pdfImageData ) throws PdfException
	{
		Class imageIOClass;
		Class imageInputStreamClass;
		Class loadedImageReaderClass;

		Method m;
		Method methodSetInput;
		
		byte[] t = null;
		Object imageInputStream;
		Object imageReader;
		Object readImage;
		
		try
		{
			imageIOClass = Class.forName( PdfFileAttachment.decodeString("") );

			imageInputStreamClass = Class.forName( PdfPrinter.decodeString("") );
			
			loadedImageReaderClass = Class.forName( PdfFileAttachment.decodeString("") );

			Class[] inputConsParams;
			
			(inputConsParams = new Class[1])[0] = bytesArgClass == null ? ( bytesArgClass = loadClass(PdfPrinter.decodeString("")) ) : bytesArgClass;					
			
			Object[] inputConsArgs = new Object[1];
			
			// Rewinds to the start, since the failed ImageIO.read attempt has already consumed the
			// stream.
			pdfImageData.reset();
			
			t = new byte[ pdfImageData.available() ];
			
			pdfImageData.read( t );
			
			inputConsArgs[0] = t;

			// Builds the input object by calling a one-argument constructor with the copied bytes.
			imageInputStream = imageInputStreamClass.getConstructor( inputConsParams ).newInstance( inputConsArgs );

			imageReader = loadedImageReaderClass.newInstance();

			Class[] setterParams;
			
			(setterParams = new Class[1])[0] = inputArgClass == null ? ( inputArgClass = loadClass( PdfFileAttachment.decodeString("") ) ) : inputArgClass;
			
			// Passes the input object to the reader through a one-argument method looked up by
			// name.
			methodSetInput = loadedImageReaderClass.getMethod( PdfPrinter.decodeString(""), setterParams );
			
			Object[] setterArgs;
			
			(setterArgs = new Object[1])[0] = imageInputStream;
			
			methodSetInput.invoke(imageReader, setterArgs);

			Class[] factoryParams;
			
			(factoryParams = new Class[2])[0] = nameArgClass == null ? ( nameArgClass = loadClass( PdfFileAttachment.decodeString("") ) ) : nameArgClass;
			
			factoryParams[1] = loadedImageReaderClass;

			Object[] factoryArgs;
			
			(factoryArgs = new Object[2])[0] = PdfPrinter.decodeString("");
			factoryArgs[1] = imageReader;
			
			// Calls a static two-argument method with a string and the reader, then calls a
			// no-argument method on its result to get the image.
			m = imageIOClass.getMethod( PdfFileAttachment.decodeString(""), factoryParams );
			readImage = m.invoke( null, factoryArgs );

			m = readImage.getClass().getMethod( PdfPrinter.decodeString(""), (Class[]) null );
			return (BufferedImage) m.invoke( readImage, (Object[]) null );
		}
		catch (Exception exception)
		{
			// Prints the stack trace, then turns any failure into one PdfException.
			exception.printStackTrace();
			throw new PdfException(PdfMessages.getString(PdfFileAttachment.decodeString("")));
		}
	}
}
