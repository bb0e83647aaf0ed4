/*
 * Reads an image stream's dictionary once, in the constructor, and stores its bit depth,
 * dimensions, decompression filter codes, colour space, decode ranges, fill flag and colour, soft
 * mask, mask and a mode value as fields. Most entries are looked up under a primary key, then a
 * fallback key, and resolved through the renderer's getObject. When no colour space entry exists,
 * one is chosen from the bit depth and the stream's byte length. Mode is recomputed only when the
 * last filter code is 6: resolveMode derives it from the colour space, then an integer entry, if
 * present, overrides it.
 */
package com.brinemex.pdfone;

import com.levigo.jbig2.decoder.arithmetic.ArithmeticIntegerDecoder;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Fields keep their defaults when the constructor returns early for a null or non-stream object.
 */
class DecoderBuffer {

	/**
	 * Used during construction to resolve indirect objects, filters, colour spaces and the current
	 * fill colour.
	 */
	protected PdfContentStreamRenderer baseDevice;
	PdfStream stream;
	PdfDict dict;
	PdfIndirectReference reference; // For indirect streams
	/**
	 * Set only when constructed with isDirect; then stream holds the object, otherwise only
	 * reference is filled.
	 */
	boolean direct;
	boolean processed = false;
	int bitsPerComponent;
	int height;
	int width;
	/**
	 * Never null once construction passes the stream check, because a missing or unrecognised
	 * filter falls back to a single code 0.
	 */
	int[] filterTypes;
	ColorSpace2 colorSpace;
	double[] decode;
	boolean fillFlag = false;
	Color fillColor;
	ObjectDecoder mask = null;
	PdfImageDecoder3 softMask = null;
	int index = 0;
	boolean entryFlag = false;
	/**
	 * Starts at 1 and changes only when the final filter code is 6.
	 */
	int mode = 1;
	
	@SuppressWarnings("unchecked")
	DecoderBuffer(PdfObject obj, boolean isDirect, PdfContentStreamRenderer device)
	throws IOException, PdfException
	{
		direct = false;
		baseDevice = device;
		
		// A null or non-stream object leaves direct false and every parsed field at its default.
		if(obj == null || !(obj instanceof PdfStream))
			return;
		PdfStream imageStream = (PdfStream) obj;
		
		dict = ((PdfStream)obj).streamDict;
		PdfObject child = null;

		if(isDirect)
		{
			direct = true;
			this.stream = (PdfStream) obj;
		}
		else
		{
			// Indirect streams keep only their object and generation numbers, not the stream
			// itself.
			reference = new PdfIndirectReference(((PdfStream)obj).getObjectNumber(), ((PdfStream)obj).getGenerationNumber());
			obj = null;
		}
		HashMap<PdfObject, Object> entries	=	(HashMap<PdfObject, Object>)dict.entries;
		
		// get the bitsPerComponent
		if(entries.containsKey(new PdfName("BitsPerComponent")))
		{
			PdfObject bpcObject = device.getObject((PdfObject)entries.get(new PdfName("BitsPerComponent")));
			if(bpcObject instanceof PdfInteger)
				bitsPerComponent	=	((PdfInteger)bpcObject).getInt();
		}
		else if(entries.containsKey(new PdfName(PdfTextFontInfo.g(""))))
		{
			PdfObject bpcObject = device.getObject((PdfObject)entries.get(new PdfName(ArithmeticIntegerDecoder.g(""))));
			if(bpcObject instanceof PdfInteger)
				bitsPerComponent	=	((PdfInteger)bpcObject).getInt();
		}

		// get the width		
		if(entries.containsKey(new PdfName("Width")))
		{
			width	=	((PdfInteger)device.getObject((PdfObject)entries.get(new PdfName("Width")))).getInt();
		}
		else if(entries.containsKey(new PdfName("")))
		{
			width	=	((PdfInteger)device.getObject((PdfObject)entries.get(new PdfName("")))).getInt();
		}

		// get the height		
		if(entries.containsKey(new PdfName("Height")))
		{
			height	=	((PdfInteger)device.getObject((PdfObject)entries.get(new PdfName("Height")))).getInt();
		}
		else if(entries.containsKey(new PdfName("")))
		{
			height	=	((PdfInteger)device.getObject((PdfObject)entries.get(new PdfName("")))).getInt();
		}

		// get the filter type		
		if(entries.containsKey(new PdfName("Filter")))
		{
			PdfObject filter	=	 device.getObject((PdfObject)entries.get(new PdfName("Filter")));
			filterTypes = device.getDecompFilterType(filter);
		}
		else if(entries.containsKey(new PdfName("")))
		{
			filterTypes = device.getDecompFilterType(device.getObject((PdfObject)entries.get(new PdfName(""))));
		}
		// Ensures at least one element so the final-filter check near the end can index
		// filterTypes.length - 1.
		if(filterTypes == null)
		{
			filterTypes = new int[1];
			filterTypes[0] = 0;
		}

		// get the color space
		child = null;
		if(entries.containsKey(new PdfName("ColorSpace")))
		{
			child	=	device.getObject((PdfObject)entries.get(new PdfName("ColorSpace")));
			colorSpace	=	device.getViewerColorspace(child);
		}
		else if(entries.containsKey(new PdfName("")))
		{
			child	=	device.getObject((PdfObject)entries.get(new PdfName("")));
			if(child instanceof PdfName)
				colorSpace	=	device.readColorSpace(((PdfName)child).getString());
			else if(child instanceof PdfArray)
				colorSpace	=	device.getViewerColorspace(child);
		}
		// No color space given: guess it from the size of the stream data
		if(child == null)
		{
			if(bitsPerComponent == 8)
			{
				if((imageStream.streamBuffer).limit() == (width * height * 3))
					child = new PdfName("DeviceRGB");
				if((imageStream.streamBuffer).limit() == (width * height))
					child = new PdfName("DeviceGray");
				else if((imageStream.streamBuffer).limit() == (width * height * 4))
					child= new PdfName("DeviceCMYK");
			}
			else if(bitsPerComponent == 1)
			{
				child= new PdfName("DeviceGray");
			}
			colorSpace	=	device.getViewerColorspace(child);
		}
		
		child	=	null;
		if(entries.containsKey(new PdfName(PdfTextFontInfo.g(""))))
			child	=	device.getObject((PdfObject)entries.get(new PdfName(ArithmeticIntegerDecoder.g(""))));
		else if(entries.containsKey(new PdfName("")))
			child	=	device.getObject((PdfObject)entries.get(new PdfName("")));

		// Each array element is cast to PdfNumber, so decode has one value per element in array
		// order.
		if(child != null && child instanceof PdfArray)
		{
			decode	=	new double[((PdfArray)child).getList().size()];
			for(int i	=	0; i	<	((PdfArray)child).getList().size(); i++)
			{
				decode[i]	=	((PdfNumber)((PdfArray)child).getList().get(i)).getVal();
			}
		}
		
		PdfBoolean flag	=	null;
		if(entries.containsKey(new PdfName(PdfTextFontInfo.g(""))))
			flag	=	(PdfBoolean)entries.get(new PdfName(ArithmeticIntegerDecoder.g("")));
		else if(entries.containsKey(new PdfName(PdfTextFontInfo.g(""))))
			flag	=	(PdfBoolean)entries.get(new PdfName(ArithmeticIntegerDecoder.g("")));

		if(flag != null)			
		{
			fillFlag	=	flag.getBooleanValue();
			// The fill colour is captured from the renderer's brush at construction time, not when
			// the image is drawn.
			fillColor	=	device.pdfBrush.fillColor;
		}

		if(entries.containsKey(new PdfName(PdfTextFontInfo.g(""))))
		{
			child = device.getObject((PdfObject)entries.get(new PdfName(ArithmeticIntegerDecoder.g(""))));
			// The soft mask is built eagerly from the resolved entry.
			softMask = new PdfImageDecoder3(child, device);
		}

		if(entries.containsKey(new PdfName(PdfTextFontInfo.g(""))))
		{
			child = device.getObject((PdfObject)entries.get(new PdfName(ArithmeticIntegerDecoder.g(""))));
			// Stream masks are decoded with the renderer; array masks are built from the array
			// alone.
			if(child instanceof PdfStream)
				mask	=	new ObjectDecoder(child, device);
			else if(child instanceof PdfArray)
				mask	=	new ObjectDecoder(child);
		}
		
		if(entries.containsKey(new PdfName(PdfTextFontInfo.g(""))))
		{
			entryFlag = ((PdfBoolean)entries.get(new PdfName(ArithmeticIntegerDecoder.g("")))).getBooleanValue();
		}

		// Last filter of type 6: resolve the mode
		if(filterTypes[filterTypes.length - 1] == 6)
		{
			// Runs before the explicit entry is read, so an integer entry found below replaces the
			// derived mode.
			resolveMode();
			child = null;
			if(entries.containsKey(new PdfName(PdfTextFontInfo.g(""))))
			{
				child = (PdfObject)entries.get(new PdfName(ArithmeticIntegerDecoder.g("")));
				Set<PdfObject> visited = new HashSet<PdfObject>();
				// Follows references until an integer appears; the visited set stops the loop if
				// resolution returns an object already seen.
				while(child != null && !(child instanceof PdfInteger) && visited.add(child))
					child = device.getObject(child);
				if(child instanceof PdfInteger)
					mode = ((PdfInteger)child).getInt();
			}
		}
	}
	
	/**
	 * Requires colorSpace to be set; gives 1 for types 2, 5, 8 and 17, and for types 23 to 25 only
	 * when colorCode is one of the listed values, otherwise 0.
	 */
	private void resolveMode()
	{
		switch (colorSpace.colorSpaceType) {
			case 2 :
			case 5 :
			case 8 :
			case 17 :
				mode = 1;
				break;
			case 23 :
			case 24:
			case 25 :
				switch (colorSpace.colorCode) {
					case 8 :
					case 11 :
					case 14 :
					case 19 :
					case 21 :
						mode = 1;
						break;
					default :
						mode = 0;
						break;
				}
				break;
			default :
				mode = 0;
				break;
		}
	}
}
