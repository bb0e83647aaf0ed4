/*
 * Renders PDFBox COS objects as JSON text. writeCosValue dispatches on the exact runtime class: it
 * prints numbers and booleans bare, passes names and strings through quoteJsonString, and recurses
 * into arrays and dictionaries. Any other class is printed as its quoted toString. quoteJsonString
 * escapes quotes, backslashes, slashes and control characters.
 */
package com.synovel.cache;

import com.cylebex.utils.DelimitedListWriter;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSBoolean;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNull;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSString;

public final class CosJsonWriter {

	/**
	 * Returns the string quoted and escaped as a JSON string literal.
	 */
	public static String quoteJsonString(String str) {
		// Null and empty input both give a pair of quotes with nothing between them.
		if (str == null || str.length() == 0) {
			return "\"\"";
		}

		int len = str.length();
		// Capacity covers the two quotes plus a few escapes; the builder grows if more are needed.
		StringBuilder buffer = new StringBuilder(len + 4);

		buffer.append('\"');
		for (int i = 0; i < len; i += 1) {
			char c = str.charAt(i);
			switch (c) {
			case '\\':
			case '"':
				buffer.append('\\');
				buffer.append(c);
				break;
			case '/':
				buffer.append('\\');
				buffer.append(c);
				break;
			case '\b':
				buffer.append("\\b");
				break;
			case '\t':
				buffer.append("\\t");
				break;
			case '\n':
				buffer.append("\\n");
				break;
			case '\f':
				buffer.append("\\f");
				break;
			case '\r':
				buffer.append("\\r");
				break;
			default:
				if (c < ' ') {
					String t = "000" + Integer.toHexString(c);
					buffer.append("\\u" + t.substring(t.length() - 4));
				} else {
					buffer.append(c);
				}
			}
		}
		buffer.append('\"');
		return buffer.toString();
	}

	@SuppressWarnings("unchecked")
	public static void writeCosValue(COSBase pdObject, PrintStream out) {
		if (pdObject == null) {
			out.print("null");
			return;
		}
		Class cls = pdObject.getClass();
		// These are exact class comparisons, not instanceof, so a subclass of any listed type
		// falls through to the final quoted toString branch.
		if (cls == COSInteger.class) {
			out.print(((COSInteger) pdObject).intValue());
		} else if (cls == COSFloat.class) {
			out.print(((COSFloat) pdObject).floatValue());
		} else if (cls == COSBoolean.class) {
			out.print(((COSBoolean) pdObject).getValue() ? "true" : "false");
		} else if (cls == COSName.class) {
			out.print(quoteJsonString(((COSName) pdObject).getName()));
		} else if (cls == COSNull.class) {
			out.print("null");
		} else if (cls == COSString.class) {
			out.print(quoteJsonString(((COSString) pdObject).getString()));
		} else if (cls == COSArray.class) {
			DelimitedListWriter writer = new DelimitedListWriter(out, "[", "]");
			for (Iterator iter = ((COSArray) pdObject).iterator(); iter
					.hasNext();) {
				COSBase element = ((COSBase) iter.next());
				// The writer, built with "[" and "]", gets next() before every element and close()
				// once after the loop.
				writer.next();
				writeCosValue(element, out);
			}
			writer.close();
		} else if (cls == COSDictionary.class) {
			DelimitedListWriter writer = new DelimitedListWriter(out, "{", "}");
			Iterator iter = ((COSDictionary) pdObject).entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				writer.next();
				out.print(quoteJsonString(((COSName) entry.getKey()).getName()));
				out.print(":");
				// The value comes from getDictionaryObject rather than from the entry itself, so
				// an indirect reference is resolved before it is written.
				writeCosValue(
						((COSDictionary) pdObject)
								.getDictionaryObject((COSName) entry.getKey()),
						out);
			}
			writer.close();
		} else if (cls == COSObject.class) {
			out.println(quoteJsonString(pdObject.toString()));
		} else {
			out.print(quoteJsonString(pdObject.toString()));
		}
	}

}
