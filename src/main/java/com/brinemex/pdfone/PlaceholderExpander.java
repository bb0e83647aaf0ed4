/*
 * Expands placeholder tokens in text into document and file values, and splits text marked with
 * style tags into plain and styled runs. expandPlaceholders gets each value from formatDate or
 * resolveValue and asks a caller's handler when resolveValue returns an empty string. The page
 * used for page values and the current font, size, style and color live in static fields shared by
 * every call, so style set by one tag carries over to later tags and calls.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.fonts.PdfFont;
import com.levigo.jbig2.decoder.arithmetic.CX;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class  PlaceholderExpander {
    /**
     * Compiled once, ignoring case; group 1 is a prefix, group 2 the placeholder name and group 5
     * an optional date format.
     */
    private static final Pattern placeholderPattern;
    private static final Pattern tagPattern;
    /**
     * Current style read by splitStyledText and changed only through applySetting; defaultColor
     * must hold at least six hex digits.
     */
    private static String fontName = "";
    private static String defaultColor = "000000";
    private static String fontSize = "";
    private static String fontStyle = "";
    /**
     * Page for page placeholders during expandPlaceholdersAtPage; 0 means no override, so
     * doc.pageTree.pageCnt is used.
     */
    private static int pageOverride = 0;

    static String expandPlaceholders(String line, PdfStdDocument doc, PdfCustomPlaceholderHandler handler)
            throws IOException, PdfException {
        StringBuffer result = new StringBuffer();
        String newLine = "";
        String m3StringFmt = "";
        Matcher m = placeholderPattern.matcher(line);

        while (true) {
            if (m.find()) {
                String placeholder = m.group(2);

                // The date keyword takes its format from group 5; every other name goes to
                // resolveValue.
                if (placeholder.equalsIgnoreCase(CX.g(""))) {
                    m3StringFmt = m.group(5);
                    newLine = formatDate(placeholder, m3StringFmt, doc);
                } else
                    newLine = resolveValue(placeholder, doc);
                // An empty result marks an unknown name, so the handler is asked instead; a null
                // from either source becomes empty text.
                if (handler != null && newLine != null && newLine.equals(""))
                    newLine = handler.onCustomPlaceHolder(placeholder, (PdfDocument) doc, pageOverride != 0 ? pageOverride : doc.pageTree.pageCnt);
                if (newLine == null)
                    newLine = "";
                // With a non-empty prefix the placeholder stays unexpanded: the match becomes one
                // tilde fewer than the prefix length, then the matched text after that length,
                // e.g. a three-character prefix gives two tildes.
                if (m.group(1) != null && !m.group(1).equals("")) {
                    if (isEmpty(m.group(1)))
                        m.appendReplacement(result, new StringBuffer().append(maskString(m.group(1))).append(newLine)
                                .toString());
                    else
                        m.appendReplacement(result, new StringBuffer().insert(0, maskString(m.group(1)))
                                .append(substringFrom(m.group(0), m.group(1).length())).toString());
                    continue;
                }

                // The value passes through a substitution before appendReplacement, which gives $
                // and backslash in the replacement a special meaning.
                newLine = newLine.replaceAll(PdfBoundingRect.decodeString(""), CX.g(""));
                m.appendReplacement(result, newLine);
            } else {
                m.appendTail(result);
                break;
            }
        }
        return result.toString();
    }

    private static String substringFrom(String src, int pos) {
        StringBuffer result = new StringBuffer();
        int p = pos;
        int limitEnd = src.length();

        while (p < limitEnd) {
            result = result.append(src.charAt(p++));
        }

        return result.toString();
    }

    /**
     * Maps a placeholder name, ignoring case, to its value: null when a known name has no value,
     * an empty string for unknown names.
     */
    static String resolveValue(String param, PdfStdDocument doc) throws PdfException, IOException {
        // Page values refer to the override page when set, else to doc.pageTree.pageCnt.
        int pageNo = doc.pageTree.pageCnt;
        if(pageOverride != 0)
			pageNo = pageOverride;
		
        if (param.equalsIgnoreCase(PdfBoundingRect.decodeString(""))
                || param.trim().equalsIgnoreCase(CX.g("")))
            return new Integer(pageNo).toString();

        if (param.equalsIgnoreCase(PdfBoundingRect.decodeString("")))
            return new Integer(doc.getPageCount()).toString();

        if (param.equalsIgnoreCase(CX.g("")))
            return String.valueOf(doc.getPage(pageNo).getWidth());

        if (param.equalsIgnoreCase(PdfBoundingRect.decodeString("")))
            return String.valueOf(doc.getPage(pageNo).getHeight());

        if (param.equalsIgnoreCase("")) {
            PdfString value = (PdfString)doc.infoDict.getMap().get(new PdfName(""));
            if (value == null)
                return null;
            return value.getString();
        }

        if (param.equalsIgnoreCase(CX.g(""))
                || param.equalsIgnoreCase(PdfBoundingRect.decodeString(""))
                || param.equalsIgnoreCase(CX.g(""))) {

            File out_file = null;

            // The output file comes from the writer in mode 1 or the reader's output path in mode
            // 2; otherwise the result is null.
            if (doc.mode == 1 && doc.writer != null)
                out_file = doc.writer.getOutputFile();
            else if (doc.mode == 2 && doc.reader != null && doc.reader.getOutFilePath() != null)
                out_file = new File(doc.reader.getOutFilePath());

            if (out_file != null) {
                if (param.equalsIgnoreCase(PdfBoundingRect.decodeString("")))
                    return out_file.getName();

                if (param.equalsIgnoreCase(CX.g("")))
                    return PdfString.escape(out_file.getPath());

                if (param.equalsIgnoreCase(PdfBoundingRect.decodeString(""))
                        && out_file.getParentFile() != null)
                    return PdfString.escape(out_file.getParentFile().getPath());
            }
            return null;
        }

        if (param.equalsIgnoreCase(CX.g(""))
                || param.equalsIgnoreCase(PdfBoundingRect.decodeString("")))
		{
        	File out_file=null;
            if (param.equalsIgnoreCase(CX.g(""))) 
            {
            	out_file = doc.reader == null ? null : doc.reader.sourceFile;
            	if (out_file != null) 
            	{
            		// The name is cut at its first dot, so "report.v2.pdf" gives "report".
            		String fileName = out_file.getName();
                    // strip the extension when there is one
                    if (fileName != null && fileName.indexOf('.') >= 0)
                    	fileName = fileName.substring(0, fileName.indexOf('.'));
              	return fileName;
            	}
			}
            else if (param.equalsIgnoreCase(PdfBoundingRect.decodeString("")))
			{
    			out_file=(doc.reader == null || doc.reader.sourceFile == null) ? null : (doc.reader.sourceFile).getAbsoluteFile();
                if (out_file != null) 
                {
            		return out_file.getParentFile().getAbsolutePath();
                }
			}
            return null;
		}

        // Here a missing output path falls through to the empty result rather than null, so the
        // custom handler gets asked.
        if (param.equalsIgnoreCase(CX.g(""))
                || param.equalsIgnoreCase(PdfBoundingRect.decodeString("")))
		{
            File out_file = null;
        	if (param.equalsIgnoreCase(CX.g(""))) 
            {
                if (doc.reader != null && doc.reader.getOutFilePath() != null)
                    out_file = new File(doc.reader.getOutFilePath());
            
	                if (out_file != null) {
	                    String fileName = out_file.getName();
	
	                    // strip the extension when there is one
	                    if (fileName != null && fileName.indexOf('.') >= 0)
	
	                        fileName = fileName.substring(0, fileName.indexOf('.'));
	
	                    return fileName;
	
	                }
			}
        	else if (param.equalsIgnoreCase(PdfBoundingRect.decodeString("")))
			{
            	if (doc.reader != null && doc.reader.getOutFilePath() != null)
            		out_file = new File(doc.reader.getOutFilePath()).getAbsoluteFile();
                if (out_file != null) {
                    return out_file.getParentFile().getAbsolutePath();
                }
			}
		}

        return ""; // other placeholders are not supported.
    }

	private static boolean isEmpty(String str) {
		return (str.length() - 1) < 0;
	}
	/**
	 * Sets the shared page override for the duration of one expansion and resets it to 0
	 * afterwards; pageNo 0 keeps the page count.
	 */
	static String expandPlaceholdersAtPage(String label, PdfStdDocument doc, int pageNo, PdfCustomPlaceholderHandler handler)
		throws IOException, PdfException
	{
		pageOverride = pageNo;
		String result = expandPlaceholders(label, doc, handler);
		pageOverride = 0;
		return result;
	}

	/**
	 * One '~' per character except the last: "abc" gives "~~", and an empty string gives nothing
	 * since len is -1.
	 */
	private static String maskString(String txt) {
		StringBuffer result = new StringBuffer();
		double len = txt.length() - 1;
		int pos = 0;

		while (pos < len) {
			pos++;
			result = result.append('~');
		}
		return result.toString();
	}

	/**
	 * Stores value in one of four static style fields by key; unknown keys are ignored.
	 */
	private static void applySetting(String key, String value) {
        if (key.equalsIgnoreCase(CX.g("")))
            fontName = value;
        else if (key.equalsIgnoreCase(PdfBoundingRect.decodeString("")))
            defaultColor = value;
        else if (key.equalsIgnoreCase(CX.g("")))
            fontSize = value;
        else if (key.equalsIgnoreCase(PdfBoundingRect.decodeString("")))
            fontStyle = value;
    }

	/**
	 * Returns two-element arrays of text and a PdfFont, or null for plain text. Each tag adds the
	 * text before it, then its group 26 body; the tail is always added, so plain and styled runs
	 * alternate.
	 */
	static ArrayList splitStyledText(String text) throws IOException, PdfException {
		Matcher m = tagPattern.matcher(text);
		ArrayList result = new ArrayList();

		while (m.find()) {
            // Up to four key/value pairs, in groups 3/6, 9/12, 15/18 and 21/24, each applied only
            // when both parts are non-empty.
            if (m.group(3) != null && m.group(6) != null && !m.group(3).equals("") && !m.group(6).equals(""))
                applySetting(m.group(3), m.group(6));
            if (m.group(9) != null && m.group(12) != null && !m.group(9).equals("") && !m.group(12).equals(""))
                applySetting(m.group(9), m.group(12));
            if (m.group(15) != null && m.group(18) != null && !m.group(15).equals("") && !m.group(18).equals(""))
                applySetting(m.group(15), m.group(18));
            if (m.group(21) != null && m.group(24) != null && !m.group(21).equals("") && !m.group(24).equals(""))
                applySetting(m.group(21), m.group(24));

            StringBuffer normalText = new StringBuffer();
            m.appendReplacement(normalText, "");
            result.add(new Object[] { normalText.toString(), null });

            int size = 10;

            // Size defaults to 10; a non-numeric setting makes Integer.valueOf throw
            // NumberFormatException.
            if (fontSize != null && !fontSize.equals("") && Integer.valueOf(fontSize) != null)
                size = Integer.valueOf(fontSize).intValue();
            // Style 1 when fontStyle equals one keyword, ignoring case, else 0.
            PdfFont font = PdfFont.create(fontName, size, fontStyle.equalsIgnoreCase(CX.g("")) ? 1 : 0);

            // Read as three hex pairs, e.g. "FF8000" gives red 255, green 128, blue 0; fewer than
            // six characters throws.
            StringBuffer sb = new StringBuffer(defaultColor);
            int r = Integer.valueOf((String)sb.subSequence(0, 2), 16).intValue();
            int g = Integer.valueOf((String)sb.subSequence(2, 4), 16).intValue();
            int b = Integer.valueOf((String)sb.subSequence(4, 6), 16).intValue();

            font.setColor(new Color(r, g, b));

            result.add(new Object[] { m.group(26), font });
        }

		StringBuffer normalText = new StringBuffer();
		m.appendTail(normalText);
		result.add(new Object[] { normalText.toString(), null });

		return result;
	}

	static boolean containsPlaceholder(String text) {
		Matcher m = placeholderPattern.matcher(text);

		if (m.find())
			return true;
		return false;
	}

	/**
	 * Formats the current time with strFmt as a SimpleDateFormat pattern, or the locale default
	 * when it is null or empty; an invalid pattern throws IllegalArgumentException.
	 */
	private static String formatDate(String placeholder, String strFmt, PdfStdDocument doc) {
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf;

        if (strFmt != null && !strFmt.equals(""))
            sdf = new SimpleDateFormat(strFmt);
        else
            sdf = new SimpleDateFormat();
		return sdf.format(cal.getTime());
	}

	static boolean hasFontTag(String text) {
		Matcher m = tagPattern.matcher(text);

		if (m.find())
			return true;
		return false;
	}

	static {
        placeholderPattern = Pattern.compile(PdfBoundingRect.decodeString(""),
				Pattern.CASE_INSENSITIVE);
        tagPattern = Pattern.compile(CX.g(""),
                Pattern.CASE_INSENSITIVE);
	}
}
