package com.cylebex.utils;

import com.cylebex.log.Configuration;
import com.cylebex.log.Logger;
import com.cylebex.log.OfficeInstance;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Kill process by id, using the office helper binary or wmic on Windows.
 *
 */
public final class ProcessKiller extends TimerTask {
	/** Timer cancelled once the kill run has finished. */
    private Timer timer = new Timer();
	/** PIDs being killed. */
    private ArrayList pids = new ArrayList();
    /** Process name passed to the kill command. */
    private String processName;

    /**
     * Kill these PIDs.
     * This does not actually create or start the kill process.
     * run() executes it.
     *
     * @param pids
     * @param processPath
     */
    private ProcessKiller(final ArrayList pids, String processPath) {
    	// A null list leaves this instance with an empty list, so run() kills nothing.
    	if (pids != null) {
    		this.pids.addAll(pids);
    	}
    	// Without a usable path, a fixed name is passed to the helper, so the kill goes by PID
    	// alone.
    	if (processPath == null || processPath.length() <= 0) {
    		processName = "any-process-with-given-id.exe";
    	} else {
    		processName = FileStringUtils.getFileName(processPath);
    	}
    }

    /**
     * Kill PIDs at initialized, stop the timer.
     */
    @Override
    public final void run() {
		// Entries must be Long objects; any other element type fails the cast. A PID of 0 is
		// skipped.
		for (int i = 0; pids != null && i < pids.size(); i++) {
			long pid = ((Long) pids.get(i)).longValue();
			if (pid == 0) {
				continue;
			}
			// One helper call per PID, with arguments "-t", the PID and the process name, run in
			// list order.
			String[] args = new String[]{OfficeInstance.getBinaryPath(),
					"-t", pid + "", processName};
			String output = FileStringUtils.runCommandWithDefaultTimeout(args);
	    	if (Configuration.getInstance().debug) {
				Logger.logInfo(Arrays.toString(args) + output);
	    	}
		}
        // Cancels this instance's own timer after every PID has been tried.
        timer.cancel();
	}

    /**
     * Schedule PID list to be killed in given seconds.
     *
     * @param pids
     * @param processPath
     * @param seconds
     */
    public static void killAfterDelay(final ArrayList pids, String processPath,
    		final int seconds) {
        // An empty or null list schedules nothing, so no timer thread is created.
        if (pids == null || pids.isEmpty()) {
            return;
        }
    	if (Configuration.getInstance().debug) {
    		Logger.logInfo("Terminating processes with PID: "
    				+ Arrays.toString(pids.toArray()) + " in " + seconds
    				+ " second" + (seconds == 1 ? "" : "s") + "...");
    	}
        // The delay is in seconds, so 0 runs at once and 5 waits 5000 ms. A very large value
        // overflows the int product.
        ProcessKiller killer = new ProcessKiller(pids, processPath);
        killer.timer.schedule(killer, seconds * 1000);
    }

    /**
     * Use the office helper binary to find process IDs corresponding to given process path.
     *
     * @param processPath
     * @return list with PIDs found, or null for an empty path
     */
    private static ArrayList findPids(String processPath, String commandLine) {
    	// Returns null for a blank path and an empty list when nothing matches, so callers must
    	// tell the two apart.
    	if (FileStringUtils.nullToEmpty(processPath).trim().length() == 0) {
    		return null;
    	}
        ArrayList result = new ArrayList();
        String args[] = new String[] {OfficeInstance.getBinaryPath(), "-l",
        		processPath};
    	String output = FileStringUtils.runCommandWithDefaultTimeout(args);
    	if (Configuration.getInstance().debug) {
    		Logger.logInfo(Arrays.toString(args) + "\n" + output);
    	}
    	// Parses each "pid [" ... "]" block. The number starts 5 characters after the marker. end
    	// - 1 also drops the character just before "]".
    	int index = output.indexOf("pid [");
    	if (index == -1) {
    		return result;
    	}
        while (index != -1) {
        	int end = output.indexOf("]", index);
        	if (end == -1) {
        		break;
        	}
    		Long pid = FileStringUtils.parseLong(output.substring(index + 5,
    				end - 1).trim());
    		// Only positive values are kept, so unparsable or zero entries are dropped.
    		if (pid > 0) {
    			result.add(pid);
    		}
    		// The search resumes after the closing bracket, so each block is read once.
    		index = output.indexOf("pid [", end);
        }
        return result;
    }

    /**
     * Search running processes by image name and kill them.
     *
     * On Windows uses the wmic tool to list processes with matching caption, ignoring case.
     * Elsewhere the office helper binary is used to find processes by the given path.
     *
     * @param pathFilter path of the processes to terminate
     */
	public static void killByPath(final String pathFilter) {
		Logger.logInfo("Terminating any running processes containing path string: "
				+ pathFilter);
		ArrayList pids;
		// Returns before anything is scheduled or deleted when the filter is empty.
		if (pathFilter == null || pathFilter.length() == 0) {
			return;
		}
		if (FileStringUtils.isWindows()) {
			pids = null;
			String localFilter = pathFilter;
			if (localFilter != null && localFilter.length() != 0) {
				String outPath = FileStringUtils.createTempPath("odfconvpslist", ".txt");
				// The output path gets backslashes because it is written into the Windows batch
				// command line.
				outPath = outPath.replace('/', '\\');
				String batch = FileStringUtils.createTempPath("odfconvpslist", ".cmd");
				String args[] = new String[] { Configuration.getInstance().wmicTool };
				// Only the lowercased file name is matched against the process caption, not the
				// full path.
				localFilter = FileStringUtils.getFileName(localFilter).toLowerCase();
				FileStringUtils.writeFile(batch, (args[0]
						+ " /OUTPUT:\"" + outPath + "\" PROCESS"
						+ " WHERE (caption=\"" + localFilter + "\")"
						+ " GET Caption,Commandline,Processid"
						).getBytes());
				args = new String[] { batch };
				// The batch runs with a 10 second limit, and its result goes to outPath rather
				// than stdout.
				String output = FileStringUtils.runCommandTask(args, 10, false, true);
				if (FileStringUtils.isErrorLine(output)) {
					Logger.logError(Arrays.toString(args) + output);
				} else if (Configuration.getInstance().debug) {
					Logger.logError(Arrays.toString(args) + output);
				}
				ArrayList lines = FileStringUtils.readLines(outPath, false);
				ArrayList found = new ArrayList();
				for (int i = 0; i < lines.size(); i++) {
					String line = ((String)lines.get(i)).toLowerCase();
					line = line.replace('\\', '/');
					if (line.indexOf(localFilter) >= 0) {
						long pid = 0;
						// The PID is taken as the last word on the line that parses to a positive
						// number. Words are counted from the end down to index 1.
						String words[] = line.split(" ");
						for (int j = 0; j < words.length; j++) {
							if (words[j].indexOf(localFilter) >= 0) {
								// the process id is searched from the end of the line
								for (int k = words.length - 1; k > 0; k--) {
									pid = FileStringUtils.parseLong(words[k]);
									if (pid > 0) {
										found.add(Long.valueOf(pid));
										break;
									}
								}
							}
							if (pid > 0) {
								break;
							}
						}
					}
				}
        		// Both temporary files are removed before the kill, whatever the parse found.
        		FileStringUtils.deleteFile(outPath);
        		FileStringUtils.deleteFile(batch);
        		pids = found;
			}
		} else {
			pids = findPids(pathFilter, null);
		}
		Configuration configuration = Configuration.getInstance();
		// A delay of 0 runs the kill on a new timer thread, so this method returns before the kill
		// finishes.
		ProcessKiller.killAfterDelay(pids, pathFilter, 0);
		// Waits shutdownDelay plus startupDelay for each PID, so the processes can exit before the
		// caller continues.
		if (pids != null && pids.size() > 0) {
		    FileStringUtils.sleepMillis(configuration.shutdownDelay
		    		+ pids.size() * configuration.startupDelay);
		}
	}
}
