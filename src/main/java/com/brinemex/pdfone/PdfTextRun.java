/*
 * Holds one run of page text with its font data, brush, pen, position and text render mode, and
 * draws it on a Graphics2D. Constructors that take an outline Shape mark the run for the outline
 * path, which fills or strokes the stored shape. The text-only constructor leaves it for the
 * string path, which lays the text out with the Graphics2D's current font through
 * createGlyphOutline and moves it to textPosition. Both paths choose fill, stroke or both by
 * textRenderMode, and very small sizes skip mode handling.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/*
 * Convinience class to hold the text position and text rendering information
 */
class PdfTextRun extends PdfRenderable {
	private String text;

	private Shape textOutline;

	String fontName;

	int fontType;

	int fontStyle;

	private double fontSize;

	double fontAscent;

	double fontDescent;

	double unitsPerEm;

	PdfBrush brush;

	PdfPen pen;

	Point2D textPosition; // text rendering start position

	/**
	 * True for the outline constructors, false for the text-only one; render uses it to pick its
	 * drawing path.
	 */
	private boolean freeTypeFontText;

	/**
	 * PDF text render mode 0 to 7; render draws nothing for 3 and 7, and treats 4, 5 and 6 like 0,
	 * 1 and 2 without setting a clip.
	 */
	int textRenderMode;

	/**
	 * Text-only run: render lays the text out with the Graphics2D's current font, since this run
	 * has no outline.
	 */
	public PdfTextRun(String text, String fontName, int fontType,
			int fontStyle, double fontSize, PdfBrush brush, PdfPen pen,
			Point2D textPosition, int textRenderMode) {
		this.text = text;
		this.fontName = fontName;
		this.fontType = fontType;
		this.fontStyle = fontStyle;
		this.fontSize = fontSize;
		this.brush = brush;
		this.pen = pen;
		this.textPosition = textPosition;
		this.textRenderMode = textRenderMode;
		freeTypeFontText = false;
	}

	public PdfTextRun(Shape textOutline, String fontName,
			int fontType, int fontStyle, double fontSize, PdfBrush brush,
			PdfPen pen, Point2D textPosition, int textRenderMode) {
		this.textOutline = textOutline;
		this.fontName = fontName;
		this.fontType = fontType;
		this.fontStyle = fontStyle;
		this.fontSize = fontSize;
		this.brush = brush;
		this.pen = pen;
		this.textPosition = textPosition;
		this.textRenderMode = textRenderMode;
		freeTypeFontText = true;
	}

	/**
	 * Stores both text and outline; freeTypeFontText is true, so render draws the outline and does
	 * not lay out the text.
	 */
	public PdfTextRun(String text, Shape textOutline, String fontName,
			int fontType, int fontStyle, double fontSize, double fontAscent,
			double fontDescent, double unitsPerEm, PdfBrush brush, PdfPen pen,
			Point2D textPosition, int textRenderMode) {
		this.text = text;
		this.textOutline = textOutline;
		this.fontName = fontName;
		this.fontType = fontType;
		this.fontStyle = fontStyle;
		this.fontSize = fontSize;
		this.fontAscent = fontAscent;
		this.fontDescent = fontDescent;
		this.unitsPerEm = unitsPerEm;
		this.brush = brush;
		this.pen = pen;
		this.textPosition = textPosition;
		this.textRenderMode = textRenderMode;
		freeTypeFontText = true;
	}

	/**
	 * Renders the properties of the text run
	 * 
	 * @param g2d
	 *            Antialiasing g2Dgraphics object of the window onto which the
	 *            pdf content has to rendered.
	 * @param viewerPageRenderer
	 * 
	 */
	public void render(Graphics2D g2d, PdfPageRenderer viewerPageRenderer) {
		Color brushColor = brush.fillColor;
		Color pencolor = pen.strokeColor;
		// Built once from the pen and used only by the stroking modes; brush and pen must both be
		// set.
		BasicStroke basicStroke = new BasicStroke((float) pen.width,
				pen.capStyle, pen.joinStyle, (float) pen.miterLimit,
				pen.dashArray, (float) pen.dashPhase);

		switch (isFreeTypeFontText() ? 7 : 8) {
		case 7:
			Shape textOutline = null;
			double textSize = getFontSize();
			g2d.setStroke(new BasicStroke());
			g2d.setColor(brushColor);
			textOutline = getTextOutline();
			// Outlines are scaled by size / 50 below size 50, so size 10 gives a factor of 0.2; at
			// 50 or more the stored outline is used as is.
			if (textSize < 50) {
				AffineTransform xForm = AffineTransform.getScaleInstance(
						getFontSize() / 50.0, getFontSize() / 50.0);
				// The stored outline must be a GeneralPath for this cast.
				GeneralPath gp = (GeneralPath) getTextOutline();
				textOutline = gp.createTransformedShape(xForm);

			}

			// Below size 5 the outline is filled whatever the render mode, even invisible mode 3.
			if (textSize < 5) {
				g2d.fill(textOutline);
				break;
			}
			// text rendering modes 0 to 7
			switch (textRenderMode) {
			case 3: // invisible
				break;
			case 0: // fill
				g2d.fill(textOutline);
				break;
			case 1: // stroke
				g2d.setColor(pencolor);
				g2d.setStroke(basicStroke);
				g2d.draw(textOutline);
				break;
			case 2: // fill and stroke
				g2d.fill(textOutline);
				g2d.setColor(pencolor);
				g2d.setStroke(basicStroke);
				g2d.draw(textOutline);
				break;
			case 7: // clipping only
				break;
			case 4: // fill and clip
				g2d.fill(textOutline);
				break;
			case 5: // stroke and clip
				g2d.setColor(pencolor);
				g2d.setStroke(basicStroke);
				g2d.draw(textOutline);
				break;
			case 6: // fill, stroke and clip
				g2d.fill(textOutline);
				g2d.setColor(pencolor);
				g2d.setStroke(basicStroke);
				g2d.draw(textOutline);
				break;
			}
			break;

		case 8:
			Shape sp = null;
			g2d.setColor(brushColor);
			// TextLayout rejects an empty string, so empty text skips createGlyphOutline and goes
			// to drawString.
			if (getText().length() == 0) {
				g2d.drawString(getText(), (float) textPosition.getX(),
						(float) textPosition.getY());
				break;
			}

			// Below size 2 the text is drawn with drawString in the current font, ignoring the
			// render mode.
			if (getFontSize() < 2.0) {

				g2d.drawString(getText(), (float) textPosition.getX(),
						(float) textPosition.getY());

			} else {
				switch (textRenderMode) {
				case 3: // invisible
					break;
				case 0: // fill
					// The outline is built at the origin and then translated to textPosition; each
					// drawing mode repeats this step.
					sp = createGlyphOutline(g2d);
					GeneralPath gp = (GeneralPath) sp;
					sp = gp
							.createTransformedShape(AffineTransform
									.getTranslateInstance(
											textPosition.getX(), textPosition
													.getY()));
					g2d.fill(sp);
					break;
					
				case 1: // stroke
					sp = createGlyphOutline(g2d);
					gp = (GeneralPath) sp;
					sp = gp
							.createTransformedShape(AffineTransform
									.getTranslateInstance(
											textPosition.getX(), textPosition
													.getY()));
					// Stroking switches the Graphics2D color and stroke to the pen's and does not
					// restore them.
					g2d.setColor(pencolor);
					g2d.setStroke(basicStroke);
					g2d.draw(sp);
					break;
				case 2: // fill and stroke
					sp = createGlyphOutline(g2d);
					gp = (GeneralPath) sp;
					sp = gp
							.createTransformedShape(AffineTransform
									.getTranslateInstance(
											textPosition.getX(), textPosition
													.getY()));
					g2d.fill(sp);
					g2d.setColor(pencolor);
					g2d.setStroke(basicStroke);
					g2d.draw(sp);
					break;
				case 7: // clipping only
					break;
				case 4: // fill and clip
					sp = createGlyphOutline(g2d);
					gp = (GeneralPath) sp;
					sp = gp
							.createTransformedShape(AffineTransform
									.getTranslateInstance(
											textPosition.getX(), textPosition
													.getY()));
					g2d.fill(sp);
					break;
				case 5: // stroke and clip
					sp = createGlyphOutline(g2d);
					gp = (GeneralPath) sp;
					sp = gp
							.createTransformedShape(AffineTransform
									.getTranslateInstance(
											textPosition.getX(), textPosition
													.getY()));
					g2d.setColor(pencolor);
					g2d.setStroke(basicStroke);
					g2d.draw(sp);
					break;
				case 6: // fill, stroke and clip
					sp = createGlyphOutline(g2d);
					gp = (GeneralPath) sp;
					sp = gp
							.createTransformedShape(AffineTransform
									.getTranslateInstance(
											textPosition.getX(), textPosition
													.getY()));
					g2d.fill(sp);
					g2d.setColor(pencolor);
					g2d.setStroke(basicStroke);
					g2d.draw(sp);
					break;
				}
			}
		}
	}

	/**
	 * Create the outline shape of the glyph.
	 * 
	 * @param g2d
	 *            Antialiasing g2D graphics object
	 * @return Shape of the glyph
	 */

	private Shape createGlyphOutline(Graphics2D g2d) {

		TextLayout tl = null;
		Shape lineTextOutlineLineText = null;
		Font f = null;
		double textSize = getFontSize();
		// Below size 20 the text is laid out at 20 and scaled by size / 20, so size 8 gives 0.4;
		// both branches derive from the Graphics2D's font, not fontName.
		if (textSize < 20) {
			// small sizes are laid out at 20 and scaled down
			f = g2d.getFont().deriveFont(20.0f);
			tl = new TextLayout(getText(), f, g2d.getFontRenderContext());
			AffineTransform xForm1 = AffineTransform.getScaleInstance(
					getFontSize() / 20.0, getFontSize() / 20.0);
			lineTextOutlineLineText = tl.getOutline(xForm1);

		} else {
			tl = new TextLayout(getText(), g2d.getFont().deriveFont((float) textSize), g2d
					.getFontRenderContext());
			// the caller translates the outline to the text position
			lineTextOutlineLineText = tl.getOutline(new AffineTransform());
		}
		return lineTextOutlineLineText;
	}

	public Shape getTextOutline() {
		return textOutline;
	}

	public String getText() {
		return text;
	}

	public double getFontSize() {
		return fontSize;
	}

	public boolean isFreeTypeFontText() {
		return freeTypeFontText;
	}
}
