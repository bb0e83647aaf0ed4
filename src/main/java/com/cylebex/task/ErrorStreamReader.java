/*
 * Drains the child process's standard error on its own thread, character by character until end of
 * stream, then adds everything read to the task's log as one entry; a read error ends the loop
 * silently and keeps what was already read.
 */
package com.cylebex.task;

import com.cylebex.utils.FileStringUtils;

import java.io.InputStream;
import java.io.InputStreamReader;

final class ErrorStreamReader implements Runnable
{		
    private StringBuffer buffer;
    private ProcessTask task;
				
    ErrorStreamReader(ProcessTask _task) {
	this.task = _task;
	this.buffer = new StringBuffer();
    }
				
    public final void run() {
	InputStream ins = this.task.process.getErrorStream();
					
	try {
            int c;
            InputStreamReader reader = new InputStreamReader(ins);
	
            while ((c = reader.read()) != -1)
		buffer.append((char) c);
	} catch (Exception e) {
	} finally {
            FileStringUtils.closeQuietly(ins);
	}
					
	task.log(this.buffer.toString());
    }
}
