/*
 * Maps input tint values to alternate color components by interpolating between the endpoint
 * arrays c0 and c1 with an integer exponent, all read from a function dictionary. The constructor
 * fills bounds, optional samples, exponent, c0 and c1 once. getAlternateColorValues clamps the
 * first input into bounds[0]..bounds[1], computes c0 + key^exponent * (c1 - c0) per component and,
 * if samples exist, clamps each result into its samples pair. getAltImageBytes applies that over
 * raw image bytes, scaling bytes to 0..1 and results back to 0..255.
 */
package com.brinemex.pdfone;

import java.util.List;

class AlternateColorProvider extends RangeMapper{
	
	PdfDict functionDict;
	int exponent;
	float[] c1;
	float[] c0;
	
	public AlternateColorProvider(PdfDict functionDict) {
		
		this.functionDict = functionDict;
		
		//domain[]
		PdfArray tempArr;
		
		tempArr = (PdfArray)functionDict.map.get(new PdfName(PdfTextFormatter.decodeString("")));
		
		bounds = new float[tempArr.getList().size()] ;
		
		for(int i=0;i< tempArr.getList().size(); i++){
			bounds[i] = ((PdfNumber) tempArr.getList().get(i)).getFloat();
		}
		
		//range[]
		tempArr = null;
		
		if(functionDict.map.containsKey(new PdfName(PdfPrinter.decodeString("")))){
			
			tempArr = (PdfArray)functionDict.map.get(new PdfName(PdfTextFormatter.decodeString("")));

			samples = new float[tempArr.getList().size()];
		
			for(int i=0;i< tempArr.getList().size(); i++){
				samples[i] = ((PdfNumber) tempArr.getList().get(i)).getFloat();
			}
		
		}
		
		exponent = ((PdfNumber) functionDict.map.get(new PdfName(""))).getInt();
		
		//c0[]
		tempArr = null;
		
		if(functionDict.map.containsKey(new PdfName(PdfPrinter.decodeString("")))){
			
			tempArr = (PdfArray)functionDict.map.get(new PdfName(PdfTextFormatter.decodeString("")));

			c0 = new float[tempArr.getList().size()];
		
			for(int i=0;i< tempArr.getList().size(); i++){
				c0[i] = ((PdfNumber) tempArr.getList().get(i)).getFloat();
			}
		
		}else {
			
			// Without these entries the defaults c0 {0} and c1 {1} yield one output component
			// equal to key^exponent.
			c0 = new float[] {0};
		
		}

		//c1[]
		tempArr = null;
		
		if(functionDict.map.containsKey(new PdfName(PdfPrinter.decodeString("")))){
			
			tempArr = (PdfArray)functionDict.map.get(new PdfName(PdfTextFormatter.decodeString("")));

			c1 = new float[tempArr.getList().size()];
		
			for(int i=0;i< tempArr.getList().size(); i++){
				c1[i] = ((PdfNumber) tempArr.getList().get(i)).getFloat();
			}
		
		}else {
			
			c1 = new float[] {1};
		
		}

	}
	
	public float[] getAlternateColorValues(float[] keys){
		float[] c;
		float[] altColorvals = new float[c0.length]; 
		float key; 
		
		c = new float[c0.length];
		
		// Only keys[0] is used, clamped into the first bounds pair; with bounds [0,1], an input of
		// 1.3 becomes 1.
		key = max(keys[0],bounds[0]);
		key = min(key, bounds[1]);
		
		//assumes exponent = 1 [c0 + key x (c1 - c0)]
		
		if(exponent == 1.0){
			
			for(int i = 0; i < c0.length; i++){
				
				// Linear case: c0 0, c1 0.8 and key 0.5 give 0.4.
				c[i] = c0[i] + key * (c1[i]-c0[i]);
				
				if(samples != null){
					// samples holds a min/max pair per output component, so it needs at least 2 *
					// c0.length entries.
					c[i] = max(c[i], samples[2*i]);
					c[i] = min(c[i],samples[2*i+1]);
				}
				
				altColorvals[i] = c[i];
				
			}
			
		}else{
			
		//assumes exponent = n [c0 + key^n x (c1 - c0)]
			
			for(int i = 0; i < c0.length; i++){
				
				// With exponent 2 and key 0.5, the factor is 0.25, so c0 0 and c1 0.8 give 0.2.
				c[i] = c0[i] + (float)Math.pow(key,exponent) * (c1[i]-c0[i]);
				
				if(samples != null){
					c[i] = max(c[i], samples[2*i]);
					c[i] = min(c[i],samples[2*i+1]);
				}
				
				altColorvals[i] = c[i];
				
			}
		}
		
		return altColorvals;
	}
	
	
	protected byte[] getAltImageBytes(byte[] rawImageBytes){
		
		int i = 0, j;
		int k = 0;
		byte[] d_new;
		// One input value per bounds pair; bounds of length 2 consumes one byte per pixel.
		float[] key = new float[bounds.length/2];
		float[] altColor;
		float[] c_new = new float[c0.length];
		
		// Reserves c0.length output bytes for every input byte.
		d_new = new byte[rawImageBytes.length*c0.length];
		
		while(k < rawImageBytes.length){
		
			for(j = 0; j < key.length;j++){
				
				// Masking reads the byte as unsigned, so -1 becomes 255 and then 1.0.
				key[j] = (float)((int)(rawImageBytes[k]&0xFF))/255; 
				k++;
				
			}
			altColor = getAlternateColorValues(key);
			for(j = 0;j< altColor.length;j++){
				// A component of 0.4 becomes (byte)102.
				d_new[i] = (byte)(255 * altColor[j]);
				i++;
			}
			
			
		}
			return d_new;
		
	}
	
}
