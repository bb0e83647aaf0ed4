/*
 * Decodes the image bytes held in the stream buffer with the first matching ImageIO reader and
 * normalizes the result to a TYPE_INT_ARGB BufferedImage. constructImage runs the superclass step
 * first and then loadImage. loadImage can convert CMYK rasters to RGB with a fixed interpolation
 * formula, applies any soft mask, and finally uses a one-byte-per-pixel mask as alpha. If decoding
 * yields nothing, a blank transparent image of the declared size takes its place. Errors during
 * construction go to the base device, and the caller gets null.
 */
package com.brinemex.pdfone;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

class StencilImageOp extends PdfImageDecoder
{
  private static final long VERSION = 1L;

  @SuppressWarnings("unchecked")
  private BufferedImage loadImage() throws IOException 
  {
    //create image
    BufferedImage image = null;
    // Only a non-null stream buffer is decoded, and it is copied out in full from position 0 to
    // its limit, whatever its current read position.
    if (stream.streamBuffer != null) {
      ByteBuffer bb  = stream.streamBuffer;
      bb.position(0);
      byte[] imageTemp = new byte[bb.limit()];
      bb.get(imageTemp,0,bb.limit()); 
      ByteArrayInputStream imageBytes;
      ImageInputStream     iis;
      {
	imageBytes=new ByteArrayInputStream(imageTemp);
	iis=(ImageIO.createImageInputStream(imageBytes));
      }
      Iterator readers = ImageIO.getImageReaders(iis);
      // Only the first reader that ImageIO offers is used. With no reader, the image stays null
      // and falls through to the blank fallback below.
      if (null!=readers && readers.hasNext())
      {
	ImageReader   reader = (ImageReader)readers.next();
	reader.setInput(iis, true, true);
	try
	{
	  BufferedImage decodedImage = null;
	  try
	  {
	    if (null!=(decodedImage=reader.read(0)))
	      image = decodedImage;
	  }
	  catch (RuntimeException e)
	  {
	    if (null!=decodedImage)
	      image = decodedImage;
	  }
	  // A color space matching either type code is treated as CMYK, and its raster is converted to
	  // RGB with the interpolation formula before any masking.
	  if (imageParams.colorSpace != null && 
	      (imageParams.colorSpace.colorSpaceType == 3 || 
	       imageParams.colorSpace.colorCode == 22))
	  {
	    image = convertCMYK2RGB(image.getRaster());   
	  }   
	  // handle soft mask
	  if (imageParams.softMask != null) {
	    // A gray image is first drawn into a three-byte BGR image, so the soft mask step always
	    // receives a color image.
	    if(image.getType() == BufferedImage.TYPE_BYTE_GRAY) {
	      BufferedImage tempimg = new BufferedImage(image.getWidth(), 
		  image.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
	      Graphics2D g2d = tempimg.createGraphics();
	      g2d.drawImage(image, 0, 0, image.getWidth(),
		  image.getHeight(), null);
	      g2d.dispose();
	      image = getSoftMaskedImage(tempimg);
	    }
	    else
	      image = getSoftMaskedImage(image);
	  }
	}
	finally
	{
	  imageBytes.close();
	  iis.close();
	}
      }
    }

    if (image==null)
      image = new BufferedImage(imageParams.width,
				imageParams.height, 
				BufferedImage.TYPE_INT_ARGB);
    //convert to TYPE_INT_ARGB
    BufferedImage cImage = new BufferedImage(image.getWidth(), 
	image.getHeight(), BufferedImage.TYPE_INT_ARGB);
    Graphics g = cImage.getGraphics();
    g.drawImage(image, 0, 0, null);
    g.dispose();
    image = cImage;
    
    //Apply mask if have
    if(imageParams.mask != null)
      image = getMaskedImage(image);
    return image;
  }

  // Approximates CMYK to RGB by weighting the RGB values of the CMYK
  // corner colours with their interpolation factors
  private byte [] cmykToRgbBytes(float cyan, float magenta, 
      float yellow, float black) {
    // The formula works on complements: c, m, y and k are the amounts of each ink that are absent,
    // so each product below weights one corner color. For all-zero input only the first term
    // survives, giving r=g=b=1, which is 255. For pure black (black=1) only c*m*y*black survives,
    // giving r=0.1373, which is 35.
    float c = 1.0F-cyan, m = 1.0F-magenta, y = 1.0F-yellow, k = 1.0F-black;
    float r, g, b, w;
    r = g = b = c*m*y*k;
    w = c*m*y*black;
    r += 0.1373F*w;
    g += 0.1216F*w;
    b += 0.1255F*w;
    w = c*m*yellow*k;
    r += w;
    g += 0.949F*w;
    w = c*m*yellow*black;
    r += 0.1098F*w;
    g += 0.102F*w;
    w = c*magenta*y*k;
    r += 0.9255F*w;
    b += 0.549F*w;
    r += 0.1412F*(c*magenta*y*black);
    w = c*magenta*yellow*k;
    r += 0.9294F*w;
    g += 0.1098F*w;
    b += 0.1412F*w;
    r += 0.1333F*(c*magenta*yellow*black);
    w = cyan*m*y*k;
    g += 0.6784F*w;
    b += 0.9373F*w;
    w = cyan*m*y*black;
    g += 0.0588F*w;
    b += 0.1412F*w;
    w = cyan*m*yellow*k;
    g += 0.651F*w;
    b += 0.3137F*w;
    g += 0.0745F*(cyan*m*yellow*black);
    w = cyan*magenta*y*k;
    r += 0.1804F*w;
    g += 0.1922F*w;
    b += 0.5725F*w;
    b += 0.0078F*(cyan*magenta*y*black);
    w = cyan*magenta*yellow*k;
    r += 0.2118F*w;
    g += 0.2119F*w;
    b += 0.2235F*w;
    // Each channel is scaled to 0..255 and truncated. Values above 127 wrap negative as Java bytes
    // but keep the unsigned bit pattern.
    return new byte[] { (byte) (r * 255), (byte) (g * 255), (byte) (b * 255)};
  }

  
  /**
   * Resizes the ARGB image to the mask's dimensions, then uses one mask byte per pixel as the
   * alpha.
   */
  public BufferedImage getMaskedImage(BufferedImage bufImage)
  {
    BufferedImage maskImg = imageParams.mask.filter.constructImage();
    BufferedImage image = new BufferedImage(maskImg.getWidth(), 
	maskImg.getHeight(), BufferedImage.TYPE_INT_ARGB);
    Graphics2D g2d = image.createGraphics(); 
    g2d.drawImage(bufImage, 0, 0, maskImg.getWidth(), 
	maskImg.getHeight(), null);
    g2d.dispose();
    DataBuffer dst = image.getRaster().getDataBuffer();
    DataBuffer src = maskImg.getRaster().getDataBuffer();
    // Masking happens only when the target is int-backed and the mask is byte-backed. Otherwise
    // the resized image is returned unmasked.
    if (dst instanceof DataBufferInt) {
      int [] dstData = ((DataBufferInt) dst).getData();
      if (src instanceof DataBufferByte) {
	byte [] srcData = ((DataBufferByte) src).getData();
	for (int i=0; i<dstData.length; i++) {
	  int color = dstData[i];
	  // The alpha byte is cleared first. A zero mask byte gives a Color whose RGB is 0, so the
	  // pixel becomes transparent white (0x00ffffff). Any other byte ORs in 0xff000000, which
	  // makes the original color fully opaque.
	  color = color & 0x00ffffff;
	  Color c = srcData[i] == 0 ? new Color(0,0,0,0) : new Color(0,0,0,0xff);
	  color |= c.getRGB() == 0 ? 0xffffff : c.getRGB();	 
          dstData[i] = color; 
	}
      }
    }
    return image;
  }


  StencilImageOp(DecoderBuffer buf)
  {
    super(buf);
  }

  public BufferedImage constructImage()
  {
    BufferedImage i = null;
    // Any exception in these steps is passed to the base device's render error handler, and null
    // is returned to the caller.
    try
    {
      super.constructImage();
      i = get4BPCIndexedMaskedImage();
      // Unless the image is direct, the stream reference is dropped after decoding, so this object
      // no longer holds its buffer.
      if (!imageParams.direct)
	stream=null;
    }
    catch (Exception e)
    {
      imageParams.baseDevice.sendRenderError(e);
    }
    return i;
  }
  
   
   
  protected BufferedImage convertCMYK2RGB(WritableRaster raster) {
    return convertCmykRasterToRgb(raster);
  }
  
  private BufferedImage convertCmykRasterToRgb(WritableRaster raster) {
    int x = 0, y = 0, i=0;
    // The -1 sentinels can never equal a normalized channel in 0..1, so the first pixel is always
    // converted.
    float cyan = -1.0F, magenta = -1.0F, yellow = -1.0F, black = -1.0F;
    byte [] pCMYK = new byte[4];
    BufferedImage rgbImage = new BufferedImage(imageParams.width, 
	imageParams.height, BufferedImage.TYPE_3BYTE_BGR);
    byte [] pRGB = new byte[3];
    for (y=0; y < imageParams.height; y++) {
      for (x=0; x < imageParams.width; x ++) {
	raster.getDataElements(x, y, pCMYK);	
	float cm = (pCMYK[0] & 0xff) / 255.F;
	float mm = (pCMYK[1] & 0xff) / 255.F;
	float ym = (pCMYK[2] & 0xff) / 255.F;
	float km = (pCMYK[3] & 0xff) / 255.F;
	// A run of identical pixels reuses the previous RGB bytes instead of running the formula
	// again.
	if (!(cm == cyan && mm == magenta && ym == yellow && km == black))
	{
	  cyan = cm; 
	  magenta = mm;
	  yellow = ym;
	  black = km;
	  pRGB = cmykToRgbBytes(cm, mm, ym, km);
	}	  
        rgbImage.getRaster().setDataElements(x, y, pRGB);
      }
    }
    return rgbImage;
  }  
  
  public BufferedImage convertCmykToRgb(Raster rasterCMYK, ICC_Profile iccProfile) 
     throws IOException {
     ColorSpace csCmyk = new ICC_ColorSpace(iccProfile);
     BufferedImage bi = new BufferedImage(rasterCMYK.getWidth(),rasterCMYK.getHeight(),BufferedImage.TYPE_INT_RGB);
     WritableRaster dstRaster = bi.getRaster();
     ColorSpace csdest = bi.getColorModel().getColorSpace();
     ColorConvertOp cmykRgbOp = new ColorConvertOp(csCmyk, csdest, null);
     cmykRgbOp.filter(rasterCMYK, dstRaster);
     return bi;
   }   
  
  private BufferedImage get4BPCIndexedMaskedImage() 
         throws IOException, PdfException
  {
    return loadImage();
  }

}

// End of File
