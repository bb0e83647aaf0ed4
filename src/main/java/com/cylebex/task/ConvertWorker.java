/*
 * Converts one page on its own thread. startConversion builds a new DocumentConverter2 from the
 * given job, stores the paths and starts run. run takes one of three routes: an SVG page
 * conversion through the SvgConverter singleton, a plain rename when a single PDF page was
 * selected, or convert2Swf otherwise. Messages go to the public log buffer, and the public running
 * flag turns false when run ends, whether it succeeded or threw, so a caller can poll it and then
 * read log.
 */
package com.cylebex.task;

import com.cylebex.convert.DocumentConverter2;
import com.cylebex.log.Logger;
import com.cylebex.utils.FileStringUtils;
import com.synovel.cache.SvgConverter;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ConvertWorker implements Runnable
{
    private DocumentConverter2 job;
    private String sourcePath, targetPath;
    private int pageNumber = 0;
    /**
     * StringBuffer methods are synchronized, so the caller can read it while run appends.
     */
    public StringBuffer log = new StringBuffer();
    /**
     * Starts true before any thread exists, so a poller sees the worker busy from construction.
     */
    public AtomicBoolean running = new AtomicBoolean(true);

    public final void run() {
	try {
            String err;
            log.append("converting: ").append(sourcePath).append(" to: ").append(targetPath).append("\n");
            
	    if (job.isSvgTarget()) {
                try {
                    SvgConverter svgc = SvgConverter.getInstance();
                    
                    // Removing the target first keeps a leftover file from passing the size check
                    // below.
                    FileStringUtils.deleteFile(targetPath);
                    
                    if (FileStringUtils.isNonEmptyFileOrUrl(sourcePath)) {
                        svgc.convertPage(this.job, this.job.getContext().args.documentId, this.pageNumber, this.sourcePath, this.targetPath);
                    } else {
                        err = "ERROR: source PDF file not found: " + sourcePath;
                    }
                    
                    // The outcome is judged by the target file alone, and both outcomes leave a
                    // message that is logged.
                    if (FileStringUtils.isNonEmptyFileOrUrl(targetPath))
                        err = "info: target SVG file is created and has size greater than zero: " + targetPath;
                    else
                        err = "ERROR: target SVG file is not created or has size equal to zero: " + targetPath;
                } catch (Exception e) {
                    err = "ERROR: exception by PDF2SVG conversion, reason: " + e.getMessage();
                }
            } else {
                // One page means no range flag and pageBegin positive and equal to pageEnd, e.g. 3
                // to 3; the source is then moved into place instead of converted.
                if (job.isPdfTarget() &&
                        !this.job.getContext().args.hasPageRange && this.job.getContext().args.pageBegin > 0 &&
                        this.job.getContext().args.pageBegin == this.job.getContext().args.pageEnd) { // if only one page selected ...
                    
                    // simple file renaming 
                    if (!FileStringUtils.renameFile(sourcePath, targetPath)) {
                        err = "ERROR: unable to rename: " + sourcePath + " to " + targetPath;			
                    } else {
                        // An empty message means nothing is added to the log.
                        err = "";                        
                    }
                } else {
                    // convert to SWF
                    err = job.convert2Swf(sourcePath, targetPath, 0);
                }
            }
            
            if (err.length() > 0)
                log.append(err).append("\n");
            
	    running.set(false);
        } catch (Exception e) {
            log.append("c2s run ERROR: ").append(e.getMessage()).append("\n");
            running.set(false);
        }
    }
    
    public final void startConversion(DocumentConverter2 _job, String _sourcePath, String _targetPath, String _extraOptions, int _pageNumber) {
        try {
            this.job = new DocumentConverter2(_job);
            this.sourcePath = _sourcePath;
            this.targetPath = _targetPath;
			
	    Thread thread = new Thread(this);
            thread.start();
        } catch (Exception e) {
            Logger.logErrorException("error starting converting task", e);
	}
    }
			
    public final String getSourcePath() {
	return this.sourcePath;
    }

    public final void setPageNumber(int pn) {
        this.pageNumber = pn;
    }
}
