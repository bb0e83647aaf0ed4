/*
 * Builds a map from font names to font files by scanning a set of directories: the JDK font path
 * and, on Windows, the system Fonts folder, otherwise common Unix folders and those listed in
 * fontconfig. Adding a directory marks the map stale; the next lookup through getFontFile or
 * getFontNames rescans every directory, starting one thread per matching file and polling shared
 * counters until all have finished. Each thread's FontLoader writes into the same concurrent map.
 */
package com.cylebex.redaction.shape;

import com.cylebex.utils.FileStringUtils;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.FilenameUtils;
import org.w3c.dom.NodeList;

import sun.font.FontManager;

public class ScanningFontManager
{
    /**
     * Font name to File, filled concurrently by the scan threads.
     */
    private final ConcurrentMap fontFiles = new ConcurrentHashMap();
    private boolean includeOtf = false;
    /**
     * Static counters shared by every scan; a scan waits until completed catches up with pending.
     */
    private static AtomicInteger pendingTasks = new AtomicInteger(0);
    static AtomicInteger completedTasks = new AtomicInteger(0);
    /**
     * False until a full scan has finished, and reset whenever a new directory is added.
     */
    private boolean scanned = false;
    private Set directories = new HashSet();
    private static ScanningFontManager instance = null;

    public static ScanningFontManager getInstance()
    {
        if(instance == null)
            instance = new ScanningFontManager();

        return instance;
    }

    /**
     * Returns the first non-null argument, or null when all are null.
     */
    private static Object firstNonNull(Object ... args)
    {
        int count = args.length;
        for(int i = 0; i < count; i++)
        {
            Object arg = args[i];
            if(arg != null)
                return arg;
        }

        return null;
    }

    public final ScanningFontManager addDirectory(String path)
    {
        try
        {
            // Paths are made absolute and normalized, so one folder given two ways is stored once;
            // non-directories are skipped and any exception is swallowed.
            File dir = new File(FilenameUtils.normalize(FileStringUtils.getAbsolutePath2(path)));
            if((!this.directories.contains(dir)) && (dir.isDirectory()))
            {
                this.directories.add(dir);
                this.scanned = false;
            }
        }
        catch(Exception ignored)
        {
        }
        return this;
    }

    public final ScanningFontManager addDirectories(String paths)
    {
        String[] parts;
        // Splits on the platform path separator, for example ':' on Unix.
        int count = (parts = paths.split(File.pathSeparator)).length;
        for(int i = 0; i < count; i++)
        {
            String path = parts[i];
            addDirectory(path);
        }

        return this;
    }

    public final Set getDirectories()
    {
        return this.directories;
    }

    public final ScanningFontManager setIncludeOtf(boolean value)
    {
        this.includeOtf = value;
        return this;
    }

    public final File getFontFile(String fontName)
    {
        ensureScanned();
        return (File)this.fontFiles.get(fontName);
    }

    public final Set getFontNames()
    {
        ensureScanned();
        // Returns the live key set of the map, so later scans show up in it.
        return this.fontFiles.keySet();
    }

    /**
     * Does not trigger a scan, so it can report zero before the first lookup.
     */
    public final int getFontCount()
    {
        return this.fontFiles.size();
    }

    public final ScanningFontManager ensureScanned()
    {
        if(!this.scanned)
            scanDirectories();

        return this;
    }

    private ScanningFontManager scanDirectories()
    {
        // Every known directory is rescanned, not only newly added ones; names already present
        // keep their first file.
        for(File dir : (Set<File>) this.directories)
        {
            scanDirectory(dir, ".ttf", new JavaFontLoader(this));
            if(this.includeOtf)
                scanDirectory(dir, ".otf", new PdfFontLoader(this));
        }

        // wait until every font loading thread has finished
        while(pendingTasks.get() > completedTasks.get())
            try
            {
                // Polls every 100 ms until all started threads have counted themselves complete.
                Thread.sleep(100L);
            }
            catch(InterruptedException ignored) {
            }

        this.scanned = true;

        return this;
    }

    private ScanningFontManager()
    {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        ge.getAllFonts();
        try
        {
            // Calls the JDK-internal FontManager.getFontPath(true) by reflection; where that
            // method is absent or unreachable the errors are ignored and only the platform folders
            // below are used.
            String fontPath = (String)FontManager.class.getMethod("getFontPath", new Class[] { Boolean.TYPE }).invoke(FontManager.class, new Object[] { Boolean.valueOf(true) });
            addDirectories(fontPath);
        }
        catch(NoSuchMethodException ignored)
        {
        }
        catch(IllegalAccessException ignored)
        {
        }
        catch(IllegalArgumentException ignored)
        {
        }
        catch(InvocationTargetException ignored)
        {
        }
        catch(IncompatibleClassChangeError ignored)
        {
        }

        if(System.getProperty("os.name").startsWith("Windows"))
            addDirectory(firstNonNull(new String[] { System.getenv("windir"), System.getenv("WINDIR"), System.getenv("SystemRoot"), "C:\\Windows" }) + "\\Fonts");
        else
            scanDefaultDirectories();
    }

    private void scanDefaultDirectories()
    {
        // Common per-user and system font folders, separated by ':' since this branch runs only
        // off Windows.
        addDirectories("~/.fonts:/usr/share/fonts:/usr/local/share/fonts");

        try
        {
            File fontconf = new File("/etc/fonts/fonts.conf");
            if(fontconf.isFile())
            {
                XPath xpath = XPathFactory.newInstance().newXPath();
                XPathExpression expr = xpath.compile("/fontconfig/dir");
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // External entities and DTD loading are turned off before fonts.conf is parsed.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                // Each /fontconfig/dir element's text is added as a directory; any parse error is
                // ignored.
                NodeList dirElt = (NodeList)expr.evaluate(factory.newDocumentBuilder().parse(fontconf), XPathConstants.NODESET);
                for(int i = 0;i < dirElt.getLength();i++)
                    addDirectory(dirElt.item(i).getTextContent());
            }
        }
        catch(Exception ignored)
        {
        }
    }

    private void scanDirectory(File dir, String extension, FontLoader loader)
    {
        loader.setFontMap(this.fontFiles);

        // listFiles gives null for unreadable folders, which are skipped.
        File[] files = dir.listFiles(new SuffixFilter(this, extension));
        if(files == null)
            return;
        for(File file : files)
        {
            // pending is raised before the thread starts, so the wait loop cannot finish before
            // this file is counted.
            pendingTasks.incrementAndGet();
            new Thread(new FontScanTask(loader.owner, loader, file)).start();
        }
    }

    public static void main(String[] args)
    {
        // Command-line listing: scans the default folders plus the current one with OTF included
        // and prints each name, padded to the longest, beside its file.
        ScanningFontManager finder = getInstance().addDirectory(".");
        finder.includeOtf = true;
        System.out.println("Scan: " + finder.directories);
        int maxLength = 0;
        for(String name : (Set<String>) finder.getFontNames())
            maxLength = Math.max(maxLength, name.length());

        String format = "%-" + (maxLength + 1) + "s %s\n";
        for(String name : (Set<String>) finder.getFontNames())
            System.out.format(format, new Object[] { name, finder.getFontFile(name).getAbsolutePath() });

        System.out.println("Font names found: " + finder.getFontNames().size());
    }
}
