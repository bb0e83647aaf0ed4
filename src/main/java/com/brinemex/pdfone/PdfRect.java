package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * Represents a rectangle in a PDF document.
 * The x and y values are those of the top-left corner of the rectangle;
 * width and height are always stored as absolute values.
 *
 * @see java.awt.Rectangle
 */

public class PdfRect implements Cloneable {

    protected double x, y, width, height;

    /**
     * Constructs a PdfRect with the same coordinates as the given Rectangle.
     *
     * @param rect the Rectangle from which to copy coordinates
     */
    public PdfRect(Rectangle rect) {
        x = rect.getX();
        y = rect.getY();
        width = Math.abs(rect.getWidth());
        height = Math.abs(rect.getHeight());
    }

    /**
     * Constructs a PdfRect with the same coordinates as the given Rectangle.
     *
     * @param rect the Rectangle2D from which to copy coordinates
     */
    public PdfRect(Rectangle2D rect) {
        x = rect.getX();
        y = rect.getY();
        width = Math.abs(rect.getWidth());
        height = Math.abs(rect.getHeight());
    }

    /**
     * Constructs a rectangle with the given coordinates.
     *
     * @param x the x-coordinate of the top-left corner
     * @param y the y-coordinate of the top-left corner
     * @param width the width
     * @param height the height
     */
    public PdfRect(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = Math.abs(width);
        this.height = Math.abs(height);
    }

    /**
     * Creates a PdfRect from the given PdfArray and page height
     * @param rect the PdfArray from which to create PdfRect
     * @param pageHeight the height of the page
     */
    public PdfRect(PdfArray rect, double pageHeight) {
        ArrayList list = (ArrayList)rect.getList();
        double llx=0, ury=0, urx=0, lly=0;
        if (list.get(0) instanceof PdfNumber) {
            llx = ((PdfNumber) list.get(0)).getVal();
        }
        if (list.get(1) instanceof PdfNumber) {
            ury = ((PdfNumber) list.get(1)).getVal();
        }
        if (list.get(2) instanceof PdfNumber) {
            urx = ((PdfNumber) list.get(2)).getVal();
        }
        if (list.get(3) instanceof PdfNumber) {
            lly = ((PdfNumber) list.get(3)).getVal();
        }

        x = Math.min(llx, urx);
        y = pageHeight - Math.max(lly, ury);
        width = Math.abs(llx - urx);
        height = Math.abs(ury - lly);
    }

    /**
     * Gets the x coordinate of the top-left corner.
     *
     * @return the x coordinate of the top-left corner
     */
    public double getX() {
        return x;
    }

    /**
     * Gets the y coordinate of the top-left corner.
     *
     * @return the y coordinate of the top-left corner
     */
    public double getY() {
        return y;
    }

    /**
     * Gets the x coordinate of the top-left corner.
     *
     * @return the x coordinate of the top-left corner
     */
    public double left() {
        return x;
    }

    /**
     * Gets the y coordinate of the top-left corner.
     *
     * @return the y coordinate of the top-left corner
     */
    public double top() {
        return y;
    }

    /**
     * Gets the width.
     *
     * @return the width
     */
    public double width() {
        return width;
    }

    /**
     * Gets the height.
     *
     * @return the height
     */
    public double height() {
        return height;
    }

    /**
     * Gets the x coordinate of the bottom-right corner.
     * @return the x coordinate of the bottom right corner
     */
    public double right() {
        return x + width;
    }

    /**
     * Gets the y coordinate of the bottom-right corner.
     * @return the y coordinate of the bottom-right corner
     */
    public double bottom() {
        return y + height;
    }

    /**
     * Returns the coordinates of this rectangle as string
     * @return the string containing the coordinates of this rectangle
     */
    public String toString() {
        return PdfFileAttachment.decode("") + x + PdfCCITTDecodeFilter.decode("") + y
                + PdfFileAttachment.decode("") + width + PdfCCITTDecodeFilter.decode("") + height + "";
    }

    /**
     * Creates a copy of this PdfRect
     * @return the cloned PdfRect
     */
    public Object clone() {
        PdfRect r = null;
        try {
            r = (PdfRect) super.clone();
        }
        catch (CloneNotSupportedException ex) {
            //ignore this exception. super.clone() will work since the class is Cloneable
        }

        return r;
    }

    /**
     * Get a Rectangle2D.Double corresponding to the dimension of this PdfRect
     * @return the Rectangle2D.Double corresponding to the dimensions of this PdfRect
     */
    protected Rectangle2D getRectangle2D() {
        return new Rectangle2D.Double(x, y, width, height);
    }

    public static String decodeString(String s) {
        return s;
    }

    /**
     * Decodes an encoded string; characters are XOR-ed with two alternating
     * keys, starting from the last character.
     */
    public static String decode(String s) {
        int length = s.length();
        char[] chars = new char[length];
        int i = length - 1;
        while (i >= 0) {
            chars[i] = (char) (s.charAt(i) ^ 9);
            i--;
            if (i < 0) {
                break;
            }
            chars[i] = (char) (s.charAt(i) ^ 119);
            i--;
        }
        return new String(chars);
    }
}
