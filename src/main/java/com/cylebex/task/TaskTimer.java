/*
 * Watches a time limit on its own thread in 100 ms ticks. startTimer sets state 1 and starts run,
 * which loops until the deadline passes, a tick cap is hit, or the owner sets state 2. It then
 * records the elapsed time and sets state 4 unless the state is 2. Owners end it with setState(2)
 * and read getState, getElapsed and formatElapsed. With abortOnTimeout, a timeout also logs a
 * message, then either cancels the commander and throws AppException code 1001 or exits the JVM
 * with status 99.
 */
package com.cylebex.task;

import com.cylebex.AppException;
import com.cylebex.Commander;
import com.cylebex.Version;
import com.cylebex.log.Logger;
import com.cylebex.utils.ConverterArgs;
import com.cylebex.utils.FileStringUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskTimer implements Runnable
{
    private int timeoutSeconds = ConverterArgs.defaultTimeout;
    /**
     * Ten checks per second of timeout; the constructor recomputes it, e.g. 30 s gives 300.
     */
    private int maxChecks = timeoutSeconds * 10; // 100 ms delay
    private AtomicInteger checkCount = new AtomicInteger(0);
    private AtomicInteger state = new AtomicInteger(0); // 0 - init, 1 - running, 2 - finished, 4 - timeout
    private long elapsed = 0;
    private long startTime = 0;
    private long deadline = 0;
    private boolean abortOnTimeout = false;
    private AtomicBoolean active = new AtomicBoolean(false);
    private long createdTime = 0;
    private String label = null;
    private boolean paused = false;
    private Commander commander = null;
		
    public final void setCommander(Commander _commander) {
        this.commander = _commander;
    }
		
    public final long getCreatedTime() {
        return this.createdTime;
    }
		
    /**
     * Every public constructor chains down to here, so createdTime is always set.
     */
    private TaskTimer() {
        this.createdTime = FileStringUtils.currentTimeMillis();
    }
		
    /**
     * abortOnTimeout is false for this constructor and the single-argument one.
     */
    public TaskTimer(int _timeout, String _label) {
        this(_timeout);
        this.label = _label;
    }
		
    public TaskTimer(int _timeout) {
        this(_timeout, false);
    }
		
    public TaskTimer(int _timeout, boolean _abortOnTimeout) {
        this();
        this.abortOnTimeout = _abortOnTimeout;
	this.timeoutSeconds = _timeout;
	this.maxChecks = timeoutSeconds * 10;
    }
		
    public final void stop(boolean forced) {
        this.active.set(false);
    }
		
    public final void setState(int ts) {
        this.state.set(ts);
    }
		
    public final int getState() {
        return this.state.get();
    }
		
    public final long getElapsed() {
        return this.elapsed;
    }
		
    public final String formatElapsed() {
        return FileStringUtils.formatSeconds(this.elapsed);
    }
		
    private String timeoutMessage() {
        return "ERROR: global task exec timeout has been reached (" + this.timeoutSeconds + " s)";
    }
		
    public final void run() {
        try {
            this.checkCount.set(0);
	    this.startTime = FileStringUtils.currentTimeMillis();
	    // E.g. timeout 30 gives a deadline 30100 ms after the start.
	    this.deadline = this.startTime + this.timeoutSeconds * 1000 + 100;
				
            long currentTime = FileStringUtils.currentTimeMillis();
				
            // The tick cap has 100 spare ticks, e.g. 399 for 30 s, so the clock deadline normally
            // ends the loop; elapsed inside the loop comes from the time read before each sleep.
            while (this.checkCount.incrementAndGet() < this.maxChecks + 100 && currentTime <= this.deadline) {
                Thread.sleep(100);
		this.elapsed = currentTime - this.startTime;
					
                if (2 == this.state.get())
                    break;
					
		currentTime = FileStringUtils.currentTimeMillis();
            }
				
            // An interrupt during a sleep jumps past this to the empty catch, leaving elapsed from
            // the last tick and the state unchanged.
            this.elapsed = FileStringUtils.currentTimeMillis() - this.startTime;
				
            // Any end without state 2, including hitting the tick cap, counts as a timeout.
            if (2 != this.state.get())
                this.setState(4);
				
            if (this.abortOnTimeout && 4 == this.state.get()) {
                String msg = this.timeoutMessage() + ", signalling task to abort execution";
					
		if (this.commander == null)
                    System.out.println(msg);
		else
                    this.commander.log(msg);
					
                // The cancel path needs a commander whose copiedFlag is set; otherwise, also with
                // no commander, the JVM exits with status 99.
                if (this.commander != null && (this.commander == null || this.commander.copiedFlag)) {
                    this.commander.cancel(true);
                    // State 2 is set before throwing, so later getState calls report finished
                    // rather than timeout.
                    this.setState(2);
						
                    throw new AppException(this.timeoutMessage(), 1001);
                } else
                    System.exit(99);
            }
        } catch (InterruptedException ie) {
        } catch (AppException appex) {
            if (this.commander != null) {
                this.commander.log(this.timeoutMessage());
						
                if (Version.isSandboxed)
                    this.commander.saveLog();
            }
					
            // Rethrown after logging, so the timer thread ends with it.
            throw appex;
        } catch (Exception ex) {
            Logger.logErrorException("error running timer task", ex);
        }
    }
		
    public final void startTimer() {
        try {
            this.setState(1);
				
            Thread worker = new Thread(this);
            worker.start();
        } catch (Exception e) {
            Logger.logErrorException("error starting timer thread", e);
        }
    }
		
    public final String getLabel() {
        if (this.label == null)
            return "";
        else
            return this.label;
    }
}
