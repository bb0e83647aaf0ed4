/*
 * Polls an OfficeInstance's monitor every 100 ms until it is in state 2 or 4. In state 4 it resets
 * the monitor and waits out the shutdown and startup delays. It then restarts the process unless a
 * restart is already running, and hands the owner to a ProcessRestarter with the pool from the
 * process's context provider.
 */
package com.cylebex.log;

import com.cylebex.utils.FileStringUtils;

final class MonitorThread extends Thread {
    private OfficeInstance owner;
    private OfficeInstance process;

    MonitorThread(OfficeInstance process,OfficeInstance owner) {
        this.process = process;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The do-while sleeps before the first check, and the thread runs until one of the two
        // states appears; state 2 ends it with no action.
        do {
            FileStringUtils.sleepMillis(100);
        } while (2 != process.monitor.getState() && 4 != process.monitor.getState());
        if (4 == process.monitor.getState()) {
            // reset monitor
            process.resetMonitor();
            // get monitor status
            String processStatus = process.getMonitorStatus();

            Logger.logOdcInfo("process " + this + " " + processStatus + " has reached maximum timeout of " + process.settings.workerTimeout + " seconds, restarting");

            FileStringUtils.sleepMillis(process.settings.shutdownDelay + process.settings.startupDelay);

            // If a restart is already under way this thread does nothing more, so the process is
            // not restarted twice.
            if (!process.restarting.get()) {
                Logger.logOdcInfo("process " + this + " " + processStatus + " is going to be terminated and restarted");
                boolean restarted = process.restart();
                Logger.logOdcInfo("process " + this + " " + processStatus + " restart is finished, result: " + restarted);

                // put back into pool if there is available pool object
                if (owner != null && process.contextProvider != null && process.contextProvider.getPool() != null) {
                    Logger.logOdcInfo("process " + owner + " " + processStatus + " is going to be added to the process pool after terminate and restart");
                    new ProcessRestarter(owner, process.contextProvider.getPool()).start();
                } else {
                    Logger.logOdcInfo("ERROR: process " + processStatus + " cannot be added to the process pool");
                }
            }
        }
    }
}
