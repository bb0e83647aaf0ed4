package com.cylebex.log;

import com.cylebex.utils.ConverterArgs;

import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;

/**
 * This class performs logging services into the standard output or error streams
 * for output using the ODC informational logging levels.
 *
 */
public final class Logger
{
    /**
     * Both fields must be changed together; the log checks compare only levelValue.
     */
    private static LogLevel level = LogLevel.INFO;
    private static int levelValue = LogLevel.INFO.getLevel();

    /**
     * Sets the log level from its name.
     * @param l is the name of the level expected
     */
    public static void setLevel(String l)
    {
        level = LogLevel.parse(l);
        levelValue = level.getLevel();
    }

    /**
     * Gets the current log level.
     * @return the current level
     */
    public static LogLevel getLevel() { return level; }

    /**
     * Constructs a message based on three arguments
     * @param prefix is a command prefix such as [ info ] and so on.
     * @param message is the message to be logged
     * @param logTag is optional message tag
     */
    private static String formatMessage(String prefix, String message, String logTag)
    {
        // A null or empty tag is printed as "[0]".
        return prefix + " " + (logTag == null || logTag.length() == 0 ? "[0]" : logTag) + " " + message;
    }

    /**
     * Helper print method used for output to stream
     * @param ps is the printstream to use
     * @param prefix is a command prefix such as [ info ] and so on.
     * @param message is the message to be logged
     * @param logTag is optional message tag
     */
    private static void printMessage(PrintStream ps, String prefix, String message, String logTag)
    {
        // no EOL?
        if (message.indexOf("\n") == -1)
        {
            ps.println(formatMessage(prefix, message, logTag));
            return;
        }

        // Multi-line text, such as a stack trace, is printed one prefixed line per non-blank line.
        // Lines are trimmed, so indentation is lost.
        String[] lines = message.split("\n");
        for (int i = 0; i < lines.length; i++)
        {
            String line = lines[i];
            // After splitting on "\n" no line can end with "\n", so this branch never alters a
            // line.
            if (line.endsWith("\n")) line = line.substring(0, line.length() - 1);

            line = line.trim();
            if (line.length() > 0)
                ps.println(formatMessage(prefix, line, logTag));
        }
    }

    /**
     * Logs an info message
     * @param message is the message to be logged
     */
    public static void logOdcInfo(String message)
    {
         logOdcInfoTagged(message, "[0]");
    }

    /**
     * Logs an info message
     * @param message is the message to be logged
     * @param logTag is optional message tag
     */
    public static void logOdcInfoTagged(String message, String logTag)
    {
        // A message is printed when the current level's value is at or below the message's level
        // value, so higher values are stricter.
        if (levelValue > LogLevel.INFO.getLevel()) return;
        printMessage(System.out, "[odcinfo]", message, logTag);
    }

    /**
     * Logs a message about the office worker pool
     * @param message is the message to be logged
     * @param logTag is optional message tag
     */
    public static void logMessageTagged(String message, String logTag)
    {
        logOdcInfoTagged(message, logTag);
    }

    /**
     * Logs an info message
     * @param message is the message to be logged
     * @param ex is the exception instance
     */
    public static void logOdcInfoException(String message, Exception ex)
    {
        logOdcInfoExceptionTagged(message, ex, "[0]");
    }

    /**
     * Logs an info message
     * @param message is the message to be logged
     * @param ex is the exception instance
     * @param logTag is optional message tag
     */
    public static void logOdcInfoExceptionTagged(String message, Exception ex, String logTag)
    {
        if (levelValue > LogLevel.INFO.getLevel()) return;

        StringWriter sw = new StringWriter();
        // The message goes to stdout and the trace to stderr, so the two may interleave with other
        // output.
        ex.printStackTrace(new PrintWriter(sw));

        printMessage(System.out, "[odcinfo]", message, logTag);
        printMessage(System.err, "[odcinfo]", sw.toString(), logTag);
    }

    /**
     * Logs an info message
     * @param message is the message to be logged
     */
    public static void logInfo(String message)
    {
        logInfoTagged(message, "[0]");
    }

    /**
     * Logs an info message
     * @param message is the message to be logged
     * @param logTag is optional message tag
     */
    public static void logInfoTagged(String message, String logTag)
    {
        if (levelValue > LogLevel.INFO.getLevel()) return;
        printMessage(System.out, "[ info  ]", message, logTag);
    }

    /**
     * Logs a server status message
     * @param message is the message to be logged
     * @param logTag is optional message tag
     */
    public static void logStatus(String message, String logTag)
    {
        logInfoTagged(message, logTag);
    }

    /**
     * Logs a warning message
     * @param message is the message to be logged
     */
    public static void logWarn(String message)
    {
        logWarnTagged(message, "[0]");
    }

    /**
     * Logs a warning message
     * @param message is the message to be logged
     * @param logTag is optional message tag
     */
    public static void logWarnTagged(String message, String logTag)
    {
        if (levelValue > LogLevel.WARNING.getLevel()) return;
        printMessage(System.out, "[ warn  ]", message, logTag);
    }

    /**
     * Logs an error message with exception
     * @param message is the message to be logged
     * @param ex is the exception instance
     * @param logTag is optional message tag
     */
    public static void logErrorExceptionTagged(String message, Exception ex, String logTag)
    {
        if (levelValue > LogLevel.ERROR.getLevel()) return;
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));

        printMessage(System.out, "[ ERROR ]", message, logTag);
        printMessage(System.err, "[ ERROR ]", sw.toString(), logTag);
    }

    /**
     * Logs an error message with exception
     * @param message is the message to be logged
     * @param ex is the exception instance
     */
    public static void logErrorException(String message, Exception ex)
    {
        logErrorExceptionTagged(message, ex, "[0]");
    }

    /**
     * Logs a warning message with exception
     * @param message is the message to be logged
     * @param ex is the exception instance
     */
    public static void logWarnException(String message, Throwable ex)
    {
        logWarnExceptionTagged(message, ex, "[0]");
    }

    /**
     * Logs a warning message with exception
     * @param message is the message to be logged
     * @param ex is the exception instance
     * @param logTag is optional message tag
     */
    public static void logWarnExceptionTagged(String message, Throwable ex, String logTag)
    {
        if (levelValue > LogLevel.WARNING.getLevel()) return;
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));

        printMessage(System.out, "[ warn  ]", message, logTag);
        printMessage(System.err, "[ warn  ]", sw.toString(), logTag);
    }

    /**
     * Logs an error message with exception and extra information
     * @param message is the message to be logged
     * @param ex is the exception instance
     * @param request is document conversion request that may be used to provide extra information
     */
    public static void logErrorDetailed(String message, Exception ex, ConverterArgs request)
    {
        if (levelValue > LogLevel.ERROR.getLevel()) return;
        StringBuilder sb = new StringBuilder(message);
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        sb.append("\n").append(sw.toString()).append("\n");

        MemoryMXBean memoryInfo = ManagementFactory.getMemoryMXBean();
        MemoryUsage heap = memoryInfo.getHeapMemoryUsage();
        // Sizes are in KB via integer division. getMax may be -1, which prints as 0 KB.
        sb.append(String.format("Heap Memory Usage: (Init: %d KB, Used: %d KB, Commited: %d KB, Max: %d KB)\n",
            heap.getInit() / 1024, heap.getUsed() / 1024, heap.getCommitted() / 1024, heap.getMax() / 1024));

        MemoryUsage nonHeap = memoryInfo.getNonHeapMemoryUsage();
        sb.append(String.format("NonHeap Memory Usage: (Init: %d KB, Used: %d KB, Commited: %d KB, Max: %d KB)\n",
            nonHeap.getInit() / 1024, nonHeap.getUsed() / 1024, nonHeap.getCommitted() / 1024, nonHeap.getMax() / 1024));

        sb.append(String.format("Object Pending Finalization Count: %d\n", memoryInfo.getObjectPendingFinalizationCount()));

        long cpu = request.getCpuUsage();
        // Usage above 50 percent is flagged as HIGH.
        sb.append(String.format("CPU: %d%%%s\n", cpu, cpu > 50 ? " \tHIGH" : ""));

        // File.length returns 0 when the document path does not exist.
        long fileSize = new File(request.documentId).length();
        sb.append(String.format("Filesize: %d bytes\n", fileSize));

        // The whole report goes to stderr and is tagged with the request id.
        printMessage(System.err, "[ ERROR ]", sb.toString(), request.rid);
    }

    /**
     * Logs an error message
     * @param message is the message to be logged
     */
    public static void logError(String message)
    {
        logErrorTagged(message, "[0]");
    }

    /**
     * Logs an error message
     * @param message is the message to be logged
     * @param logTag is optional message tag
     */
    public static void logErrorTagged(String message, String logTag)
    {
        if (levelValue > LogLevel.ERROR.getLevel()) return;
        printMessage(System.err, "[ ERROR ]", message, logTag);
    }

    /**
     * Logs a fatal message
     * @param message is the message to be logged
     */
    public static void logFatal(String message)
    {
        logFatalTagged(message, "[0]");
    }

    /**
     * Logs a fatal message
     * @param message is the message to be logged
     * @param logTag is optional message tag
     */
    public static void logFatalTagged(String message, String logTag)
    {
        if (levelValue > LogLevel.FATAL.getLevel()) return;
        printMessage(System.err, "[ FATAL ]", message, logTag);
    }

    /**
     * Logs a fatal message with exception
     * @param message is the message to be logged
     * @param ex is the exception instance
     */
    public static void logFatalException(String message, Exception ex)
    {
        logFatalExceptionTagged(message, ex, "[0]");
    }

    /**
     * Logs a fatal message with exception
     * @param message is the message to be logged
     * @param ex is the exception instance
     * @param logTag is optional message tag
     */
    public static void logFatalExceptionTagged(String message, Exception ex, String logTag)
    {
        if (levelValue > LogLevel.FATAL.getLevel()) return;
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));

        printMessage(System.err, "[ FATAL ]", message, logTag);
        printMessage(System.err, "[ FATAL ]", sw.toString(), logTag);
    }

    /**
     * Logs a debug message
     * @param message is the message to be logged
     */
    public static void logDebug(String message)
    {
        logDebugTagged(message, "[0]");
    }

    /**
     * Logs a debug message
     * @param message is the message to be logged
     * @param logTag is optional message tag
     */
    public static void logDebugTagged(String message, String logTag)
    {
        if (levelValue > LogLevel.DEBUG.getLevel()) return;
        // Debug output goes to stderr, unlike info and warn messages.
        printMessage(System.err, "[ debug ]", message, logTag);
    }
}
