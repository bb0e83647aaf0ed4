package com.brinemex.pdfone;

import java.awt.RenderingHints;
import java.util.HashMap;

/**
 *
 * Encapsulates rendering options of a PdfReader for rendering a page to image
 *
 */

public class PdfRenderingOptions {

    private boolean imageSmoothing = false;
    private int imageSmoothingAlgorithm = 1;
    private HashMap renderingHints;
    private PdfRenderFontHandler renderFontHandler;

    public PdfRenderingOptions() {
        renderingHints = new HashMap();
        renderingHints.put(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);

        renderingHints.put(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);

        renderingHints.put(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        renderingHints.put(RenderingHints.KEY_COLOR_RENDERING,
                RenderingHints.VALUE_COLOR_RENDER_QUALITY);

        renderingHints.put(RenderingHints.KEY_STROKE_CONTROL,
                RenderingHints.VALUE_STROKE_PURE);

        renderingHints.put(RenderingHints.KEY_ALPHA_INTERPOLATION,
                RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

        renderingHints.put(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        renderingHints.put(RenderingHints.KEY_DITHERING,
                RenderingHints.VALUE_DITHER_DEFAULT);

        renderingHints.put(RenderingHints.KEY_FRACTIONALMETRICS,
                RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    }

    /**
     * Returns the algorithm to use for image scaling.
     *
     * @return the image smoothing algorithm
     */
    public int getImageSmoothingAlgorithm() {
        return imageSmoothingAlgorithm;
    }

    /**
     * Get whether images should be smoothed while being scaled.
     *
     * @return true if images should be scaled for best-quality; else false
     */
    public boolean isImageSmoothing() {
        return imageSmoothing;
    }

    /**
     * Specifies algorithm to use for image scaling.
     *
     * @see #getImageSmoothingAlgorithm()
     */
    public void setImageSmoothingAlgorithm(int imageSmoothingAlgorithm) {
        this.imageSmoothingAlgorithm = imageSmoothingAlgorithm;
    }

    /**
     * Specifies whether images should be scaled with best-quality.
     *
     * @param imageSmoothing true to scale with best-quality; else false
     */
    public void setImageSmoothing(boolean imageSmoothing) {
        this.imageSmoothing = imageSmoothing;
    }

    /**
     * Returns the object implementing the rendering font handler interface
     * PdfRenderFontHandler.
     *
     * @return the object implementing the rendering font handler interface
     * PdfRenderFontHandler
     */
    public PdfRenderFontHandler getRenderFontHandler() {
        return renderFontHandler;
    }

    /**
     * Sets the object implementing the rendering font handler interface
     * PdfRenderFontHandler.
     *
     * @param renderFontHandler the object implementing PdfRenderFontHandler
     *                          interface. Can be null.
     *
     * @see PdfRenderFontHandler
     */
    public void setRenderFontHandler(
            PdfRenderFontHandler renderFontHandler) {
        this.renderFontHandler = renderFontHandler;
    }

    public HashMap getRenderingHints() {
        return renderingHints;
    }

    /**
     * Gets the value of a key.
     *
     * @param hintKey the key of the hint to get
     * @return the value indentified by hintKey or null if no value is
     * associated with the key
     * @see #setRenderingHint(java.awt.RenderingHints.Key, Object)
     * @see #removeRenderingHint(java.awt.RenderingHints.Key)
     */
    public Object getRenderingHint(java.awt.RenderingHints.Key hintKey) {
        if (renderingHints == null) {
            return null;
        }
        return renderingHints.get(hintKey);
    }

    /**
     * Replaces the rendering hints with the passed-in rendering hints.
     *
     * @param renderingHints the rendering hints to be used
     *
     * @see #setRenderingHint(java.awt.RenderingHints.Key, Object)
     * @see #removeRenderingHint(java.awt.RenderingHints.Key)
     * @see #getRenderingHint(java.awt.RenderingHints.Key)
     */
    public void setRenderingHints(HashMap renderingHints) {
        this.renderingHints = renderingHints;
    }

    /**
     * Sets the value for a key. If a rendering hint with key already exists, its value is replaced.
     *
     * @param hintKey the key of the hint to be set
     * @param hintValue the value to be set for the key
     *
     * @see #removeRenderingHint(java.awt.RenderingHints.Key)
     * @see #getRenderingHint(java.awt.RenderingHints.Key)
     */
    public void setRenderingHint(java.awt.RenderingHints.Key hintKey, Object hintValue) {
        renderingHints.put(hintKey, hintValue);
    }

    /**
     * Removes the key and its value that was previously set. Nothing is done
     * if a rendering hint indentified by hintKey is not present.
     *
     * @param hintKey the key of the hint to be removed
     * @return the value indentified by hintKey or null if no value is
     * associated with the key
     * @see #getRenderingHint(java.awt.RenderingHints.Key)
     * @see #setRenderingHint(java.awt.RenderingHints.Key, Object)
     */
    public Object removeRenderingHint(java.awt.RenderingHints.Key hintKey) {
        if (renderingHints == null) {
            return null;
        }
        return renderingHints.remove(hintKey);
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
            chars[i] = (char) (s.charAt(i) ^ 80);
            i--;
            if (i < 0) {
                break;
            }
            chars[i] = (char) (s.charAt(i) ^ 52);
            i--;
        }
        return new String(chars);
    }

    public static String decodeString(String s) {
        return s;
    }
}
