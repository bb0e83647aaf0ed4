/*
 * Opens a URL in the local system's browser, choosing a method by the prefix of a system property.
 * One branch loads a class by reflection and calls a static method with the URL, and another runs
 * a fixed command with the URL appended. Otherwise each of six candidate commands is probed
 * through a check command, and the first probe that exits with status 0 picks the command that is
 * run with the URL. Any failure, including finding no candidate, is shown in a message dialog
 * rather than thrown.
 */
package com.brinemex.pdfone;

import java.lang.reflect.Method;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

class BrowserLauncher {

    private static final String EMPTY = "";

/*
 * This method opens the specified URL in a browser of the local system.
 */
    public static void openURL(String url)
    {
        String osName = System.getProperty(PdfPageTextCache.g(""));
        try
        {
            if (osName.startsWith(PdfExtGraphicState.g("")))
            {
                Class fileMgr = Class.forName(PdfPageTextCache.g(""));
                Method openURL = fileMgr.getDeclaredMethod(PdfExtGraphicState.g(""),
                        new Class[] {cachedClass == null ? (cachedClass = loadClass(PdfPageTextCache.g(""))) : cachedClass});
                openURL.invoke(null, new Object[] {url});
            }
            else if (osName.startsWith(PdfExtGraphicState.g("")))
            {
                Runtime.getRuntime().exec(commandWithArgument(PdfPageTextCache.g(""), url));
            }
            else
            {
                String[] browsers = {
                        PdfExtGraphicState.g(""), PdfPageTextCache.g(""), PdfExtGraphicState.g(""),
                        PdfPageTextCache.g(""), PdfExtGraphicState.g(""), PdfPageTextCache.g("")
                };
                String browser = null;
                // The loop ends at the first probe that exits with 0. waitFor blocks until each
                // probe process finishes.
                for (int count = 0; count < browsers.length && browser == null; count++)
                if (Runtime.getRuntime().exec(new String[] {PdfExtGraphicState.g(""), browsers[count]}).waitFor() == 0)
                        browser = browsers[count];
                // When no probe succeeds, the thrown exception goes to the catch below, which
                // shows it to the user.
                if (browser == null)
                    throw new Exception(PdfPageTextCache.g(""));
                else
                    Runtime.getRuntime().exec(new String[] {browser, url});
            }
        }
        catch (Exception e)
        {
            JOptionPane.showMessageDialog(null, PdfExtGraphicState.g("") + e.getLocalizedMessage());
        }
    }
    static Class cachedClass;

    /**
     * Splits command at whitespace and appends argument as one final element, so spaces inside the
     * URL are kept together. Example: "a b" with "u" gives {"a", "b", "u"}.
     */
    private static String[] commandWithArgument(String command, String argument)
    {
        StringTokenizer st = new StringTokenizer(command);
        String[] cmdarray = new String[st.countTokens() + 1];
        for (int i = 0; st.hasMoreTokens(); i++)
            cmdarray[i] = st.nextToken();
        cmdarray[cmdarray.length - 1] = argument;
        return cmdarray;
    }

    static Class loadClass(String className)
    {
        Class cls;
        try
        {
            cls = Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            // Rethrows a missing class as an error and keeps the lookup exception as its cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
        return cls;
    }

}
