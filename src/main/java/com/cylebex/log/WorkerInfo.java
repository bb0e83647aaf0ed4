package com.cylebex.log;

/**
 * This class simply provides data structure for cleanup for ODC worker folders (worker-PID_number) found in the odc_worker folder.
 * See WorkerFolderCleanup class for usage.
 *
 */
final class WorkerInfo
{
	/**
	 * This holds the part after "worker-{pid}_", without any instance log suffix.
	 */
	String name;
}
