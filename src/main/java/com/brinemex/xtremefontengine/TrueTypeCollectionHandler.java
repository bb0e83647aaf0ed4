/*
 * Reads a TrueType Collection through a FontDataReader and exposes one member font at a time
 * through the FontDescriptor interface. check must run first: it verifies the tag, reads the font
 * count and per-font offsets from the header, and builds one TrueTypeHandler per offset, keeping
 * in fonts only those whose own check succeeds. Nearly every getter then forwards to the font at
 * selectedFontIndex, which setSelectedFontIndex changes only within the range of fonts. Each
 * property setter throws XFEException instead of storing anything. getPropertyCount fills
 * declaredMethods by reflection, and getPropertyInfo reads it by index, so the count call must
 * come first.
 */
package com.brinemex.xtremefontengine;

import java.awt.Font;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import net.sf.retrotranslator.runtime.java.util._Arrays;

/**
 * Wraps many parsed member fonts behind one descriptor; the wrapper holds header data and the
 * selection, while metrics, names and outlines live in the member ITrueTypeFont objects.
 */
class TrueTypeCollectionHandler implements FontDescriptor{

	/**
	 * Font count read from the collection header; it can exceed fonts.size() because members that
	 * fail their own check are left out of fonts.
	 */
	long numOfFontsInCollection = 0;
	/**
	 * Header offsets in header order, one per declared font; an index here matches fonts only
	 * while no earlier member was skipped.
	 */
	long []tableOffsets;
	/**
	 * Position in fonts, not in tableOffsets, of the member all delegating getters read; starts at
	 * 0 and setSelectedFontIndex keeps it inside the list size at the time it is set.
	 */
	int selectedFontIndex = 0;
	
	/**
	 * Set again by check after the tag matches; since setFontType always throws, this stays
	 * TrueTypeCollection.
	 */
	public FontType typeOfFont = FontType.TrueTypeCollection;
	/**
	 * Filled by check in header order with members that parsed; e.g. with three offsets where the
	 * second fails, fonts holds two entries and index 1 is the header's third font.
	 */
	List<ITrueTypeFont> fonts = new ArrayList<ITrueTypeFont>();
	/**
	 * Stored by check and handed on to each TrueTypeHandler, so every member reads from this same
	 * reader.
	 */
	private FontDataReader fileReader;
	
	/**
	 * Filled by getPropertyCount with the filtered methods sorted by trimmed name; getPropertyInfo
	 * reads it by index.
	 */
	private Method[] declaredMethods;
	/**
	 * Holds the same sorted methods as declaredMethods after getPropertyCount.
	 */
	private Method[] sortedMethods;
	
	/**
	 * Property changes are refused: this setter and every other property setter below throw
	 * XFEException without touching state, leaving setSelectedFontIndex as the only mutator.
	 */
	public void setDesigner(String designer) throws XFEException {

		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));
	}

	/**
	 * The collection stores no per-font metrics, so this and the getters of the same shape return
	 * whatever the currently selected member reports, with 0 or null as the fallback for numeric
	 * and object results.
	 */
	public int getMaxCompositePoints() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getMaxCompositePoints();
		
		return 0;
	}

	public String getPostscriptName() {
		
		// Each member has its own name records, so the result changes when setSelectedFontIndex
		// picks another font.
		if(fonts != null)
			return fonts.get(selectedFontIndex).getPostscriptName();
		
		return null;
	}

	public int getMaxTwilightPoints() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getMaxTwilightPoints();
		
		return 0;
	}

	public void setVendorURL(String vendorURL) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));
	}

	public int getTypoAscender() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getTypoAscender();
		
		return 0;
	}

	public short getSuperscriptXOffset() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getSuperscriptXOffset();
		
		return 0;
	}

	public void setMaxComponentDepth(int maxComponentDepth)	throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));
	}

	public String getPreferredFamily() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getPreferredFamily();
		
		return null;
	}

	public void setDesignerURL(String designerURL) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));
	}

	public int getWidthClass() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getWidthClass();
		
		return 0;
	}

	public String getSampleText() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getSampleText();
		
		return null;
	}

	public String getCompatibleFullName() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getCompatibleFullName();
		
		return null;
	}

	public GlyphData getGlyphInfo(int glyphID) {
		
		// The glyph ID is interpreted in the selected member only; members of one collection have
		// separate glyph sets.
		if(fonts != null)
			return fonts.get(selectedFontIndex).getGlyphInfo(glyphID);
		
		return null;
	}

	public short getAvgCharWidth() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getAvgCharWidth();
		
		return 0;
	}

	public int getMaxContours() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getMaxContours();
		
		return 0;
	}

	public void setCompatibleFullName(String compatibleFullName) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));
	}

	public int getMaxStackElements() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getMaxStackElements();
		
		return 0;
	}

	public short getSubscriptXOffset() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getSubscriptXOffset();
		
		return 0;
	}

	public short getHorizontalCaretSlopeRise() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getHorizontalCaretSlopeRise();
		
		return 0;
	}

	public String getGlyphName(int glyphID) {
		
		// Looks up the name in the selected member's glyph set, so the same glyphID can give
		// different names after the selection changes.
		if(fonts != null)
			return fonts.get(selectedFontIndex).getGlyphName(glyphID);
		
		return null;
	}

	/**
	 * Returns the same value as getHorizontalAscent, widened from short to int.
	 */
	public int getAscent() {
		
		return getHorizontalAscent();
	}

	public void setType(short type) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public void setHorizontalCaretSlopeRise(short horizontalCaretSlopeRise)	throws XFEException {

		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public int getWinDescent() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getWinDescent();
		
		return 0;
	}
	
	/**
	 * Indexes fonts, not the header order, so with skipped members index i may not be the header's
	 * i-th font; an index outside the list makes List.get throw IndexOutOfBoundsException.
	 */
	public ITrueTypeFont getFontAtIndex(int index){
		
		return fonts.get(index);
	}
	
	public void setYMaxExtent(short yMaxExtent) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public void setMinMemType1(long minMemType1) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public void setPreferredFamily(String preferredFamily) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public void setVerticalAscent(short verticalAscent) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public long getMaxMemType42() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getMaxMemType42();
		
		return 0;
	}

	public void setNumberOfGlyphs(int numberOfGlyphs) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	/**
	 * Version string of the selected member, not of the collection header; check reads past the
	 * header's version bytes without keeping them.
	 */
	public String getVersion() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getVersion();
		
		return null;
	}

	public long getMaxMemType1() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getMaxMemType1();
		
		return 0;
	}

	public short getSubscriptYSize() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getSubscriptYSize();
		
		return 0;
	}

	public short getAdvanceHeightMax() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getAdvanceHeightMax();
		
		return 0;
	}

	public void setMaxPoints(int maxPoints) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public void setVerticalCaretOffset(short verticalCaretOffset)	throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public int getMaxZones() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getMaxZones();
		
		return 0;
	}

	public int getWinAscent() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getWinAscent();
		
		return 0;
	}

	public void setVerticalDescent(short verticalDescent) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public int getTypoDescender() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getTypoDescender();

		return 0;
	}

	public void setVerticalCaretSlopeRun(short verticalCaretSlopeRun)	throws XFEException {

		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public String getLicenseDescription() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getLicenseDescription();

		return null;
	}

	/**
	 * Lists encodings of the selected member only; other members may support a different set.
	 */
	public List<EncodingType> getSupportedEncodings() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getSupportedEncodings();

		return null;
	}

	public void setAvailableTables(String[] availableTables) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));
	}

	/**
	 * Returns 0 for every glyph and size, without consulting any member font.
	 */
	public float getAdvanceWidthX(int gid,int fSize) {
		return 0;
	}
	
	public void setSubscriptXOffset(short subscriptXOffset) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}
	
	/**
	 * Position in fonts, matching getFontAtIndex and getAllFonts, not in the header's offset
	 * table.
	 */
	public int getSelectedFontIndex(){
		return selectedFontIndex;
	}

	public short getVerticalCaretOffset() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getVerticalCaretOffset();
		
		return 0;
	}
	
	public short getStrikeoutPosition() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getStrikeoutPosition();
		
		return 0;
	}

	/**
	 * Table count of the selected member's own table directory, not a count over the collection.
	 */
	public int getTableCount() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getTableCount();
		
		return 0;
	}

	public int getMaxCompositeContours() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getMaxCompositeContours();
		
		return 0;
	}

	public short getSubscriptYOffset() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getSubscriptYOffset();
		
		return 0;
	}

	public void setBBox_xMax(short bbox_xMax) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public void setUniqueFontIdentifier(String uniqueFontIdentifier) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public void setWidthClass(int widthClass) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public void setSubscriptYSize(short subscriptYSize) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public String getFontSubFamilyName() {

		if(fonts != null)
			return fonts.get(selectedFontIndex).getFontSubFamilyName();
		return null;
	}

	/**
	 * Builds the mapping from the selected member for the given encoding; a change of selection
	 * needs a new call to get the other member's map.
	 */
	public TreeMap<Integer, Integer> getGlyphIdDict(EncodingType encoding) {

		if(fonts != null)
			return fonts.get(selectedFontIndex).getGlyphIdDict(encoding);
		return null;
	}

	public void setMinRightSideBearing(short minRightSideBearing) throws XFEException {

		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public void setBBox(int[] bBox) throws XFEException {

		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));		
	}

	/**
	 * Requires getPropertyCount to have run, because it replaces declaredMethods with the
	 * filtered, sorted methods; index i is then the i-th name in that order, and an index outside
	 * it makes the array access throw ArrayIndexOutOfBoundsException.
	 */
	public FontPropertyInfo getPropertyInfo(int index) throws XFEException {
		
		FontPropertyInfo propInfo = null;

		Method method = declaredMethods[index];

		try {

			// The trimmed method name is the key for both the display name and the description
			// lookups, and the value comes from calling the method on this object with no
			// arguments, so it reflects the selected member at call time.
			propInfo = new FontPropertyInfo(PropertyNameBundle.getString(
					method.getName().trim())
					, method.getReturnType(), method.invoke(this, null),
					PropertyDescriptionLookup.getString(method.getName().trim()));

		} catch (IllegalArgumentException e) {
			// A method that needs parameters ends up here, because it is invoked with none.
			throw new XFEException(XFEExceptionMessages
					.getString(_Arrays.g("")));
		} catch (IllegalAccessException e) {
			throw new XFEException(XFEExceptionMessages
					.getString(_Arrays.g("")));
		} catch (InvocationTargetException e) {
			// Any exception thrown inside the invoked getter is wrapped by reflection and reported
			// as this XFEException, dropping the original cause.
			throw new XFEException(XFEExceptionMessages
					.getString(_Arrays.g("")));
		}

		return propInfo;
	}

	public void setStrikeoutPosition(short strikeoutPosition) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public int getMaxPoints() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getMaxPoints();
		
		return 0;
	}

	public void setMaxComponentElements(int maxComponentElements) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public short getVerticalLineGap() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getVerticalLineGap();
		
		return 0;
	}

	public void setMaxContours(int maxContours) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public void setHorizontalLineGap(short horizontalLineGap) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	/**
	 * Delegates to the selected member and lets its IOException pass through unchanged.
	 */
	public TreeMap<Integer, String> getGlyphIDNameMap() throws IOException {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getGlyphIDNameMap();
		
		return null;
	}
	
	public int getMaxFunctionDefs() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getMaxFunctionDefs();
		
		return 0;
	}

	public void setVersion(String version) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public int[] getBBox() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getBBox();
		
		return null;
	}

	public long getMinMemType1() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getMinMemType1();
		
		return 0;
	}

	public short getHorizontalAscent() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getHorizontalAscent();
		
		return 0;
	}

	public void setMaxTwilightPoints(int maxTwilightPoints) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public void setFontType(FontType typeOfFont) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public String getPreferredSubFamily() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getPreferredSubFamily();
		
		return null;
	}

	public short getBBox_xMax() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getBBox_xMax();
		
		return 0;
	}

	public short getVerticalCaretSlopeRise() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getVerticalCaretSlopeRise();
		
		return 0;
	}

	public void setMinTopSideBearing(short minTopSideBearing) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public int getMaxSizeOfInstructions() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getMaxSizeOfInstructions();
		
		return 0;
	}

	public void setFullFontName(String fullFontName) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public void setMaxStackElements(int maxStackElements) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public double getItalicAngle() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getItalicAngle();
		
		return 0.0d;
	}

	/**
	 * Not delegated: the collection reports its own type, not the type of the selected member.
	 */
	public FontType getFontType() {
		
		return typeOfFont;
	}

	public short getBBox_yMax() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getBBox_yMax();
				
		return 0;
	}

	public int getUnits_per_em() {
				
		if(fonts != null)
			return fonts.get(selectedFontIndex).getUnits_per_em();

		return 0;
	}

	public void setMaxFunctionDefs(int maxFunctionDefs) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public String getDescription() {

		if(fonts != null)
			return fonts.get(selectedFontIndex).getDescription();

		return null;
	}

	public short getVerticalDescent() {

		if(fonts != null)
			return fonts.get(selectedFontIndex).getVerticalDescent();

		return 0;
	}

	public void setTypoLineGap(int typoLineGap) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public void setFixedPitch(long fixedPitch) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public void setLastCharIndex(int lastCharIndex) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public void setMaxMemType1(long maxMemType1) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public void setBBox_yMin(short bBox_yMin) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public void setTypoDescender(int typoDescender) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public void setMinLeftSideBearing(short minLeftSideBearing) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}
	
	/**
	 * Returns the list field itself, so changes made through it alter what this object selects and
	 * delegates to.
	 */
	public List<ITrueTypeFont> getAllFonts(){
		
		return fonts;
	}

	public short getUnderlinePosition() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getUnderlinePosition();
		
		return 0;
	}

	public void setBBox_yMax(short setBbox_yMax) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public void setCopyrightNotice(String copyrightNotice) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public int getLastCharIndex() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getLastCharIndex();
		
		return 0;
	}

	public short getUnderlineThickness() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getUnderlineThickness();
		
		return 0;
	}

	public String getDesignerURL() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getDesignerURL();
		
		return null;
	}

	public void setMaxStorage(int maxStorage) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public void setWinAscent(int winAscent) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public short getSuperscriptXSize() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getSuperscriptXSize();
		
		return 0;
	}

	public String getLicenseInfoURL() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getLicenseInfoURL();
		
		return null;
	}

	public int getFirstCharIndex() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getFirstCharIndex();
		
		return 0;
	}

	public void setFontSubFamilyName(String fontSubFamilyName) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
				.getString(_Arrays.g("")));

	}

	public void setManufacturer(String manufacturer) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));
	}

	public String getCopyrightNotice() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getCopyrightNotice();
		
		return null;
	}

	public void setPostscriptName(String postscriptName) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));
	}

	/**
	 * Values outside the list are ignored without an error; e.g. with two loaded fonts, 1 is
	 * accepted and 2 or -1 leaves the old selection in place.
	 */
	public void setSelectedFontIndex(int selectedFontIndex) {
		
		if (selectedFontIndex >= 0 && selectedFontIndex < fonts.size())
			this.selectedFontIndex = selectedFontIndex;
	}

	public short getBBox_yMin() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getBBox_yMin();
		
		return 0;
	}

	public void setHorizontalAscent(short horizontalAscent) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));
	}

	public int getMaxComponentElements() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getMaxComponentElements();
		
		return 0;
	}

	public void setMaxCompositeContours(int maxCompositeContours) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public void setLicenseInfoURL(String licenseInfoURL) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public void setLicenseDescription(String licenseDescription) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public String getFullFontName() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getFullFontName();
		
		return null;
	}

	public void setFontFamilyName(String fontFamilyName) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public short getSuperscriptYSize() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getSuperscriptYSize();
		
		return 0;
	}

	public void setMaxCompositePoints(int maxCompositePoints) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	/**
	 * Embedding data cannot be produced through the collection; this always throws XFEException.
	 */
	public byte[] getStreamforEmbedding(boolean embeddedType, List listOfGlyphs) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));
	}

	public void setAdvanceWidthMax(short advanceWidthMax) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public void setHorizontalCaretSlopeRun(short horizontalCaretSlopeRun) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public void setSuperscriptXOffset(short superscriptXOffset) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public int getTypoLineGap() {
		if(fonts != null)
			return fonts.get(selectedFontIndex).getTypoLineGap();
		
		return 0;
	}
	
	/**
	 * Returns the same value as getHorizontalDescent, widened from short to int.
	 */
	public int getDescent(){
		
		return getHorizontalDescent();
	}

	public short getStrikeoutSize() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getStrikeoutSize();
		
		return 0;
	}

	public void setTrademark(String trademark) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public int getWeightClass() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getWeightClass();
		
		return 0;
	}

	public short getBBox_xMin() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getBBox_xMin();
		
		return 0;
	}

	public short getHorizontalLineGap() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getHorizontalLineGap();
		
		return 0;
	}

	public void setMaxMemType42(long maxMemType42) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public void setSuperscriptYOffset(short superscriptYOffset) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public void setHorizontalDescent(short horizontalDescent) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));
	}

	public short getHorizontalDescent() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getHorizontalDescent();
		
		return 0;
	}

	public void setSubscriptYOffset(short subscriptYOffset) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public void setTypoAscender(int typoAscender) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public void setMinBottomSideBearing(short minBottomSideBearing) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public void setSuperscriptYSize(short superscriptYSize) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));
	}

	public String getDesigner() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getDesigner();
		
		return null;
	}

	/**
	 * Maps the character code with the given encoding in the selected member's tables; a code can
	 * map to different glyphs in different members.
	 */
	public int getGlyphID(int charCode, EncodingType encoding) throws XFEException {

		if(fonts != null)
			return fonts.get(selectedFontIndex).getGlyphID(charCode, encoding);
		
		return 0;
	}

	public void setAdvanceHeightMax(short advanceHeightMax) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public int getNumberOfGlyphs() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getNumberOfGlyphs();
		
		return 0;
	}

	public void setPreferredSubFamily(String preferredSubFamily) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public void setItalicAngle(double italicAngle) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	/**
	 * Returns false if the reader is empty or the first four bytes are not the collection tag, and
	 * true once the tag matches, even if no member font then parses. fonts is only appended to
	 * here, so a second successful call adds members again.
	 */
	public boolean check(FontDataReader gtStReader) throws IOException {
		
		fileReader = gtStReader;
		boolean correctTTCFile = false;

		// The cast to int sizes the buffer from the reader length; a zero length skips the whole
		// block and the method returns false.
		byte fileData[] = new byte[(int) fileReader.length()];
		byte []byteArray;
		if (fileData != null && fileData.length > 0) {

			fileReader.read(fileData, 0, fileData.length);
			// Rewinds after the full read so the tag is taken from byte 0.
			fileReader.seek(0);
			
			byteArray = fileReader.readBytes(4);

			// Checks the four tag bytes one by one; the length test comes first so that an empty
			// result is rejected before any byte is indexed.
			boolean isCorrectTTCFile = (byteArray != null && byteArray.length > 0)
					&& (byteArray[0] == 't' && byteArray[1] == 't'
							&& byteArray[2] == 'c' && byteArray[3] == 'f');
			
			// On a tag mismatch the method returns before reading the header further, leaving
			// fonts empty and numOfFontsInCollection unchanged.
			if(isCorrectTTCFile) {
				
				typeOfFont = FontType.TrueTypeCollection;
				correctTTCFile = true;
			} else
				return correctTTCFile;
			
			// skip the version
			byteArray = fileReader.readBytes(4);
			
			// Read after the tag and version, so the count comes from bytes 8 to 11 of the header.
			numOfFontsInCollection = fileReader.readUnsignedInt();
			// each font in the collection needs a 4-byte offset after the 12-byte header
			if (numOfFontsInCollection < 0
					|| numOfFontsInCollection > (fileReader.length() - 12) / 4)
				throw new IOException("Invalid number of fonts in collection header");
			// The count was bounded just above, so this cast and allocation match the header size;
			// e.g. a 100-byte reader allows at most (100 - 12) / 4 = 22 fonts, and a count of 23
			// was rejected.
			tableOffsets = new long[(int)numOfFontsInCollection];
			
			// The offsets follow the count directly, one unsigned 32-bit value per font starting
			// at byte 12.
			for(int i = 0;i < tableOffsets.length;i++)
				tableOffsets[i] = fileReader.readUnsignedInt();
			
			ITrueTypeFont currTTCfont = null;
			
			for(int i = 0;i < numOfFontsInCollection;i++){
				
				currTTCfont = null;
				long offset = tableOffsets[i] & 0xffffffff;
				
				// A fresh handler per header entry, so each member parses its own table directory
				// independently.
				TrueTypeHandler font = new TrueTypeHandler();
				
				//fetch complete file data from which the reading is to be done
				fileData = new byte[(int) fileReader.length()];
				// Rewinds and reads the whole reader again before each member is checked, so each
				// member check starts with the reader at its end.
				fileReader.seek(0);
				fileReader.read(fileData, 0, fileData.length);
				
				// The member parses its table directory from the given offset in the shared
				// reader; a failure only drops that member and the loop goes on with the next
				// offset.
				if(font.check(fileReader, offset)){
					currTTCfont = font;
					fonts.add(currTTCfont);
				}
			}
		}	
		return correctTTCFile;
	}

	public void setWeightClass(int weightClass) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public void setWinDescent(int winDescent) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public short getXMaxExtent() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getXMaxExtent();
		
		return 0;
	}

	public short getSuperscriptYOffset() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getSuperscriptYOffset();
		
		return 0;
	}

	public void setXMaxExtent(short xMaxExtent) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public void setUnits_per_em(int units_per_em) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public String getManufacturer() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getManufacturer();
		
		return null;
	}

	public void setTableCount(int tableCount) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public void setAvgCharWidth(short avgCharWidth) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public int getMaxComponentDepth() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getMaxComponentDepth();
		
		return 0;
	}

	public short getVerticalAscent() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getVerticalAscent();
		
		return 0;
	}

	public String[] getAvailableTables() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getAvailableTables();
		
		return null;
	}

	public short getType() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getType();
		
		return 0;
	}

	public void setMaxInstructionDefs(int maxInstructionDefs) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	/**
	 * Both character codes are resolved in the selected member's kerning data; 0 is returned when
	 * there is no font list.
	 */
	public int getKern(int charCode1, int charCode2) {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getKern(charCode1, charCode2);
		
		return 0;
	}

	public void setVerticalLineGap(short verticalLineGap) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public String getFontFamilyName() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getFontFamilyName();
		
		return null;
	}

	public short getYMaxExtent() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getYMaxExtent();
		
		return 0;
	}

	/**
	 * Outline size depends on fontSize and dpi as handled by the selected member; the collection
	 * adds no scaling of its own.
	 */
	public GeneralPath getOutlineForCharcode(int charCode, float fontSize,
			int dpi, EncodingType encoding) throws XFEException, IOException {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getOutlineForCharcode(charCode, fontSize, dpi, encoding);
		return null;
	}

	public String getTrademark() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getTrademark();
		
		return null;
	}

	public short getMinRightSideBearing() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getMinRightSideBearing();
		
		return 0;
	}

	public void setUnderlineThickness(short underlineThickness) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public void setBBox_xMin(short bBox_xMin) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public short getMinLeftSideBearing() {

		if(fonts != null)
			return fonts.get(selectedFontIndex).getMinLeftSideBearing();
		
		return 0;
	}

	public void setSuperscriptXSize(short superscriptXSize) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));


	}

	public void setSubscriptXSize(short subscriptXSize) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public short getMinTopSideBearing() {

		if(fonts != null)
			return fonts.get(selectedFontIndex).getMinTopSideBearing();
		
		return 0;
	}

	public void setUnderlinePosition(short underlinePosition) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public GeneralPath getOutlineForGlyphID(int glyphID, float fontSize,
			int dpi, EncodingType encoding) throws XFEException, IOException {
		// This getter also checks that the list has entries before indexing it, so it returns null
		// when no member font was loaded.
		if(fonts != null && 0 < fonts.size())
			return fonts.get(selectedFontIndex).getOutlineForGlyphID(glyphID, fontSize, dpi, encoding);
		return null;
	}

	public void setMaxSizeOfInstructions(int maxSizeOfInstructions) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public int getMaxInstructionDefs() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getMaxInstructionDefs();
		
		return 0;
	}

	public void setMaxZones(int maxZones) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public void setVerticalCaretSlopeRise(short verticalCaretSlopeRise) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public void setSampleText(String sampleText) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public void setStrikeoutSize(short strikeoutSize) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public String getUniqueFontIdentifier() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getUniqueFontIdentifier();
		
		return null;
	}

	public void setFirstCharIndex(int firstCharIndex) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	/**
	 * Rebuilds declaredMethods on every call, so the count and the indexes for getPropertyInfo
	 * always come from the most recent call.
	 */
	public int getPropertyCount() throws XFEException {
		
		// Get all the declared methods
		try {
			// Loads the class named by the string literal and takes the methods that class itself
			// declares; inherited methods are not included.
			declaredMethods = Class.forName("").getDeclaredMethods();
		} catch (SecurityException e1) {
			throw new XFEException(XFEExceptionMessages
					.getString(_Arrays.g("")));
		} catch (ClassNotFoundException e) {
			throw new XFEException(XFEExceptionMessages
					.getString(_Arrays.g("")));
		}

		// Keep only the methods whose names start with the prefix
		Method method;
		List allMethods = new ArrayList();
		List getterMethods = new ArrayList();
		// Copies into a list so filtering can add to a separate list while the declared methods
		// are walked by index.
		allMethods.addAll(Arrays.asList(declaredMethods));

		for (int i = 0; i < allMethods.size(); i++) {

			method = ((Method) allMethods.get(i));

			if (method.getName().startsWith(_Arrays.g("")))
				getterMethods.add(method);
		}

		// Orders by trimmed name with String.compareTo, which compares character codes, so
		// uppercase sorts before lowercase; e.g. aB comes before aa because B (66) is below a
		// (97).
		Collections.sort(getterMethods, new Comparator() {
			public int compare(Object arg0, Object arg1) {
				return ((Method) arg0).getName().trim().compareTo(
						(((Method) arg1).getName()).trim());
			}
		});

		sortedMethods = new Method[getterMethods.size()];

		for (int i = 0; i < sortedMethods.length; i++) {
			sortedMethods[i] = (Method) getterMethods.get(i);
		}

		// Replaces the full declared set with the filtered, sorted one, in the same order as
		// sortedMethods; getPropertyInfo relies on this order for its index.
		declaredMethods = null;
		declaredMethods = new Method[getterMethods.size()];

		for (int i = 0; i < getterMethods.size(); i++) {
			declaredMethods[i] = (Method) getterMethods.get(i);
		}

		// Return count of the filtered methods
		return declaredMethods.length;		
	}

	/**
	 * The header's count, not the number of parsed members; use getAllFonts().size() for the
	 * number of fonts that can be selected.
	 */
	public long getNumOfFontsInCollection() {
		
		return numOfFontsInCollection;
	}

	public long getFixedPitch() {
				
		if(fonts != null)
			return fonts.get(selectedFontIndex).getFixedPitch();

		return 0;
	}

	public short getHorizontalCaretSlopeRun() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getHorizontalCaretSlopeRun();
		
		return 0;
	}

	public void setNumOfFontsInCollection(long numOfFontsInCollection) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public short getVerticalCaretSlopeRun() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getVerticalCaretSlopeRun();
		
		return 0;
	}

	public short getMinBottomSideBearing() {

		if(fonts != null)
			return fonts.get(selectedFontIndex).getMinBottomSideBearing();
		
		return 0;
	}

	/**
	 * Returns null for any glyph name, without consulting any member font.
	 */
	public GeneralPath getOutlineForGlyphName(String glyphName,
			float fontSize, int dpi, EncodingType encoding)
			throws XFEException, IOException {
		return null;
	}

	public String getVendorURL() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getVendorURL();
		
		return null;
	}

	public void setDescription(String description) throws XFEException {
		
		throw new XFEException(XFEExceptionMessages
		.getString(_Arrays.g("")));

	}

	public short getAdvanceWidthMax() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getAdvanceWidthMax();
		
		return 0;
	}

	/**
	 * Closes only the currently selected member; the other members in fonts are not closed here.
	 */
	public void close() throws IOException {
		
		fonts.get(selectedFontIndex).close();
	}

	public short getSubscriptXSize() {
		
		if(fonts != null)
			return fonts.get(selectedFontIndex).getSubscriptXSize();
		
		return 0;
	}

	/**
	 * No AWT font is built for the collection; the flags are ignored, isFontInstalledInOS is left
	 * untouched and the result is null.
	 */
	public Font getJavaAWTFont(boolean registerInGraphicsEnvironment,
			boolean installInOSPvtFontCollection, boolean[] isFontInstalledInOS) {
		return null;
	}

	public int getMaxStorage() {

		if(fonts != null)
			return fonts.get(selectedFontIndex).getMaxStorage();
		
		return 0;
	}

}
