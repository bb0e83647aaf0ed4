package com.cylebex.utils;

import com.cylebex.log.Logger;

import java.io.File;
import java.text.MessageFormat;

public final class ConversionCommand {

    private String outputPath = "";
    private String inputPath = "";
    private String[] arguments;
    private ArgsFormatter executor;

    public ConversionCommand(String[] argArray, int targetIndex) {
        this.inputPath = argArray[targetIndex];
        // Output goes to a temporary path, and the original target path is where the result is
        // moved afterwards.
        this.outputPath =
                FileStringUtils.createTempPath("", FileStringUtils.getFileName(this.inputPath));

        String[] argsCopy = new String[argArray.length];
        System.arraycopy(argArray, 0, argsCopy, 0, argArray.length);
        // Only the copy is changed, so the caller's argument array keeps the original target.
        argsCopy[targetIndex] = this.outputPath;

        this.arguments = argsCopy;
        this.executor = new DefaultExecutor(this);
    }

    public ConversionCommand(String[] argArray, int targetIndex,
            ArgsFormatter executor) {
        this(argArray, targetIndex);
        // The default executor made by the other constructor is replaced by the given one.
        this.executor = executor;
    }

    /**
     * Runs the command and moves its results to the target path.
     *
     * @param outputPathIsPattern whether a '%' in the output path stands for a page number
     * @return the collected error messages
     */
    public final String execute(boolean outputPathIsPattern) {
        Logger.logDebug(
                MessageFormat.format("Executing shell command with current output {0}, target output {1}...",
                outputPath, this.inputPath));
        String errorMessage = executor.format(this.arguments);

        // With a pattern, '%' is replaced by 1, 2, 3 and so on until no non-empty file exists for
        // the next number; each page is moved to the target with the same number.
        if (outputPathIsPattern && this.outputPath.contains("%")) {
            int i = 1;
            Integer page = new Integer(i);
            String indexedFile = null;
            while (FileStringUtils.isNonEmptyFileOrUrl(
                    indexedFile = this.outputPath.replaceAll("%", page.toString()))
                    ) {
                errorMessage += moveResult(indexedFile, this.inputPath.replaceAll("%",
                        page.toString()));
                page = new Integer(++i);
            }
        } else {
            errorMessage += moveResult(this.outputPath, this.inputPath);
        }


        return errorMessage;
    }

    /**
     * Moves a conversion result to its target path.
     *
     * @param path the path of the conversion result
     * @param targetPath the target path
     * @return the error messages, empty if none
     */
    private static String moveResult
            (
            String path,
            String targetPath
            ) {
        String errorMessage = "";
        if (FileStringUtils.isNonEmptyFileOrUrl(path)) {
            Logger.logDebug(MessageFormat.format("Conversion results found at {0}",
                    path));
            // An existing non-empty target is never overwritten; it is reported as an error.
            if (FileStringUtils.isNonEmptyFileOrUrl(targetPath)) {
                String msg =
                        MessageFormat.format("Target path is already occupied by a file, reporting failure {0}",
                        targetPath);
                Logger.logDebug(msg);
                errorMessage += msg + "\n";
            } else {
                Logger.logDebug(MessageFormat.format("Moving conversion results to {1}...",
                        path, targetPath));

                // fall back to copy and delete when the rename fails
                boolean success = (new File(path)).renameTo(new File(targetPath));
                if (success)
                    Logger.logDebug(MessageFormat.format("Conversion results successfully moved to {0}",
                            targetPath));
                else {
                    // When the rename fails, for instance across file systems, the file is copied
                    // and the source then deleted; a failed delete is only logged, while a failed
                    // copy is also added to the returned error messages.
                    success = FileStringUtils.copyFile(path, targetPath);
                    if (success) {
                        if (!FileStringUtils.deleteFile(path))
                            Logger.logWarn("moveResult: unable to delete file: " + path);
                    }
                    else {
                        String msg = "moveResult: unable to copy file: " + path + " to " + targetPath;
                        Logger.logWarn(msg);
                        errorMessage += msg + "\n";
                    }
                }
            }
        } else {
            String msg = MessageFormat.format("Conversion results NOT FOUND at {0}",
                    path);
            Logger.logDebug(msg);
            errorMessage += msg + "\n";
        }
        return errorMessage;
    }
}
