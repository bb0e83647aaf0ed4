package com.cylebex.convert;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Simplistic table class to create HTML table with "key - value" pairs
 * as two-column table with key on left, value on the right. Extends LinkedHashSet
 * to maintain the insert order of rows for display. Values are HTML-encoded
 * when converting to HTML.
 */
public final class HtmlTable extends LinkedHashSet {

    /**
     * Pair does not override equals, so two rows with the same key and value are both kept.
     */
    private static final long serialVersionUID = 4003873563934643892L;

    public final HtmlTable addRow(String key, String value) {
        this.add(new Pair(key, value));
        return this;
    }

    public final String toHtml() {
        StringBuffer html = new StringBuffer();
        html.append("<table><tbody>");
        for (Iterator it = this.iterator(); it.hasNext();) {
            Pair entry = (Pair) it.next();
            // Only the value is HTML-escaped; the key is written as is. "&" is replaced first so
            // entities added afterwards are not escaped again. A null value throws
            // NullPointerException.
            html.append(
                "<tr style='vertical-align:top'><td>").append((String) entry.first).append(":</td><td>").append(((String) entry.second).replaceAll("&", "&amp;").replaceAll(">", "&gt;").replaceAll("<", "&lt;").replaceAll("\"", "&quot;")).append("</td></tr>");
        }
        html.append("</tbody></table>");
        return html.toString();
    }
}
