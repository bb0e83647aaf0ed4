package com.brinemex.xtremefontengine;

/*
	The cmap format 4 subtable and its corresponding fields
*/
final class CmapFormat4 {

//	Format number is set to 4.
    int format;

//	This is the length in bytes of the subtable.
    int length;

//	For requirements on use of the version field,seeCmap version and language.
    int version;

//	Segment count.
    int segCount;

//	Maximum power of 2 less than or equal to segCount, times 2 
    int searchRange;

//	Log2 of the maximum power of 2 less than or equal to segCount 
    int entrySelector;

//	endCount[segCount]	Ending character code for each segment.
//  startCount[segCount] 	Starting character code for each segment.
//	idDelta[segCount] 	Delta for all character codes in segment.
//	idRangeOffset[segCount]	Offsets into glyphIdArray or 0
//	glyphIdArray 	Glyph index array (arbitrary length) 
    int[] endCount;

    int[] startCount;

    int[] idDelta;

    int[] idRangeOffset;

    int[] glyphIdArray;

//	Reserved pad value.
    int reservePad;

    public int getFormat() {
        return this.format;
    }

    public void setReservePad(int reservePad) {
        this.reservePad = reservePad;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setStartCount(int[] startCount) {
        this.startCount = startCount;
    }

    public void setIdDelta(int[] idDelta) {
        this.idDelta = idDelta;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public int getEntrySelector() {
        return this.entrySelector;
    }

    public void setIdRangeOffset(int[] idRangeOffset) {
        this.idRangeOffset = idRangeOffset;
    }

    public void setSearchRange(int searchRange) {
        this.searchRange = searchRange;
    }

    public void setSegCount(int segCount) {
        this.segCount = segCount;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setEndCount(int[] endCount) {
        this.endCount = endCount;
    }

    public int[] getIdRangeOffset() {
        return this.idRangeOffset;
    }

    public void setEntrySelector(int entrySelector) {
        this.entrySelector = entrySelector;
    }

    public int getReservePad() {
        return this.reservePad;
    }

    public int getSegCount() {
        return this.segCount;
    }

    public int[] getStartCount() {
        return this.startCount;
    }

    public int getSearchRange() {
        return this.searchRange;
    }

    public int[] getGlyphIdArray() {
        return this.glyphIdArray;
    }

    public int getRangeShift() {
        return this.rangeShift;
    }

    public int getLength() {
        return this.length;
    }

    public void setGlyphIdArray(int[] glyphIdArray) {
        this.glyphIdArray = glyphIdArray;
    }

    public int[] getEndCount() {
        return this.endCount;
    }

    public int getVersion() {
        return this.version;
    }

    public void setRangeShift(int rangeShift) {
        this.rangeShift = rangeShift;
    }

    public int[] getIdDelta() {
        return this.idDelta;
    }

//	segCount * 2 - searchRange 
    int rangeShift;
}
