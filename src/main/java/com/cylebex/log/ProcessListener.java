/*
 * Listens to one UNO stream for an OfficeInstance: closed, terminated and error events all go to
 * onDisconnect. onDisconnect gives the process back through a ProcessRestarter and drops the
 * reference, so only the first such event acts. started arms a TaskTimer watchdog with the
 * configured worker timeout, and onDisconnect restarts the process first if that watchdog is in
 * state 4.
 */
package com.cylebex.log;

import com.cylebex.Version;
import com.cylebex.task.TaskTimer;

public final class ProcessListener extends com.sun.star.lib.uno.helper.ComponentBase implements com.sun.star.io.XStreamListener {
    private OfficeInstance process = null;
    private CleanupOptions pool;
    private String label;
    TaskTimer watchdog = null;
    private int timeout = Configuration.defaultWorkerTimeout;

    public ProcessListener(OfficeInstance process, CleanupOptions connectionPool, String logLabel, Configuration config) {
        this.process = process;
        this.pool = connectionPool;
        this.label = logLabel;
        timeout = config.workerTimeout;
    }

    public final void onDisconnect() {
        if (process != null) {
            // Usage time is the idle timer in ms scaled to seconds and rounded, e.g. 12600 ms logs
            // 13 sec.
            Logger.logOdcInfoTagged(label + " disconnected from " + process + " (used for  " + Math.round(process.getIdleTime() * 0.001) + " sec)" + recentSourceInfo(), processLabel());
            process.resetIdleTimer();
            if (watchdog != null && 4 == watchdog.getState()) {
                process.restart();
            }
            new ProcessRestarter(process, pool).start();
            process = null;
        }
    }

    /**
     * Stream is first started... start watchdog
     */
    public final void started() {
        // When Version.isNotSandboxed is true no watchdog is created, so pauseWatchdog and the
        // state-4 restart in onDisconnect do nothing.
        if (Version.isNotSandboxed) {
            return;
        }
        watchdog = new TaskTimer(timeout);
        watchdog.startTimer();
        new ConnectionWatchdog(this).start();
    }

    public final void pauseWatchdog() {
        if (watchdog != null) {
            watchdog.setState(2);
        }
    }

    public final void closed() {
        Logger.logDebugTagged(label + " ODC listener closed event fired for ODC Process: " + process + recentSourceInfo(), processLabel());
        onDisconnect();
    }

    public final void terminated() {
        Logger.logDebugTagged(label + " ODC listener terminated event fired for ODC Process: " + process + recentSourceInfo(), processLabel());
        onDisconnect();
    }

    public final void error(Object _source) {
        Logger.logOdcInfoTagged(label + " ODC listener error event fired for ODC Process: " + process + recentSourceInfo() + " cause: " + _source, processLabel());
        onDisconnect();
    }

    public final void disposing(com.sun.star.lang.EventObject event) {
    }

    private String recentSourceInfo() {
        if (process != null) {
            return " recent source: " + process.recentSource;
        }
        return "";
    }

    /**
     * Returns null once onDisconnect has cleared the process, so events after a disconnect are
     * logged with a null tag.
     */
    private String processLabel() {
        if (process != null) {
            return process.logTag;
        }
        return null;
    }
}
