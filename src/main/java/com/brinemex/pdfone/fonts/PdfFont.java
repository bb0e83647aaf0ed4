package com.brinemex.pdfone.fonts;

import com.brinemex.pdfone.PdfArray;
import com.brinemex.pdfone.PdfDict;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfMeasurement;
import com.brinemex.pdfone.PdfName;
import com.brinemex.pdfone.PdfRect;

import org.apache.fontbox.afm.AFMParser;
import org.apache.fontbox.afm.FontMetric;
import org.apache.pdfbox.encoding.WinAnsiEncoding;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Random;

/**
 * A font text is written with. <code>create</code> gives a font from a
 * TrueType (.ttf, .otf, .ttc) or Type 1 (.pfb) file, or, for any other name,
 * one of the standard Type 1 fonts that every PDF viewer has (Helvetica for
 * Arial and other sans-serif names, Times, Courier, Symbol, ZapfDingbats),
 * whose metrics are those PDFBox ships.
 * <p>
 * Styles: 2 bold, 4 italic, 8 underline, 0x10 outlined (stroked) text and
 * 0x20 filled and outlined text; the last two exclude each other. Embedding:
 * 0 not embedded, 1 subset, 2 whole font. Text is encoded in WinAnsiEncoding.
 */
public class PdfFont implements Cloneable {

	public static final PdfName FONT_DESCRIPTOR = new PdfName("FontDescriptor");

	/* font type as the document writes it: 1 Type 1, 2 TrueType, 4 Type 0 */
	protected int type = 1;
	protected String name;
	protected int style;
	protected double size;
	/* a fixed line height, 0 when it comes from the font */
	protected int height;
	protected byte embedType;
	protected String subsetPrefix;
	/**
	 * Codes 0 to 255 cover every single-byte code.
	 */
	protected int firstChar, lastChar = 255;
	protected int[] widths;
	/* the WinAnsi codes written with the font, non-zero for each code used */
	public int[] charCodesUsed = new int[256];
	protected PdfArray fontBBox;
	protected int ascent, descent, capHeight, avgWidth, maxWidth, flags;
	protected float italicangle;
	protected PdfDict fontDescriptor;
	private Color color = Color.BLACK;
	private Color strokeColor = Color.BLACK;
	private FontMetric metrics;
	/* height of the font's bounding box in thousandths of the font size: the line height of a standard font */
	private double boxHeight;

	protected PdfFont(String name, int style, int size) {
		this.name = name;
		this.style = style;
		this.size = size;
	}

	protected PdfFont(String name, int style, int size, int height) {
		this(name, style, size);
		this.height = height;
	}

	protected PdfFont(String name, int style, int size, byte embedType) {
		this(name, style, size);
		this.embedType = embedType;
		if (embedType == 1) {
			// a subset is named with six capital letters in front of the font name
			Random r = new Random();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < 6; i++)
				sb.append((char) ('A' + r.nextInt(26)));
			subsetPrefix = sb.append('+').toString();
		}
	}

	protected PdfFont(String name, int style, int size, int height, byte embedType) {
		this(name, style, size, embedType);
		this.height = height;
	}

	public static PdfFont create(String name, int size, int style) throws IOException, PdfException {
		return create(name, size, style, (byte) 0);
	}

	/**
	 * Takes style before size, unlike the other create methods.
	 */
	public static PdfFont create(String name, int style, int size, int height) throws IOException, PdfException {
		PdfFont f = create(name, size, style, (byte) 0);
		f.height = height;
		return f;
	}

	public static PdfFont create(String name, int size, int style, byte embedType) throws IOException, PdfException {
		String lower = name == null ? "" : name.toLowerCase();
		// A name naming an existing file is loaded from it; any other name, or null, gives a
		// standard font, and embedType is then not used.
		if (name != null && new File(name).isFile()) {
			// Only .pfb is read as Type 1; every other existing file goes to TtfFont whatever its
			// extension.
			if (lower.endsWith(".pfb")) {
				try {
					return new PdfType1PFBFont(name, size, style, embedType);
				} catch (com.brinemex.xtremefontengine.XFEException e) {
					throw new PdfException(e.getMessage());
				}
			}
			return new TtfFont(name, style, size, embedType);
		}
		PdfFont f = new PdfFont(standardFamily(lower), style, size);
		f.loadMetrics();
		return f;
	}

	private static String standardFamily(String lower) {
		// Tests run in this order, so "sans mono" gives Courier, "sans serif" Helvetica and
		// "serif" Times.
		if (lower.indexOf("courier") != -1 || lower.indexOf("mono") != -1)
			return "Courier";
		if (lower.indexOf("times") != -1 || (lower.indexOf("serif") != -1 && lower.indexOf("sans") == -1))
			return "Times";
		if (lower.indexOf("symbol") != -1)
			return "Symbol";
		if (lower.indexOf("zapf") != -1 || lower.indexOf("dingbat") != -1)
			return "ZapfDingbats";
		return "Helvetica";
	}

	/* reads the metrics of the standard font of the current style */
	private void loadMetrics() throws IOException {
		// Named by getBaseFontName, so the style picks the file, for example Times-BoldItalic.afm.
		InputStream in = AFMParser.class.getClassLoader().getResourceAsStream(
				"org/apache/pdfbox/resources/afm/" + getBaseFontName() + ".afm");
		if (in == null)
			throw new IOException("no metrics for font " + getBaseFontName());
		try {
			AFMParser parser = new AFMParser(in);
			parser.parse();
			metrics = parser.getResult();
		} finally {
			in.close();
		}
		// Without a box all four values are 0, and getHeight then gives 0 unless a fixed height is
		// set.
		float[] box = metrics.getFontBBox() == null ? new float[4] : new float[] {
				metrics.getFontBBox().getLowerLeftX(), metrics.getFontBBox().getLowerLeftY(),
				metrics.getFontBBox().getUpperRightX(), metrics.getFontBBox().getUpperRightY() };
		fontBBox = new PdfArray(box);
		boxHeight = box[3] - box[1];
		ascent = (int) metrics.getAscender();
		descent = (int) metrics.getDescender();
		capHeight = (int) metrics.getCapHeight();
		italicangle = metrics.getItalicAngle();
	}

	public String getName() {
		return name;
	}

	/* the name of the font in the PDF: a standard font with its style, for example Helvetica-BoldOblique */
	public String getBaseFontName() {
		// Only Helvetica, Times and Courier of type 1 get a style suffix; Symbol, ZapfDingbats and
		// other fonts keep their name.
		if (type != 1 || !(name.equals("Helvetica") || name.equals("Times") || name.equals("Courier")))
			return name;
		boolean bold = (style & 2) != 0, italic = (style & 4) != 0;
		String slant = name.equals("Times") ? "Italic" : "Oblique";
		if (!bold && !italic)
			return name.equals("Times") ? "Times-Roman" : name;
		// Helvetica bold italic gives Helvetica-BoldOblique, Times italic Times-Italic, Courier
		// bold Courier-Bold.
		return name + "-" + (bold ? "Bold" : "") + (italic ? slant : "");
	}

	/* the base font name as a PDF name is written, without spaces */
	public String getPDFName() {
		// "Times New Roman" becomes TimesNewRoman.
		return getBaseFontName().replace(" ", "");
	}

	public int getType() {
		return type;
	}

	public byte getEmbedType() {
		return embedType;
	}

	public int getSize() {
		return (int) size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public synchronized void setStyle(int style) {
		// Metrics are reloaded only when bold or italic (mask 6) changes and metrics were loaded
		// before; underline and outline do not change the metrics file.
		boolean variant = metrics != null && ((this.style ^ style) & 6) != 0;
		this.style = style;
		if (variant) {
			try {
				loadMetrics();
			} catch (IOException e) {
				// Rethrown unchecked because setStyle declares no exception.
				throw new IllegalStateException(e.getMessage());
			}
		}
	}

	public int getStyle() {
		return style;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public Color getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(Color strokeColor) {
		this.strokeColor = strokeColor;
	}

	/* line height, in PDF units */
	public double getHeight() {
		if (height > 0)
			return height;
		// A box from -200 to 900 at size 10 gives a line height of 11.
		return boxHeight * 0.001 * size;
	}

	/* height of the font above the baseline, in PDF units */
	public double getAscent() {
		// An ascent of 718 at size 12 gives 8.616.
		return ascent * 0.001 * size;
	}

	/* width of a character in thousandths of the font size */
	public int getWidth(char ch) {
		try {
			// A character goes to its WinAnsi code, then to a glyph name; a glyph with no width
			// takes the width of space.
			String glyph = WinAnsiEncoding.INSTANCE.getName(encode(ch));
			float w = metrics.getCharacterWidth(glyph);
			return (int) (w > 0 ? w : metrics.getCharacterWidth("space"));
		} catch (IOException e) {
			return 0;
		}
	}

	public int getWidth(String text) {
		int w = 0;
		for (int i = 0; i < text.length(); i++)
			w += getWidth(text.charAt(i));
		return w;
	}

	public double getWidth(char ch, int unit) {
		// A width of 500 at size 12 is 6 before conversion to the unit.
		return PdfMeasurement.convertToMeasurementUnit(unit, getWidth(ch) * 0.001 * size);
	}

	public double getWidth(String text, int unit) {
		double w = 0;
		for (int i = 0; i < text.length(); i++)
			w += getWidth(text.charAt(i), unit);
		return w;
	}

	/* underline position (negative: below the baseline) and thickness in thousandths of the font size */
	public int getUnderlinePosition() {
		return metrics == null ? -100 : (int) metrics.getUnderlinePosition();
	}

	public int getUnderlineThickness() {
		return metrics == null ? 50 : (int) metrics.getUnderlineThickness();
	}

	private static int encode(char ch) {
		try {
			// Characters that windows-1252 cannot map are written as the replacement byte '?'.
			byte[] b = String.valueOf(ch).getBytes("windows-1252");
			return b[0] & 0xFF;
		} catch (UnsupportedEncodingException e) {
			return ch & 0xFF;
		}
	}

	/**
	 * Gives the character codes that write the text with this font and notes
	 * them as used, so the widths (and an embedded subset) cover them.
	 */
	public synchronized byte[] encodeText(String text) {
		// One code per character; synchronized because the shared used-codes array is written
		// here.
		byte[] codes = new byte[text.length()];
		for (int i = 0; i < codes.length; i++) {
			int c = encode(text.charAt(i));
			charCodesUsed[c] = 1;
			codes[i] = (byte) c;
		}
		return codes;
	}

	/* fills the font dictionary; the document adds Type and Name */
	public void getData(HashMap data) throws IOException, PdfException {
		data.put(new PdfName("Subtype"), new PdfName("Type1"));
		data.put(new PdfName("BaseFont"), new PdfName(getBaseFontName()));
		// Symbol and ZapfDingbats keep their built-in encoding.
		if (!name.equals("Symbol") && !name.equals("ZapfDingbats"))
			data.put(new PdfName("Encoding"), new PdfName("WinAnsiEncoding"));
	}

	/* makes the font size as large as lets the text fit the width of the rectangle (in points) */
	public static void adjustFontSize(PdfFont font, PdfRect rect, String text) {
		// Shrinks by whole steps of 1 until the text fits or the size reaches 1; a font that fits
		// already is not enlarged.
		while (font.size > 1 && font.getWidth(text, 1) > rect.width())
			font.size--;
	}

	public void dispose() throws IOException {
	}

	public Object clone() {
		try {
			PdfFont f = (PdfFont) super.clone();
			// Each clone records its own used codes; the other arrays, such as widths and
			// fontBBox, stay shared.
			f.charCodesUsed = (int[]) charCodesUsed.clone();
			return f;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}
}
