/*
 * Keeps a pool of OfficeInstance workers in a blocking idle queue, shared through one lazily
 * created instance. Callers borrow a worker with popProcess and return it with addProcess.
 * popProcess passes unresponsive workers to a ProcessRestarter and keeps waiting, and addProcess
 * caps the queue at the number of worker directories. refreshActiveProcesses waits for each queued
 * worker to accept connections, then copies the queue into activeProcesses, which killAllTasks
 * walks to stop them. checkProcesses and the daemon thread from startMonitor look after health,
 * and static helpers stop soffice by PID file on Windows or by acceptor string elsewhere.
 */
package com.cylebex.log;

import com.cylebex.utils.Context;
import com.cylebex.utils.FileStringUtils;
import com.cylebex.utils.ProcessKiller;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/****************************************************************************
 Pool of Office Document Converter processes.
 ****************************************************************************/
public final class CleanupOptions implements com.sun.star.lang.XEventListener, java.io.Serializable {
    /**
     * Holds only idle workers: popProcess takes one out, and it stays absent until addProcess puts
     * it back.
     */
    private BlockingQueue idleQueue;
    private java.util.concurrent.atomic.AtomicInteger counter = new java.util.concurrent.atomic.AtomicInteger(0);
    private Configuration config = null;
    private static CleanupOptions instance = null;
    /**
     * Filled only by refreshActiveProcesses; until then killAllTasks stops no instance and only
     * runs the OS-level cleanup.
     */
    OfficeInstance[] activeProcesses = new OfficeInstance[0];
    private GalleryCleanupTask monitor = new GalleryCleanupTask(this);


    private CleanupOptions(Configuration config_, boolean start) {
        this.config = config_;
        idleQueue = new LinkedBlockingQueue();
    }

    /**
     * Only the first call's configuration is used; later calls return the same pool whatever they
     * pass.
     */
    public static synchronized CleanupOptions getInstance(Configuration config_) {
        if (CleanupOptions.instance == null) {
            CleanupOptions.instance = new CleanupOptions(config_,false);
        }
        return CleanupOptions.instance;
    }

    /*****************************************************************

     @return Connection
     ***************************************************************/
    public static Connection createConnection(final String host, final String port, String sourceFilePath, String tag) {
        Connection connection = new Connection();
        connection.connect(host, port, sourceFilePath, tag);
        return connection;
    }

    public final void disposing(com.sun.star.lang.EventObject event) {
    }

    
    /**
     * Stops all processes and kills the running Office Document Converter tasks.
     */
    public final void killAllTasks() {
        // All instances are flagged as shut down before any is stopped, so popProcess, which never
        // restarts a shut-down instance, does not start replacements while the rest are stopping.
        for (int i = 0; i < activeProcesses.length; i++) {
            activeProcesses[i].markShutdown(true);
        }
        for (int i = 0; i < activeProcesses.length; i++) {
            activeProcesses[i].stopInstance();
        }
        Logger.logInfo("Terminating all running Office Document Converter background tasks...");
        // Exceptions from the OS-level cleanup, such as a PID file name that does not parse, are
        // logged here, so the final log line is still written.
        try {
            if (FileStringUtils.isWindows()) {
                for (int i = 0; i < activeProcesses.length; i++) {
                    OfficeInstance process = activeProcesses[i];
                    process.cleanupStaleProcesses();
                }
                stopAllOffice(config);
            } else {
                stopOfficeAcceptors(config);
            }
        } catch (Exception e) {
            Logger.logError("An unexpected error has occured in 'killAllTasks' method: " + e.toString());
        }
        Logger.logInfo("All running Office Document Converter background tasks have been terminated...");
    }

    /**
     * Stops the soffice processes listed by the PID files in the workers directory (Windows)
     * @param config
     */
    public static void stopAllOffice(Configuration config) {
        for (File file : new File(config.odcWorkersDirectory).listFiles(new SofficePidFilter())) {
            // The id is the part after soffice_pid_, e.g. soffice_pid_4312 gives 4312; a
            // non-numeric suffix makes parseInt throw and leaves the remaining files untouched.
            Integer pid = Integer.parseInt(file.getName().substring("soffice_pid_".length()));
            Logger.logDebug("Stopping SOffice processId=" + pid);
            long longPid = 0L +  pid;
            // A pid of 0 is not killed, but its file is still deleted below.
            if (longPid != 0) {
                ArrayList<Long> l = new ArrayList<Long>();
                l.add(longPid);
                ProcessKiller.killAfterDelay(l, null, 0);
            }
            Logger.logDebug("Removing Soffice PID file: "+file.getAbsolutePath());
            file.delete();
        }
    }

    public static void stopOfficeAcceptors(Configuration config) {//For Unix OS
        for (int i = 0; i < config.odcInstances; i++) {
            // Ports are consecutive from odcWorkerPort: with 2002 and three instances the commands
            // use port=2002, 2003 and 2004.
            int connectPort = config.odcWorkerPort + i;
            String acceptString = "accept=socket,host=" + config.odcWorkerHost + ",port=" + connectPort;
            String[] strCommand = new String[]{OfficeInstance.getBinaryPath(), "-k", acceptString+""};
            Logger.logInfo(FileStringUtils.runCommandWithDefaultTimeout(strCommand));
        }
    }

    public final String getStatus() {
        // Idle workers over worker directories, e.g. two idle with three directories gives [2 /
        // 3].
        return "[" + this.idleQueue.size() + " / " + config.workerDirectories.size() + "]";

    }

    /**
     * the polling thread will wait for elements in the queue block staying in
     * queue several poll events can be done by using the same connection object
     * so we do not recreate it on every request
     */
    public final OfficeInstance popProcess() {
        OfficeInstance process = null;
        // Each poll waits at most sleepingDelay ms; a timeout or an interrupt only repeats the
        // loop, so this never returns null.
        while (null == process) {
            try {
                // return the instance from the queue
                process = (OfficeInstance) idleQueue.poll(config.sleepingDelay, java.util.concurrent.TimeUnit.MILLISECONDS);

            } catch (InterruptedException e) {
                Logger.logOdcInfoException("interrupted exception in popProcess with cause:", e);
            }
            // The worker has already left the queue through poll, so dropping it keeps it out of
            // circulation until something adds it back. If it has no pid or task id, or is
            // shutting down or restarting, it is returned to the caller even though unresponsive.
            if (null != process && !process.checkResponsive() && (process.getProcessId() > 0 || process.getTaskId().length() > 0) && !process.isShutdown() && !process.restarting.get()) {
                Logger.logOdcInfo(process.toString() + " Office Document Converter is not alive, restarting a new one...");
                new ProcessRestarter(process, this).start();
                // let's skip this one and try to find better one
                process = null;
            }
        }
        return process;
    }

    /*****************************************************************
     Method is responsible for adding
     the given process to the pool.

     @param process process to add.
     ***************************************************************/
    public final synchronized boolean addProcess(final OfficeInstance process) {
        // Refuses once the queue holds as many workers as there are directories, e.g. 3 queued
        // with 3 directories returns false; an empty queue always accepts.
        if (idleQueue.size() > 0 && idleQueue.size() >= config.workerDirectories.size()) {
            return false;
        } else {
            boolean added = false;
            if (process != null) {
                // A worker already queued is reported as added without being queued twice.
                if (idleQueue.contains(process)) {
                    Logger.logOdcInfo(process + " already exists in connection pool and was not appended");
                    added = true;
                } else {
                    added = idleQueue.add(process);
                }
            } else {
                Logger.logError("Unable to append null ODCProcess instance");
            }
            return added;
        }
    }

    public final void refreshActiveProcesses() {
        java.util.Iterator iter = idleQueue.iterator();
        while (iter.hasNext()) {
            OfficeInstance p = ((OfficeInstance) iter.next());
            // On failure the worker is flagged for shutdown, or, when JVM restarts are not
            // configured, the JVM exits with status 1.
            if (!p.waitForConnection(config.odcStartupDelay)) {
                Logger.logFatal("Office Document Converter process instance is not ready: " + p);
                if (config.restartJvmWhenIrresponsive) {
                    Logger.logError("jvm restart now");
                    p.markShutdown(true);
                } else {
                    System.exit(1);
                }
            }
            // A shut-down worker parks this thread in a sleep-and-log loop of up to
            // Integer.MAX_VALUE ticks, so the snapshot below is not taken.
            if (p.isShutdown()) {
                int count = 0;
                while (count++ < Integer.MAX_VALUE) {
                    FileStringUtils.sleepMillis(config.sleepingDelay);
                    Logger.logInfo("waiting for the JVM restart (tick: " + count + ")");
                }
            }
        }
        // update the array of active processes
        Object[] o = idleQueue.toArray();
        activeProcesses = new OfficeInstance[o.length];
        for (int i = 0; i < o.length; i++) {
            activeProcesses[i] = (OfficeInstance) o[i];
        }
    }

    public final void checkProcesses(Context context) {
        Logger.logMessageTagged("checking all ODC Instances", context.args.rid);
        Iterator iter = idleQueue.iterator();
        int count = 0;
        while (iter.hasNext()) {
            count++;
            OfficeInstance process = ((OfficeInstance) iter.next());
            // Restarting workers are skipped; an unresponsive one gets checkHealth, while one that
            // responds but is not alive is only logged.
            if (process.restarting.get()) {
                // process is restarting now
            } else {
                if (!process.checkResponsive()) {
                    Logger.logError("ODC process is not responsive, restarting: " + process);
                    process.checkHealth();
                } else if (!process.isAlive()) {
                    Logger.logError("ODC process is not alive, restarting: " + process);
                }
            }
        }
        // count covers idle workers only, so an empty idle queue restarts the workers. This also
        // happens while every worker is borrowed, and the restart uses the global Configuration,
        // not this pool's config.
        if (count == 0) { // no process left in the pool, start the workers again
            OfficeContextProvider c = new OfficeContextProvider(Configuration.getInstance());
            c.startWorkers();
        }
    }

    public final void startMonitor() {
        // At most one monitor thread is started while the task reports running; as a daemon it
        // does not keep the JVM from exiting.
        if (monitor.getRunning()) {
            return;
        }
        Thread t = new Thread(monitor);
        t.setDaemon(true);
        t.start();
    }

    private static final long serialVersionUID = 4003010722847086629L;
    }
