/*
 * Static helpers for a document-conversion program: lenient string-to-number and string-to-boolean
 * parsing with defaults, path handling with forward slashes, reading, writing, copying, renaming,
 * merging and deleting files, running external commands, building temp paths, collecting system
 * information, base64 decoding and closing PDF documents. Most methods catch their own exceptions
 * and signal failure through the return value instead, such as false, an empty string, null or a
 * supplied default. Path helpers build on normalizePath, and getDirectoryPath feeds joinPath,
 * resolveCanonicalPath and expandEnvVariables. renameFile falls back to copyFileChannel plus
 * deletePath, and mergeFiles chains renameFile, appending copies and deleteFiles. The class keeps
 * no state of its own; it reads only system properties, the environment and the configured temp
 * directory.
 */
package com.cylebex.utils;

import com.cylebex.Version;
import com.cylebex.convert.DocumentConverter2;
import com.cylebex.task.ProcessTask;
import com.cylebex.log.Configuration;
import com.cylebex.log.Logger;
import com.brinemex.pdfone.PdfDocument;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import javax.mail.MessagingException;
import javax.mail.internet.MimeUtility;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Final holder of static methods only; it declares no fields.
 */
public final class FileStringUtils {

    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * The default applies only to null or empty input; any other text yields a definite answer,
     * e.g. "5" or "-1" gives true, "Yes" gives true, "0" and "abc" give false.
     */
    public static boolean parseBooleanOrDefault(String value, boolean defaultValue) {
        if (value == null || value.length() == 0)
            return defaultValue;
        boolean r = defaultValue;
        try {
            long longValue = parseLongOrDefault(value, 0);
            if (longValue != 0) {
                r = true; // true for any non-zero value
            } else if ("yes".equalsIgnoreCase(value)) {
                r = true;
            } else {
                // Boolean.valueOf is true only for "true" in any case, so unrecognised text gives
                // false rather than defaultValue.
                r = Boolean.valueOf(value.toLowerCase());
            }
        } catch (Exception e) {
        }
        return r;
    }

    public static boolean parseBoolean(String value) {
        return parseBooleanOrDefault(value, false);
    }

    public static int parseInt(String value) {
        return parseIntOrDefault(value, 0);
    }

    /**
     * Parses as a long and truncates with intValue, so values beyond the int range wrap, e.g.
     * "4294967297" becomes 1.
     */
    public static int parseIntOrDefault(String value, int defaultValue) {
        Long longValue = parseLongOrDefault(value, defaultValue);
        return longValue.intValue();
    }

    public static long parseLong(String value) {
        return parseLongOrDefault(value, 0);
    }
    
    public static long parseLongOrDefault(String value, long defaultValue) {
        if (value == null || value.length() == 0)
            return defaultValue;
        long r = defaultValue;
        try {
            // Long.valueOf rejects text such as " 12", "1.5" or "0x10"; the exception is caught
            // and defaultValue is returned.
            r = Long.valueOf(value);
        } catch (Exception e) {
        }
        return r;
    }

    public static long unboxLongOrZero(Long value) {
        return value != null ? value : 0;
    }

    public static double parseDouble(String value) {
        return parseDoubleOrZero(value, 0);
    }
    
    /**
     * Returns 0 for null, empty or unparsable text; Double.valueOf accepts forms such as "1e3" and
     * " 2.5 ".
     */
    private static double parseDoubleOrZero(String value, double defaultValue) {
        if (value == null || value.length() == 0)
            return 0;
        double r = 0;
        try {
            r = Double.valueOf(value);
        } catch (Exception e) {
        }
        return r;
    }

    /**
     * Works on the last path segment only and lowercases the result, e.g. "C:\docs\Report.PDF"
     * gives "pdf"; a name with no dot or ending in a dot, such as "README" or "a.", gives "".
     */
    public static String getFileExtension(String path) {
        String r = null;
        try {
            // getFileName returns null for a null path, hence the nullToEmpty wrapper.
            String fileName = nullToEmpty(getFileName(path));
            int index = fileName.lastIndexOf(".");
            if (index == -1 || index + 1 >= fileName.length()) {
                return "";
            }
            r = fileName.substring(index + 1).toLowerCase();
        } catch (Exception e) {
            r = "";
        }
        return nullToEmpty(r);
    }

    public static boolean isDirectory2(String path) {
        boolean r = false ;
        try {
            // A null path normalizes to "", and new File("") is not a directory, so null yields
            // false.
            path = normalizePath(path);
            File f = new File(path);
            r = f.isDirectory();
        } catch (Exception e) {
        }
        return r;
    }

    /**
     * Returns false both on failure and when the path already exists, so callers such as
     * ensureDirectory check the directory again afterwards.
     */
    public static boolean makeDirectories(String path) {
        if (path == null || path.isEmpty())
            return false;
        boolean r = false;
        try {
            File f = new File(path);
            if (!f.exists()) {
                r = f.mkdirs();
            }
        } catch (Exception e) {
        }
        return r;
    }

    public static String getAbsolutePath2(String path) {
        String s = null;
        try {
            normalizePath(path);
            File f = new File(path);
            // File.getAbsolutePath resolves a relative path against the working directory without
            // touching the file system.
            s = f.getAbsolutePath();
            if (s.length() == 0) {
                s = normalizePath(path);
            }
        } catch (Exception e) {
            s = nullToEmpty(path);
        }
        // The result always uses forward slashes, even though File returns platform separators.
        return normalizePath(s);
    }

    /**
     * Canonicalization, which resolves "." and ".." and links, happens only for existing files;
     * for a missing file the absolute form is returned with any ".." segments left in place.
     */
    public static String getCanonicalPath(String path) {
        String s = getAbsolutePath2(path);
        try {
            File file = new File(s);
            boolean isSrcExists = file.exists();
            if (isSrcExists) {
                s = file.getCanonicalPath();
            }
        } catch (Exception e) {
        }
        return normalizePath(s);
    }

    public static String resolveCanonicalPath(String basePath, String pathToAdd) {
        // joinPath takes the directory of basePath, so a base that is not an existing directory
        // loses its last segment, e.g. "/a/b.txt" plus "c" gives "/a/c".
        String fullPath = joinPath(basePath, pathToAdd);
        return getCanonicalPath(fullPath);
    }

    // resolves a path relative to the working directory
    public static String resolvePath(String path) {
        return resolveCanonicalPath(System.getProperty("user.dir"), path);
    }

    /**
     * Always ends with '/' unless the result is empty: an existing directory is kept whole,
     * otherwise the text up to the last slash is used, e.g. "C:\out\x.pdf" gives "C:/out/"; a
     * not-yet-created "/tmp/newdir" gives "/tmp/".
     */
    public static String getDirectoryPath(String path) {
        path = normalizePath(path);

        File f = new File(path);
        if (f.isDirectory()) {
            if (path.length() > 0 && path.charAt(path.length() - 1) != '/') {
                path += '/';
            }
            return path;
        }

        String dirPath = null;
        int index = path.lastIndexOf('/');
        if (index != -1) {
            dirPath = path.substring(0, index + 1);
        } else {
            // A bare file name without any slash is taken as living in the working directory.
            dirPath = normalizePath(System.getProperty("user.dir"));
        }
        if (dirPath.length() > 0 && dirPath.charAt(dirPath.length() - 1) != '/') {
            dirPath += '/';
        }
        return dirPath;
    }

    public static String getFileName(String path) {
        String normalizedPath = normalizePath(path);
        int index = normalizedPath.lastIndexOf('/');
        // With no separator the original argument is returned as is, null included, not the
        // normalized copy.
        if (index == -1)
            return path;
        return normalizedPath.substring(index+1);
    }
    
    /**
     * Only the extension length is used, so the case of the name is kept, e.g. "/a/Report.PDF":
     * length 10 minus 3 minus 1 gives substring(0, 6) = "Report".
     */
    public static String removeExtension(String path) {
        String fileName = getFileName(path);
        String extension = getFileExtension(fileName);
        try {
            if (extension.length() == 0) {
                return fileName;
            }
            return fileName.substring(0, fileName.length() - extension.length() - 1);
        } catch (Exception e) {
            return fileName;
        }
    }

    // divider must always be a forward slash on all platform be it Linux or WIndows
    public static String normalizePath(String path) {
        // Only backslashes are swapped; duplicate slashes, "." and ".." are left untouched, and
        // null becomes "".
        path = nullToEmpty(path);
        path = path.replace('\\','/');
        return path;
    }

    public static String toWindowsPath(String path) {
        path = nullToEmpty(path);
        // Mirror of normalizePath, producing backslash separators for Windows commands.
        path = path.replace('/','\\');
        return path;        
    }
    
    // format a regular path to a file:/// style URL
    public static String toFileUrl(String path) {
        // Escaping runs before the scheme checks, so '#' and '%' in the path end up as %23 and %25
        // in the returned URL.
        path = normalizePath(path);
        path = escapeUrlChars(path);
        if (path.toLowerCase().startsWith("file:///")
                || path.toLowerCase().startsWith("http://")
                || path.toLowerCase().startsWith("https://")
                || path.toLowerCase().startsWith("ftp://")) {
            return path;
        } else if (path.indexOf('/') >= 0) {
            return "file:///" + path;
        }

        // A bare name is placed under the working directory, with a slash added between the two
        // when missing.
        String cwd = normalizePath(System.getProperty("user.dir"));
        if (cwd.length() > 0 && cwd.charAt(cwd.length() - 1) != '/') {
            cwd += '/';
        }
        return "file:///" + cwd + path;
    }

    public static String getCurrentTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("");
        Date date = Calendar.getInstance().getTime();
        return sdf.format(date);
    }

    /**
     * Fixed US locale and GMT zone so the day and month names and the offset match the HTTP date
     * header form whatever the default locale and zone are.
     */
    public static String getHttpDate() {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdf.format(date);
    }

    public static String getFormattedTimestamp(String format) {

        // A new SimpleDateFormat per call avoids sharing the formatter, which is not thread-safe,
        // between threads.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = Calendar.getInstance().getTime();
        return sdf.format(date);
    }
    
    /**
     * Converts milliseconds to seconds with at most three decimals and no trailing zeros, e.g.
     * 1500 gives "1.5" and 2000 gives "2"; the decimal separator follows the default locale.
     */
    public static String formatSeconds(long value) {
        DecimalFormat formatter = new DecimalFormat();
        String pattern = "#.###";
        formatter.applyPattern(pattern);
        return formatter.format(value/1000.0);
    }

    public static boolean writeFile(String path, byte[] bytes) {
        return writeFile(path, bytes, false);
    }

    /**
     * Overwrites the file rather than appending; returns true only when every byte was written and
     * the stream closed without an exception.
     */
    public static boolean writeFile(String path, byte[] bytes, boolean useLock) {
        boolean r = false;
        FileOutputStream fos = null;
        try {
            File f = new File(path);
            FileLock fileLock = null;

            if (useLock) {
                // In the locked variant the old file is deleted and a new empty one is created
                // before the lock is tried, so a refused lock leaves an empty file behind.
                f.delete();
                fos = new FileOutputStream(f);
                FileChannel fileChannel = fos.getChannel();
                if ((fileLock = fileChannel.tryLock()) != null) {  // non-blocking lock on file
                    fos.write(bytes);
                    fileLock.release();
                } else {
                    return false;  // another process holds the lock, nothing written
                }
            } else {
                fos = new FileOutputStream(f);
                fos.write(bytes);
            }
            // The explicit close lets a failing flush count as failure; the closeQuietly in
            // finally covers the early return and exception paths.
            fos.close();
            r = true;
        } catch (Exception e) {

        } finally {
            closeQuietly(fos);
        }
        return r;
    }

    public static byte[] readFileBytes(String path) {
        InputStream is = null;
        byte[] bytes = null;
        try {
            File f = new File(path);
            // File.length is 0 for both a missing and an empty file, so both cases return null.
            int len = (int) f.length();
            if (len == 0)
                return null;

            is = new FileInputStream(f);
            bytes = new byte[len];
            int offset = 0;
            int numRead = 0;
            // A single read may return fewer bytes than asked for, so the loop continues until the
            // buffer is full or read reports end of stream with -1.
            while (offset < bytes.length
                    && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }
        } catch (Exception e) {

        } finally {
            closeQuietly(is);
        }
        return bytes;
    }

    /**
     * Returns true for a null list; otherwise true when at least one entry was deleted, and false
     * for an empty list. Entries must be Strings.
     */
    public static boolean deleteFiles(List list) {
        if (list == null)
            return true;
        boolean r = false;
        for (int i=0; i<list.size(); i++) {
            r |= deletePath((String)list.get(i), false);
        }
        return r;
    }

    public static boolean deleteFile(String path) {
        return deletePath(path, false);
    }

    private static boolean deletePath(String path, boolean recursive) {
        // Empty input counts as success, which also makes null entries count as deleted in
        // deleteFiles.
        if (path == null || path.length() == 0)
            return true;
        boolean r = false;
        try {
            // absolute local path file:/// on Linux
            if (path.toLowerCase().startsWith("file:///")) {
                path = path.substring("file:///".length());
            }
            File file = new File(path);
            r = file.delete();
        } catch (Exception e) {
        }
        return r;
    }

    public static boolean renameFile(String sourceFile, String targetFile) {
        boolean r = false;
        try {
            sourceFile = normalizePath(sourceFile);
            targetFile = normalizePath(targetFile);

            // normalizePath never returns null, so only the empty checks can trigger here; like an
            // identical pair of paths, they return true without doing anything.
            if (sourceFile == null || sourceFile.length() == 0 ||
                targetFile == null || targetFile.length() == 0)
                return true;
            // Paths differing only in case are treated as the same file and left alone.
            if (sourceFile.equalsIgnoreCase(targetFile))
                return true;

            File toFile = new File(targetFile);
            File fromFile = new File(sourceFile);
            // the target goes only when there is a source to take its place
            if (fromFile.exists())
                deletePath(targetFile, false);

            // renameTo can fail, e.g. across file systems, so the fallback copies the content and
            // then removes the source.
            r = fromFile.renameTo(toFile);
            if (!r) {
                r = copyFileChannel(sourceFile, targetFile, false);
                if (r) {
                    // A source that cannot be deleted after a good copy is only logged; the rename
                    // still reports success.
                    boolean deleted = deletePath(sourceFile, false);
                    if (!deleted) {
                        Logger.logWarn("renameFile: unable to delete file: " + sourceFile);
                    }
                } else {
                    Logger.logWarn("renameFile: unable to copy file: " + sourceFile + "" + targetFile);
                }
            }
        } catch (Exception e) {
            r = false;
        }
        return r;
    }
    
    public static boolean isNonEmptyFileOrUrl(String path) {
        return checkNonEmptyFileOrUrl(path, false);
    }

    /**
     * Whitespace-only paths are rejected; http, https and ftp URLs are accepted without any check.
     */
    private static boolean checkNonEmptyFileOrUrl(String path, boolean ignoreOnException) {
        if (path == null || path.trim().length() == 0)
            return false;

        boolean r = false;
        try {
            if ((path.toLowerCase().startsWith("http://")
                || path.toLowerCase().startsWith("https://")
                || path.toLowerCase().startsWith("ftp://"))) {
                return true;
            }

            if (path.toLowerCase().startsWith("file:///")) {
                path = path.substring("file:///".length());
            }
            // Undoing %23 and %25 lets URLs produced by toFileUrl be checked; a missing or
            // zero-length file gives false because File.length is 0.
            File file = new File(unescapeUrlChars(path));
            r = file.length() > 0;
        } catch (Exception e) {
        }
        return r;
    }

    public static String joinPath(String path, String fileName) {
        // fileName is appended unnormalized, e.g. an existing directory "C:\out" and "a.pdf" give
        // "C:/out/a.pdf".
        String basePath = getDirectoryPath(path);
        fileName = nullToEmpty(fileName);
        return basePath + fileName;
    }

    public static String getProperty(Properties props, String key) {
        return getPropertyOrDefault(props, key, "");
    }
    public static String getPropertyOrDefault(Properties props, String key, String defaultValue) {
        String r = defaultValue;
        try {
            // Concatenation turns a missing key into the text "null", mapped back to defaultValue
            // below; a stored value that is literally "null" also yields the default. A null props
            // throws, is caught, and gives the default.
            r = nullToEmpty(props.get(key) + "").trim();
            if (r.equals("null"))
                r = defaultValue;
        } catch (Exception e) {
        }
        return r;
    }

    public static void sleepMillis(int millis) {
        sleepRandomized(millis, 0);
    }
    /**
     * Sleeps millis plus a random 0 to extraRange-1 ms, at least 1 ms. A negative total makes
     * Thread.sleep throw IllegalArgumentException, which is not caught; an interrupt just ends the
     * sleep early.
     */
    public static void sleepRandomized(int millis, int extraRange) {
        try {
            int sleepTime = millis;
            if (extraRange > 0) {
                double rndFactor = Math.random();
                sleepTime += (int)(rndFactor * extraRange);
            }
            Thread.sleep(sleepTime == 0 ? 1 : sleepTime);
        } catch (InterruptedException e) {
        }
    }

    // calculate MD5 hash of the specified text string
    public static String md5Hex(String text) {
        try {
            MessageDigest hash = MessageDigest.getInstance("");
            // ISO-8859-1 encodes one byte per character, so text.length() equals the byte count;
            // characters outside Latin-1 are encoded as '?'.
            hash.update(text.getBytes("iso-8859-1"), 0, text.length());
            byte[] b = hash.digest();
            final StringBuffer hex = new StringBuffer();
            for (int i = 0; i < b.length; i++) {
                // The byte is sign-extended to int before the shift, so the mask keeps only the
                // high nibble, e.g. byte 0xA3 gives h1 = 10 and h2 = 3, written as "a3".
                final int h1 = (b[i] >>> 4) & 0x0f;
                final int h2 = b[i] & 0x0f;
                for (int j = 0; j < 2; j++) {
                    final int h = (j == 0) ? h1 : h2;
                    if (0 <= h && h <= 9) {
                        hex.append((char) ('0' + h));
                    } else {
                        hex.append((char) ('a' + (h - 10)));
                    }
                }
            }
            return hex.toString();

        } catch (Exception e) {
            // On failure the error is logged with the input text and "" is returned.
            Logger.logErrorException("error calculating MD5 hash, text: " + text, e);
        }
        return "";
    }

    public static String joinObjects(Object[] items, String separator) {
        if (items == null || items.length == 0)
            return "";
        StringBuffer sb = new StringBuffer();
        // Null items are skipped, but the separator depends on the index, so ["a", null] gives
        // "a," while [null, "b"] gives "b".
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null)
                continue;
            sb.append(items[i].toString());
            if (i + 1 < items.length) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    public static boolean copyFile(String fromFile, String toFile) {
        return copyFileChannel(fromFile, toFile, false);
    }

    private static boolean copyFileChannel(String fromFile, String toFile, boolean append) {
        // The source must be a non-empty existing file; an empty source makes the copy fail with
        // false and leaves the target untouched.
        if (!checkNonEmptyFileOrUrl(fromFile, false))
            return false;
        boolean r = false;
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inStream = new FileInputStream(fromFile);
            inChannel = inStream.getChannel();

            // The append flag decides between truncating the target and keeping its content, which
            // mergeFiles relies on to concatenate parts.
            outStream = new FileOutputStream(toFile, append);
            outChannel = outStream.getChannel();

            // when appending, start copy to the very end of the target file
            long startPos = append && outChannel.size() > 0 ? outChannel.size() : 0;

            outChannel.transferFrom(inChannel, startPos, inChannel.size());
            r = true;
        } catch (Exception e) {
        } finally {
            closeQuietly(inChannel);
            closeQuietly(outChannel);
        }
        return r;
    }

    /**
     * The setLastModified result is not checked, so true means only that no exception was thrown;
     * a missing file is not created.
     */
    public static boolean touchFile(String file) {
        boolean r = false;
        try {
            File f = new File(file);
            long ts = Calendar.getInstance().getTimeInMillis();
            f.setLastModified(ts);
            r = true;
        } catch (Exception e) {
        }
        return r;
    }

    public static boolean isWindows() {
        // Case-insensitive substring match on os.name, e.g. "Windows Server" matches; a missing
        // property gives false.
        String os = nullToEmpty(System.getProperty("os.name")).toLowerCase();
        if (os.indexOf("windows") >= 0)
            return true;
        else 
            return false;
    }  

    public static boolean isLinux() {
        String os = nullToEmpty(System.getProperty("os.name")).toLowerCase();
        if (os.indexOf("linux") >= 0)
            return true;
        else 
            return false;
    }  

    private static String runCommandWithLog(String []cmd, String logKeyFilter) {
        // The prefix is the start time in milliseconds, stamped on every log line of this run so
        // the lines of one command can be grouped.
        String logPrefix = "" + Calendar.getInstance().getTimeInMillis() + " ";
        StringBuffer outputBuffer = new StringBuffer();
        try {
            String startupMsg = logPrefix + "task exec: ";
            for (int i=0; i<cmd.length; i++) {
                startupMsg = startupMsg + cmd[i] + " ";
            }
            outputBuffer.append(startupMsg).append("\n");

            Runtime re = Runtime.getRuntime(); 
            // An exec failure such as an unknown program throws IOException, and the output then
            // holds only the startup line.
            Process p = re.exec(cmd);
            // The reader thread appends stdout to the same StringBuffer this thread writes to;
            // StringBuffer is synchronized, so both can append.
            Thread outputReader = new Thread(new ProcessOutputReader(p, outputBuffer, logPrefix));
            outputReader.start();
            (new Thread(new ProcessErrorDrainer(p))).start();
            try {
                // waitFor blocks without any time limit and returns the exit code; a non-zero code
                // is recorded, zero logs "task exit".
                if (p != null && p.waitFor() != 0) {
                    int exitVal = p.exitValue();
                    if (exitVal != 0) {
                        outputBuffer.append(logPrefix).append("task exit value: " + exitVal).append("\n");
                    }
                } else {
                    outputBuffer.append(logPrefix).append("task exit").append("\n");
                }
            } catch (InterruptedException e) {
                outputBuffer.append(logPrefix).append("task interrupted: " + e.toString()).append("\n");
            }
            // the reader may still hold the output when the process has ended
            outputReader.join(10000);
            // Streams are closed and the process destroyed only after the join, so the reader has
            // had up to 10 seconds to collect the remaining output.
            closeProcess(p);
        } catch (IOException e) {
        } catch (Exception e) {
            outputBuffer.append(logPrefix).append("task util ERROR: " + e.toString()).append("\n");
        } 
        return outputBuffer.toString();
    }

    public static String runCommand(String []cmd) {
        // No timeout: this call blocks until the process exits.
        return runCommandWithLog(cmd, null);
    }

    public static String runCommandWithDefaultTimeout(String []cmd) {
        // Ten-second limit, handled by the polling loop in runCommandTask.
        return runCommandWithTimeout(cmd, 10);
    }

    public static String runCommandWithTimeout(String []cmd, int timeout) {
        // Timeout is in seconds; lines are captured and the cleanup flag is set on the
        // ProcessTask.
        return runCommandTask(cmd, timeout, true, true, null);
    }
    
    private static String runCommandTask(String []cmd, int timeoutSec, boolean captureLines, boolean passCSV, String workingDir) {
        String output = "";
        try {
            // An empty program name returns an error text instead of starting anything; an empty
            // array throws, is caught, and gives "".
            String exe = nullToEmpty(cmd[0]);
            if (exe.length() == 0)
                return "error: no command for task execution";

            ProcessTask task = new ProcessTask();
            task.setWorkingDir(workingDir);
            task.setReadLines(captureLines);
            task.setCleanup(passCSV);
            task.execute(cmd, timeoutSec);

            // poll every 100 ms until the task ends, times out or the time budget is used up
            int sleeps = 0;
            // For a 10-second limit count is 100, so ++sleeps < 100 allows 99 naps of about 100
            // ms, roughly 9.9 s; a limit of 0 polls until the task stops running or reports a
            // timeout.
            int count = timeoutSec * 10;
            while (timeoutSec == 0 || ++sleeps < count) {
                FileStringUtils.sleepRandomized(100, 0);
                if (task.isRunning() == false || task.isTimedOut()) {
                    break;
                }
            }
            // A task still running after the loop is terminated before its output is read.
            if (task.isRunning()) {
                task.terminate();
            }
            output = task.getOutput();

        } catch (Exception e) {

        }
        return output;
    }
    
    public static String runCommandTask(String []cmd, int timeoutSec, boolean captureLines, boolean passCSV) {
        return runCommandTask(cmd, timeoutSec, captureLines, passCSV, null);
    }
    
    public static String runCommandTask(String []cmd, int timeoutSec, boolean captureLines, String currentDir) {
        // Runs the command with currentDir as its working directory.
        return runCommandTask(cmd, timeoutSec, false, true, currentDir);
    }

    public static long currentTimeMillis() {
        // Same value as System.currentTimeMillis, milliseconds since the epoch.
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Depth-first delete: children first, then the path itself. Each delete is tried up to three
     * times with about 10 ms between tries, and the first child that still fails stops the whole
     * call with false.
     */
    public static boolean deleteRecursively(String filePath) {
        boolean r = false;
        try {
            File fileOrDir = new File(filePath);

            if (fileOrDir.isDirectory()) {
                // list() returns null for an unreadable directory; the resulting exception is
                // caught and the call returns false.
                String[] children = fileOrDir.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteRecursively(new File(fileOrDir, children[i]).getAbsolutePath());
                    if (!success) {
                        for (int rtry = 0; rtry < 2; rtry++) {
                            FileStringUtils.sleepRandomized(10, 0);
                            success = deleteRecursively(new File(fileOrDir, children[i]).getAbsolutePath());
                            if (success)
                                break;
                        }
                        if (!success) {
                            return false;
                        }
                    }
                }
            }
            r = fileOrDir.delete();
            if (!r) {
                for (int rtry = 0; rtry < 2; rtry++) {
                    FileStringUtils.sleepRandomized(10, 0);
                    r = fileOrDir.delete();
                    if (r)
                        break;
                }
            }
        } catch (Exception e) {
        }
        return r;
    }

    /**
     * The result's element type is the runtime class of the first element of the first array, e.g.
     * String elements give a String[]. The first array must be non-empty with a non-null first
     * element, and every element must fit that type, or an exception is thrown.
     */
    public static Object[] concatArrays(Object[] ...arrays) {
        int sumLen = 0;
        for (Object[] array : arrays) {
            sumLen = sumLen + array.length;
        }
        Object[] result = (Object[]) Array.newInstance(arrays[0][0].getClass(), sumLen);
        int offset = 0;
        for (Object[] array : arrays) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }        
        return result;
    }

    public static String getSystemInfo() {
        StringBuffer sb = new StringBuffer();
        sb.append("JVM: ")
                .append(System.getProperty("java.version"));
        // Holds "32" or "64" on JVMs that set this property; "86" is the fallback text when it is
        // absent.
        String    bitNess = System.getProperty("sun.arch.data.model");
        if (bitNess == null || bitNess.length() == 0 || bitNess.equals("null"))
            bitNess = "86";
        String sandboxed = Version.isSandboxed ? "-win" : "";
        sb.append("").append(bitNess).append(sandboxed).append("), ");
        sb.append(System.getProperty("java.vendor"))
                .append(" \n");

        sb.append("").append(System.getProperty("os.name"))
                .append(" (Version: ").append(System.getProperty("os.version"))
                .append(", ").append(System.getProperty("os.arch")).append(") \n");

        String cpu = "unknown";
        sb.append("Processor: ");
        if (isWindows()) {
            // Unset environment variables appear as the text "null" in this line.
            cpu =  System.getenv("PROCESSOR_IDENTIFIER") + " (arch: "
                + System.getenv("PROCESSOR_ARCHITECTURE") + ""
                + System.getenv("PROCESSOR_REVISION")
                + ", level: " + System.getenv("PROCESSOR_LEVEL") + ", cores: "
                + System.getenv("NUMBER_OF_PROCESSORS") +")";
            sb.append(cpu + " \n");
        } else {
            try {
                String cpuInfoPath = "/proc/cpuinfo";
                String[] cmd = { "", cpuInfoPath };
                String output = runCommandWithTimeout(cmd, 10);
                String key = "model name";
                // The key is looked up in a lowercased copy, and the positions are then used on
                // the original output; the first "model name", or else "vendor_id", wins.
                int ix = output.toLowerCase().indexOf(key);
                if (ix == -1) {
                    key = "vendor_id";
                    ix = output.toLowerCase().indexOf(key);
                }
                if (ix >= 0) {
                    // The value starts after the colon and runs to the end of the line, e.g.
                    // "model name\t: X" gives "X" after trimming.
                    int colon = output.indexOf(':', ix);
                    if (colon == -1) {
                        colon = output.indexOf(' ', ix);
                    }
                    if (colon == -1) {
                        colon = ix + key.length();
                    }
                    int cr = output.indexOf('\r', colon);
                    if (cr == -1) {
                        cr = output.indexOf('\n', colon);
                    }
                    if (cr == -1) {
                        cpu = output.substring(colon+1);
                    } else {
                        cpu = output.substring(colon+1, cr);
                    }
                    cpu = cpu.trim();
                }
            } catch (Exception e) {
                cpu = "unable to determine";
            }
            sb.append(cpu);
            sb.append(" \n");
        }

        Runtime r = Runtime.getRuntime();
        if (r != null) {
            sb.append("Processors available: ").append(r.availableProcessors())
                .append(" \n");

            long mem1 = r.maxMemory();
            // Long.MAX_VALUE means the JVM sets no heap limit; other sizes are converted to MiB
            // with integer division, e.g. 536870912 bytes gives 512.
            String maxMem = (mem1 == Long.MAX_VALUE) ? "no limit" : (int) (mem1 / (1024 * 1024)) + "";
            sb.append("Memory: max: ").append(maxMem)
                .append(", total: ").append((int)(r.totalMemory() / (1024 * 1024)))
                .append(", free: ").append((int)(r.freeMemory() / (1024 * 1024)))
                .append("");
        }

        sb.append("User: language: ").append(System.getProperty("user.language"))
                .append(", country: ").append(System.getProperty("user.country"))
                .append(", timezone: ").append(System.getProperty("user.timezone"))
                .append(" \n");

        sb.append("File: encoding: ").append(System.getProperty("file.encoding"))
                .append(", encoding.pkg: ").append(System.getProperty("file.encoding.pkg"))
                .append(", separator: ").append(System.getProperty("file.separator"))
                .append(" \n");
        String ret = sb.toString();
        return ret;
    }

    private static String escapeUrlChars(String url) {
        String s = nullToEmpty(url);
        try {
            // fix invalid chars in url (such as # which is interpreted by URL as in-page-link)
            s = s.replace("%", "%25");
            s = s.replace("#", "%23");
        } catch (Exception e) {
        }
        return s;
    }

    private static String unescapeUrlChars(String url) {
        String r = nullToEmpty(url);
        if (r.indexOf('%') == -1)
            return r;

        try {
            // Reverse order of escapeUrlChars, so "%2523" first stays, then becomes "%23", undoing
            // the escape of a literal "%23".
            r = r.replace("%23", "#");
            r = r.replace("%25", "%");
        } catch (Exception e) {
        }
        return r;
    }

    // parse a key-value string and return the resulting converter parameter in a two-element array
    public static String[] parseKeyValue(String  keyValue, String divider) {
        String[] r = { "", "" };
        // A null divider is not guarded and throws here.
        if (keyValue == null || keyValue.length() == 0 || divider.length() == 0)
            return r;
        // The split is at the first divider, e.g. "Timeout=30" gives ["timeout", "30"], "a=b=c"
        // gives ["a", "b=c"] and "key=" gives ["key", ""]; only the key is lowercased.
        int ix = keyValue.indexOf(divider);
        if (ix == -1) {
            // key without a divider: value defaults to 1 (positive)
            r[0] = keyValue.toLowerCase();
            r[1] = "1";
            return r;
        }

        try {
            r[0] = nullToEmpty(keyValue.substring(0, ix)).toLowerCase();
            if (ix + 1 < keyValue.length()) {
                r[1] = nullToEmpty(keyValue.substring(ix+1));
            }
        } catch (Exception e) {
        }
        return r;
    }

    // return the parsed converter parameter for the specified keyValue parameter
    public static String[] getKeyValueAt(String []args, int index) {
        // Returns null past the end of args; args itself must not be null.
        if (index >= args.length)
            return null;
        String divider = "=";
        return parseKeyValue(args[index], divider);
    }

    public static int parseIntFromParams(String[] commandParams) {
        int result = ConverterArgs.defaultTimeout;
        for (int i = 0; i < commandParams.length; i++) {
            // parse any default string key value pairs
            String[] sKeyValue = getKeyValueAt(commandParams, i);
            // indexOf == 0 is a prefix match, so any key starting with timeoutKey counts, and a
            // later match overrides an earlier one.
            if (sKeyValue != null && sKeyValue[0].length() != 0 &&
                sKeyValue[1].length() != 0 &&
                sKeyValue[0].indexOf(ConverterArgs.timeoutKey) == 0) {
                int timeout = parseIntOrDefault(sKeyValue[1], ConverterArgs.defaultTimeout);
                // Negative values and, through parseIntOrDefault, unparsable ones fall back to
                // defaultTimeout.
                result = timeout < 0 ? ConverterArgs.defaultTimeout : timeout;
            }
        }
        return result;
    } 

    // e.g. abc.html -> abc<divider><suffix>.html; without an extension: abc_<suffix>.
    public static String appendToFileName(String fileName, String suffix, String divider) {
        // Uses the last dot in the whole string, e.g. "a.b.pdf" gets the suffix inserted before
        // ".pdf".
        int index = fileName.lastIndexOf('.');
        String newFileName = "";
        if (index == -1) {
            newFileName = fileName + "_" + suffix + "." + "";
        } else {
            newFileName = fileName.substring(0, index) + divider + suffix + fileName.substring(index, fileName.length());
        }
        return newFileName;
    }

    // create a temp directory under the configured tmp directory, or the system one if it is missing
    public static String createTempDirectory(String prefix, String suffix, String dirExt) {
        String path = "";        
        try {
            String tmpBasePath = nullToEmpty(Configuration.getInstance().tempDirectory);

            File tmpFile = null;
            File dir = new File(tmpBasePath);
            if (!dir.exists() || tmpBasePath.length() == 0) {
                // createTempFile reserves a unique name; a missing or unset configured directory
                // falls back to the system temp directory.
                tmpFile = File.createTempFile(prefix, suffix);
            } else {
                tmpFile = File.createTempFile(prefix, suffix, dir);
            }

            // The placeholder file is deleted and its name plus dirExt becomes the directory, e.g.
            // ".../conv123.tmp" with "_d" gives ".../conv123.tmp_d".
            path = tmpFile.getCanonicalPath() + dirExt;
            tmpFile.delete();

            File dirPath = new File(path);
            dirPath.mkdirs();

            // "" signals that the directory could not be created.
            if (!dirPath.isDirectory() || !dirPath.exists()) {
                path = "";
            }
        } catch (Exception e) {
        }

        return path;
    }

    public static boolean isErrorLine(String line) {
        return isErrorLineWithOptions(line, false);
    }

    public static boolean isErrorLineWithOptions(String line, boolean checkWarnings) {
        if (line == null)
            return false;
        String buff = line.toLowerCase();
        // Case-insensitive substring tests, so "0 errors" also counts as an error line; warnings
        // and exceptions count only when checkWarnings is set.
        if (checkWarnings && (buff.indexOf("warning") >= 0 || buff.indexOf("exception") >= 0)) {
            return true;
        } else if (buff.indexOf("error") >= 0 || buff.indexOf("fatal") >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Closes all three pipes before destroying the process; every step ignores its own failure.
     */
    public static void closeProcess(Process p) {
        if (p != null) {
            closeQuietly(p.getOutputStream());
            closeQuietly(p.getInputStream());
            closeQuietly(p.getErrorStream());
            try {
                p.destroy();
            } catch (Exception e) {
            }
        }
    }
    
    public static void closeSocket(Socket s) {
        if (s != null) {
            // Each close has its own try so one failure does not skip the rest.
            try { s.getOutputStream().close(); } catch (Exception e) {}
            try { s.getInputStream().close(); } catch (Exception e) {}
            try { s.close(); } catch (Exception e) {}
        }
    }

    public static void closeQuietly(Closeable cx) {
        if (cx != null) {
            try { cx.close(); } catch (Exception e) {}
        }
    }

    public static ArrayList readLines(String path, boolean report) {
        // Decodes as UTF-16, which reads a byte-order mark and assumes big-endian without one.
        return readLinesWithEncoding(path, false, "UTF-16");
    }

    public static ArrayList readLinesWithEncoding(String path, boolean report, String encoding) {
        ArrayList list = new ArrayList();
        try {
            File file = new File(path);
            // Line terminators are removed; a missing file or unknown encoding gives an empty or
            // partial list, logged only when report is set.
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));
            try {
                String strLine = null;
                while ((strLine = br.readLine()) != null) {
                    list.add(strLine);
                }
            } finally {
                closeQuietly(br);
            }
        } catch (Exception e) {
            if (report)
                Logger.logError("ERROR reading file: " + path + " exception: " + e.toString());
        }
        return list;
    }

    // generate a random file path under the configured tmp directory
    public static String createTempPath(String prefix, String suffix) {
        String path = "";
        String tmpBasePath = nullToEmpty(Configuration.getInstance().tempDirectory);

        Random random = new Random();
        try {
            String tmpPrefix;
            if (prefix == null || prefix.length() == 0)
                tmpPrefix = "";
            else
                tmpPrefix = prefix + "_";
            // A real temp file is created only to borrow its unique name, and is deleted right
            // after.
            File tmp = File.createTempFile(tmpPrefix, suffix);
            String postfix = "" + random.nextLong();
            
            // The random long may be negative, e.g. prefix "conv" and suffix ".pdf" give
            // "tmp-123_conv_456.pdf"; the file itself is not created.
            String tmpFile = "tmp" + postfix + "_" + tmp.getName();
            deletePath(tmp.getAbsolutePath(), false);
            deletePath(tmpFile, false);
            path = tmpFile;
        } catch (Exception e) {
            // fall back to a purely random name
            path = "tmprand" + random.nextLong() + "_" + prefix + "_" + random.nextLong() + suffix;
        }
        // Through joinPath an unset temp directory makes the name land in the working directory.
        path = joinPath(tmpBasePath, path);
        return path;
    }

    public static String stripFileUrl(String path) {
        return stripFileUrlOption(path, false);
    }

    public static String stripFileUrlOption(String path, boolean useLeadingSlash) {
        String r = "";
        if (path == null || path.length() == 0)
            return r;
        if (path.toLowerCase().startsWith("file:///")) {
            r = path.substring("file:///".length());
            if (useLeadingSlash && isLinux()) {
                r = "/" + r;
            }
        } else {
            r = path;
        }
        return r;
    }    

    public static boolean mergeFiles(ArrayList list, String targetFile) {
        boolean r = false;
        try {
            // An empty list or missing target returns true without doing anything; an empty list
            // is not guarded against null.
            if (list.size() == 0 || targetFile == null || targetFile.length() == 0)
                return true;
            // rename first file to target
            String srcFile = stripFileUrlOption((String)list.get(0), false);
            targetFile = stripFileUrlOption(targetFile, false);
            r = renameFile(srcFile, targetFile);
            // Each later part is appended; the first failure stops the loop. An empty or missing
            // part makes copyFileChannel return false, so all sources are then kept.
            for (int i = 1; r && i < list.size(); i++) {
                srcFile = (String)list.get(i);
                r = copyFileChannel(stripFileUrlOption(srcFile, false), targetFile, true);
            }
            if (r)
                deleteFiles(list);
        } catch (Exception e) {
        }
        return r;
    }  
    
    public static String appendPathSegment(String srcPath, String pathSegment) {
        // srcPath must be non-empty, or charAt throws; the File.separator fallback can mix
        // separators, e.g. "C:/out" plus "a" gives "C:/out\a" on Windows.
        char lastChar = srcPath.charAt(srcPath.length()-1);
        String newPath = "";
        if (lastChar == '/' || lastChar == '\\') { // already ends with a delimiter
            newPath = srcPath + pathSegment;
        } else {
            newPath = srcPath + File.separator + pathSegment;
        }
        return newPath;
    }

    public static ArrayList splitSpaceSeparated(String line) {
        ArrayList list = new ArrayList();
        String trimmed = nullToEmpty(line).trim();
        if (trimmed.length() == 0)
            return list;

        // Splits on single spaces, so "a  b" gives ["a", "", "b"]; tabs are not separators.
        String []strings = trimmed.split(" ");
        for (int i = 0; strings != null && i < strings.length; i++) {
            list.add(strings[i]);
        }  

        return list;
    }    

    public static void setFilePermission(String permission, String path) {
        // Skipped on Windows, for an empty mode, or when the file is missing or empty; the mode is
        // passed straight to chmod, e.g. "644" or "u+x", and its output is ignored.
        if (permission == null || permission.length() == 0 || isWindows() || !checkNonEmptyFileOrUrl(path, false))
            return;
        try {
            String[] cmd = { "chmod", permission, path};
            runCommandWithTimeout(cmd, 10);
        } catch (Exception e) {
        }
    }

    public static void ensureDirectory(String outputPath) {
        // A path that is not an existing directory is treated as a file, so
        // ensureDirectory("/out/newdir") creates "/out/" only.
        String outputDir = getDirectoryPath(outputPath);
        if (false == FileStringUtils.isDirectory2(outputDir)) {
            System.out.println("Creating target directory: " + outputDir + "\n");
            FileStringUtils.makeDirectories(outputDir);
        }
        if (false == FileStringUtils.isDirectory2(outputDir)) {
            Logger.logError("Target directory does not exist: " + outputDir + "\n");            
        }
    } 

    public static String expandEnvVariables(String path) {
        if (path == null || path.length() == 0)
            return "";

        // Any '%' triggers the scan, so a literal "50%" in a name also leads to the error log
        // below.
        if (path.indexOf('%') == -1) // nothing to be replaced
            return  path;

        Map<String, String> env = System.getenv();
            
        if (env != null) {
            Set<String> keys = env.keySet();
            for (String key : keys) {                
                String envName = '%' + key + '%';
                if (path.indexOf(envName) != -1){
                    // The value passes through getDirectoryPath, which converts to forward slashes
                    // and adds a trailing slash, e.g. "%TEMP%/x.pdf" with TEMP "C:\Temp" gives
                    // "C:/Temp//x.pdf", then "C:/Temp/x.pdf"; a value that is not an existing
                    // directory loses its last segment.
                    path = path.replace(envName, FileStringUtils.getDirectoryPath(env.get(key)));
                    // collapse the double slash left by the directory's trailing slash
                    path = path.replace("//", "/");
                }
                
                // Matching is case-sensitive on the keys as the map lists them; the scan stops as
                // soon as no '%' is left.
                if (path.indexOf('%') == -1) // done replacing
                    break;
            }        
        }
        
        if (path.indexOf('%') != -1) {
            // Unresolved names are logged, but the partly expanded path is still returned.
            Logger.logError("Some variables were not found in system environment, path: " + path);
        }
            
        return path;
    }

    public static String decodeBase64(String s) {
        return decodeEncoded(s, "base64");
    }

    private static String decodeEncoded(String s, String encoding) {
        String r = "";
        if (s == null || s.trim().length() == 0)
            return r;
        try {
            // For example, "aGk=" decodes to "hi"; only a double-'=' ending is removed here.
            if (s.endsWith("=="))
                s = s.substring(0, s.length() - 2);
            InputStream is = mimeDecodeStream(s, encoding);
            // The buffer is sized to the encoded length, which is larger than the decoded data.
            byte[] bytes = new byte[s.getBytes().length];
            int numRead = is.read(bytes);
            // When nothing decodes, read returns -1 and the negative array size throws; the error
            // is logged and "" is returned. The bytes are decoded with the platform charset.
            byte[] resultBytes = new byte[numRead];
            System.arraycopy(bytes, 0, resultBytes, 0, numRead);
            r = new String(resultBytes);
        } catch (Exception e) {
            Logger.logError("Error decoding " + encoding + " encoded string: " + s + ", cause: " + e.toString());
        }
        return r;
    }

    public static java.io.InputStream mimeDecodeStream(String data, String encoding) throws MessagingException {
        // Drops "==" only when the length modulo 4 is 2, e.g. "xxaA==" of length 6 becomes "xxaA",
        // while "aA==" of length 4 is kept.
        if (data.endsWith("==") && (data.length() % 4 == 2)) {
            data = data.substring(0, data.length() - 2); // drop the trailing padding
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(data.getBytes());
        // MimeUtility.decode wraps the bytes in a decoding stream for names such as "base64"; an
        // unknown encoding throws MessagingException.
        return javax.mail.internet.MimeUtility.decode(bais, encoding);
    }    

    public static boolean isBlank(String s) {
        s = nullToEmpty(s);
        // null, "" and whitespace-only text all give true, since trim removes every character up
        // to ' '.
        return s.trim().isEmpty();
    }

    public static void closePdfDocument(PdfDocument doc) {
        // Null-tolerant; close errors are ignored.
        if (doc != null) {
            try {
                doc.close();
            } catch (Exception e) {
            }
        }
    }

    public static void closePdfBox(org.apache.pdfbox.pdmodel.PDDocument doc) {
        if (doc != null) {
            try {
                // The underlying COSDocument is closed first in its own try, so a failure there
                // still lets doc.close() run.
                if (doc.getDocument() != null) {
                    try {
                        doc.getDocument().close();
                    } catch (Exception e2) {
                    }
                }
                doc.close();
            } catch (Exception e) {
            }
        }
    }      

    public static void loadPdfWithOptions(PdfDocument doc, String path, ConverterArgs ca) {
        try {
            String sourceExtension = ca.sourceExtension;
            // The password handler is installed only for a non-empty password, and before load so
            // it is in place while the file opens.
            if (ca.openPassword != null && ca.openPassword.length() > 0) {
                PdfPasswordHandler pph = new PdfPasswordHandler(ca);
                doc.setOnPasswordHandler(pph);
            }
            doc.load(path);

            // Sources of office, OpenDocument, CAD or email type skip the XFA test; any other
            // loaded XFA PDF is rejected with PdfOneException.
            boolean skipXfaCheck = DocumentConverter2.isOfficeFormat(sourceExtension)
                    || DocumentConverter2.isOpenDocument(sourceExtension)
                    || DocumentConverter2.isCad(sourceExtension)
                    || DocumentConverter2.isEmail(sourceExtension);
            if (!skipXfaCheck) {
                if (doc.isXFA()) {
                    throw new PdfOneException("Loaded PDF is XFA: " + path);
                }
            }
        } catch (Throwable t) {
            // rethrowUnchecked throws itself; the outer throw only tells the compiler this path
            // ends, and it lets checked exceptions from load escape without a throws clause.
            throw rethrowUnchecked(t);
        }
    }    
    
    public static String formatDecimal(double value, int minDecimals) {
        // first obtain as a string 2 decimal places
        BigDecimal bigDec = new BigDecimal(value);
        bigDec = bigDec.setScale(2, BigDecimal.ROUND_HALF_UP);
        String s = bigDec.toString();
        // Up to two trailing zeros and then a bare dot are removed, e.g. 2.5 gives "2.50" then
        // "2.5", and 3.0 gives "3.00" then "3".
        for (int i = 0; i < 2; i++) {
            if (s.endsWith("0"))
                s = s.substring(0, s.length() - 1);
        }
        if (s.endsWith("."))
            s = s.substring(0, s.length() - 1);        
        return s;
    }   

    public static String formatBase32Bracketed(long bitEncoded) {
        // Radix-32 digits run 0-9 then a-v, e.g. 1023 gives "[vv]" and 32 gives "[10]"; negative
        // values keep a minus sign.
        return "[" + Long.toString(bitEncoded, 32) + "]";
    }      

    // rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original throwable, checked or not, is thrown unchanged.
        throw (T) thrown;
    }
}
