package com.cylebex.log;

import java.io.File;
import java.io.FilenameFilter;

/**
 * This class performs match of file / folder name to match naming convention for soffice pid file names.
 *
 */
final class SofficePidFilter implements FilenameFilter
{
	/**
	 * Returns true if specified the file name matched and if the specified file is a file.
	 * @param dir is a directory for the where the file is located.
	 * @param name is a file name.
	 * @return true if specified the file name matched and if the specified file is a file.
	 */
	public final boolean accept(File dir, String name)
	{
		// Directories with a matching name are rejected.
		if (!new File(dir, name).isFile()) return false;

		if (name.startsWith("soffice_pid_")) return true;
		return false;
	}
}
