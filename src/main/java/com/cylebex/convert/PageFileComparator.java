package com.cylebex.convert;

import java.io.File;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Compares files by the page number captured by the first group of the given
 * pattern. Files without a match, or with a non-numeric page, compare equal.
 */
final class PageFileComparator implements Comparator {

    private Pattern pattern;

    PageFileComparator(DocumentConverter2 converter, Pattern pattern) {
        this.pattern = pattern;
    }

    /**
     * Both paths must match for any ordering; if either has no match, the pair compares equal, so
     * unmatched files keep no defined place.
     */
    private int comparePages(File left, File right) {
        Matcher m1 = pattern.matcher(left.getAbsolutePath());
        Matcher m2 = pattern.matcher(right.getAbsolutePath());
        if (m1.find() && m2.find()) {
            String page1 = m1.group(1);
            String page2 = m2.group(1);
            try {
                Integer page1i = Integer.valueOf(page1);
                Integer page2i = Integer.valueOf(page2);
                // Subtraction can overflow for page numbers of opposite sign near the int limits;
                // typical page numbers stay far from that.
                return page1i - page2i;
            } catch (NumberFormatException e) {
            }
        }
        return 0;
    }

	@Override
	public final int compare(Object obj1, Object obj2) {
		// Non-File elements fail here with a ClassCastException.
		return comparePages((File)obj1, (File)obj2);
	}
}
