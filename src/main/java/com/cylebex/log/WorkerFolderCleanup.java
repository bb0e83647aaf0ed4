package com.cylebex.log;

import com.cylebex.utils.FileStringUtils;

import java.io.File;

/**
 * This class is a task that removes unexpected or unused files and folders
 * from the odc_workers folder.
 *
 */
public final class WorkerFolderCleanup implements Runnable
{
    private final String workDir;

    /**
     * Constructs a folder clean up task for odc_workers folder
     * 
     * @param config is the configuration object to check system settings
     * @param co is the clean up options
     */
    public WorkerFolderCleanup(Configuration config, CleanupOptions co)
    {
        // Cleanup options are accepted but not used; only the workers directory is kept.
        workDir = config.odcWorkersDirectory;
    }

    /**
     * This routine implements the runnable run interface implementation.
     */
    public final void run()
    {
        Logger.logInfo("[worker folders cleanup] ODC Worker folders Cleanup task started.");

        if (FileStringUtils.isDirectory2(workDir))
        {
            String odcWorkerDirPath = FileStringUtils.getAbsolutePath2(workDir);
            File odcWorkersFolder = new File(odcWorkerDirPath);
            File[] files = odcWorkersFolder.listFiles();

            // listFiles can return null on an I/O error, which would throw a NullPointerException
            // here.
            for (File f : files)
            {
                WorkerInfo info;

                // Anything not following the worker naming scheme is deleted, including stray
                // files placed there by hand.
                if ((info = parseWorkerInfo(f)) == null) /* files will not parse as intended */
                {
                    Logger.logWarn("[worker folders cleanup] Unexpected file found in odc_workers folder, removing: " + f.getAbsolutePath());
                    WorkerFolderCleanup.deleteFileOrFolder(f);
                }
                else if (!OfficeInstance.isKnownProcessId(info.name))
                {
                    Logger.logWarn("[worker folders cleanup] Unused file or folder found in odc_workers folder, removing: " + f.getAbsolutePath());
                    WorkerFolderCleanup.deleteFileOrFolder(f);
                }
            }
        }
    }

    /**
     * Deletes either a folder or file
     * @param f is the file or folder to delete
     */
    private static void deleteFileOrFolder(File f)
    {
        // Directories are removed recursively.
        if (f.isDirectory()) FileStringUtils.deleteRecursively(f.getAbsolutePath());
        else f.delete();
    }

    /**
     * Parses the process id info from the file name
     * @param f is the file path to parse the name 
     * @return is information about the process instance that created the file or folder 
     */
    private static WorkerInfo parseWorkerInfo(File f)
    {
        String nameStarts = "worker-";
        final String instanceLog = "_instance.log";

        WorkerInfo info = new WorkerInfo();

        // worker folders have [odcworkers]/worker-{pid}_{hash}
        // worker instance logs have [odcworkers]/worker-{pid}_{hash}_instance.log
        // check format carefully and skip if any of the details are off

        String name = f.getName();
        // Example: "worker-123_abc" gives name "abc", and "worker-123_abc_instance.log" also gives
        // name "abc".
        if (!name.startsWith(nameStarts)) return null;

        String end = name.substring(nameStarts.length());

        // is it a number?
        int index = end.indexOf('_');
        // An index below 1 means the underscore is missing or the pid part is empty.
        if (index < 1) return null;

        try {
            // Only numeric pid parts are accepted; the value itself is discarded.
            Integer.parseInt(end.substring(0, index));
        } catch (NumberFormatException nfe) {
            return null;
        }

        info.name = end.substring(index + 1);

        // detect potential instance logs
        boolean isLog = false;
        if (info.name.endsWith(instanceLog))
        {
            // This cuts at the first occurrence of the suffix, which for a name ending in it is
            // the ending.
            info.name = info.name.substring(0, info.name.indexOf(instanceLog));
            isLog = true;
        }

        // folders must not be instance logs and files must be instance logs
        if (f.isDirectory() && isLog) return null; 
        // Anything that is neither a file nor a directory passes both checks and is kept as
        // parsed.
        if (f.isFile() && !isLog) return null;

        return info;
    }
}
