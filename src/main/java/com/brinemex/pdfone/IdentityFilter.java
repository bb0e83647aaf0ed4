/*
 * Turns raw, unfiltered sample bytes from stream.streamBuffer into a BufferedImage. constructImage
 * first runs the inherited setup, then createImageByColorSpace picks a builder from the color
 * space type, its color code and bitsPerComponent, and records the choice in imageType. getImage
 * later uses imageType to decode bands of rows, carrying the read offset between calls in
 * streamPosition. A mask from imageParams.mask then either sets per-pixel alpha from a mask image
 * or marks pixels transparent by color-key ranges. Any exception during construction is passed to
 * imageParams.baseDevice.sendRenderError and the partly built result is returned.
 */
package com.brinemex.pdfone;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

class IdentityFilter extends PdfImageDecoder {
    /**
     * Byte offset in stream.streamBuffer where the next get8BPCRGBImage band starts; it starts at
     * 0 and only that method moves it forward.
     */
    private int streamPosition;
    
    private static final long serialVersionUID = 1L;

    /**
     * Expects at least width*height*3 bytes of R,G,B triples and reverses each triple, because
     * TYPE_3BYTE_BGR keeps pixels in B,G,R order; source bytes 10,20,30 are stored as 30,20,10.
     */
    private BufferedImage createBgrImage() {
        ByteBuffer streamBuffer = stream.streamBuffer;
        // Rewinds so the whole stream is copied even if an earlier builder already read from it.
        streamBuffer.position(0);
        byte [] bytes = new byte[streamBuffer.limit()];
        streamBuffer.get(bytes);
        
    	BufferedImage biRGB = new BufferedImage(imageParams.width, imageParams.height,BufferedImage.TYPE_3BYTE_BGR);
    	byte [] img_bytes = ((DataBufferByte) biRGB.getRaster().getDataBuffer()).getData();
	    
    	for(int i=0;i<img_bytes.length;i+=3){
    		img_bytes[i]= bytes[i+2];
    		img_bytes[i+1]= bytes[i+1];
    		img_bytes[i+2]= bytes[i];
    		
    	}
    	return biRGB;
   	
    }
    IdentityFilter(DecoderBuffer buffer) {
        super(buffer);
    }
    
    /**
     * Hands the buffer over at its current position, without rewinding it, to the inherited 4-bit
     * CMYK converter.
     */
    private BufferedImage createCmyk4BpcImage() {
    	return convert4BPCCMYKtoRGB(stream.streamBuffer, imageParams.width, imageParams.height);
    }
    
    /**
     * Builds an ARGB image the size of the mask image. Color comes from R,G,B triples read from
     * the buffer's current position, and alpha comes from the mask image's byte samples, one
     * sample per output pixel.
     */
    private BufferedImage createMaskedImage(){
    	BufferedImage imageImage = null;
        imageImage =  imageParams.mask.filter.constructImage();
        BufferedImage image = null;
        byte [] bytes;
        ByteBuffer buffer = stream.streamBuffer;
        bytes = new byte[buffer.remaining()];
        buffer.get(bytes);

        int [] imageBytes;
        byte [] maskBytes;
    	int k  = 0;
    	image = new BufferedImage(imageImage.getWidth(), imageImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
    	DataBuffer db = image.getRaster().getDataBuffer();
    	
    	DataBuffer maskData = imageImage.getRaster().getDataBuffer();
    	// TYPE_INT_ARGB is backed by an int buffer. If the mask image is not byte-backed, the
    	// pixels are left untouched and the image stays fully transparent black.
    	if(db instanceof DataBufferInt){
    		imageBytes = ((DataBufferInt)db).getData();
    		if(maskData instanceof DataBufferByte){
    		maskBytes = ((DataBufferByte)maskData).getData();
    		Color c2 = null;
    		for(int i=0;i<imageBytes.length;i++){
    			// Each output pixel consumes three stream bytes, so the stream must hold at least
    			// three bytes per mask pixel.
    			Color c1 = new Color(bytes[k]&0xFF,bytes[k+1]&0xFF,bytes[k+2]&0xFF);
    			k+=3;
    			int rgb = c1.getRGB(); 
    			if(maskBytes[i]==0){
    				c2 = new Color(0,0,0,0);
    			}else{
    				c2 = new Color(0,0,0,255);
    			}
   
    			int alpha = c2.getRGB(); 
    			// A zero mask sample gives a Color whose ARGB value is 0. Replacing it with
    			// 0x00FFFFFF makes the OR below yield transparent white; a non-zero sample gives
    			// 0xFF000000, which keeps the color fully opaque.
    			if(alpha == 0)
    				alpha = 0x00FFFFFF;
    			rgb = rgb & 0x00FFFFFF;
    			imageBytes[i] = rgb | alpha ;
    		}
    		
    		}
    	}
    	return image;
    }
    
    /**
     * Fills an 8-bit gray image. With a two-entry decode array that runs downward, each sample is
     * thresholded: 0 becomes 255 and any non-zero value, even 128, becomes 0. Otherwise the bytes
     * are copied unchanged.
     */
    private BufferedImage createInvertedMaskImage() {
        ByteBuffer buffer = stream.streamBuffer;
        buffer.position(0);
        byte [] bytes = new byte[buffer.limit()];
        buffer.get(bytes,0, buffer.limit());
        boolean invert = false;
        BufferedImage biBW = new BufferedImage(imageParams.width, imageParams.height,BufferedImage.TYPE_BYTE_GRAY);
        if(imageParams.decode != null && imageParams.decode.length == 2 && 
                imageParams.decode [0] > imageParams.decode [1] ){
            invert = true;
        }else{
            invert = false;
        }
        
        byte [] img_bytes = ((DataBufferByte) biBW.getRaster().getDataBuffer()).getData();
        int i=0,j=0;
        if(invert){
        	for(i=0,j=0;i<img_bytes.length;i++,j++){
            	if(bytes[i]==0){
            		img_bytes[j] = (byte)255;
            		
            	}else{
            		img_bytes[j] = 0;
            	}
            }
        }else{
        	for(i=0,j=0;i<img_bytes.length;i++,j++){
                img_bytes[i]= bytes[j];
            }
        }
        return biBW;
        
    }
    
    /**
     * Depends on imageType having been set by createImageByColorSpace, so constructImage must run
     * first. Only types 1 and 4 can be read in bands; every other type gives null.
     */
    protected BufferedImage getImage(int rows) {
        if(imageType==1){
            return get1BPCImage(rows);
        }
        else if(imageType==4){
            return get8BPCRGBImage(rows);
        }else{
            return null;
        }
    }
    
    /**
     * Returns null for any unsupported combination of space type and bit depth. Several branches
     * return without updating imageType, so getImage then sees whatever value was already there.
     */
    private BufferedImage createImageByColorSpace(){
        if(imageParams.colorSpace != null){
            ColorSpace2 spc = imageParams.colorSpace;
            int bpc = imageParams.bitsPerComponent;
            int spaceType = spc.colorSpaceType;
            switch (spaceType){
            case 1:
            case 16:
                if(bpc==8){
                    imageType=2;
                    return createInvertedMaskImage();
                }else if(bpc==1){
                    imageType =1;
                    return create1BpcImage();
                }
                // Space types 1 and 16 support only 8 and 1 bits per component.
                return null;
            case 2:
            case 17:
                if(bpc == 8){
                	imageType = 4;
                    return create4BpcRgbImage();
                }else if(bpc == 4){
                	imageType = 3;
                	return create4BpcImage();
                }
                return null;
            case 3:
                if(bpc == 8){
                	imageType = 5;
                    return createCmykImage();}
                else if(bpc == 4){
                	imageType = 6;
                	return createCmyk4BpcImage();
                }else return null;
            case 4:
            case 5:
                // Space types 4 and 5 ignore bitsPerComponent here and leave imageType unchanged.
                return getIndexedBufferedImage();
            case 6:
                if(bpc == 4){
                	return get4BPCIndexedCMYKBufferedImage();
                }else{
                    return getIndexedCMYKBufferedImage();
                }
            case 23:
            case 25:
                if(spc.colorCode == 10 && bpc == 8){
                    imageType = 5;
                    return createCmykImage();
                }
                return null;
            case 61:
            case 62:
                 
                // The palette bytes in spc.stream are translated through the alternate space once.
                // setIndexedTranslated keeps later calls from translating data that has already
                // been converted.
                if(spc.alternateSpace != null){
                        if(!spc.indexedTranslated)
                        {
                            ByteBuffer tempBuffer = spc.stream.getBuffer();
                            byte[] validIndexedColors = new byte[tempBuffer.limit()];
                            tempBuffer.get(validIndexedColors,0,validIndexedColors.length);
                                                               
                            if(spc.alternateSpace.validColors){
                                byte[] bData;
                                bData= spc.alternateSpace.translateValidColorsData(validIndexedColors);
                                // In the validColors branch the flag is set only when translation
                                // returned data. The other branch gives up with null instead.
                                if (bData != null)
                                    spc.setIndexedTranslated(true);
                                spc.stream.setBuffer(ByteBuffer.wrap(bData,0,bData.length));
                            }else{
                                byte[] bData; 
                                 bData= spc.alternateSpace.getAltImageBytes(validIndexedColors);
                                 if (bData == null)
                                     return null;
                                 spc.setIndexedTranslated(true);
                                 spc.stream.setBuffer(ByteBuffer.wrap(bData,0,bData.length));
                            }
                        }
                            // Alternate color codes outside both lists fall through to the
                            // color-code switch below.
                            if(spc.alternateSpace.colorCode == 10||spc.alternateSpace.colorCode==15){
                                return getIndexedCMYKBufferedImage();                            
                        }else if(spc.alternateSpace.colorCode == 12 ||
                                spc.alternateSpace.colorCode == 11 ||
                                spc.alternateSpace.colorCode == 14 ||
                                spc.alternateSpace.colorCode == 19 ||
                                spc.alternateSpace.colorCode == 13 ||
                                spc.alternateSpace.colorCode == 18)
    
                {    

                        return getIndexedBufferedImage();
                }
                }
                // no usable alternate space: handled like an ICC based space below
            case 24:
                // This switch is also reached from types 61 and 62. Codes 7 and 20 follow the gray
                // rules but fall back to create4BpcRgbImage for any other depth; the other codes
                // ignore depth.
                switch (spc.colorCode){
                case 7:
                case 20:
                	if(bpc==8){
               		 imageType=2;
               		 return createInvertedMaskImage();
               		}else if(bpc==1){
               			imageType=1;
                		return create1BpcImage();
               		}
                    return create4BpcRgbImage();
                case 8:
                case 21:
                    return create4BpcRgbImage();
                case 9:
                case 22:
                    return createCmykImage();
                default:
                    return null;
                }
            default:
                return null;
            }
        }
        else if(imageParams.fillFlag)
            return create1BpcImage();
        return null;
    }
    
    /**
     * Each pixel is transparent only when all three of its first components fall inside the
     * [min,max] pairs at values[0..5]. For example, with values {0,10,0,10,0,10} the pixel (5,5,5)
     * becomes transparent and (5,11,5) stays opaque.
     */
    private BufferedImage createColorKeyedImage() {
        ByteBuffer buffer = stream.streamBuffer;
        BufferedImage image = null;
        byte [] bytes;
        int index = 0;
        DataBuffer buffer1 = null;
        image = new BufferedImage(imageParams.width, imageParams.height,BufferedImage.TYPE_4BYTE_ABGR);
        buffer1 = image.getRaster().getDataBuffer();
        if(buffer1 instanceof DataBufferByte){
            byte [] data = ((DataBufferByte)buffer1).getData();
            // Reads limit() bytes from the current position, so the buffer must be at position 0
            // or the read underflows.
            bytes = new byte[buffer.limit()];
            buffer.get(bytes,0,bytes.length);
            
            for (int i = 0;imageParams.width*imageParams.height > i;i++){
              // The stride is the space's component count, but only the first three components are
              // used.
              int offset = i * ((ColorSpace2)imageParams.colorSpace).numComponents;
              byte r = bytes[offset];
              byte g = bytes[offset+1];
              byte b = bytes[offset+2];
              if(imageParams.mask.values[0] <= (r&0xFF) &&  (r&0xFF) <= imageParams.mask.values[1] &&
                      imageParams.mask.values[2] <= (g&0xFF) &&  (g&0xFF) <= imageParams.mask.values[3] &&
                      imageParams.mask.values[4] <= (b&0xFF) &&  (b&0xFF) <= imageParams.mask.values[5]){
                  // TYPE_4BYTE_ABGR stores bytes as A,B,G,R, which is why alpha is written first
                  // and red last.
                  data[index++] = 0;
                  
              }else{
                  data[index++] = (byte)255;
                  
              }
              data[index++] = b;
              data[index++] = g;
              data[index++] = r;
              
          }
                // Every byte up to the limit was consumed, so flip leaves the limit where it was
                // and sets the position back to 0 for the next reader.
                buffer.flip();
        }
        return image;
    }
    
    /**
     * Decodes the next band of rows starting at streamPosition. Each row is width*3 bytes written
     * to the raster as they are, with no channel swap, unlike createBgrImage.
     */
    protected BufferedImage get8BPCRGBImage(int rows) {
        ByteBuffer buffer = stream.streamBuffer;
        buffer.position(streamPosition);
        byte rgb[] = null;
        BufferedImage image = new BufferedImage(imageParams.width, rows,
                BufferedImage.TYPE_3BYTE_BGR);
        WritableRaster writableRaster = image.getRaster();
        rgb = new byte[imageParams.width*3];
        int xOffset = 0, yOffset = 0;
       try{
        for (yOffset = 0; yOffset < rows; yOffset++){
            buffer.get(rgb,0,rgb.length);
            writableRaster.setDataElements(xOffset, yOffset, imageParams.width, 1, rgb);
        }
        streamPosition = buffer.position();
       }catch(BufferUnderflowException x){
           // The remaining bytes go to the front of rgb, and bytes left over from the previous row
           // fill the rest. Only the single-pixel form of setDataElements is used, at the row
           // where the underflow happened.
           buffer.get(rgb, 0, buffer.limit() - buffer.position());
           writableRaster.setDataElements(xOffset, yOffset, rgb);
           streamPosition = buffer.position();
       }
        return image;
    }
    
    /**
     * Decodes a band of 1-bit samples from the buffer's current position and never rewinds it, so
     * successive calls read consecutive rows. Only the first decode pair, decode[0] against
     * decode[1], is compared.
     */
    protected BufferedImage get1BPCImage(int rows) {
        ByteBuffer buffer = stream.streamBuffer;
        ColorModel cm = null;
        if(imageParams.fillFlag){
            byte fillBytes [] = null, red, green, blue;
            red = (byte)imageParams.fillColor.getRed();
            green = (byte)imageParams.fillColor.getGreen();
            blue = (byte)imageParams.fillColor.getBlue();
            if (imageParams.decode != null){
                for(int i=0,j=0; i<imageParams.decode.length;i=2,j=2)
                    if(imageParams.decode[j] > imageParams.decode[j+1]){
                        // Stencil palette: one index gets the fill color fully opaque and the
                        // other gets transparent white. A descending decode pair swaps which bit
                        // value is painted.
                        fillBytes = new byte []{(byte)255,(byte)255,(byte)255,(byte)0,red,green,blue,(byte)255};
                        cm = new IndexColorModel(1, 2, fillBytes, 0, true);
                    }else{
                        fillBytes = new byte []{red,green,blue,(byte)255,(byte)255,(byte)255,(byte)255,(byte)0};
                        cm = new IndexColorModel(1, 2, fillBytes, 0, true);
                    }
            }else{
                fillBytes = new byte []{red,green,blue,(byte)255,(byte)255,(byte)255,(byte)255,(byte)0};
                cm = new IndexColorModel(1, 2, fillBytes, 0, true);
            }
            
        }else if (imageParams.decode != null){
            for(int i=0, j=0;i<imageParams.decode.length;i=2,j=2)
                if(imageParams.decode[j] > imageParams.decode[j+1]){
                    // Without a fill, a descending decode pair maps bit 0 to white and bit 1 to
                    // black instead of the reverse.
                    byte b[] = {(byte)255,(byte)255,(byte)255,(byte)0,(byte)0,(byte)0};
                    cm = new IndexColorModel (1, 2, b, 0, false);
                }else{
                    byte b[] = {(byte)0,(byte)0,(byte)0,(byte)255,(byte)255,(byte)255};
                    cm = new IndexColorModel (1, 2, b, 0, false);
                }
        }else{
            byte []b = {(byte)0, (byte)0, (byte)0, (byte)255, (byte)255, (byte)255};
           cm = new IndexColorModel (1, 2, b, 0, false); 
        }
       
        BufferedImage image = null;
        WritableRaster raster = null;
        int totalSize = imageParams.width * rows;
        byte bytes1 [] = new byte[totalSize];
        int m=0;
        byte [] bytes = new byte[8];
        try{
            for(int currentHeight = 0; currentHeight < rows; currentHeight++){
                for(int width = 0; width < imageParams.width;){
                    // Unpacks one byte into eight samples, most significant bit first, each stored
                    // as 0 or 1.
                    int nextByte = buffer.get()&0xFF;
                    bytes[0] = (byte)((nextByte&0x80)>>7);
                    bytes[1] = (byte)((nextByte&0x40)>>6);
                    bytes[2] = (byte)((nextByte&0x20)>>5);
                    bytes[3] = (byte)((nextByte&0x10)>>4);
                    bytes[4] = (byte)((nextByte&0x08)>>3);
                    bytes[5] = (byte)((nextByte&0x04)>>2);
                    bytes[6] = (byte)((nextByte&0x02)>>1);
                    bytes[7] = (byte)((nextByte&0x01));
                    // Rows are padded to a byte boundary. With width 10, the first byte gives 8
                    // pixels (0+8<10) and the second gives 2, and its last 6 bits are dropped.
                    // With width 8, the first byte takes the else branch and ends the row.
                    if((width+8)<imageParams.width){
                        System.arraycopy(bytes,0,bytes1,m,8);
                        m+=8;
                        width +=8;
                    }else{
                        System.arraycopy(bytes,0,bytes1,m,imageParams.width-width);
                        m+=(imageParams.width-width);
                        break;
                    }
                }
            }
        }catch(BufferUnderflowException u){
            // truncated data: keep the rows decoded so far
        }
        DataBuffer db = new DataBufferByte(bytes1, bytes1.length);
        // One byte per pixel with a scanline stride of width matches the layout of bytes1, and the
        // 1-bit IndexColorModel interprets each sample as a palette index.
        SampleModel sm = new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE,
                                                         imageParams.width,
                                                         rows,
                                                         1,
                                                         imageParams.width,
                                                         new int[]{0});
        raster = Raster.createWritableRaster(sm, db, null);
        image = new BufferedImage(cm, raster, false, null);
        return image;
    }
    /**
     * Checks in this order: a soft mask first, then a mask image, then color-key values, and
     * finally plain R,G,B data.
     */
    private BufferedImage create4BpcRgbImage() {
    	boolean hasMask = false;
    	boolean hasChroma = false;
    	if(imageParams.softMask != null){
    		hasMask = true;
    	}else if(imageParams.mask != null){
    			hasChroma = true;
    	}
    	
    	BufferedImage image = null;
    	if(hasMask){
    		image = get4BPCIndexedMaskedImage();
    		
    	}else if(hasChroma && imageParams.mask.filter != null){
    		image = createMaskedImage();
    	}else if(hasChroma && imageParams.mask.values != null){
    		image = createColorKeyedImage();
    	}else{
    		image = createBgrImage();
    	}	
    	return image;
    }
    
    
    /**
     * Rewinds before the inherited CMYK conversion so it starts at the first sample.
     */
    private BufferedImage createCmykImage() {
        ByteBuffer buffer = stream.streamBuffer;
        buffer.position(0);
	    return convertCMYKtoRGB(buffer, imageParams.width, imageParams.height);
    }
    
    
    
    /**
     * Splits each byte into two 4-bit samples, high nibble first, and packs them with no padding
     * between rows.
     */
    private BufferedImage create4BpcImage() {
    	BufferedImage biGray = null;
        ByteBuffer imageBuffer = stream.streamBuffer;
        imageBuffer.position(0);
        byte [] imageBytes = new byte[imageBuffer.limit()*2];
        int j = 0, k=0;
        for(k=0;k<imageBuffer.limit();k++){
            byte nextByte = imageBuffer.get(k);
            int first = ((nextByte & (int)0xF0) >> 4);
            imageBytes[j++] = (byte) first;
            int second = (nextByte & (int)0x0F);
            imageBytes[j++] = (byte) second;
        }
        biGray = new BufferedImage(imageParams.width, imageParams.height,
                                   BufferedImage.TYPE_3BYTE_BGR);
        WritableRaster raster = biGray.getRaster();
        int[]rgb;
        int x = 0,y=0;
        for(k=0;k+3<imageBytes.length;){
            rgb = new int[3];
            // Scales 0..15 to 0..255. A byte of 0xF0 gives the samples 15 and 0, which become 255
            // and 0.
            rgb[0] = (imageBytes[k++]&0xFF) * 255/15;
            rgb[1] = (imageBytes[k++]&0xFF)* 255/15;
            rgb[2] = (imageBytes[k++]&0xFF)* 255/15;
            // setPixel takes bands in R,G,B order, so unlike createBgrImage no reordering is
            // needed. Filling stops once the row counter reaches the image height.
            if(x >= imageParams.width){
                y++;
                x = 0;
            }
            if(y>=imageParams.height)
                break;
            raster.setPixel(x++, y, rgb);
        }
        return biGray;
    }
    
    /**
     * Decodes the whole image from position 0 into gray bytes of 0 or 255. Inversion comes from a
     * descending first decode pair and is then toggled by entryFlag, so both together cancel out.
     */
    private BufferedImage create1BpcImage() {
    	ByteBuffer buffer = stream.streamBuffer;
    	buffer.position(0);
    	boolean invert = false;
        byte [] bytes = new byte[imageParams.width*imageParams.height];
        byte [] bytes1 = null;
        int m=0;
        bytes1 = new byte[8];
        if(imageParams.decode != null){
        	for(int i=0,j=0; i<imageParams.decode.length;i=2,j=2){
                if(imageParams.decode[j] > imageParams.decode[j+1]){
                	invert = true;
                	break;
                }
        	}
        }
        
        if(imageParams.entryFlag){
        	invert = !invert;
        }
        
			int width = 0;
            int currentHeight = 0;
            try{
               for(currentHeight = 0;currentHeight< imageParams.height;currentHeight++){
                   width = 0;
                for(int i=0;i<imageParams.width;){
                int nextByte = buffer.get() & 0xFF;
                bytes1[0] = (byte)((nextByte&0x80)>>7);
                bytes1[1] = (byte)((nextByte&0x40)>>6);
                bytes1[2] = (byte)((nextByte&0x20)>>5);
                bytes1[3] = (byte)((nextByte&0x10)>>4);
                bytes1[4] = (byte)((nextByte&0x08)>>3);
                bytes1[5] = (byte)((nextByte&0x04)>>2);
                bytes1[6] = (byte)((nextByte&0x02)>>1);
                bytes1[7] = (byte)((nextByte&0x01));

                for(int n=0;n<8;n++){
                        if(bytes1[n] ==0){
                            if(invert)
                               bytes1[n] = (byte)255;
                            else
                              bytes1[n] = 0;
                        }else if(bytes1[n] ==1){
                            if(invert){
                            	bytes1[n] = 0;
                            }else
                              bytes1[n] = (byte)255;
                        }
                }
                // As in get1BPCImage, each row ends on a byte boundary and the unused low bits of
                // the last byte are dropped.
                if((width+8)<imageParams.width){
                    System.arraycopy(bytes1,0,bytes,m,8);
                    m+=8;
                    width +=8;
                    i=width;
                }else{
                  System.arraycopy(bytes1,0,bytes,m,imageParams.width-width);
                  m+=imageParams.width-width;
                  // Sets width to imageParams.width, which ends the loop over this row.
                  width += imageParams.width-width;
                  i=width;
                }
                }
                }
            }catch(BufferUnderflowException u){
                // truncated data: keep the rows decoded so far
            }
        
            BufferedImage biBW = null;
        if(true){
        	DataBufferByte db = null;
        
        biBW = new BufferedImage(imageParams.width, imageParams.height,BufferedImage.TYPE_BYTE_GRAY);
        db = (DataBufferByte) biBW.getRaster().getDataBuffer();
        byte[] dbData = db.getData();
        System.arraycopy(bytes,0,dbData,0,dbData.length);
        }
        // Reuses the same raster under a two-entry palette: index 0 is the fill color, opaque, and
        // index 1 is transparent white.
        if(imageParams.fillFlag){
            byte red = (byte)imageParams.fillColor.getRed();
            byte green = (byte)imageParams.fillColor.getGreen();
            byte blue = (byte)imageParams.fillColor.getBlue();
            IndexColorModel colorModel = new IndexColorModel(1, 2, new byte []{red, green, blue, (byte)255, (byte)255, (byte)255, (byte)255,(byte)0},0,true);
            biBW = new BufferedImage(colorModel,biBW.getRaster(),false,null);
        }
    return biBW;
    }
    
    /**
     * Each pixel takes three color bytes from the image stream and one alpha byte from the
     * soft-mask buffer, which is rewound first. Data elements for this raster are in R,G,B,A band
     * order.
     */
    private BufferedImage get4BPCIndexedMaskedImage() {
        ByteBuffer buffer = stream.streamBuffer;
        BufferedImage image =  null;
        WritableRaster writableRaster = null;
        byte [] rgb = new byte[4];
        image = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_4BYTE_ABGR);
        writableRaster = image.getRaster();
        int xOffset = 0, yOffset = 0;
        try{
	        imageParams.softMask.buffer.position(0);
	        for(yOffset = 0;yOffset < imageParams.height;yOffset++){
	            for (xOffset = 0; xOffset<imageParams.width;){
	            	buffer.get(rgb,0,3);
	                rgb[3] = imageParams.softMask.buffer.get();
	                writableRaster.setDataElements(xOffset++, yOffset, rgb);
	            }
	        }
	       }catch(BufferUnderflowException x){
	           // On underflow, the first color triple is read again and written at the pixel where
	           // reading stopped.
	           buffer.position(0);
	           buffer.get(rgb, 0, Math.min(3, buffer.limit() - buffer.position()));
	           rgb[3] = imageParams.softMask.buffer.get();
	           writableRaster.setDataElements(xOffset, yOffset, rgb);
	       }
       	// Leaves the image stream rewound for whichever builder runs next.
       	buffer.position(0);
       	return image;
    }
   
    /**
     * The inherited constructImage runs before any builder, because the builders rely on the
     * stream and parameters it prepares.
     */
    public BufferedImage constructImage() {
    	BufferedImage image1 = null;
     try {
        super.constructImage();
        image1 = createImageByColorSpace();
        if(imageParams.mask != null){
                if(imageParams.mask.filter != null){
                	  // The base image is scaled onto a canvas the size of the mask image, so
                	  // image and mask pixels line up one-to-one.
                	  BufferedImage mImg = imageParams.mask.filter.constructImage();
                	  
                	  BufferedImage out = new BufferedImage(mImg.getWidth(),
                		      mImg.getHeight(), BufferedImage.TYPE_INT_ARGB);
                	  Graphics2D g = out.createGraphics();
                	  g.drawImage(image1, 0, 0, mImg.getWidth(), mImg.getHeight(), null);
                	  g.dispose();

                	  DataBuffer dataBufferInt = out.getRaster().getDataBuffer();
                  	DataBuffer mskData = mImg.getRaster().getDataBuffer();
              	
              	if(dataBufferInt instanceof DataBufferInt){
              	int[] imgdata = ((DataBufferInt)dataBufferInt).getData();
            		byte[] maskdata = null;
            		if(mskData instanceof DataBufferByte){
            			maskdata = ((DataBufferByte)mskData).getData();
            			for(int i=0;i<imgdata.length;i++){
            				Color tmscolor = null;
            				tmscolor = ((maskdata[i]==0) ? new Color(0,0,0,0) : new Color(0,0,0,255));
            				
            				int alpha1 = tmscolor.getRGB();
            				// As in createMaskedImage, a zero mask byte produces transparent white
            				// and any other value produces an opaque pixel.
            				alpha1 = (alpha1 == 0x00000000) ? 0x00FFFFFF : alpha1;
                			int rgb1 = alpha1;
                			int rgb = imgdata[i] ;
                			rgb = rgb & 0x00FFFFFF;
                			imgdata[i] = rgb | rgb1;
        					
                          }
        				}
              	}
                    // When imageParams.direct is false and a base image was built, the stream
                    // reference is cleared after masking.
                    if(!imageParams.direct){
                        if(image1!=null)
                           stream = null;
                    }
                    return out;
                  
                }else if(imageParams.mask.values != null){
                    // The color-key result replaces the one chosen by color space, so color keying
                    // always reads the data as R,G,B triples.
                    image1 = createColorKeyedImage();
                }
            }
        return image1;
        
      } catch (Exception e) {
          // On failure, image1 keeps whatever was assigned before the exception, which may be
          // null.
          imageParams.baseDevice.sendRenderError(e);
      } 
      return image1;
    }
}
