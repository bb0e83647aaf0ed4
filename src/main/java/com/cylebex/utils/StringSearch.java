package com.cylebex.utils;

import com.cylebex.log.Logger;

import java.lang.reflect.Field;
import java.security.AccessController;

/**
 * An abstract superclass for string search algorithms.
 *
 */
public abstract class StringSearch {

    /*
     * The searcher that the String based search methods delegate to.
     */
    protected static FallbackSearcher searcher = null;


    /*
     * Set from the JVM vendor and version when the native search algorithm is used.
     */
    static int vendorCode = 0;

    /**
     * Loads the native library and extracts required Fields.
     */
    static {
        (" ").hashCode();

        String nativeStr = null;
        try {
            nativeStr = System.getProperty("com.eaio.stringsearch.native");
        } catch (SecurityException se) {
            Logger.logWarnException("", se);
        }

        // The native library is loaded when the property is absent or equals "true" in any case;
        // any other value keeps the library unloaded.
        if ((nativeStr == null) || ("true".equalsIgnoreCase(nativeStr))) {
            try {
                // A missing library or a refused load is only logged, so class initialisation
                // never fails here and the fallback searcher is still chosen later.
                Runtime.getRuntime().loadLibrary("NativeSearch");
            } catch (SecurityException se) {
                Logger.logWarnException("", se);
            } catch (UnsatisfiedLinkError ule) {
                Logger.logWarnException("", ule);
            }
        }

        // Both fields must be found for the native searcher; if either stays null the code falls
        // back to FallbackSearcher.
        Field textField = null, shiftField = null;

        Field[] declaredFields = null;
        try {
            Class stringClass = " ".getClass();
            // a restricted JVM might throw a security exception here
            declaredFields = stringClass.getDeclaredFields();
        } catch (SecurityException se) {
            try {
                // Retries the field lookup through a privileged action after the direct call is
                // refused; if that also fails the fallback searcher is used.
                declaredFields = (Field[]) AccessController.doPrivileged(new DeclaredFieldsAction());
            } catch (SecurityException se2) {
                Logger.logWarnException("", se);
            }
        }

        if (declaredFields != null) {
            Class<?> c = new char[0].getClass();

            for (int i = 0; i < declaredFields.length; ++i) {
                // Every char[] field that can be made accessible is taken, so when String declares
                // several, the last accessible one wins.
                if (declaredFields[i].getType() == c) {

                    Field candidate = declaredFields[i];
                    try {
                        AccessController.doPrivileged(new NativeFieldAction(candidate));
                        textField = candidate;
                    } catch (SecurityException e) {
                        Logger.logWarnException("", e);
                    }

                } else if (declaredFields[i].getType() == int.class) {
                    shiftField = declaredFields[i];
                    try {
                        AccessController.doPrivileged(new IntFieldAction(shiftField));
                        // An int field is kept only if it reads 0 on the one-space string; the
                        // first such field ends the scan, so any char[] field declared after it is
                        // not examined.
                        if (shiftField.getInt(" ") != 0) {
                            shiftField = null;
                        } else {//it will be equal with 0
                            break;
                        }
                    } catch (RuntimeException e) { // a refused access: SecurityException, or InaccessibleObjectException since Java 9
                        shiftField = null;
                    } catch (IllegalAccessException e) {
                        shiftField = null;
                    }
                }
            }
        }

        // The native path needs both fields; the vendor code stays 0 unless one of the cases below
        // sets it.
        if (textField != null && shiftField != null) {
            // use the native search algorithm
            searcher = new NativeSearcher(textField, shiftField);
            // vendor code from the first letter of the JVM vendor and the minor version
            String vendor = System.getProperty("java.vendor");
            String version = System.getProperty("java.version");
            // Throws if the vendor property is empty; the static block would then fail and the
            // class could not be used.
            char v0 = vendor.charAt(0);
            // Takes the third character of the version as a digit: for "1.4.2" this gives '4' - 48
            // = 4. Versions shorter than three characters throw here.
            int v2 = version.charAt(2) - 48;
            if (v0 == 'I') {
                if (v2 < 4) {
                    vendorCode = 68;
                }
            } else if (v0 == 'S') {
                if (v2 > 3) {
                    vendorCode = 12;
                } else {
                    vendorCode = 90;
                }
            }
        } else {
            // use regular string search
            searcher = new FallbackSearcher();
        }
    }

    /**
     * Default constructor.
     */
    protected StringSearch() {
        super();
    }

    /**
     * Builds a table required by subsequent calls to the specified search
     * method.
     *
     * @param str The String to pre-process.
     * @return An Object required for the search algorithm.
     */
    public abstract Object buildTable(char[] str);

    /**
     * Searches <code>text</code> for the first occurance of <code>str</code>.
     * Performs a <code>buildTable</code> call for you.
     *
     * @param text The char array to search.
     * @param st The start offset in <code>text</code>.
     * @param end The end offset in <code>text</code>.
     * @param str The String to search for.
     * @return The index of the first occurance of <code>str</code> in
     * <code>text</code>.
     */
    public final int search(char[] text, int st, int end, char[] str) {

        // build the jump table
        Object table = buildTable(str);

        // search
        return searchWithTable(text, st, end, str, table);
    }

    /**
     * Searches <code>text</code> for the first occurance of <code>str</code>.
     * <code>str</code> must have been passed to the <code>buildTable</code>
     * method, and its result passed as the final argument to this method.
     *
     * @param text The text to search.
     * @param st The start offset in <code>text</code>.
     * @param end The end offset in <code>text</code>.
     * @param str The String to search for.
     * @param table The pre-processed table of <code>str</code>.
     * @return The index of the first occurance of <code>str</code> in
     * <code>text</code>.
     */
    public abstract int searchWithTable(char[] text, int st, int end, char[] str, Object table);

    /**
     * Same as <code>String#indexOf(String)</code>, except in an implementation
     * specific way.
     *
     * @param src The text to search.
     * @param str The String to search for.
     * @return The index of the first occurance of <code>str</code> in
     * <code>text</code>.
     */
    public final int indexOf(String src, String str) {
        // Searches the whole string; throws a NullPointerException when src is null.
        return searchString(src, 0, src.length(), str);
    }

    /**
     * Same as <code>String#indexOf(String, int)</code>, except in an
     * implementation specific way.
     *
     * @param src The text to search.
     * @param start The start offset
     * @param str The String to search for.
     * @return The index of the first occurance of <code>str</code> in
     * <code>text</code>, or -1.
     */
    public final int indexOfFrom(String src, int start, String str) {
        // The end is always the full length, so only the start offset narrows the search.
        return searchString(src, start, src.length(), str);
    }

    /**
     *
     * @param src  The source string on which pattern will be searched for.
     * @param start The starting offset within the src.
     * @param end The end offset for the searching places.
     * @param pattern The pattern that will be searched for within src.
     * @return The index of first occurance of pattern within src or -1 if
     * there no such patterns within src.
     */
    private int searchString(String src, int start, int end, String pattern) {
        // Every String-based search goes through the shared searcher chosen once at class load,
        // passing this instance as the algorithm.
        return searcher.search(src, start, end, pattern, this);
    }

    /*************************************************
     * From here on: package private/protected methods.
     *************************************************/

    /**
     * Builds a table covering the characters from the lowest to the highest
     * character of <code>pattern</code>.
     */
    protected final CharTable buildAlphabet(char[] pattern) {
        // Starting max at the lowest char and min at the highest lets the first pattern char set
        // both bounds.
        char max = Character.MIN_VALUE;
        char min = Character.MAX_VALUE;

        for (int i = 0; i < pattern.length; ++i) {
            max = max > pattern[i] ? max : pattern[i];
            min = min < pattern[i] ? min : pattern[i];
        }
        // The table spans exactly min..max: for pattern "ace", max - min + 1 = 'e' - 'a' + 1 = 5
        // slots starting at 'a'. An empty pattern gives MIN_VALUE - MAX_VALUE + 1 = -65534 as the
        // size.
        return new CharTable(max - min + 1, min, 0);
    }

    /*************************************************
     * Object overrides
     *************************************************/

    /**
     * Overriden to return <code>true</code> if <code>o</code> is of the same
     * Class as this <code>StringSearch</code> object.
     */
    public final boolean equals(Object o) {
        // Equality is by class name alone, so any two instances of the same algorithm are equal;
        // hashCode uses the same name to stay consistent.
        return this == o ? true : o == null ? false : getClass().getName().equals(o.getClass().getName());
    }

    /**
     * Overridden to return <code>getClass().getName().hashCode()</code>.
     */
    public final int hashCode() {
        return getClass().getName().hashCode();
    }

    /**
     * Returns the short class name of this implementation.
     */
    public final String toString() {
        StringBuffer buf = new StringBuffer().append("{ ");
        int i = getClass().getName().lastIndexOf(".");
        if (i > -1) {
            // Skips past the last dot, so "a.b.Foo" gives "{ Foo }".
            buf.append(getClass().getName().substring(++i));
        } else {
            buf.append(getClass().getName());
        }
        return buf.append(" }").toString();
    }
}
