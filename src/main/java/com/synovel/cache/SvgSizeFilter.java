/*
 * SAX filter that copies an SVG document to a file while recording the root size and patching
 * images. The file constructor routes filtered events to an identity transformer that writes a
 * buffered file stream; close must be called after parsing to close it. Each SVG image element
 * without preserveAspectRatio gains one set to none. The first svg element with a height sets
 * svgHeight and, if present, svgWidth as whole numbers.
 */
package com.synovel.cache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.XMLFilterImpl;

public final class SvgSizeFilter extends XMLFilterImpl {

	private OutputStream output;
	private int svgHeight = 0;
	private int svgWidth = 0;

	private int patchedImages = 0;
	ArrayList elements;

	public SvgSizeFilter() {
	}

	/**
	 * @param file
	 *            the file the filtered output is written to.
	 */
	public SvgSizeFilter(File file) {
		super();
		TransformerHandler th = null;

		try {
			SAXTransformerFactory stf = (SAXTransformerFactory) SAXTransformerFactory
					.newInstance();
			th = stf.newTransformerHandler();
			this.output = new BufferedOutputStream(new FileOutputStream(file));
		} catch (TransformerConfigurationException e) {
			throw new RuntimeException(e);
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}

		th.setResult(new StreamResult(output));
		setContentHandler(th);
	}

	@Override
	public final void startElement(String namespace, String localName,
			String qName, Attributes attributes) throws SAXException {

		// Matching uses the local name plus the SVG namespace, so image elements in other
		// namespaces pass through unchanged.
		if ("image".equals(localName)
				&& "http://www.w3.org/2000/svg".equals(namespace)) {
			if (!hasAttribute(attributes, "preserveAspectRatio")) {
				// add a none PAR attribute
				AttributesImpl newAttrs = new AttributesImpl(attributes);
				newAttrs.addAttribute("", "", "preserveAspectRatio", "string",
						"none");
				attributes = newAttrs;
				patchedImages++;
			}
		} else if (svgHeight == 0 && "svg".equals(localName)) {
			if (hasAttribute(attributes, "height")) {
				svgHeight = parseLength(attributes.getValue("", "height"));
				if (hasAttribute(attributes, "width")) {
					svgWidth = parseLength(attributes.getValue("", "width"));
				}
			}
		}

		super.startElement(namespace, localName, qName, attributes);
	}

	/**
	 * Takes an optional sign, digits with an optional fraction and an optional unit, then rounds
	 * the number to an int and drops the unit: "12.5px" gives 13, "100%" gives 100 and "auto"
	 * gives 0.
	 */
	private static int parseLength(String length) {
		Pattern p = Pattern
				.compile(
						new StringBuilder().append("([\\+|-]?\\d+(\\.\\d+)?)")
								.append("\\s*(em|ex|px|in|cm|mm|pt|pc|%)?\\s*")
								.toString());

		Matcher m = p.matcher(length);
		if (m.matches()) {
			// the unit is ignored
			try {
				return (int) Math.round(Double.parseDouble(m.group(1)));
			} catch (NumberFormatException e) {
			}
		}
		return 0;
	}

	private static boolean hasAttribute(Attributes attributes, String name) {
		for (int i = 0; i < attributes.getLength(); i++) {
			if (name.equals(attributes.getLocalName(i))) {
				return true;
			}
		}
		return false;
	}

	public final void close() {
		if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public final int getSvgHeight() {
		return svgHeight;
	}

	public final int getSvgWidth() {
		return svgWidth;
	}

	public final int setSvgHeight(int svgHeight) {
		this.svgHeight = svgHeight;
		return svgHeight;
	}

	public final int setSvgWidth(int svgWidth) {
		this.svgWidth = svgWidth;
		return svgWidth;
	}

	/**
	 * Both dimensions must be positive, so a root with only a height counts as having no size.
	 */
	public final boolean hasSize() {
		return (svgWidth > 0 && svgHeight > 0);
	}

}
