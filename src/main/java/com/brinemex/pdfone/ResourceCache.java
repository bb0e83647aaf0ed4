package com.brinemex.pdfone;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Hashtable;

class ResourceCache {

	private Hashtable fonts = new Hashtable();
	private Hashtable images;

	public ResourceCache() {
		images = new Hashtable();
	}

	private void disposeFonts() throws IOException {
		if (fonts == null || fonts.isEmpty()) {
			return;
		}
		synchronized (fonts) {
			java.util.Iterator itr = fonts.keySet().iterator();
			while (itr.hasNext()) {
				Object key = itr.next();
				Object value = fonts.get(key);
				if (value instanceof PdfFont2) {
					PdfFont2 font = ((PdfFont2) value);
					font.dispose();
				}
			}
			fonts.clear();
		}
	}

	public void dispose() throws IOException {
		disposeFonts();
		clearImages();
	}

	private void clearImages() {
		if (images == null || images.isEmpty()) {
			return;
		}
		images.clear();
	}

	protected void removeImageResources() {
		clearImages();
	}

	public BufferedImage getImage(PdfIndirectReference iRefObj) {
		return ((BufferedImage) images.get(iRefObj));
	}

	public void addImage(PdfIndirectReference iRefObj, BufferedImage image) {
		images.put(iRefObj, image);
	}

	/**
	 * Check for font.
	 * 
	 * @param obj
	 *            Font object
	 * 
	 * 
	 * @return Pdffont object
	 */
	public PdfFont2 getFont(PdfObject obj) {
		return ((PdfFont2) fonts.get(obj));
	}

	/**
	 * Caches font.
	 * 
	 * @param obj
	 *            Font object.
	 * @param font
	 *            PdfFont object.
	 */
	public void addFont(PdfObject obj, PdfFont2 font) {
		fonts.put(obj, font);
	}

	/**
	 * Check for the font.
	 * 
	 * @param obj
	 *            Font object.
	 * 
	 * @return true if found, false otherwise.
	 */
	public boolean containsFont(PdfObject obj) {
		if (fonts.containsKey(obj)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Check for the image.
	 * 
	 * @param iRefObj
	 *            Image object.
	 * 
	 * @return true if found, false otherwise.
	 */
	boolean containsImage(PdfIndirectReference iRefObj) {
		return images.containsKey(iRefObj);
	}
}
