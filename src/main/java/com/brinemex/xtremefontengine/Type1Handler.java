/*
 * Presents one font interface over four possible Type 1 loaders: a CID-keyed reader, a PFB reader,
 * an AFM loader and a PFM loader. check must run first. It tries the loaders in that fixed order
 * against one FontDataReader, keeps the first one that accepts the data, and sets a flag for the
 * kind that was found. The getters then forward to whichever loader was stored, each with its own
 * priority: mostly PFB before CID, while name and ascent look at AFM and PFM first. With no
 * suitable loader stored, many getters return null, 0 or -1, but several call the PFB loader
 * directly and need it to be present.
 */
package com.brinemex.xtremefontengine;

import java.awt.Font;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * This class contains the logic for handling Type1 fonts
 */
class Type1Handler implements IType1Font
{
	/**
	 * Loaders kept after a successful check; each stays null until check stores it, and most
	 * getters choose between pfbFont and cidKeyedFont by testing them for null.
	 */
	IType1PFB pfbFont;
	IType1PFM pfmFont;
	IType1AFM afmFont;
	IType1CIDKeyed cidKeyedFont; //CID keyed font

	/**
	 * Set by check when the matching loader is stored and never reset; getAscent, getFontName,
	 * getCopyright and getFontBBox choose a source by these flags rather than by null tests.
	 */
	private boolean pfbFound;
	private boolean pfmFound;
	private boolean afmFound;
	private boolean cidKeyedFound;

	/**
	 * Starts as Type1, and every successful branch of check sets Type1 again, so getFontType
	 * returns Type1 whatever kind was detected.
	 */
	private FontType fontType;
	/**
	 * These three are private and assigned nowhere else in the class, so check always passes null
	 * for them to the PFB, AFM and PFM verifiers.
	 */
	private String fontNameOverride = null;
	private String sourcePath = null;
	private String sourceName = null;

	/**
	 * Default Constructor
	 */
	public Type1Handler()
	{
		pfbFound = false;
		pfmFound = false;
		afmFound = false;
		cidKeyedFound = false;
		
		fontType = FontType.Type1;
	}
	
	// Tries the CID keyed, PFB, AFM and PFM loaders in turn
	public boolean check( FontDataReader gtStReader ) throws IOException
	{
		streamReader = gtStReader;
		boolean isFontDetected = false;

		CFFType1Font cidKeyed = new CFFType1Font();
		List cidData = new ArrayList();
    	cidData = null;
    	
    	// The CID-keyed test runs first, so data it accepts never reaches the PFB, AFM or PFM
    	// verifiers; on success the CID data is read from the same reader before returning.
    	if( isFontDetected = cidKeyed.check( streamReader ) )
    	{
    		cidData = cidKeyed.readCIDData( streamReader );
    		cidKeyedFont = cidKeyed;
    		
    		if( cidKeyedFont != null )
    			cidKeyedFound = true;
    		
    		fontType = FontType.Type1;
    		return true;
    	}	
		
    	Type1Font pfbType = new Type1Font();
    	// The current flags are passed in. On a first call they are all false, but on a repeated
    	// call on the same handler they still carry the results of earlier calls.
    	if( isFontDetected = pfbType.verifyPfb( streamReader, pfbFound, pfmFound, afmFound, fontNameOverride, this.sourcePath, this.sourceName ))
    	{
    		fontType = FontType.Type1;
    		// The PFB data is read only after verification succeeds and before the loader is
    		// stored, so an IOException here leaves pfbFont and pfbFound unchanged.
    		pfbType.readPFBData( streamReader );
    		pfbFont = pfbType;
    		
    		if( pfbFont != null )
    			pfbFound = true;
    		
    		return true;
    	}
    		
    	AFMFontLoader afm = new AFMFontLoader();
    	// The verifier's result is written straight into afmFound, so a failing test on a repeated
    	// call clears a flag that an earlier call had set.
    	afmFound = afm.verifyAfm( streamReader, pfbFound, pfmFound, afmFound, fontNameOverride, this.sourcePath, this.sourceName );
    	
    	if( afmFound)
    	{
    		fontType = FontType.Type1;
    		afmFont = afm;
    		
    		return true;
    	}
    	
    	PFMFontLoader pfm = new PFMFontLoader();
    	// As in the AFM branch, the PFM result is stored in pfmFound, and that flag then decides
    	// the branch.
    	pfmFound = pfm.verifyPfm( streamReader, pfbFound, pfmFound, afmFound, fontNameOverride, this.sourcePath, this.sourceName );
    	
    	if( pfmFound)
    	{
    		fontType = FontType.Type1;
    		pfmFont = pfm;
    		return true;
    	}
    	
    	
		// Reached only when all four tests fail; isFontDetected still holds the false from the PFB
		// test, so check returns false.
		return isFontDetected;
	}

	public FontType getFontType()
	{
		return this.fontType;
	}

	/**
	 * Private and read only inside check, which sets it on each call.
	 */
	private FontDataReader streamReader;





	public FontPropertyInfo getAFMPropertyInfo( int index )
	{
		return null;
	}

	public int getAFMPropertyCount()
	{
		return 0;
	}

	public int getAscent()
	{
		int ascent = 0;
		
		if( afmFound )
		{
			// AFM is preferred for ascent; the (int) cast drops any fractional part of the
			// ascender.
			ascent = (int)afmFont.getAscender();
			return ascent;
		}
		
		// Each earlier branch returns, so ascent is still 0 whenever this test and the later ones
		// are reached; the order AFM, PFM, PFB, CID alone decides the source, and 0 is returned
		// when no flag is set.
		if( pfmFound && ascent == 0)
		{
			ascent = pfmFont.getAscent();
			return ascent;
		}
		
		if( pfbFound && ascent == 0 )
		{
			ascent = pfbFont.getAscent();
			return ascent;
		}

		if( cidKeyedFound && ascent == 0 )
		{
			ascent = cidKeyedFont.getAscent();
		}
		
		return ascent;
	}

	public float getAdvanceWidthX( int gid, int fontSize )
	{
		return 0;
	}

	public int getDescent()
	{
		// Descent, bounding box, units per em, encodings and property count consult only the PFB
		// and CID loaders, tested by null reference, with PFB taking priority.
		if( pfbFont != null )
		{
			return pfbFont.getDescent();
		}

		if( cidKeyedFont != null )
		{
			return cidKeyedFont.getDescent();
		}
		
		return 0;

	}

	public int[] getBBox()
	{
		if( pfbFont != null )
		{
			return pfbFont.getBBox();
		}

		if( cidKeyedFont != null )
		{
			return cidKeyedFont.getBBox();
		}
		
		return null;
	}

	public Boolean getFixedPitch()
	{
		// Needs a stored PFB loader: if check stored another kind, pfbFont is null and this call
		// throws NullPointerException. The embed lengths, force-bold, italic angle and
		// charcode-to-name getters below have the same requirement.
		return pfbFont.getFixedPitch();
	}

	public String getFontName()
	{
		// Name sources are tried as AFM, then the PFM's Windows name, then PFB, then CID, so an
		// AFM name wins even when flags from earlier check calls are also set.
		if(afmFound)
		{
			return afmFont.getFontName();
		}
		
		if(pfmFound)
		{
			return pfmFont.getWindowsName();
		}
		
		if(pfbFound)
		{
			return pfbFont.getFontName();
		}

		if(cidKeyedFound)
		{
			return cidKeyedFont.getFontName();
		}
		
		return null;
	}

	public String getFullName()
	{
		return null;
	}

	public String getFamilyName()
	{
		return null;
	}

	public int getUnits_per_em()
	{
		if( pfbFont != null )
			return pfbFont.getUnits_per_em();

		if( cidKeyedFont != null )
			return cidKeyedFont.getUnits_per_em();

		return 0;
	}

	public List<EncodingType> getSupportedEncodings()
	{
		if( pfbFont != null )
			return pfbFont.getSupportedEncodings();

		if( cidKeyedFont != null )
			return cidKeyedFont.getSupportedEncodings();

		return null;
	}

	public int getPropertyCount() throws XFEException
	{
		if( pfbFont != null )
		{
			return pfbFont.getPropertyCount();
		}

		if( cidKeyedFont != null )
		{
			return cidKeyedFont.getPropertyCount();
		}
		
		return 0;
	}

	public long getEmbedStreamLength1()
	{
		return pfbFont.getEmbedStreamLength1();
	}

	public long getEmbedStreamLength2()
	{
		return pfbFont.getEmbedStreamLength2();
	}

	public long getEmbedStreamLength3()
	{
		return pfbFont.getEmbedStreamLength3();
	}

	public boolean isForceBold()
	{
		return pfbFont.getForceBold();
	}

	public Double getItalicAngle()
	{
		return pfbFont.getItalicAngle();
	}

	public byte[] getStreamforEmbedding( boolean embeddedType, List<String> listOfGlyphs ) throws IOException, XFEException
	{
		byte[] fontProgram = null;
		
		// Only a PFB loader supplies embedding bytes here; with any other source this returns
		// null.
		if( pfbFont != null )
			return pfbFont.getStreamforEmbedding( embeddedType, listOfGlyphs );

		if( cidKeyedFont != null )
		{

		}
		
		
		return fontProgram;
	}

	public int getGlyphID( String glyphName ) throws IOException
	{
		if( pfbFont != null )
		{
			return pfbFont.getGlyphID( glyphName );
		}

		if( cidKeyedFont != null )
		{
			return cidKeyedFont.getGlyphID( glyphName );
		}
		
		// -1 means there is no PFB or CID loader in which to look up the name.
		return -1;
	}

	public String getGlyphName( int glyphId ) throws IOException, XFEException
	{
		if( pfbFont != null )
		{
			return pfbFont.getGlyphName( glyphId );
		}

		if( cidKeyedFont != null )
		{
			return cidKeyedFont.getGlyphName( glyphId );
		}
		
		return null;
	}

	public int getNumberOfGlyphs()
	{
		if( pfbFont != null )
		{
			return pfbFont.getNumberOfGlyphs();
		}

		if( cidKeyedFont != null )
		{
			return cidKeyedFont.getNumberOfGlyphs();
		}
		
		return 0;
	}

	public TreeMap<Integer, String> getGlyphIDNameMap() throws IOException
	{
		if( pfbFont != null )
		{
			return pfbFont.getGlyphIDNameMap();
		}

		if( cidKeyedFont != null )
		{
			return cidKeyedFont.getGlyphIDNameMap();
		}
		
		return null;
	}

	public Font getJavaAWTFont( boolean registerInGraphicsEnvironment, boolean installInOSPvtFontCollection, boolean[] isFontInstalledInOS )
	{
		return null;
	}
	
	public int getPFMPropertyCount()
	{
		return 0;
	}

	public FontPropertyInfo getPFMPropertyInfo( int index )
	{
		return null;
	}
	
	public int getPFBPropertyCount()
	{
		return 0;
	}

	public FontPropertyInfo getPFBPropertyInfo( int index )
	{
		return null;
	}

	public int getTwoArrLists(ArrayList<Float> arrListCoordinates, ArrayList<String> arrListCommands, String character) throws IOException, XFEException
	{
		if( pfbFont != null )
		{
			return pfbFont.getTwoArrLists( arrListCoordinates, arrListCommands, character );
		}

		if( cidKeyedFont != null )
		{
			return cidKeyedFont.getTwoArrLists( arrListCoordinates, arrListCommands, character );
		}
		
		return 0;
	}

	public boolean isAFMFound()
	{
		return false;
	}

	public boolean isPFBFound()
	{
		return false;
	}

	public boolean isPFMFound()
	{
		return false;
	}

	public FontPropertyInfo getPropertyInfo( int index ) throws XFEException
	{
		if( pfbFont != null )
		{
			return pfbFont.getPropertyInfo( index );
		}

		if( cidKeyedFont != null )
		{
			return cidKeyedFont.getPropertyInfo( index );
		}
		
		return null;
	}

	public String getPFMFilePath() {

		return null;
	}

	public String getPFBFilePath() {

		return null;
	}

	public String getAFMFilePath() {

		return null;
	}

	public IType1PFM getPFM() {

		return pfmFont;
	}

	public String getCopyright() {
		
		if(pfmFound)
		return pfmFont.getCopyright();
		else return null;
	}

	public String getGlyphNameForCharcode(int charcode) throws IOException, XFEException {
		
		return pfbFont.getGlyphNameForCharcode(charcode);
	}


	public void close() throws IOException
	{
		// Both loaders are closed when both are present; the AFM and PFM loaders are not closed
		// here.
		if( pfbFont != null )
		{
			pfbFont.close();
		}

		if( cidKeyedFont != null )
		{
			cidKeyedFont.close();
		}
	}

	public int[] getFontBBox() {

		// Unlike getBBox, this tests pfbFound and never falls back to the CID loader, so a
		// CID-keyed font yields null here.
		if( pfbFound )
		{
			return pfbFont.getBBox();
		}
		else
		{
			return null;
		}
	}

	public GeneralPath getOutlineForCharcode(int charCode, float fontSize, int resolutionDPI, EncodingType encoding) throws IOException, XFEException
	{
		// The three outline getters share one order: PFB first, then CID, and null when neither
		// loader is stored.
		if( pfbFont != null )
		{
			return pfbFont.getOutlineForCharcode(charCode, fontSize, resolutionDPI, encoding);
		}

		if( cidKeyedFont != null )
		{
			return cidKeyedFont.getOutlineForCharcode(charCode, fontSize, resolutionDPI, encoding);
		}
		
		
		return null;
	}

	public GeneralPath getOutlineForGlyphName(String glyphName, float fontSize, int resolutionDPI, EncodingType encoding) throws IOException, XFEException 
	{
		if( pfbFont != null )
		{
			return pfbFont.getOutlineForGlyphName( glyphName, fontSize, resolutionDPI, encoding );
		}

		if( cidKeyedFont != null )
		{
			return cidKeyedFont.getOutlineForGlyphName( glyphName, fontSize, resolutionDPI, encoding );
		}
		
		return null;
	}

	public GeneralPath getOutlineForGlyphID(int glyphID, float fontSize, int resolutionDPI, EncodingType encoding) throws IOException, XFEException
	{
		if( pfbFont != null )
		{
			return pfbFont.getOutlineForGlyphID( glyphID, fontSize, resolutionDPI, encoding );
		}

		if( cidKeyedFont != null )
		{
			return cidKeyedFont.getOutlineForGlyphID( glyphID, fontSize, resolutionDPI, encoding );
		}
		
		return null;
	}
}
