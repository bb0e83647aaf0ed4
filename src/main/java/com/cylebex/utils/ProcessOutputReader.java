package com.cylebex.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

final class ProcessOutputReader implements Runnable {
	/** Process to read output from. */
    private Process process;
	/** Collected output is appended to this buffer. */
    private StringBuffer output;
	/** Text written before the collected output. */
    private String prefix;

    /**
     * Initialize the instance with information what needs to be processed.
     *
     * @param process
     * @param output
     * @param prefix
     */
    ProcessOutputReader(final Process process, StringBuffer output, String prefix) {
        this.process = process;
        this.output = output;
        this.prefix = prefix;
    }

    /**
     * Read process run output, close the input stream on exit.
     */
    @Override
    public final void run() {
        // Reads stdout to end of stream, so this blocks until the process closes it.
        InputStream stream = process.getInputStream();
		StringBuffer lineBuffer = new StringBuffer();
        try {
            int c;
            InputStreamReader reader = new InputStreamReader(stream);
            while ((c = reader.read()) != -1) {
                // Characters are decoded using the platform default charset.
                lineBuffer.append((char) c);
            }
            // Output is added only after the stream ends, so partial output is lost on
            // IOException.
            output.append(prefix).append(lineBuffer.toString());
        } catch (IOException ioe) {
            // pass through
        } catch (Exception e) {
            output.append("\nrun util ERROR: ").append(e.toString()).append("\n");
        } finally {
            FileStringUtils.closeQuietly(stream);
        }
    }

}
