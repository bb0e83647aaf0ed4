/*
 * Builds and applies a text watermark with the external converter at the task's convertPath.
 * createWatermarkImage renders the watermark text into a temporary PNG as a centered label on a
 * transparent background, rotated -45 degrees. composeWatermark multiplies such an image over an
 * input image into opath, and creates the image itself when no name is given. Both return null
 * when the watermark text is empty and run with the configured conversion timeout.
 */
package com.cylebex.convert;

import com.cylebex.log.Logger;
import com.cylebex.utils.FileStringUtils;

import java.util.ArrayList;

public final class Watermark
{
    public static String
    createWatermarkImage(DocumentConverter2 task)
    {
	int wopacity;

        if (task.context.args.watermarkText.length() == 0)
            return null;
		
	String sname = FileStringUtils.createTempPath("wtm", ".png");
	ArrayList params = new ArrayList();
			
	// Opacity is stored as 100 minus the alpha setting, e.g. alpha 30 gives fill grey70.
	wopacity = 100 - task.getContext().args.watermarkAlpha;
			
	params.add("-background");
	params.add("none");
	params.add("-fill");
	params.add("grey" + wopacity);
	params.add("-rotate");
	params.add("-45");
	params.add("-font");
	params.add(task.getContext().args.watermarkFont);
	params.add("-pointsize");
	params.add(Integer.toString(task.getContext().args.watermarkSize));
			
	if (task.getContext().args.dpi > 0) {
		params.add("-resample");
		params.add(Integer.toString(task.getContext().args.dpi));
	}
			
	params.add("-gravity");
	params.add("center");
	params.add("label:" + task.getContext().args.watermarkText);
			
	// The label supplies the image, so the input argument is empty and the PNG is written to the
	// temp path.
	String rs = CommandThread.runWithTimeout(task.getContext().args.convTimeout, task.getSwfConverter().convertPath, "", sname, params);
			
	if (task.getContext().args.debugEnabled)
            Logger.logInfoTagged("IMWatermark.createWatermarkBase result:\n" + rs, task.context.args.rid);
			
	// Null tells the caller the converter produced no usable file.
	if (FileStringUtils.isNonEmptyFileOrUrl(sname))
            return sname;
	else
            return null;
    }
	
    public static String
    composeWatermark(DocumentConverter2 task, String wfname, String ipath, String opath)
    {	
	if (task.context.args.watermarkText.length() == 0)
            return null;		
	
	String wpath = wfname;
	
	// Only a null name is deleted after use, so an image created for an empty name stays on disk.
	if (wfname == null || wfname.length() == 0)
            wpath = Watermark.createWatermarkImage(task);
						
	// Without both image paths, only the watermark image path is returned and nothing is composed.
	if (ipath == null || opath == null)
            return wpath;
				
	ArrayList params = new ArrayList();
				
	// Both branches center the watermark and multiply it onto the input; Windows coalesces layers
	// and turns alpha off instead of doing a plain composite.
	if (FileStringUtils.isWindows()) {
            params.add(ipath);
            params.add("-coalesce");
            params.add("null:");
            params.add(wpath);
            params.add("-gravity");
            params.add("center");
            params.add("-compose");
            params.add("multiply");
            params.add("-layers");
            params.add("composite");
            params.add("-alpha");
            params.add("off");
        } else {
            params.add(ipath);
            params.add("-background");
            params.add("transparent");
            params.add(wpath);
            params.add("-gravity");
            params.add("center");
            params.add("-compose");
            params.add("multiply");
            params.add("-composite");
        }

        // Extra image options from the arguments follow the compose step.
        params.addAll(task.context.args.imageProcList);
								
	String rs = CommandThread.runWithTimeout(task.getContext().args.convTimeout, task.getSwfConverter().convertPath, "", opath, params);
				
	if (task.getContext().args.debugEnabled)
            Logger.logInfoTagged("IMWatermark.create result:\n" + rs, task.context.args.rid);
				
	// the watermark image was created here, so remove it
	if (wfname == null)
            FileStringUtils.deleteFile(wpath);
				
	return opath;
    }
}
