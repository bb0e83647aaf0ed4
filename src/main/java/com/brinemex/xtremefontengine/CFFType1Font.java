/*
 * Presents the first font parsed from CFF data as a Type 1 font. Metadata comes from its top and
 * private dictionaries. A glyph is found by mapping a code to a SID through the built-in encoding,
 * then the SID to a name through the charset, then the name to a charstring that
 * GlyphOutlineBuilder turns into a GeneralPath. check must run first to store the reader and
 * locate the header, then readCIDData fills fonts, and every other method reads fonts.get(0).
 * close releases the reader and empties the lists.
 */
package com.brinemex.xtremefontengine;

import edu.emory.mathcs.backport.java.util.AbstractCollection;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.sf.retrotranslator.runtime.java.util._Arrays;

class CFFType1Font  implements IType1CIDKeyed 
{
	private FontDataReader reader;
	List<String> glyphNames = new ArrayList<String> ();
	ArrayList<String> glyphNameList = new ArrayList<String> ();
	/**
	 * Filled by readCIDData and only element 0 is read, so after close clears it every accessor
	 * throws IndexOutOfBoundsException.
	 */
	List<CffFont> fonts;
	private FontType fontType;
	/**
	 * Offset of the CFF header, found by check and used by readCIDData; it stays 0 when check
	 * never ran.
	 */
	long filePosition = 0;
	private int unitsPerEm;
	private boolean unitsCached;
	
	
	public GeneralPath getOutlineForCharcode(int charCode, float size, int dpi,
			EncodingType encodingTable) throws IOException, XFEException {
		
		FontEncoding encoding = fonts.get(0).getEncoding();
		// getSID returns -1 for a code with no pair, and that value reaches the charset unchecked.
		int sid = encoding.getSID(charCode);
		
		SidNameMap charset = fonts.get(0).getCharset();
		String strGlyphName = charset.getName(sid);
		return getOutlineForGlyphName(strGlyphName, size, dpi, encodingTable);
	}
	
	/**
	 * Takes element 1 of a top-dict list, truncated by Number.intValue, so -210.7 gives -210;
	 * getAscent takes element 3 the same way.
	 */
	public int getDescent() {
		Map<String, ?> dict = fonts.get(0).getTopDict();
		List<?> t= (List<?>) dict.get("");
		Integer bbox = ((Number)t.get(1)).intValue();
		return bbox;
	}

	public int getAscent() {
		Map<String, ?> dict = fonts.get(0).getTopDict();
		List<?> t= (List<?>) dict.get("");
		Integer bbox = ((Number)t.get(3)).intValue();
		return bbox;
	}

	
	/**
	 * Casts one top-dict entry: an absent key gives null, and an entry of another Number type
	 * throws ClassCastException.
	 */
	public Double getUnderlinePosition() {
		return  (Double)fonts.get(0).getTopDict().get(_Arrays.g(""));
	}

	
	public Double getUnderlineThickness() {
		return (Double)fonts.get(0).getTopDict().get(AbstractCollection.g(""));
	}

	
	public String getFontName() {
		return fonts.get(0).getFontname();
	}

	
	public String getFullName() {
		return (String)fonts.get(0).getTopDict().get(_Arrays.g(""));
	}

	
	public String getCopyright() {
		return (String)fonts.get(0).getTopDict().get(_Arrays.g(""));
	}

	
	public String getFamilyName() {
		return (String)fonts.get(0).getTopDict().get(_Arrays.g(""));
	}

	
	public String getNotice() {
		return (String)fonts.get(0).getTopDict().get(AbstractCollection.g(""));
	}

	
	public String getVersion() {
		return (String)fonts.get(0).getTopDict().get(AbstractCollection.g(""));
	}

	
	public String getWeight() {
		return (String)fonts.get(0).getTopDict().get(AbstractCollection.g(""));
	}

	
	public Boolean isFixedPitch() {
		return (Boolean)fonts.get(0).getTopDict().get(_Arrays.g(""));
	}

	
	/**
	 * Converts any Number through doubleValue, but an absent entry throws NullPointerException,
	 * which getOutlineForGlyphName does not catch.
	 */
	public Double getItalicAngle() {
		return ((Number)fonts.get(0).getTopDict().get("")).doubleValue();
	}

	
	public Double getStrokeWidth() {
		return (Double)fonts.get(0).getTopDict().get(_Arrays.g(""));
	}

	
	public List<Double> getFontMatrix() {
		return (List<Double>) fonts.get(0).getTopDict().get(_Arrays.g(""));
	}

	
	public Double getUniqueID() {
		Object object=fonts.get(0).getTopDict().get(AbstractCollection.g(""));
		return (Double) object;
	}

	
	public List<Double> getXUID() {
		return (List<Double>) fonts.get(0).getTopDict().get(_Arrays.g(""));
	}

	
	/**
	 * If the first line lacks a marker, the header is read at offset 0; otherwise the position
	 * after the first line carrying both markers is used. The header passes when major is 1,
	 * header size is at least 4 and offset size is at most 4, so bytes 1,0,4,2 pass and 1,0,4,5
	 * fail.
	 */
	public boolean check(FontDataReader reader) throws IOException {

		this.reader =reader;
		
		String line = "";
		if(reader.readLine().indexOf(AbstractCollection.g("")) == -1){
			filePosition = 0;
		}else{
			// skip lines until one carries both markers
			while(!(line.startsWith(_Arrays.g("")) && line.indexOf(AbstractCollection.g("")) != -1)){
				line = reader.readLine();
			}
			filePosition = reader.getFilePointer();
		}
		// Needed at least for the offset-0 case, where the first readLine has already moved past
		// the header start.
		reader.setFilePointer(filePosition);

		int major = reader.readCard8();
		int minor = reader.readCard8();
		int _hdrSize = reader.readCard8();
		int _offSize = reader.readOffSize();

		if (major == 1 && _hdrSize >= 4 && _offSize <= 4) {
			return true;
		}
		return  false;
	}

	/**
	 * A key present in both dicts counts twice here but appears once in the merged map of
	 * getPropertyInfo.
	 */
	public int getPropertyCount() throws XFEException {
		int propCount;
		propCount = (fonts.get(0).getTopDict()).size() + (fonts.get(0).getPrivateDict()).size() ;
		return propCount;
	}

	/**
	 * Keys come from the top dict, then the private dict, in insertion order. A shared key keeps
	 * its top-dict position but takes the private value, so top {A,B} and private {B,C} give A, B,
	 * C. An index past the merged size throws IndexOutOfBoundsException.
	 */
	public FontPropertyInfo getPropertyInfo(int index) throws XFEException {
		Map<String, Object> propertyMap = new LinkedHashMap<String, Object>();
		propertyMap.putAll(fonts.get(0).getTopDict());
		propertyMap.putAll(fonts.get(0).getPrivateDict());
		Iterator<String> it=propertyMap.keySet().iterator(); 
		List<String> list = new ArrayList<String>(); 
		while(it.hasNext()){ 
			list.add(it.next()); 
		} 
		String name=list.get(index);
		Object value = propertyMap.get(name);
		return  new FontPropertyInfo(name,value.getClass(),value,name);
	}

	/**
	 * The charset SID serves as the glyph ID; it is returned only when a charstring exists under
	 * the name, else -1.
	 */
	public int getGlyphID(String name) throws IOException {
		Map<String, byte[]> charStringsDict = fonts.get(0).getCharStringsDict();
		SidNameMap charset = fonts.get(0).getCharset();
		int sid = charset.getSID(name);
		if (charStringsDict.containsKey(name)) {
			return sid;
		}
		return -1;
	}

	public GeneralPath getOutlineForGlyphID(int glyphID, float size, int dpi,
			EncodingType encodingTable) throws IOException, XFEException {
		SidNameMap charset = fonts.get(0).getCharset();
		String name = charset.getName(glyphID);
		return getOutlineForGlyphName(name, size, dpi,encodingTable );
	}
	
	public Map<String, byte[]> getCharStringsDict() {
		return fonts.get(0).getCharStringsDict();
	}
	


	/**
	 * Sorted ascending by SID; names sharing a SID keep the one visited last.
	 */
	public TreeMap<Integer, String> getGlyphIDNameMap() throws IOException {

		Map<String, byte[]> charStringsDict = fonts.get(0).getCharStringsDict();
		SidNameMap charset = fonts.get(0).getCharset();
		TreeMap<Integer, String> glyphMap = new TreeMap<Integer, String>();
		Set<String> set = charStringsDict.keySet();
		Iterator<String> it = set.iterator();
		while(it.hasNext()){
			String name = it.next();
			int sid = charset.getSID(name);
			glyphMap.put(sid, name);
		}
		
		return glyphMap;
	}



	@Override
	public Double getCharstringType() {
		return (Double)fonts.get(0).getTopDict().get(AbstractCollection.g(""));
	}



	@Override
	public Double getPaintType() {
		return (Double)fonts.get(0).getTopDict().get("");
	}



	@Override
	public String getGlyphName(int glyphID) throws IOException {
		Map<String, byte[]> charStringsDict = fonts.get(0).getCharStringsDict();
		SidNameMap charset = fonts.get(0).getCharset();
		String name = charset.getName(glyphID);
		if (charStringsDict.containsKey(name)) {
			return name;
		}
		return null;
	}



	@Override
	public int getNumberOfGlyphs() {
		Map<String, byte[]> charStringsDict = fonts.get(0).getCharStringsDict();
		return charStringsDict.size();
	}




	@Override
	public int[] getBBox() {
		List<?> t= (List<?>) fonts.get(0).getTopDict().get("");
		int[] bBoxValues = new int[t.size()];
		for(int i=0; i < t.size(); i++) {
			bBoxValues[i] = ((Number)t.get(i)).intValue();
		}
		return bBoxValues;
	}

	@Override
	public void close() throws IOException {
		if(reader != null)
			reader.close();
		if(fontType != null)
			fontType = null;
		if(fonts != null)
			fonts.clear();
		if(glyphNames != null)
			glyphNames.clear();
		if(glyphNameList != null)
			glyphNameList.clear();
		
	}

	/**
	 * Computes round(1 / a) from element 3 of a top-dict list, so 0.001 gives 1000 and 0.0005
	 * gives 2000; the result or the fallback is cached either way.
	 */
	public int getUnits_per_em(){
		if (unitsCached) {
			return unitsPerEm;
		}
		float a ;
		try {
		List<?> t= (List<?>) fonts.get(0).getTopDict().get(AbstractCollection.g(""));
		 a = (((Double)t.get(3))).floatValue(); 
		// BigDecimal.valueOf widens 0.001f to 0.0010000000474974513, and parseFloat restores
		// 0.001f. A zero entry gives Infinity, which Math.round turns into Integer.MAX_VALUE
		// without an exception.
		int gh = Math.round(1.0F / Float.parseFloat(BigDecimal.valueOf(a).toPlainString()));
		  this.unitsPerEm = gh;
		}
		catch(NullPointerException e)
		{
			// An absent key or list lands here, and a short list or a non-Double element lands in
			// the next catch; both give 1000.
			unitsPerEm = 1000;
		}
		catch(Exception e)
		{
			unitsPerEm = 1000;
		}
		unitsCached = true;
		return unitsPerEm;
	}
	
	
	
	/**
	 * Method to extract individual glyph outline
	 * 
	 * @param glyphName glyph name
	 * @param fontSize font size
	 * @param dpi dpi
	 * @param encodingForTT encoding
	 * @return the glyph outline
	 * @throws IOException 
	 * @throws XFEException 
	 */
	public GeneralPath getOutlineForGlyphName(String glyphName,
			float fontSize, int dpi, EncodingType encodingForTT) throws IOException, XFEException {
		GeneralPath generalPath = null;
		// With the engine flag on, a name in the first font's placeholder set gets an outline of
		// AWT text instead of its charstring. That outline is built without dpi scaling or italic
		// shear.
		if(XtremeFontEngine.isEnabled()){
			if(fonts.get(0).getPlaceholderGlyphNames().contains(glyphName)){
				
			String str = _Arrays.g("");
			// The point size is truncated, so 10.8 becomes 10.
			Font f = new Font(AbstractCollection.g(""), Font.PLAIN, (int)fontSize);
			f =	f.deriveFont(AffineTransform.getScaleInstance(0.5, 0.3));
			TextLayout tl = new TextLayout(str, f, new FontRenderContext(new AffineTransform(),true, true));
			generalPath = 	(GeneralPath) tl.getOutline(null);
			AffineTransform transform = AffineTransform.getRotateInstance(Math.toRadians(270)); 
			generalPath = (GeneralPath) generalPath.createTransformedShape(transform);
			return generalPath;
			}
			
		}
		ArrayList<Float> arrListCoordinates = new ArrayList<Float>();
		ArrayList<String> arrListCommands = new ArrayList<String>();
		GlyphOutlineBuilder builder = new GlyphOutlineBuilder();
		 getTwoArrLists(arrListCoordinates, arrListCommands, glyphName);
		// Converts points to pixels: 12 pt at 144 dpi gives 24.
		fontSize = (fontSize * dpi) / 72;
		Double italicAngle = getItalicAngle();
		if(italicAngle != 0){
			generalPath = builder.getGeneralPath(glyphName, fontSize, arrListCoordinates, arrListCommands, this.getUnits_per_em());
			// The radian value itself is the x shear factor: -12 degrees gives about -0.209,
			// shifting a point at y = 100 by about -20.9.
			AffineTransform transform = AffineTransform.getShearInstance(Math.toRadians(italicAngle), 0);
			generalPath = (GeneralPath) generalPath.createTransformedShape(transform);
		}else{
			generalPath = builder.getGeneralPath(glyphName, fontSize, arrListCoordinates, arrListCommands, this.getUnits_per_em());
		}
		return generalPath;
	}
	
	
	
	 /* 
	  * Method to get two arraylists, one for storing coordinates and other for storing commands for the given glyphName
	  * 
	  */
	public int getTwoArrLists(ArrayList<Float> arrListCoordinates, ArrayList<String> arrListCommands, String glyphName) throws IOException, XFEException {
			// Passes the first font's charstrings and its global and local subroutines to a new
			// builder.
			Map<String, byte[]> charStringsDict = fonts.get(0).getCharStringsDict();
			GlyphOutlineBuilder builder = new GlyphOutlineBuilder();
			return builder.getTwoArrLists(arrListCoordinates, arrListCommands, glyphName, charStringsDict, null, true, null, 
					fonts.get(0).getGlobalSubrs(), fonts.get(0).getLocalSubrs());
	}



	/**
	 * Standard is appended in every case, giving [Standard, Standard], [Expert, Standard] or
	 * [Standard].
	 */
	public List<EncodingType> getSupportedEncodings() {
		List<EncodingType> supportedEncodings = new ArrayList<EncodingType>();
		FontEncoding standardEncoding = fonts.get(0).getEncoding();
		
		if(standardEncoding instanceof StandardEncoding){
			supportedEncodings.add(EncodingType.Standard);
		}else if(standardEncoding instanceof ExpertEncoding){
			supportedEncodings.add(EncodingType.Expert);
		}
		supportedEncodings.add(EncodingType.Standard);
		return supportedEncodings;
	}



	/**
	 * Parses from filePosition with a CID-keyed handler; the list created first is replaced by the
	 * handler's result.
	 */
	@Override
	public List<CffFont> readCIDData(FontDataReader reader) throws IOException {

		CFFHandler handler = new CFFHandler();
		fonts = new ArrayList<CffFont>();
		fontType = FontType.Type1;
		handler.cidKeyed = true;
		reader.setFilePointer(filePosition);
		fonts = handler.readCFFData(reader);
		return fonts;
	}



}
