/*
 * Runs one external conversion command on a background thread, retrying until a sentinel output
 * file appears. launch maps the 1-based result index to a results slot, deletes any old sentinel
 * and starts the thread. run waits for the shared running flag and a non-empty source, optionally
 * watermarks the source, then runs the command. If that fails, it re-encodes the source as JPEG
 * and runs the JPEG converter instead; the last output goes into the assigned results slot.
 */
package com.cylebex.convert;

import com.cylebex.log.Logger;
import com.cylebex.utils.ConverterArgs;
import com.cylebex.utils.FileStringUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class SwfWorker extends Thread
{	
    private ArrayList args = null;
    private String sourcePath, sentinelPath;
    private DocumentConverter2 task;
    /**
     * Zero-based slot in results, or -1 when nothing is to be stored.
     */
    private int resultIndex = -1;
    /**
     * Used twice: half of it bounds each polling loop, and the full value is the timeout for each
     * command run.
     */
    private int attempts = ConverterArgs.defaultWaitTimeout;
    private String lastOutput;
    private AtomicBoolean running, finished;
    private AtomicReferenceArray results;
    private String waitPath;
	
    private SwfWorker(AtomicBoolean _running, String _sourcePath, String _sentinelPath, String _waitPath, ArrayList _args, int _attempts)
    {
        this.task = null;
        this.running = _running;
        this.sourcePath = _sourcePath;
        this.sentinelPath = _sentinelPath;
        this.waitPath = _waitPath;
        this.args = _args;
        this.attempts = _attempts;
        this.lastOutput = "";
        this.finished = new AtomicBoolean(false);
    }
	
    public final void run() {
        int j;
        // The command array is built once; the fallback edits its first and last entries in place,
        // and those edits carry over into later passes of the retry loop.
        String[] strArr = new String[args.size()];
        args.toArray(strArr);

        if (this.waitPath != null) {
            // At most attempts/2 checks 500 ms apart, e.g. attempts 60 gives up to 30 checks,
            // about 15 s; the worker goes on even if the file never appears.
            for (j = 0; j < this.attempts/2; j++) {
		if (!FileStringUtils.isNonEmptyFileOrUrl(this.waitPath))
                    FileStringUtils.sleepMillis(500);
                else
                    break;
            }
        }
		
        for (j = 0; j < this.attempts/2; j++) {
            boolean ok = false;
			
            if (this.running.get() && FileStringUtils.isNonEmptyFileOrUrl(this.sourcePath))
		ok = true;
			
            if (!ok) {
                FileStringUtils.sleepMillis(900);
            } else {
		String wfName = null;
				
		// The watermarked image goes to a side file and is copied back over the source, so the
		// command's input path stays the same.
		if (this.task != null && this.task.context.args.watermarkText.length() > 0 && FileStringUtils.isNonEmptyFileOrUrl(this.task.watermarkPath)) {
                        wfName = this.sourcePath + "_wtm.png";
                        Watermark.composeWatermark(this.task, this.task.watermarkPath, this.sourcePath, wfName);
                        FileStringUtils.deleteFile(this.sourcePath);
                        FileStringUtils.copyFile(wfName, this.sourcePath);
                        FileStringUtils.deleteFile(wfName);
                }
					
		this.lastOutput = FileStringUtils.runCommandWithTimeout(strArr, this.attempts);
					
                // Success needs both no error line in the output and a non-empty sentinel; either
                // failure triggers the JPEG fallback.
                if (FileStringUtils.isErrorLine(this.lastOutput) || !FileStringUtils.isNonEmptyFileOrUrl(this.sentinelPath)) {
                    // retry with the source re-encoded as JPEG
                    String imgpath = this.task.getSwfConverter().convertPath;
                    String ipath = this.sourcePath;
                    String opath = FileStringUtils.createTempPath("temp", "_tmp.jpg");
                    String coptions = "";
						
                    if (FileStringUtils.isWindows())
			coptions = coptions + "-alpha off ";
                    coptions = coptions + "-quality 100 -colorspace rgb";
						
                    if (!FileStringUtils.isNonEmptyFileOrUrl(opath))
			CommandThread.runWithTimeout(this.attempts, imgpath, ipath, opath, coptions);
						
                    // The fallback takes the converter to be the first argument and the input path
                    // to be the last one.
                    strArr[0] = this.task.getSwfConverter().jpeg2swfPath;
                    strArr[strArr.length - 1] = opath;
						
                    Logger.logDebugTagged("SwfWorker executing: " + FileStringUtils.joinObjects(strArr, " "), this.task.context.args.rid);
						
                    this.lastOutput = FileStringUtils.runCommandWithTimeout(strArr, this.attempts);
						
                    if (FileStringUtils.isErrorLine(this.lastOutput) || !FileStringUtils.isNonEmptyFileOrUrl(this.sentinelPath)) {
                        FileStringUtils.sleepMillis(900);
                    } else {
                        FileStringUtils.deleteFile(opath);
                        break;
                    }
                } else {
                    break;
                }
            }
        }
		
        this.finished.set(true);
		
        if (this.resultIndex >= 0)
            this.results.set(this.resultIndex, this.lastOutput);
    }
	
    public static void launch(AtomicBoolean running, DocumentConverter2 task, String _sourcePath, String _sentinelPath,
            String _waitPath, ArrayList _args, int resultIndex, AtomicReferenceArray results, int attempts) {
        SwfWorker worker = new SwfWorker(running, _sourcePath, _sentinelPath, _waitPath, _args, attempts);
		
	worker.task = task;
	worker.results = results;
			
        // When results is present, resultIndex is 1-based: with length 4, index 1 maps to slot 0
        // and 4 to slot 3, while 0 or 5 mean no store.
        if (results != null && (resultIndex <= 0 || resultIndex > results.length()))
            worker.resultIndex = -1;
        else
            worker.resultIndex = resultIndex - 1;
			
	// Deleting the sentinel first keeps a file left from an earlier run from counting as success.
	FileStringUtils.deleteFile(_sentinelPath);
			
	worker.start();
    }
}
