/*
 * Reads and discards a process's error stream until it ends, so a full stderr pipe cannot stall
 * the child process. Read errors simply end the loop.
 */
package com.cylebex.utils;

import java.io.InputStream;

final class ProcessErrorDrainer implements Runnable {
    private Process process;

    ProcessErrorDrainer(final Process process) {
        this.process = process;
    }

    @Override
    public final void run() {
        InputStream stream = process.getErrorStream();
        try {
            while (stream.read() != -1) {
            }
        } catch (Exception ex) {
            // pass through, just return
        } finally {
            FileStringUtils.closeQuietly(stream);
        }
    }

}
