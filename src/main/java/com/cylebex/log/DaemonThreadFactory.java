package com.cylebex.log;

import java.util.concurrent.ThreadFactory;

/**
 * This class should allow any threads spawned to be defined as daemon, so that they won't
 * block shutdown when the Main exits.
 *
 */
final class DaemonThreadFactory implements ThreadFactory
{
	/**
	 * Construct a new instance for this Thread Factory.
	 * @param context is a LibreOffice context object, not used.
	 */
	DaemonThreadFactory(OfficeContextProvider context)
	{
		
	}

	/**
	 * Creates a daemon thread for the specified runnable.
	 * @param r is a runnable 
	 */
	public final Thread newThread(Runnable r)
	{
		Thread th = new Thread(r);
		// Daemon threads do not keep the JVM alive once all non-daemon threads have ended.
		th.setDaemon(true);
		return th;
	}
}
