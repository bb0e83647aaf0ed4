/*
 * Runs one external command as a child process with its own temp dir, environment and optional
 * time limit. execute must come first: it resets output, marks the task running, registers a
 * shutdown hook and creates the temp dir. It then builds an environment whose temp variables point
 * to that dir, whose PATH starts with the current and program directories, and which carries
 * MAGICK_* settings from Configuration. It also starts a TaskTimer for a positive timeout and
 * launches run on a new thread. run starts the process, drains its streams with two reader
 * threads, waits for exit, then finishes once: it marks task and timer done, logs the elapsed
 * time, cleans the temp dir when cleanup is on and removes the hook.
 */
package com.cylebex.task;

import com.cylebex.log.Configuration;
import com.cylebex.log.Logger;
import com.cylebex.utils.FileStringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class ProcessTask implements Runnable
{
    private String[] command = null;
    private String[] environment = null;
    private String tempDir = null;
    private StringBuffer output = null;
    private AtomicInteger state = new AtomicInteger(0);		// 0 - init, 1 - running, 2 - finished
    private Runtime runtime = null;
    /**
     * Package-visible so the reader threads can reach its streams.
     */
    Process process = null;
    private TaskTimer timer = null;
    private Thread shutdownHook = null;
    private long taskId = 0;
    boolean readLines = false;
    /**
     * When true, finish and terminate delete the temp dir recursively.
     */
    private boolean cleanup = true;
    private String workingDir = null;
	
    public final void setWorkingDir(String _wdir) {
        this.workingDir = _wdir;
    }
	
    public final void setReadLines(boolean _readLines) {
	this.readLines = _readLines;
    }
	
    public final void setCleanup(boolean _cleanup) {
	this.cleanup = _cleanup;
    }
	
    private void setState(int ts) {
	this.state.set(ts);
    }
	
    public final String getOutput() {
	// output is created by execute, so this must be called after execute.
	return this.output.toString();
    }
	
    public final boolean isRunning() {
	return (1 == this.state.get()) ? true : false;
    }
	
    public final boolean isTimedOut() {
	// True only when the timer exists and reached state 4, which it sets when its loop ends before
	// the task marked it finished.
	if (this.timer == null || 4 != this.timer.getState())
            return false;
		
	return true;
    }
	
    public final String logPrefix() {
	return "T-" + Long.toString(this.taskId) + ": ";
    }
		
    public final void run() {
	try {
            // probe the temporary directory with a small file, creating the directory if needed
            int j = 0;
            byte[] data = { 't', 'e', 'm', 'p' };
            String fpath = FileStringUtils.joinPath(this.tempDir + "/", this.taskId + ".tmp");
	
            // Up to 19 tries (j runs 1 to 19), each writing a 4-byte probe file and deleting it on
            // success, or else creating the directory and waiting 100 ms, so about 1.9 s at most.
            while (this.tempDir != null && ++j < 20) {
                if (FileStringUtils.writeFile(fpath, data)) {
                    FileStringUtils.deleteFile(fpath);
                    break;
		} else {
                    FileStringUtils.makeDirectories(this.tempDir);
                    FileStringUtils.sleepMillis(100);					
		}
            }
			
            // A missing temp dir is only logged; the command still runs.
            if (this.tempDir != null && !FileStringUtils.isDirectory2(this.tempDir))
                this.log("ERROR: unable to access temporary directory: " + this.tempDir);
									
            this.output.append(logPrefix() + "task exec: ");
			
            for (int i = 0; i < command.length; i++)
                this.output.append(command[i]).append(" ");
			
            this.output.append("\n");
					
            runtime = Runtime.getRuntime();
			
            for (int i = 0; FileStringUtils.isLinux() && i < command.length; i++) {
		if (command[i].indexOf(' ') != -1 || command[i].indexOf('\t') != -1)
                    command[i] = command[i].replaceAll(" ", "\\ ");
            }
			
            // environment stays null when the temp dir path was empty, and exec then gives the
            // child the parent's environment.
            if (this.workingDir != null)
                process = runtime.exec(command, environment, new File(this.workingDir));
            else
                process = runtime.exec(command, environment);
			
	    Thread outputStreamReader = new Thread(new OutputReader(this));						
	    Thread errorStreamReader = new Thread(new ErrorStreamReader(this));
						
            outputStreamReader.start();
	    errorStreamReader.start();
            
	    try {
		if (process == null || process.waitFor() == 0)
                    this.log("task exit");
		else {
                    int exitValue;
	
                    if ((exitValue = process.exitValue()) != 0)
                        this.log("task exit value: " + exitValue);
                }
            } catch (InterruptedException e) {
                this.log("task ERROR: " + e.toString());
            }
            // the readers may still hold the last output when the process has ended
            outputStreamReader.join(10000);
            errorStreamReader.join(10000);
	} catch (Exception e) {
            this.log("task ERROR: " + e.toString());
	} finally {
            FileStringUtils.closeProcess(process);
	}
	
	this.finish();
	
        try {
            if (shutdownHook != null)
                Runtime.getRuntime().removeShutdownHook(shutdownHook);
        } catch (IllegalStateException ise) {
            this.terminate();
	} catch (Exception e) {
            System.out.println(logPrefix() + "ERROR while unregistering shutdown hook: " + e.toString());
	}
		
	shutdownHook = null;
    }

    private void finish() {
	// This guard makes finish take effect once, whether run or terminate gets there first.
	if (2 == this.state.get()) // already finished
            return;
			
	this.setState(2);
			
	if (this.timer != null)
            this.timer.setState(2);
			
        // With timeout 0 the timer is created but never started, so this reports 0.
        this.log("task execution time: " + (((this.timer == null) ? "0" : this.timer.formatElapsed())) + " seconds");
	this.cleanTempDir();
    }

    private void cleanTempDir() {
	if (this.cleanup)
            FileStringUtils.deleteRecursively(this.tempDir);
    }

    public final void log(String value) {
	this.output.append(logPrefix()).append(value).append("\n");
    }
	
    /**
     * Closes the process, waits about 0.9 s (nine 100 ms sleeps), then finishes and cleans the
     * temp dir twice, 500 ms apart, so files released late are removed too.
     */
    public final synchronized void terminate() {			
	try {
            if (process != null) {
                FileStringUtils.closeProcess(process);

		int j = 0;
		while (++j < 10)
                    FileStringUtils.sleepMillis(100);
            }
	} catch (Exception e) {
	}
				
	process = null;
			
	this.finish();
	this.cleanTempDir();
			
	FileStringUtils.sleepMillis(500);
			
	this.cleanTempDir();
			
	this.log("task has been terminated");
    }
		
    public final String getCommandLine() {
	if (command != null)
            return FileStringUtils.joinObjects(this.command, " ");
	else
            return "";
    }

    public final void execute(String[] _cmd, int _timeout) {
	this.command = _cmd;
	this.output = new StringBuffer();
	// State 1 is set before the thread starts, so isRunning is true from the moment execute
	// returns until finish.
	this.setState(1);
	FileStringUtils.sleepRandomized(5, 5);
	// taskId is the current time in milliseconds; it also names the temp dir and the probe file.
	this.taskId = FileStringUtils.currentTimeMillis();
	
        String exeDir = FileStringUtils.getDirectoryPath(_cmd[0]);
        
        try {
            this.shutdownHook = new ProcessShutdownHook(this);
	    // Registering during JVM shutdown throws IllegalStateException, which is ignored; other
	    // failures leave no hook.
	    Runtime.getRuntime().addShutdownHook(this.shutdownHook);
	} catch (IllegalStateException ise) {
	} catch (Exception e) {
            this.shutdownHook = null;
            System.out.println(logPrefix() + "ERROR while registering shutdown hook: " + e.toString());
	}
					
	try {
            tempDir = FileStringUtils.createTempDirectory("exec", ".tmp", this.taskId + "");
						
	    // The custom environment is built only when a temp dir path came back.
	    if (tempDir.length() > 0) {
                Map envHash = System.getenv();
                Iterator it = envHash.keySet().iterator();
                List envKeys = new ArrayList();
                List envValues = new ArrayList();
								
                while (it.hasNext()) {
                    String key;
                    String value;
										
                    if ((key = (String) it.next()) == null || key.length() == 0)
                        continue;
										
                    // Inherited temp variables are dropped and replaced below by four entries, in
                    // both cases, pointing at this task's temp dir.
                    if ("temp".equalsIgnoreCase(key) || "tmp".equalsIgnoreCase(key))
                        continue;
										
                    // Matched case-insensitively; e.g. an exeDir of /opt/bin and PATH /usr/bin
                    // give ./:/opt/bin:/usr/bin on non-Windows systems.
                    if ("path".equalsIgnoreCase(key)) {
                        value = FileStringUtils.nullToEmpty((String) envHash.get(key));
						
                        if (FileStringUtils.isWindows()) {
                            exeDir = exeDir.replace('/', '\\');
						
                            value = ".\\;" + exeDir + ";" + value; // prepend PATH with program dir and current dir
                        } else {
                            value = "./:" + exeDir + ":" + value; // prepend PATH with program dir and current dir
                        }
											
                        envKeys.add(key);
                        envValues.add(value);
                    } else {
                        value = FileStringUtils.nullToEmpty((String) envHash.get(key));
											
                        envKeys.add(key);
                        envValues.add(value);
                    }
                }
								
		envKeys.add("TEMP");
		envValues.add(this.tempDir);
								
		envKeys.add("TMP");
		envValues.add(this.tempDir);
								
		envKeys.add("temp");
		envValues.add(this.tempDir);
								
		envKeys.add("tmp");
		envValues.add(this.tempDir);
						
                Configuration cobj = Configuration.getInstance();
								
		// add configurable variables values
		envKeys.add("MAGICK_MEMORY_LIMIT");
		envValues.add(cobj.imageMemoryLimit);
						
		envKeys.add("MAGICK_MAP_LIMIT");
		envValues.add(cobj.imageMapLimit);
						
		envKeys.add("MAGICK_DISK_LIMIT");
		envValues.add(cobj.imageDiskLimit);
						
		envKeys.add("MAGICK_TEMPORARY_PATH");
		envValues.add(cobj.imageTempPath);
								
		envKeys.add("MAGICK_TMPDIR");
		envValues.add(cobj.imageTempPath);
								
		if (cobj.spareNullPath != null) {
                    envKeys.add("FONTCONFIG_FILE");
                    envValues.add(cobj.spareNullPath);
		}
								
		// The keys and values lists run in parallel; the array is sized from the keys and each
		// slot is then overwritten with KEY=value.
		environment = (String[]) envKeys.toArray(new String[envKeys.size()]);
									
                for (int j = 0; j < environment.length; j++) {
                    environment[j] = (String) envKeys.get(j) + "=" + ((String) envValues.get(j));
                }
            }
			
	    this.timer = new TaskTimer(_timeout);
			
            if (_timeout > 0) this.timer.startTimer(); // 0: no time limit
			
	    Thread executionThread = new Thread(this);
			
	    // execute returns at once; callers poll isRunning and then read getOutput.
	    executionThread.start();
	} catch (Exception e) {
            Logger.logErrorException("error executing converting task", e);
	}
    }

}
