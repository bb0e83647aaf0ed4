/*
 * Gathers a page's text elements into one chunk, keyed by horizontal position, and turns them into
 * plain text. addElement files each element in a TreeMap by its x coordinate and tracks the
 * tallest element. collectText and buildText walk the map from left to right and insert spaces
 * where the gap between boxes exceeds the element's space width. collectText also fills
 * boundingRects, which getBoundingRectForMatchString later slices by index. writeLines and
 * addLines put line breaks before the built text: their count is pageHeight minus a given offset,
 * divided by a line height.
 */
package com.brinemex.pdfone;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

class TextChunk {

  /**
   * The largest bounding-rect height among the added elements; it is the default line height for
   * writeLines and addLines.
   */
  double  maxHeight;
  /**
   * Each value is either a single PdfPageTextElement or an ArrayList of elements that share the
   * same x.
   */
  SortedMap elementsByX;
  String text;
  /**
   * Filled by collectText with character rectangles in text order, plus zero-height rectangles
   * spanning the gaps where spaces were inserted.
   */
  ArrayList boundingRects;
  int pageIndex;
  double pageHeight;
  double firstX;

  void writeLines(Writer writer, double pageOffsetY, double lineHeight,
      boolean lineOneOnly) throws IOException 
  {
    double y = pageHeight - pageOffsetY;
    int numberLines = 1;
    if (lineHeight==0)
      lineHeight = this.maxHeight;
    else
      lineHeight = (lineHeight < this.maxHeight)?lineHeight:this.maxHeight;
    // Example: y=250 with lineHeight=100 gives f=2.5 and i=2; the fraction 0.5 is at least 0.10,
    // so 3 breaks. y=205 has fraction 0.05, so 2 breaks. At least one break is always written, and
    // lineOneOnly caps the count at two.
    double f = y/lineHeight;
    int i = (int)(y / lineHeight);
    if ((f - i) >= 0.10)
      numberLines = i + 1;
    else
      numberLines = i;
    if (numberLines == 0)
      numberLines = 1;
    if (lineOneOnly && numberLines > 2)
      numberLines = 2;
    for (int j = 0; j < numberLines; j++)
      writer.write(new StringBuffer().append("\r\n").toString());
    writer.write(buildText());
  }

  public String toString() {
    if (text != null)
      return text;
    return super.toString();
  }

  /**
   * Walks the elements in ascending x and builds text and boundingRects together. Unlike
   * buildText, it inserts at most one space per gap and measures with charRects.
   */
  void collectText() {
    Iterator it = elementsByX.values().iterator();
    StringBuffer textBuf = new StringBuffer();
    Rectangle2D charRect;
    Point2D.Double p1, p2;
    double dist, prevxmax = -1, minx = -1;
    double fontSize = 0;
    PdfPageTextElement element;

    for (; it.hasNext();) {
      Object obj = it.next();
      if (obj instanceof PdfPageTextElement) {
	element = (PdfPageTextElement) obj;
	try {
	  minx = ((Rectangle2D) element.charRects.get(0)).getX();
	} catch (IndexOutOfBoundsException ex) {
	  minx = -1;
	}
	if (prevxmax != -1 && minx != -1) {
	  p1 = new Point2D.Double(prevxmax, 0.0);
	  p2 = new Point2D.Double(minx, 0.0);
	  dist = p2.distance(p1);
	  // A change of font size always forces a space, even between touching elements; otherwise
	  // only a gap wider than spaceWidth does. Either way, the space gets its own rectangle
	  // spanning the gap.
	  if (element.getFontSize() != fontSize) {
	    textBuf.append(' ');
	    boundingRects.add(new Rectangle2D.Double(prevxmax, element.location
		.getY(), dist, 0));
	  } else if (dist > element.spaceWidth) {
	    textBuf.append(' ');
	    boundingRects.add(new Rectangle2D.Double(prevxmax, element.location
		.getY(), dist, 0));
	  }
	}
	textBuf.append(element.text);
	boundingRects.addAll(element.getCharBoundingRects());
	try {
	  charRect = (Rectangle2D) element.charRects.get(element.charRects
	      .size() - 1);
	  prevxmax = charRect.getX() + charRect.getWidth();
	} catch (ArrayIndexOutOfBoundsException ex) {
	  prevxmax = -1;
	}
	fontSize = element.getFontSize();
      }

      else {
	// Elements that share an x are appended with no gap spaces. Resetting prevxmax and fontSize
	// means the next element gets no space either.
	fontSize = 0;
	prevxmax = -1;
	ArrayList list = (ArrayList) obj;
	for (int i = 0; i < list.size(); i++) {
	  element = (PdfPageTextElement) list.get(i);
	  textBuf.append(element.text);
	  boundingRects.addAll(element.getCharBoundingRects());
	}
      }
    }
    text = textBuf.toString();
    if (!boundingRects.isEmpty())
      firstX = ((Rectangle2D) boundingRects.get(0)).getX();
  }

  /**
   * Counts breaks as writeLines does, but appends them to a list. The fraction must be strictly
   * above 0.1, a given height is not capped at maxHeight, and there is no two-line limit.
   */
  void addLines(ArrayList lines, double pageOffsetY, double lineHeight)
      throws IOException {
    double y = pageHeight - pageOffsetY;
    int numberLines;
    if (lineHeight == 0)
      lineHeight = maxHeight;
    double f = y / lineHeight;
    int i = (int)(y / lineHeight);
    if ((f - i) > 0.1)
      numberLines = i + 1;
    else
      numberLines = i;
    if (numberLines == 0)
      numberLines = 1;
    for (int j = 0; j < numberLines; j++)
      lines.add("\r\n");
    lines.add(buildText());
  }
      
      
  /**
   * Rebuilds the text from glyphRects and pads each gap with ceil(gap / spaceWidth) spaces. For
   * example, a gap of 12 with a spaceWidth of 5 gives 3 spaces.
   */
  String buildText() {
    Iterator it = elementsByX.values().iterator();
    StringBuffer textBuf = new StringBuffer();
    Rectangle2D charRect;
    Point2D.Double p1, p2;
    double dist, prevxmax = -1, minx = -1;
    PdfPageTextElement element;

    for (; it.hasNext();) {
      Object obj = it.next();
      if (obj instanceof PdfPageTextElement) {
	element = (PdfPageTextElement) obj;
	try {
	  minx = ((Rectangle2D) element.glyphRects.get(0)).getX();
	} catch (ArrayIndexOutOfBoundsException ex) {
	  minx = -1;
	}
	// While no previous right edge is known, as for the first element, the element is indented
	// from x=0. For example, minx 25 with spaceWidth 5 gives 5 leading spaces.
	if (prevxmax == -1) {
	  if (minx > element.spaceWidth) { 
	    int wsChars = (int)Math.ceil((minx/element.spaceWidth));
	    // A zero spaceWidth makes the quotient infinite, and the int cast of its ceiling is
	    // Integer.MAX_VALUE, so the space width for the scaled font size is used instead.
	    if (wsChars == Integer.MAX_VALUE)
		wsChars = (int)Math.ceil(minx/
		    PageTextExtractor.spaceWidthForSize((int)
		    element.getScaledFontSize()));
	    for (int i = 0; i < wsChars; i++)
	    textBuf.append(' ');
	  }
	} else if (minx != -1) {
	  p1 = new Point2D.Double(prevxmax, 0.0);
	  p2 = new Point2D.Double(minx, 0.0);
	  dist = p2.distance(p1);
	  if (dist > element.spaceWidth) {
	    int wsChars = (int)Math.ceil((dist/element.spaceWidth));
	    if (wsChars == Integer.MAX_VALUE)
		wsChars = (int)Math.ceil(minx/
		    PageTextExtractor.spaceWidthForSize((int)
		    element.getScaledFontSize()));
	    for (int i = 0; i < wsChars; i++)
	      textBuf.append(' ');
	  }
	}
	// Character spacing wider than a space is shown by putting a space after every character, so
	// letter-spaced words come out spread apart.
	if (element.getTextState().getCharSpace() > element.spaceWidth) {
	  for (int k = 0; k < element.text.length(); k++) {
	    textBuf.append(element.text.charAt(k));
	    textBuf.append(' ');
	  }
	} else {
	  textBuf.append(element.text);
	}
	try {
	  charRect = (Rectangle2D) element.glyphRects.get(element.glyphRects
	      .size() - 1);
	  prevxmax = charRect.getX() + charRect.getWidth();
	} catch (ArrayIndexOutOfBoundsException ex) {
	  prevxmax = -1;
	}
      }

      else {
	// Each element that shares this x is gap-checked against the previous right edge, just like a
	// single element.
	ArrayList list = (ArrayList) obj;
	for (int i = 0; i < list.size(); i++) {
	  element = (PdfPageTextElement) list.get(i);
	  try {
	    minx = ((Rectangle2D) element.glyphRects.get(0)).getX();
	  } catch (ArrayIndexOutOfBoundsException ex) {
	    minx = -1;
	  }
	  if (prevxmax == -1) {
	    if (minx > element.spaceWidth) {
	      int wsChars = (int)Math.ceil((minx/element.spaceWidth));
	      if (wsChars == Integer.MAX_VALUE)
		  wsChars = (int)Math.ceil(minx/
		      PageTextExtractor.spaceWidthForSize((int)
		      element.getScaledFontSize()));
	      for (int j = 0; j < wsChars; j++)
	      textBuf.append(' ');
	    }
	  } else if (minx != -1) {
	    p1 = new Point2D.Double(prevxmax, 0.0);
	    p2 = new Point2D.Double(minx, 0.0);
	    dist = p2.distance(p1);
	    if (dist > element.spaceWidth) {
	      int wsChars = (int)Math.ceil((dist/element.spaceWidth));
	      
	      if (wsChars == Integer.MAX_VALUE)
		  wsChars = (int)Math.ceil(minx/
		      PageTextExtractor.spaceWidthForSize((int)
		      element.getScaledFontSize()));
	      for (int j = 0; j < wsChars; j++) {
		textBuf.append(' ');
	      }
	    }
	  }
	  if (element.getTextState().getCharSpace() > element.spaceWidth) {
	    for (int k = 0; k < element.text.length(); k++) {
	      textBuf.append(element.text.charAt(k));
	      textBuf.append(' ');
	    }
	  } else {
	    textBuf.append(element.text);
	  }
	  try {
	    charRect = (Rectangle2D) element.glyphRects.get(element.glyphRects
		.size() - 1);
	    prevxmax = charRect.getX() + charRect.getWidth();
	  } catch (ArrayIndexOutOfBoundsException ex) {
	    prevxmax = -1;
	  }
	}
      }
    }
    return textBuf.toString();
  }

  /**
   * Clones the rectangles from fromIndex up to endIndex (exclusive, clamped to the list size) and
   * returns them with their union bounds. For example, 3..6 on a five-entry list yields rects 3
   * and 4.
   */
  protected PdfBoundingRect getBoundingRectForMatchString(int fromIndex, int endIndex)
  {
    Rectangle2D rect;
    ArrayList rects = new ArrayList();
    GeneralPath gp = new GeneralPath();

    if (endIndex > boundingRects.size())
        endIndex = boundingRects.size();

    for (int i = fromIndex; i < endIndex;i++)
    {
	rect =  (Rectangle2D)
	  ((Rectangle2D)boundingRects.get(fromIndex)).clone();
        rects.add(rect);
	fromIndex +=1;
	gp.append(rect, true);
    }
    gp.closePath();
    return new PdfBoundingRect(pageIndex, gp.getBounds2D(), rects ,pageHeight);
  }
  
  /**
   * Whitespace, common punctuation, brackets, and straight or curly quotes count as word
   * boundaries.
   */
  protected static
  boolean isValidWholeWordDelimiter(char c)
  {
    switch(c)
    {
      case ' ':
      case ',':
      case ':':
      case '.':
      case ';':
      case '\'':
      case '\u2018':
      case '\u201C':
      case '\u201D':
      case '\u2019':
      case '(':
      case ')':
      case '<':
      case '>':
      case '[':
      case ']':
      case '{':
      case '}':
      case '!':
      case '"':
      case '\t':
        return true;
      default:
        return false;
    }
  }

  /**
   * Elements at exactly the same x share one map entry. The first stays a bare element, the second
   * turns the entry into a list, and later ones are appended to that list.
   */
  void addElement(PdfPageTextElement element) {
    double x = element.location.getX();
    Object obj = elementsByX.get(new Double(x));
    if (obj == null) {
      elementsByX.put(new Double(x), element);
    }

    else if (obj instanceof PdfPageTextElement) {
      ArrayList list = new ArrayList();
      list.add(obj);
      list.add(element);
      elementsByX.put(new Double(x), list);
    } else {
      ArrayList list = (ArrayList) obj;
      list.add(element);
    }
    if (maxHeight < element.getBoundingRect().getHeight())
      maxHeight = element.getBoundingRect().getHeight();
  }
  
  TextChunk(int pageIndex, double pageHeight) {
    this.pageIndex = pageIndex;
    this.pageHeight = pageHeight;
    // The TreeMap keeps the Double x keys sorted, which is what makes collectText and buildText
    // iterate from left to right.
    elementsByX = new TreeMap();
    text = "";
    boundingRects = new ArrayList();
    // maxHeight is updated as elements are added
  }     
}

// End of File
