/*
 * Searches text across a chosen list of pages by joining each page's extracted text into one
 * buffer, plus a lowercase copy. pageOffsets records where each page starts within that buffer.
 * Regex or plain-text matches found in the joined buffer are mapped back to a page and a
 * page-relative position by binary search on pageOffsets, and a PdfSearchElement is built from
 * each page's PdfPageTextCache. Caches are read from and stored into document.K under the page
 * number and are extracted on demand. The joined text is rebuilt only when the page list changes,
 * so several searches over the same list reuse it.
 */
package com.brinemex.pdfone;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TextSearcher {
    
    PdfProDocument document;
    StringBuffer fullText;
    StringBuffer lowerCaseFullText;
    /**
     * Start of each listed page's text within fullText, in list order. The binary searches rely on
     * these values ascending.
     */
    int[] pageOffsets;
    int[] pageNumbers;

    public TextSearcher(PdfProDocument doc) {
        this.document = doc;
    }

    /**
     * Returns null when a match spans pages whose numbers are not consecutive, and in that case
     * sets searchOffset[0] to the next page's start so the caller can resume there.
     */
    protected PdfSearchElement getPdfSearchElementObject(PdfSearchItem si, int start, String subString,
            int[] searchOffset) {
        // For a negative result, binarySearch gives -(insertion point) - 1. Math.abs(r + 1) - 1
        // equals insertion point - 1, which is the page that begins before the offset. Example:
        // with offsets {0, 100, 250} and start 120, r is -3, which gives index 1 and pageStart 20.
        int startIndex = Arrays.binarySearch(pageOffsets, start);
        if (startIndex < 0) {
            startIndex = Math.abs(startIndex + 1) - 1; //No exact match: take the page that begins before this offset
        }
        int end = start + subString.length();
        // A match ending exactly where the next page begins finds that page by exact match. It
        // therefore goes to the multi-page branch with a pageEnd of 0, which the empty-substring
        // check below skips.
        int endIndex = Arrays.binarySearch(pageOffsets, end);
        if (endIndex < 0) {
            endIndex = Math.abs(endIndex + 1) - 1;
        }

            // Same page: the call gets the page-relative start.
            if (startIndex == endIndex) {
                //Both start and end point are in same page
                int pageNumber = pageNumbers[startIndex];
                int pageStart = start - pageOffsets[startIndex];

                PdfPageTextCache ptc = (PdfPageTextCache) document.K.get(new Integer(
                        pageNumber));

                return ptc.g(si, pageStart, subString);

            } else {
                //Start and end points are in different pages
                int pageStartNumber = pageNumbers[startIndex];
                int pageStart = start - pageOffsets[startIndex];
                int pageEndNumber = pageNumbers[endIndex];
                int pageEnd = end - pageOffsets[endIndex];
                PdfSearchElement pse = null;

                // Entering this branch requires the listed pages between the two indexes to be
                // consecutive page numbers, because the loop walks page numbers rather than list
                // indexes.
                if (endIndex - startIndex == pageEndNumber - pageStartNumber) {
                    for (int i = pageStartNumber; i <= pageEndNumber; i ++) {
                        if (i == pageStartNumber) {
                            PdfPageTextCache ptc = (PdfPageTextCache) document.K
                                    .get(new Integer(i));

                            // The first page contributes its text from the match start onwards.
                            pse = ptc.g(si, pageStart, ptc.g
                                    .substring(pageStart), subString);
                        } else if (i == pageEndNumber) {
                            PdfPageTextCache ptc = (PdfPageTextCache) document.K
                                    .get(new Integer(i));

                            String sub = ptc.g.substring(0, pageEnd);

                            // An empty prefix on the last page adds nothing, which happens when
                            // the match ends exactly at that page's start.
                            if (sub.length() > 0) {
                                PdfSearchElement pse1 = ptc.g(si, 0,
                                        sub, subString);
                                // Lines, bounding rectangles and colours from later pages are
                                // merged into the first page's element.
                                if (pse != null && pse1 != null) {
                                    pse.line += pse1.line;
                                    pse.boundingRects.addAll(pse1.boundingRects);
                                    pse.colors.addAll(pse1.colors);
                                }
                            }
                        } else {
                            PdfPageTextCache ptc = (PdfPageTextCache) document.K
                                    .get(new Integer(i));

                            // A page in the middle contributes its whole text.
                            PdfSearchElement pse1 = ptc.g(si, 0, ptc.g
                                    .toString(), subString);
                            if (pse != null && pse1 != null) {
                                pse.line += pse1.line;
                                pse.boundingRects.addAll(pse1.boundingRects);
                                pse.colors.addAll(pse1.colors);
                            }
                        }

                    }

                    return pse;
                } else {
                    // No resume offset is set when the start page is the last one listed.
                    if (startIndex + 1 < pageOffsets.length) {
                        searchOffset[0] = pageOffsets[startIndex + 1];
                    }
                    return null;
                }

            }
    }

    /**
     * Options bit 1 means case-sensitive and bit 2 means whole word. Mode 1 is a regular
     * expression, and any other mode searches for plain text. Returns elements in match order, or
     * an empty list for no pages or no text.
     */
    ArrayList search(PdfSearchItem si, Vector pageNums) throws PdfException, IOException {
        if (pageNums.isEmpty()) {
            return new ArrayList();
        }
        
        prepareFullDocText(pageNums);

        boolean caseSensitive =
                (si.getSearchOptions() & 1) != 0;
        boolean wholeWord =
                (si.getSearchOptions() & 2) != 0;
        Pattern searchPattern = null;
        Matcher m = null;
        ArrayList result = new ArrayList();

        if (fullText.length() == 0) {
            return result;
        }

        int[] searchOffset = new int[1];

        switch (si.getSearchMode()) {
            //Regular expression search
            case 1:
                int flags = 0;
                if (!caseSensitive) {
                    flags = Pattern.CASE_INSENSITIVE;
                }
                searchPattern = Pattern.compile(si.getSearchText(), flags);
                m = searchPattern.matcher(fullText);

                int searchStart = 0;
                do {
                    boolean found = m.find(searchStart);
                    if (!found) {
                        break;
                    }

                    PdfSearchElement pse = null;
                    searchOffset[0] = -1;

                    String searchedString = m.group();
                    int start = m.start();
                    // Empty regex matches produce no element.
                    if (!searchedString.equals("")) {
                        if (wholeWord) {
                            int matchEnd = start + searchedString.length();
                            // Whole-word test: the characters before and after the match must be
                            // delimiters, or the match must touch the buffer's start or end.
                            if ((start == 0 || TextChunk.isValidWholeWordDelimiter(
                                    fullText.charAt(start - 1)))
                                    && (matchEnd >= fullText.length() || TextChunk
                                    .isValidWholeWordDelimiter(
                                            fullText.charAt(matchEnd)))) {
                                pse = getPdfSearchElementObject(si, start,
                                        searchedString, searchOffset);
                            }
                        } else {
                            pse = getPdfSearchElementObject(si, start,
                                    searchedString, searchOffset);
                        }
                        if (pse != null) {
                            result.add(pse);
                        }
                    }
                    searchStart = start + searchedString.length();
                    // Without this step an empty match would be found again at the same position
                    // forever.
                    if (searchedString.length() == 0) {
                        //Step past an empty match so that the search always advances
                        searchStart++;
                    }
                    // When the match crossed non-consecutive pages, the search resumes at the next
                    // page's start instead of just past the match.
                    if (pse == null && searchOffset[0] > -1) {
                        searchStart = searchOffset[0];
                    }

                } while (searchStart < fullText.length());

                break;
            //Plain text search
            default:
                String configureSearchString = si.getSearchText();
                StringBuffer searchDocString = fullText;
                if (!caseSensitive) {
                    configureSearchString = configureSearchString
                            .toLowerCase();
                    // For case-insensitive search, indexes found in the lowercase buffer are used
                    // directly as positions in fullText.
                    searchDocString = lowerCaseFullText;
                }

                int rangeStart = 0;
                int index = searchDocString.indexOf(configureSearchString, rangeStart);
                int destFound = index;
                PdfSearchElement pse = null;
                // The empty-text check matters because indexOf with an empty string returns
                // rangeStart, and rangeStart would then never advance.
                while (destFound != -1 && configureSearchString.length() > 0) {
                    searchOffset[0] = -1;
                    pse = null;
                    // The text is taken from fullText so the element keeps the document's original
                    // case.
                    String tempSearchString = fullText.substring(destFound,
                            destFound + si.getSearchText()
                                    .length());
                    if (wholeWord) {
                        int matchEnd = destFound + tempSearchString.length();
                        if ((destFound == 0 || TextChunk.isValidWholeWordDelimiter(
                                fullText.charAt(destFound - 1)))
                                && (matchEnd >= fullText.length() || TextChunk
                                .isValidWholeWordDelimiter(
                                        fullText.charAt(matchEnd)))) {
                            pse = getPdfSearchElementObject(si, destFound,
                                    tempSearchString, searchOffset);
                        }
                    } else {
                        pse = getPdfSearchElementObject(si, destFound,
                                tempSearchString, searchOffset);
                    }
                    if (pse != null) {
                        result.add(pse);
                    }
                    if (pse == null && searchOffset[0] > -1) {
                        rangeStart = searchOffset[0];
                    } else {
                        // Matches do not overlap, because the next search starts after the whole
                        // match.
                        rangeStart = destFound + si.getSearchText().length();
                    }
                    destFound = searchDocString.indexOf(configureSearchString,
                            rangeStart);

                }
        }

        return result;
    }

    /**
     * Rebuilds fullText, lowerCaseFullText, pageOffsets and pageNumbers for the page list. The
     * list's toString is the cache key, so the same pages in the same order reuse the previous
     * build.
     */
    protected void prepareFullDocText(Vector pgNums) throws PdfException, IOException {

        if (pgNums.isEmpty()) {
            return;
        }

        String key = pgNums.toString();

        if (fullTextKey.equals(key)) {
            return;
        }
        
        fullTextKey = key;
        fullText = new StringBuffer();
        lowerCaseFullText = new StringBuffer();
        pageOffsets = new int[pgNums.size()];
        pageNumbers = new int[pgNums.size()];

        for (int i = 0; i < pgNums.size(); i ++) {
            int pageNum = ((Integer) pgNums.get(i)).intValue();

            // Any page outside 1 to the page count aborts the whole build with an exception.
            if (pageNum < 1 || pageNum > document.getPageCount()) {
                throw new PdfException(PdfMessages.getString(PdfPagePresentation.g("")));
            }

            PdfPage page = document.getPage(pageNum);
            // Pages whose b is 1 are skipped here and add no text.
            if (page.b == 1) {
                continue;
            }

            pageNumbers[i] = pageNum;

            PdfPageTextCache ptc = (PdfPageTextCache) document.K.get(new Integer(pageNum));
            if (ptc == null) {
                // On a cache miss the page is extracted once and its results are copied into a new
                // cache, which is stored for later searches.
                PageTextExtractor te = new PageTextExtractor(pageNum, (PdfDocument) document,
                        document.getRenderErrorHandler(), (PdfDocument) document);

                te.startProcessing();
                te.dispose();

                Iterator it = te.textElementsByY.values().iterator();
                while (it.hasNext()) {
                    TextChunk tc = (TextChunk) it.next();
                    // Each chunk's elementsByX map is emptied before the chunks are kept in the
                    // cache.
                    tc.elementsByX.clear();
                }

                ptc = new PdfPageTextCache();
                ptc.G = te.pageNum;
                ptc.b = te.textElementsByY;
                ptc.D = te.lineOffsets;
                ptc.g = te.textContent;
                ptc.h = te.lowerCaseText;
                ptc.J = te.lineLengths;
                ptc.l = te.yKeys;
                
                document.K.put(new Integer(pageNum), ptc);
            } 

            // The page's offset is its start within fullText, taken before its text is appended.
            pageOffsets[i] = fullText.length();
            fullText.append(ptc.g);
            lowerCaseFullText.append(ptc.h);
        }
    }
    
    /**
     * Runs search once for each item over the same pages and returns one result list per item, in
     * item order. The joined text is built only once.
     */
    ArrayList searchItems(List siList, Vector pgNums) throws PdfException, IOException {
        if (pgNums.isEmpty()) {
            return new ArrayList();
        }
        
        ArrayList result = new ArrayList();
        ArrayList currResult = null;
        
        for (int i = 0; i < siList.size(); i++) {
            currResult = search((PdfSearchItem) siList.get(i), pgNums);
            result.add(currResult);
        }
        
        return result;
    }
    
    /**
     * Starts empty rather than null so the first key comparison in prepareFullDocText works.
     */
    String fullTextKey = "";
}
