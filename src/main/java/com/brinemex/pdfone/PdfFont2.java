/*
 * Abstract base for PDF font objects that holds the state parsed from a font dictionary (encoding
 * type, Differences entries, metrics, widths, ToUnicode data and an optional font-processor font)
 * and turns character codes into Unicode text. A static map from glyph name to code points is
 * shared by every instance and is loaded from a class-path resource by loadGlyphToUnicodeMap.
 * getAdoebGlypeMappedText reads that map, so the load must succeed before any text is mapped.
 * getEncodedTextForNonEmbFont tries the Differences entry for each character first, then the code
 * table picked by encodingType, then the ToUnicode-derived map. Subclasses supply the conversion
 * for embedded fonts.
 */
package com.brinemex.pdfone;

import java.awt.Font;
import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;

abstract class PdfFont2 extends PdfRenderable {

    protected Font font = null;

    protected String javaFontFamilyName = "";

    protected String fontResourceName;

    static final int CODE_SPACE_32 = 32;

    /**
     * Picks the branch in getResolvedCharCode and getEncodedTextForNonEmbFont: 1 and 2 each use
     * their own code table, 6 and 7 share codeTable6, and any other value passes codes through
     * unchanged.
     */
    int encodingType;

    /**
     * For encoding types 6 and 7, true skips codeTable6: getResolvedCharCode keeps the code, and
     * text mapping uses charCodeToUnicodeMap or the raw character.
     */
    boolean symbolic;

    int[] charCodes;

    /**
     * Keyed by Integer character code; only PdfName values are read as glyph names, and other
     * values are ignored.
     */
    HashMap differences;

    int codeOffset;

    protected FontProcessorFont fontProcessorFont = null;

    /**
     * Gates dispose, which releases fontProcessorFont only while this is true.
     */
    protected boolean isFontProcessorFont;

    double scaleFactor;

    int fontIndex;

    int sizeValue;
    
    int entryIndex;

    int fontFlags;

    int charCount;
    
    boolean migrationFlag;
    	
    boolean processed;
    
    boolean documentFont;
    
    boolean hasEncoding;
    
    String encodingName;
    
    String baseEncodingName;
    
    boolean hasToUnicode;
    
    /**
     * setToUnicodeStream stores the caller's buffer reference as given, so later changes to that
     * buffer are seen here.
     */
    protected ByteBuffer ToUnicodeStream;
    
    /**
     * Keyed by Integer character code; values are an Integer for one code point or an int[] for
     * several, the same shapes as glyphToUnicode.
     */
    protected HashMap charCodeToUnicodeMap;
    
    boolean cached; 
    
    boolean widthsLoaded;
    
    float ascent;

    float italicAngle;

    float descent;
    
    int[] widths;
    
    boolean bold;
    
    float textScale;
    
    HashMap glyphMap;
    
    /**
     * Shared by all fonts; null until loaded, and set back to null when a load fails.
     */
    static HashMap glyphToUnicode;
    
    /**
     * Starts true and becomes false only after a successful load, so one success stops all later
     * reloads, while a failure leaves it true and allows a retry.
     */
    static volatile boolean mapLoaded = true;

    /* font type: 1 Type 1, 2 TrueType, 3 Type 3, 4 Type 0 (CID) */
    int fontType;

    String fontName;

    String baseFontName;

    int fontStyle;

    boolean isEmbedded;

    boolean isCIDFont;

    int firstChar;

    int missingWidth;

    float defaultWidth;

    int missingGlyphCode;

    /* vertical displacement of the glyphs without their own (DW2) */
    float[] glyphOffset;

    /* vertical displacements by character code (W2) */
    HashMap glyphHeightCorrections;

    boolean isEmbedded() {
        return isEmbedded;
    }

    /**
     * The body is empty, so rendering a font through PdfRenderable draws nothing.
     */
    public void render(Graphics2D graphics, PdfPageRenderer viewerPageRenderer) {
    }

    double getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Subclasses return one string per encoded unit of the text for fonts whose programs are
     * embedded.
     */
    abstract String[] getEncodedTexForEmbFont(String text);

    /**
     * To get glyph name for the corresponding key = character code from
     * Differences objects.
     */
    protected String getGlyphNameFromDifferences(int key) {
        // With no Differences map there is no override, and callers fall back to their encoding
        // tables.
        if (differences == null)
            return null;
        // A char argument is widened to int and boxed, so the map's keys must be Integer for a
        // lookup to hit.
        Object diffItem = differences.get(new Integer(key));
        if (diffItem instanceof PdfName)
            return ((PdfName) diffItem).getName();
        return null;
    }

    // Reads the octal digits of the value as a decimal number.
    protected int decToOctal(int dec) {
        // For example, 160 becomes the string "240", which is parsed as the int 240, the form the
        // code tables and case labels use.
        return Integer.parseInt(Integer.toOctalString(dec));
    }

    protected int octToDec(int oct) {
        // The inverse of decToOctal: 240 is read as base 8 and gives 160. A value containing the
        // digit 8 or 9, such as 289, throws NumberFormatException.
        return Integer.parseInt(String.valueOf(oct), 8);
    }

    boolean isProcessed() {
        return processed;
    }

    void setProcessed(boolean processed) {
        this.processed = processed;
    }

    static synchronized void loadGlyphToUnicodeMap() throws PdfException {
    	// Synchronized on the class, so two threads cannot both build the map, and the body runs
    	// only while no successful load has happened.
    	if(mapLoaded && glyphToUnicode==null){
        
		BufferedReader reader =null;
		try{
		    String sp=PdfGraphicsState.decodeString("");
		    String rp=PdfPoint.decodeText("");
			// The resource is found through the class loader of loaderClass, which is resolved and
			// cached on first use. If the resource is absent, getResourceAsStream returns null,
			// the InputStreamReader constructor throws, and the catch below turns that into a
			// PdfException.
			reader = new BufferedReader(new InputStreamReader(
					((loaderClass == null) ? (loaderClass = loadClassByName("")) : loaderClass).getClassLoader().getResourceAsStream(rp) ));
			if(reader == null)
		       	throw new IOException(new StringBuffer().insert(0,PdfGraphicsState.decodeString("")).append(sp).append(PdfPoint.decodeText("")).toString());
			glyphToUnicode=new HashMap();
			String line = null;
			StringTokenizer tokenizer=null;
			String tempString=null;						
				line = reader.readLine();
			
			// Each entry maps a glyph name to one or more hexadecimal code points.
			while( line != null){
				// Skips lines that start with the decoded prefix and any line that has no
				// semicolon.
				if(!line.startsWith(PdfGraphicsState.decodeString("")) && line.indexOf(';') != -1) {
				// The first token is the glyph name and the second is its hexadecimal code point
				// field. A line with only one token throws here, and that aborts the whole load.
				tokenizer = new StringTokenizer( line, PdfPoint.decodeText(""));
				String key = ((String) tokenizer.nextToken()).trim();
				
				tempString = ((String)tokenizer.nextToken()).trim();
				// A space inside the field means several code points: "0041 0042" is stored as
				// int[]{0x41, 0x42}, while "0041" is stored as Integer 65.
				if( tempString.indexOf(' ') != -1 ){
					StringTokenizer secondLevelTokens = new StringTokenizer( tempString);
					int[] value = new int[secondLevelTokens.countTokens()];
					for( int tokenCount = 0; tokenCount < value.length; tokenCount++){
						String codePoint = (String)secondLevelTokens.nextToken();
						value[tokenCount] = Integer.parseInt( codePoint, 16);
						
					}
					glyphToUnicode.put( key, value);
				}else{

                    Integer value = new Integer( Integer.parseInt(tempString, 16));
                    glyphToUnicode.put( key, value);
                }
				}
			     
				line = reader.readLine();
			}
            // Marks success so that later calls return at once.
            mapLoaded = false;
		}catch(Exception e){
			// Any failure, such as malformed hex or a missing token, discards the partial map so
			// the next call rebuilds it from scratch.
			glyphToUnicode=null;			
			throw new PdfException(PdfGraphicsState.decodeString(""));
		}
		finally {
            // Errors while closing are swallowed, so they never hide a successful load or replace
            // the PdfException already thrown.
            if (reader != null){
            	try {
            		reader.close();
                } catch(IOException e) {
                	
                }
            	
            }
        }
    }
    }
    
    /**
     * Returns null for an unknown name. glyphToUnicode must already be loaded, or the get throws
     * NullPointerException. Each code point is cast to char, which keeps only its low 16 bits.
     */
    protected String getAdoebGlypeMappedText( String glyphName) {
        Object mappedValue = glyphToUnicode.get( glyphName);
        String result = null;
        if( mappedValue != null ){
            if( mappedValue instanceof Integer ){
                result = String.valueOf( (char)((Integer) mappedValue).intValue());
            }else{
                // The code points of an int[] entry are joined in their stored order.
                result = "";
                int[] intArray = (int[]) mappedValue;
                for( int i = 0; i < intArray.length; i++){
                    result += (char)intArray[i];
                }
            }
        }
        return result;
    }
    
    /**
     * Only a code with a Differences glyph name can change: that name is looked up in a glyph-name
     * list, and the code at the same index, converted from octal-digit form, is returned. Every
     * miss returns the key unchanged. encodingName must be non-null whenever a Differences name
     * exists, because equalsIgnoreCase is called on it.
     */
    protected int getResolvedCharCode(int key) throws PdfException {
    	String glyphName = getGlyphNameFromDifferences(key);
    	if (glyphName != null) {
    		int index;
    		// The first two branches use the parallel name and code arrays of EncodingTables; the
    		// second drops the glyph name's first character before searching.
    		if (encodingName.equalsIgnoreCase(PdfPoint.decodeText("")))
    			if ((index = Arrays.asList(EncodingTables.primaryGlyphNames).indexOf(glyphName)) != -1)
    				return octToDec(EncodingTables.primaryCodes[index]);
    			else
    				return key; 
    		else if (encodingName.equalsIgnoreCase(""))
    			if ((index = Arrays.asList(EncodingTables.secondaryGlyphNames).indexOf(glyphName.substring(1, glyphName.length()))) != -1)
    				return octToDec(EncodingTables.secondaryCodes[index]);
    			else
    				return key;
    		else
    			if ((index = Arrays.asList(standardGlyphNames).indexOf(glyphName)) != -1) {
    				// standardGlyphNames runs parallel to codeTable1, codeTable2 and codeTable6,
    				// so the index found by name selects the code for the current encoding type.
    				switch (encodingType) {
    					case ( 1 ):
    						return octToDec(codeTable1[index]);
    					case ( 2 ):
    						return octToDec(codeTable2[index]);
    					case ( 6 ):
    					case ( 7 ):
    						// Symbolic fonts of type 6 or 7 keep their own code here.
    						if (!symbolic)
    							return octToDec(codeTable6[index]);
    							else return key;
    					default: return key;
    				}
    			} else
    				return key; 
        }
        // Codes with no Differences glyph name are returned as given.
        return key;
    }
    
    

    /**
     * Builds the Unicode text one character at a time. Characters that hit no table are either
     * dropped or copied through unchanged, depending on the branch, so the output length can
     * differ from the input length.
     */
    protected String getEncodedTextForNonEmbFont(String text ) throws PdfException{
    	StringBuffer returnText = new StringBuffer();
    	int index=0;
    	String glyphName="";
    	String tempEncodedText= ""; 
    	int octCode=0;
    	for (index = 0; index < text.length(); index++) {
    		char charAt = text.charAt(index);
        	// Holds the octal-digit form of the code: 'A' (65) becomes 101. Case label 240
        	// therefore matches char 160, and 312 matches char 202.
        	octCode = decToOctal(charAt);
            if ((glyphName = getGlyphNameFromDifferences(charAt)) != null) {
                // The glyph name's first character is dropped before the lookup, as in the second
                // branch of getResolvedCharCode.
                tempEncodedText = getAdoebGlypeMappedText(glyphName.substring(1));
                if( tempEncodedText != null){
                    returnText.append( tempEncodedText);
                }else{
                	// A glyph name with no Unicode entry keeps the original character.
                	returnText.append(String.valueOf(text.charAt(index)));
                }
            } else {
                switch( encodingType) {
                    case( 1 ):

                         // Two fixed codes map to fixed glyph names; any other code is searched
                         // linearly in codeTable1, and its index names the glyph in
                         // standardGlyphNames.
                         switch( octCode ) {
                             
                             case( 240 ):

                                  // continue moves to the next character. Every path in cases 1
                                  // and 2 ends this way, so neither falls into the case after it.
                                  returnText.append( getAdoebGlypeMappedText(PdfPoint.decodeText(""))); continue;
                             case( 255 ):
                             	
                                  returnText.append( getAdoebGlypeMappedText(PdfGraphicsState.decodeString(""))); continue;
                             default:
                                 
                                 int i=0;
                                 for (i = 0; i < codeTable1.length && codeTable1[i] != octCode; i++);
                                 if (i < codeTable1.length) {
                                	 returnText.append(getAdoebGlypeMappedText(standardGlyphNames[i])); continue;
                                 }else
                                 if(charAt > 0x20 && charAt <= 0xff) {
                                	  	// A code not in the table but within 0x21 to 0xFF maps to
                                	  	// one fixed glyph. Control characters, 0x20 and codes
                                	  	// above 0xFF that are not in the table are dropped.
                                	  	returnText.append(getAdoebGlypeMappedText(PdfGraphicsState.decodeString(""))); continue;
                                 }
                                 continue;
                         }
                    case( 2 ):

                        // Only char 202 has a fixed glyph; other codes are looked up in
                        // codeTable2, and unmatched ones are dropped.
                        switch( octCode) {
                            case( 312 ):

                                  returnText.append(getAdoebGlypeMappedText(PdfPoint.decodeText(""))); continue;
                            default:
                                
                                int i = 0;
                                for (i = 0; i < codeTable2.length && codeTable2[i] != octCode; i++);
                                if (i < codeTable2.length) {
                                    returnText.append(getAdoebGlypeMappedText(standardGlyphNames[i])); continue;
                                }
                                continue;
                            
                        }
                    case( 6 ):
                    case( 7 ):
                    	// Non-symbolic types 6 and 7 use codeTable6, and codes not found there are
                    	// dropped.
                    	if(!symbolic){
                    	
                        	int i = 0;
                            for (i = 0; i < codeTable6.length && codeTable6[i] != octCode; i++);
                            if (i < codeTable6.length)  {
                                returnText.append(getAdoebGlypeMappedText(standardGlyphNames[i])); continue;
                            }
                            continue;    	
                    }else if( charCodeToUnicodeMap != null){
                        // Symbolic fonts with a ToUnicode-derived map translate each code through
                        // it; an Integer value gives one char and an int[] gives several in order.
                        char key;
                        StringBuffer tempValue = new StringBuffer();
                        Object mappedValue;
                        // A NUL character adds nothing to the output.
                        if( ( key = text.charAt( index)) != 0 ){
                            if( ( mappedValue = charCodeToUnicodeMap.get( new Integer((int)key) )) != null ){
                                if( mappedValue instanceof Integer )
                                    tempValue.append( (char)((Integer)mappedValue).intValue());
                                else
                                    for( int i = 0; i < ((int[])mappedValue).length; i++ ){
                                        tempValue.append( (char)((int[])mappedValue)[i]);
                                    }
                            }else{
                                // A code missing from the map is copied through unchanged.
                                tempValue.append(text.charAt(index));
                            }
                        }
                        returnText.append( tempValue.toString());
                    }else{
                        // Symbolic fonts without a ToUnicode map copy the raw code.
                        returnText.append(charAt);
                    }
                    // Leaves the switch only, so the loop goes on with the next character.
                    break;
                    default:
                        // Other encoding types copy every character unchanged.
                        returnText.append(charAt);
                }
            }
        }
        return returnText.toString();
    }
    
    /**
     * Only the font-processor font is released, and only when the flag is set and the font is
     * non-null; otherwise nothing happens.
     */
    protected void dispose() throws IOException {
        if( isFontProcessorFont ){
            if( fontProcessorFont != null )
                fontProcessorFont.dispose();
        }
    }

    void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    boolean isFontProcessorFont() {
        return isFontProcessorFont;
    }

    FontProcessorFont getFontProcessorFont() {
        return fontProcessorFont;
    }

    void setToUnicodeStream( ByteBuffer buffer) {
        ToUnicodeStream = buffer;
    }
    /**
     * Filled lazily by loadGlyphToUnicodeMap; its class loader is the one used to find the glyph
     * resource.
     */
    static Class loaderClass;

    /**
     * Returns exactly one entry per input character: the Differences glyph name, kept whole with
     * nothing stripped, or else the character itself. For "ab" with a name mapped only for 97, the
     * result is that name followed by "b".
     */
    protected String[] getEncodedTextForEmbSymbolicFont(String text) {
        String value = "";
        String[] encodedTextArray = new String[text.length()];
        for (int i = 0; i < text.length(); i++) {
            String glyphName = "";
            char key;
            
            if ((glyphName = getGlyphNameFromDifferences(key=text.charAt(i))) != null)
                value = new String(glyphName);
            else
                value = String.valueOf(text.charAt(i));

            encodedTextArray[i] = new String(value);
        }
        return encodedTextArray;
    }
    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError carrying the cause, so
     * the lazy lookup in loadGlyphToUnicodeMap needs no checked-exception handling of its own.
     */
    static Class loadClassByName(String className) {
        
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Several of the following constants share a value, for example CODE_WIDTH_2, CODE_WIDTH_2_B
     * and CODE_WIDTH_2_ALT are all 2, so a comparison against one also matches the others.
     */
    static final int KIND_ZERO = 0;

    static final int CODE_WIDTH_3 = 3;

    static final int CODE_WIDTH_7 = 7;

    static final int CODE_WIDTH_6 = 6;
    
    static final int CODE_WIDTH_5 = 5;

    static final int CODE_WIDTH_4 = 4;

    static final int CODE_WIDTH_2 = 2;

    static final int KIND_ONE = 1;
    
    static final int CODE_WIDTH_2_B = 2;
    
    static final int CODE_WIDTH_4_B = 4;

    static final int KIND_ONE_ALT =  1;

    static final int CODE_WIDTH_3_ALT =  3;

    static final int CODE_WIDTH_2_ALT =  2;

    static final int CODE_WIDTH_5_ALT =  5;

    static final int CODE_WIDTH_4_ALT =  4;

    /**
     * Each code table pairs index i with standardGlyphNames[i] and stores codes in the octal-digit
     * form that decToOctal produces.
     */
    static final int[] codeTable1 = new int[] {};
    static final int[] codeTable2 = new int[] {};
    static final int[] codeTable6 = new int[] {};

    static final int[] emptyCodes = new int[] {};
    /**
     * The index of each name is shared with the code tables. The entries are filled by decode
     * calls when the class is initialized, so those calls run before any font method is used.
     */
    static final String[] standardGlyphNames = new String[]{
        "", PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""),
        PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""),
        PdfGraphicsState.decodeString(""), "", "", PdfPoint.decodeText(""), "", "", PdfGraphicsState.decodeString(""),
        PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""),
        PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), "", "", "", "", PdfGraphicsState.decodeString(""),
        PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), "", "", "",
        PdfGraphicsState.decodeString(""), "", "", PdfPoint.decodeText(""), "", PdfGraphicsState.decodeString(""),
        PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""),
        PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), "", "", "", "",
        PdfPoint.decodeText(""), "", PdfGraphicsState.decodeString(""), "", PdfPoint.decodeText(""),
        PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), "", "",
        "", PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""),
        PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""),
        PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""),
        PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""),
        PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""),
        PdfPoint.decodeText(""), "", PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""),
        PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""),
        PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""),
        PdfGraphicsState.decodeString(""), "", PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""),
        PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""),
        PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""),
        PdfPoint.decodeText(""), "", PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""),
        PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""),
        PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""),
        PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""),
        PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""),
        PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""),
        PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), "", PdfPoint.decodeText(""),
        PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""),
        PdfGraphicsState.decodeString(""), "", PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""),
        PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""),
        PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), "",
        PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), "", PdfGraphicsState.decodeString(""),
        PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), "", "", "",
        PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), "",
        PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""),
        PdfGraphicsState.decodeString(""), "", PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""),
        PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""),
        PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""),
        PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""),
        PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""),
        PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""),
        PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""),
        PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""),
        PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), "",
        PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""),
        PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""),
        PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""),
        PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""),
        PdfPoint.decodeText(""), "", PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""),
        PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""),
        PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""),
        PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""),
        PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""),
        PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""),
        PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""),
        PdfGraphicsState.decodeString(""), "", "", PdfPoint.decodeText(""), "", PdfGraphicsState.decodeString(""),
        PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""), PdfPoint.decodeText(""), PdfGraphicsState.decodeString(""),
        PdfPoint.decodeText("")};
    }
