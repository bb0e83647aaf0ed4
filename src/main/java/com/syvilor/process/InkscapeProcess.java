/*
 * Controls an Inkscape "--shell" child process as a state machine. execute passes each command to
 * the current ProcessState, which may write a line to the child's stdin and swap the listeners on
 * two daemon pump threads that read stdout and stderr. Those listeners run on the pump threads and
 * call setState when the shell prompt appears or the stream ends, so the state moves from NEW to
 * BUSY to READY and back, ending in FINISHED or CRASHED. getState, execute and setState
 * synchronize on this object, and commands sent while BUSY are refused, so the next command has to
 * wait until getState reports READY.
 */
package com.syvilor.process;

import com.cylebex.log.Logger;

import java.io.File;
import java.io.IOException;

public final class InkscapeProcess {
    /**
     * Current state; it is replaced through setState, which the pump threads also call.
     */
    private ProcessState state;

    String executable;
    File workingDirectory;
    String encoding;

    final StreamPump stdOutPump;
    final StreamPump stdErrPump;
    Process process;

    /**
     * Creates a controller for an Inkscape shell process.
     * @param exe Name of inkscape executable file
     * @param directory Working directory of new process
     * @param enc Output encoding of Inkscape process
     */
    public InkscapeProcess(String exe, File directory, String enc) {
        this.state = new IdleState(this);
        this.encoding = "UTF-8";

        this.executable = exe;
        this.workingDirectory = directory;
        this.encoding = enc;
        // The pumps start with no stream and a do-nothing listener; startProcess supplies the
        // stream and starts the threads.
        this.stdOutPump = new StdOutPump(this, null, new NullOutputListener(this), "StdOut Pump Thread");
        this.stdErrPump = new StdErrPump(this, null, new NullOutputListener(this), "StdErr Pump Thread");
    }

    public final synchronized Status getState() {
        return this.state.getState();
    }

    /**
     * The handler is chosen by command type. A state's default handler throws
     * IllegalStateException for any command it does not accept, and an unrecognized Command
     * subclass throws IllegalArgumentException.
     */
    public final synchronized void execute(Command command) {
        ProcessState st = this.state;
        if (command instanceof StartCommand) {
            st.onStart((StartCommand) command);
        } else if (command instanceof ConvertCommand) {
            st.onConvert((ConvertCommand) command);
        } else if (command instanceof QuitCommand) {
            st.onQuit((QuitCommand) command);
        } else {
            throw new IllegalArgumentException("Can not perform this command [" + command + "]. Command not implemented.");
        }
    }

    synchronized void setState(ProcessState state) {
        this.state = state;
    }

    /**
     * Returns the exit code at once if the process has already ended; otherwise it destroys the
     * process and waits for it. Integer.MIN_VALUE means the wait was interrupted.
     */
    static int waitForExit(Process process) {
        try {
            // Try to read exit value
            return process.exitValue();
        }
        catch (IllegalThreadStateException e) {
            // Force to exit and read exit value
            process.destroy();
            try {
                // Wait for fully exit
                process.waitFor();
            }
            catch (InterruptedException e2) {
                // interrupted while waiting
                return Integer.MIN_VALUE;
            }

            return process.exitValue();
        }
    }

    /**
     * Runs the executable in shell mode in the working directory. Each pump thread can be started
     * only once, since Thread.start throws on a second call.
     */
    void startProcess() throws IOException {
        ProcessBuilder p = new ProcessBuilder(this.executable, "--shell");
        p.directory(this.workingDirectory);
        this.process = p.start();

        this.stdOutPump.setStream(this.process.getInputStream());
        this.stdOutPump.start();
        this.stdErrPump.setStream(this.process.getErrorStream());
        this.stdErrPump.start();
    }

    /**
     * Returns when both pumps have ended, when the timeout has passed, or when the sleep is
     * interrupted. Polling every 100 ms means a 1000 ms timeout allows about ten checks.
     */
    void waitForPumps(int timeoutMilliSeconds) {
        // close stdin
        try {
            // Closing stdin lets the shell see end of input.
            this.process.getOutputStream().close();
        }
        catch (IOException e) {
            Logger.logWarnException("skip this exception", e);
        }

        // wait for pump terminated or timeout is reached
        long t = System.currentTimeMillis();
        while (System.currentTimeMillis() - t < timeoutMilliSeconds) {
            boolean pumpDone = !this.stdOutPump.isAlive();
            boolean errDone = !this.stdErrPump.isAlive();
            if (pumpDone && errDone) {
                break;
            }

            try {
                Thread.sleep(100L);
            }
            catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Appends the platform line separator and encodes the line with the configured encoding; the
     * flush passes the line to the shell at once instead of leaving it in a buffer.
     */
    void writeLine(String cmd) throws IOException {
        String line = String.format("%s%n", cmd);
        this.process.getOutputStream().write(line.getBytes(this.encoding));
        this.process.getOutputStream().flush();
    }
}
