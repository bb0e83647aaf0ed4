/*
 * Builds a JSON array that describes the link annotations of one page. URI links carry their URI.
 * Other links resolve a GoTo action, or else their own destination, and are kept only when that
 * resolves to a page destination and goto links are not being ignored. Text is printed to a
 * PrintStream over an in-memory buffer, which is flushed and returned.
 */
package com.synovel.cache;

import com.cylebex.utils.ConverterArgs;
import com.cylebex.utils.DelimitedListWriter;

import java.io.IOException;
import java.io.PrintStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.action.type.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.type.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.type.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;

/**
 * The link annotations of one page as a JSON array: each link's rectangle with its URI or the
 * number of the page it goes to. Goto links are left out when ignoreGotoAnnotations is set.
 */
final class LinkAnnotations {

	static String extract(PDDocument document, int pageNumber, ConverterArgs args) throws IOException {
		// pageNumber counts from 1, while the page list counts from 0.
		PDPage page = (PDPage) document.getDocumentCatalog().getAllPages().get(pageNumber - 1);
		StringBuilderOutputStream buffer = new StringBuilderOutputStream();
		PrintStream out = new PrintStream(buffer);
		DelimitedListWriter links = new DelimitedListWriter(out, "[", "]");
		for (Object annotation : page.getAnnotations()) {
			if (!(annotation instanceof PDAnnotationLink)) {
				continue;
			}
			PDAnnotationLink link = (PDAnnotationLink) annotation;
			PDAction action = link.getAction();
			String target;
			// A URI action takes precedence; without one, the GoTo action's destination is used,
			// or the link's own destination when there is no GoTo action.
			if (action instanceof PDActionURI) {
				target = "\"uri\":" + CosJsonWriter.quoteJsonString(((PDActionURI) action).getURI());
			} else {
				PDDestination destination = action instanceof PDActionGoTo
						? ((PDActionGoTo) action).getDestination() : link.getDestination();
				// Named or other non-page destinations are skipped like ignored goto links, and
				// nothing is written for them.
				if (args.ignoreGotoAnnotations || !(destination instanceof PDPageDestination)) {
					continue;
				}
				target = "\"page\":" + ((PDPageDestination) destination).findPageNumber();
			}
			// next() is called only for a link that is kept, so skipped annotations leave no trace
			// in the array.
			links.next();
			out.print("{\"rect\":");
			CosJsonWriter.writeCosValue(link.getRectangle().getCOSArray(), out);
			out.print("," + target + "}");
		}
		// The writer is closed and the stream flushed before the buffer is read, so all printed
		// text is in the result.
		links.close();
		out.flush();
		return buffer.toString();
	}
}
