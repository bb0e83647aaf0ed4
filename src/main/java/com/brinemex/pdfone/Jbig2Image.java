/*
 * Decodes a JBIG2-compressed image stream into a BufferedImage with the levigo JBIG2 reader. After
 * the superclass reads the image parameters, the constructor looks for an optional globals
 * reference among them and stores it. constructImage copies the stream bytes, then calls the
 * two-stream getBufferedImage when globals is set and the one-stream version otherwise. Both
 * versions remap samples through a two-entry decode array, and constructImage may then recolor the
 * result with the fill color.
 */
package com.brinemex.pdfone;

import com.levigo.jbig2.JBIG2Globals;
import com.levigo.jbig2.JBIG2ImageReader;
import com.levigo.jbig2.JBIG2ImageReaderSpi;
import com.levigo.jbig2.JBIG2ReadParam;
import com.levigo.jbig2.decoder.arithmetic.ArithmeticIntegerDecoder;
import com.levigo.jbig2.io.DefaultInputStreamFactory;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.stream.ImageInputStream;

class Jbig2Image extends PdfImageDecoder
{
	private static final long serialVersionUID = 1L;
    /**
     * An unresolved reference to the globals stream, or null when none was found. constructImage
     * resolves it through baseDevice.getObject.
     */
    PdfObject globals = null;

	public BufferedImage getBufferedImage(InputStream imisu,
			InputStream imisg) throws IOException, PdfException {
		DefaultInputStreamFactory dmisf = new DefaultInputStreamFactory();
		ImageInputStream iis = dmisf.getInputStream(imisu);
		ImageInputStream gis = dmisf.getInputStream(imisg);
		JBIG2ImageReader reader = new JBIG2ImageReader(
				new JBIG2ImageReaderSpi(), true);
		// The globals stream is parsed first and passed to the reader with setGlobals before read,
		// so the page decode has them available.
		JBIG2Globals globals = reader.processGlobals(gis);
		reader.setInput(iis);
		reader.setGlobals(globals);
		JBIG2ReadParam param = null;
		BufferedImage bufim = reader.read(0, param);
		// Each sample is used as an index into decode. With decode {1, 0}, a 0 becomes 1 and a 1
		// becomes 0, inverting the image. Fractional entries are truncated by the int cast.
		if(imageParams.decode != null && imageParams.decode.length == 2)
		{
			WritableRaster raster = bufim.getRaster();
			for (int j = 0 ; j < bufim.getWidth(); j++)
				for (int k = 0 ; k < bufim.getHeight(); k++)
					raster.setSample(j, k, 0, (int)imageParams.decode[raster.getSample(j, k, 0)]);
		}
		iis.close();
		return bufim;
	}
	Jbig2Image(DecoderBuffer buff) throws IOException, PdfException
	{
		super(buff);
        PdfObject pdf0bj = null;
        PdfArray pdfArray = null;
		// The value is passed through baseDevice.getObject, and globals stays null when that
		// returns null or gives neither an array nor a dictionary.
		if((pdf0bj = imageParams.baseDevice.getObject(imageParams.dict.getValue(new PdfName("")))) != null)
		{
            PdfDict pdfDict = null;
            if(pdf0bj instanceof PdfArray)
            {
                pdfArray = (PdfArray)pdf0bj;
                // the last dictionary in the array is used
                for(int l = 0;l < pdfArray.getList().size();l++)
                    if(pdfArray.getList().get(l) instanceof PdfDict)
                        pdfDict = (PdfDict)pdfArray.getList().get(l);
                // An array with no dictionary elements leaves pdfDict null, and then globals is
                // not set.
                if(pdfDict != null)
                    globals = pdfDict.getValue(new PdfName(MouseActivityEvent.decodeString("")));
            } else
            if(pdf0bj instanceof PdfDict)
                globals = ((PdfDict)pdf0bj).getValue(new PdfName(ArithmeticIntegerDecoder.g("")));
		}
	}
    
	public BufferedImage getBufferedImage(InputStream imis) throws IOException, PdfException
	{
		DefaultInputStreamFactory misf = new DefaultInputStreamFactory();
		ImageInputStream iis = misf.getInputStream(imis);
		JBIG2ImageReader reader = new JBIG2ImageReader(new JBIG2ImageReaderSpi() , true);
		reader.setInput(iis);
	    JBIG2ReadParam param = null;
	    BufferedImage bufim = reader.read(0,param);
		WritableRaster raster = null;
		double dvalue0 = 0x0;
		double dvalue1 = 0x0;
		int sample = 0;
		// The same remapping as the two-stream version, but a sample is only replaced when it is 0
		// or 1. Any other value is left as it is rather than used as an index.
		if(imageParams.decode != null && imageParams.decode.length == 2)
		{    
            raster = bufim.getRaster();
            dvalue0 = imageParams.decode[0];
			dvalue1 = imageParams.decode[1];
				
			for (int j = 0 ; j < bufim.getWidth(); j++)
			{
				for (int k=0 ; k < bufim.getHeight(); k++)
				{	
					sample = raster.getSample(j, k, 0);
					if(sample == 0)
						raster.setSample(j,k,0,(int)dvalue0);
					else if(sample == 1)
						raster.setSample(j,k,0,(int)dvalue1);
				}
			}		   	
		}
		iis.close();
	    return bufim;
	}
	
	public BufferedImage constructImage()
	{
		BufferedImage buffImg = null;
		try{
			super.constructImage();
			// The copy is sized by the buffer's capacity, and the whole buffer is handed to the
			// reader as one byte array.
			byte aByte[] = new byte[stream.streamBuffer.capacity()];
			stream.streamBuffer.get(aByte, 0, stream.streamBuffer.capacity());
			ByteArrayInputStream bais = new ByteArrayInputStream(aByte);
			if(globals != null)
			{	
				// The globals object is resolved and decompressed before its bytes are copied, so
				// the reader receives decompressed data for both streams.
				PdfStream pdfStrm = (PdfStream)imageParams.baseDevice.getObject(globals);
				pdfStrm.decompress();
				byte aByte0[] = new byte[pdfStrm.streamBuffer.capacity()];
				pdfStrm.streamBuffer.get(aByte0, 0, aByte0.length);
				ByteArrayInputStream bais0 = new ByteArrayInputStream(aByte0);
				buffImg = getBufferedImage(bais,bais0);
				bais0.close();				
			}
			else
				buffImg = getBufferedImage(bais);
			
			bais.close();
			// Unless the image is marked direct, the stream reference is dropped once the image is
			// decoded.
			if(!imageParams.direct)
				stream = null;
			if(imageParams.fillFlag)
			{
				int red = (int)(byte)imageParams.fillColor.getRed();
				int green = (int)(byte)imageParams.fillColor.getGreen();
				int blue = (int)(byte)imageParams.fillColor.getBlue();
				// A 1-bit palette with two entries and alpha. Index 0 is white with alpha 0, so 0
				// samples become transparent. Index 1 is the fill color with alpha byte -1, which
				// means 255, fully opaque. The (byte) casts keep the low eight bits, so a red of
				// 200 is stored as -56 and read back as 200. The new image reuses the decoded
				// raster, so only the colors change.
				IndexColorModel colorModel = new IndexColorModel(1, 2, new byte[]{-1, -1, -1, 0, (byte)red, (byte)green, (byte)blue, -1}, 0, true);
				buffImg = new BufferedImage(colorModel, buffImg.getRaster(), false, null);
			}
		}catch(Exception e){
			// Any exception is passed to sendRenderError and not rethrown. The method then returns
			// null, or the image already assigned if the failure came later.
			imageParams.baseDevice.sendRenderError(e);
		}
		return buffImg;
	}
}
