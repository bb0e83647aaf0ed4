/*
 * Drains the child process's standard output on its own thread, which keeps the child from
 * stalling on a full pipe. With the task's readLines set, each line is logged as it arrives;
 * otherwise the whole stream is collected and logged as one entry at end of stream. An IOException
 * ends reading silently, other exceptions are logged, and the reader and stream are closed either
 * way.
 */
package com.cylebex.task;

import com.cylebex.utils.FileStringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

final class OutputReader implements Runnable
{		
    private ProcessTask task;
				
    OutputReader(ProcessTask _task) {
        this.task = _task;
    }

    public final void run() {
        InputStream ins = task.process.getInputStream();
        InputStreamReader rdr = null;
        StringBuffer buffer = new StringBuffer();
							
        try {
            if (task.readLines) {
                String oneLine = null;
                rdr = new InputStreamReader(ins);
                BufferedReader reader = new BufferedReader(rdr);

                while ((oneLine = reader.readLine()) != null) {
                    String tmp = new String(oneLine);
                    task.log(oneLine);
									
                    if (("\n".equals(oneLine)) || oneLine.length() == 0) {
			if (("\n".equals(tmp)) || tmp.length() == 0) {
			    continue;
                        }
                    }
                }
            } else {
                int c;
                rdr = new InputStreamReader(ins);

                while ((c = rdr.read()) != -1)
                    buffer.append((char) c);

                // In character mode an error before end of stream means nothing read is logged,
                // since this call sits after the loop.
                task.log(buffer.toString());
            }
        } catch (IOException e) {
	} catch (Exception e) {
            task.log("\ntask run ERROR: " + e.toString());
	} finally {
            FileStringUtils.closeQuietly(rdr);
            FileStringUtils.closeQuietly(ins);
	}
					
    }
}
