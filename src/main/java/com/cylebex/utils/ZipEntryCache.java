package com.cylebex.utils;

import com.cylebex.Commander;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * This class provides a cache of the zip entries
 *
 */
public final class ZipEntryCache
{
	// stores the file path to the zip source file
	private String zipPath;

	// suffix the entry names must end with; null or empty accepts all entries
	private String entryFilter;

	// boolean variable to indicate if the zip file is loaded
	private boolean loaded = false;

	/**
	 * The hash table where zip entry names and their sizes are stored
	 */
	private Hashtable entrySizes = new Hashtable();

	/**
	 * The hash table where zip entry names and their data are stored
	 */
	private Hashtable entries = new Hashtable();

	/**
	 * Creates the cache and loads the zip file
	 * @param zipPath the file path to the zip source file
	 * @param entryFilter the suffix of the entries to load from the zip file
	 */
	public ZipEntryCache(String zipPath, String entryFilter)
	{
		this.zipPath = zipPath;
		this.entryFilter = entryFilter;
		loadZip();
	}

	/**
	 * Load the zipfile into the entries Hashtable
	 */
	private void loadZip()
	{
		// Set before loading and cleared only on an I/O failure; any other exception still leaves
		// the cache marked as loaded.
		this.loaded = true;

		FileInputStream inputStream = null;
		BufferedInputStream bufferedInputStream = null;
		ZipInputStream zis = null;
		ZipEntry zipEntry = null;
		try
		{
			ZipFile zipFile = new ZipFile(this.zipPath);
			Enumeration zes = zipFile.entries();

			//populate hash table of zipEntry sizes
			while(zes.hasMoreElements())
			{
				zipEntry = (ZipEntry) zes.nextElement();

				if(this.entryFilter != null && this.entryFilter.length()>0)
				{
					if(!zipEntry.getName().endsWith(this.entryFilter))
						continue;
				}

				// The central directory sizes are recorded first, because the streaming reader can
				// report -1 for entries whose size comes after their data.
				this.entrySizes.put(zipEntry.getName(), (int)zipEntry.getSize());
			}
			zipFile.close();

			//load hash table from zipfile
			inputStream = new FileInputStream(this.zipPath);
			bufferedInputStream = new BufferedInputStream(inputStream);
			zis = new ZipInputStream(bufferedInputStream);

			while((zipEntry = zis.getNextEntry()) != null)
			{
				// skip directories
				if(zipEntry.isDirectory())
					continue;

				// only grab the entry with the specific name
				if(this.entryFilter != null && this.entryFilter.length()>0)
				{
					if (!zipEntry.getName().endsWith(this.entryFilter))
						continue;
				}

				int fileSize = (int)zipEntry.getSize();

				if(fileSize == -1)
				{
					// Falls back to the size from the central directory; the entry is matched by
					// name.
					fileSize = ((Integer)this.entrySizes.get(zipEntry.getName())).intValue();
				}

				byte[] fileData = new byte[fileSize];

				int bytesRead = 0;
				int result = 0;
				// Reads until the buffer is full or the stream ends, since a single read may
				// return fewer bytes than asked for.
				while(fileSize-bytesRead>0 && (result = zis.read(fileData, bytesRead, fileSize-bytesRead))!=-1)
				{
					bytesRead+=result;
				}
				this.entries.put(zipEntry.getName(), fileData);
			}
		}
		catch(Exception e)
		{
			// A NullPointerException, for instance from a missing size entry, is ignored and the
			// cache stays marked as loaded.
			if (!(e instanceof NullPointerException))
			{
				if (e instanceof FileNotFoundException)
				{
					this.loaded = false;
				}
				else if(e instanceof IOException)
				{
					this.loaded = false;
				}
			}
		}
    finally
    {
      //closing streams so we don't get access denied exceptions later.
      try {zis.close();} catch (Exception unused) { /* Nobody cares; we are closing up shop */ }

      // Each close is guarded on its own, so a null or failing stream does not stop the others
      // from closing.
      try {bufferedInputStream.close();} catch (Exception unused) { /* Nobody cares; we are closing up shop */ }

      try {inputStream.close();} catch (Exception unused) { /* Nobody cares; we are closing up shop */ }
    }
	}

  public static String findJarPath(String idJarFile) {
    Class commanderClass = com.cylebex.Commander.class;
    URL url = commanderClass.getResource("Commander.class");
    String jar = url.getPath();
    String jarPath = "";

    //0. Try to derive the path from Commander.class
    if(jar != null && jar.length() > 0)
    {
      //-- Find the jar name --
      int jPos = jar.toLowerCase().lastIndexOf(".jar");
      if(jPos > 0){
        // Strips a "file:/" prefix; the ".jar" end index plus 4 keeps the extension in the path.
        int sPos = jar.toLowerCase().indexOf("file:/");
        if(sPos < 0){
          sPos = 0;
        }
        else{
          sPos = sPos + 6;
        }

        jarPath = jar.substring(sPos,jPos+4);
        try {
          // URL paths encode spaces and similar characters; decoding gives the real file system
          // path.
          jarPath = java.net.URLDecoder.decode(jarPath, "UTF-8");
          File convJar = new File(jarPath);
          jarPath = FileStringUtils.normalizePath(convJar.getPath());

          //Prepend root directory slash for Linux / Unix.
          if((FileStringUtils.isLinux()) && (jarPath.charAt(0) != '/'))
            jarPath = "/" + jarPath;
        }
        catch (Exception e) {
          //do nothing
        }
      }

    }

    //1. Look for convert2swf.jar or proxyserver.jar in the working directory
    if("".equals(jarPath)){
      // An empty jarPath here makes charAt(0) throw, which the catch swallows, so "" is returned
      // when neither jar exists.
      try {

        String userDir = FileStringUtils.normalizePath(System.getProperty("user.dir"));
        String tempJarPath = FileStringUtils.joinPath(userDir, "convert2swf.jar");
        File convJar = new File(tempJarPath);
        if(convJar.exists()){
          jarPath = FileStringUtils.normalizePath(convJar.getPath());

        }
        else
        {
          tempJarPath = FileStringUtils.joinPath(userDir, "proxyserver.jar");
          convJar = new File(tempJarPath);
          if(convJar.exists()){
            jarPath = FileStringUtils.normalizePath(convJar.getPath());

          }
        }

        //Prepend root directory slash for Linux / Unix.
        if((FileStringUtils.isLinux()) && (jarPath.charAt(0) != '/'))
          jarPath = "/" + jarPath;
      }
      catch (Exception e) {
        //do nothing
      }
    }

    return jarPath;
  }

  public final boolean isLoaded()
  {
    return loaded;
  }
}
