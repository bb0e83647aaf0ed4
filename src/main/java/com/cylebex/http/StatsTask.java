/*
 * Timer task that HttpServer schedules every five minutes. Each run logs thread counts, summed
 * garbage collection figures, heap and non-heap memory usage, and the count of objects pending
 * finalization. Each group is logged as one entry through HttpServer.logInfo under the server's
 * log tag.
 */
package com.cylebex.http;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.util.TimerTask;

/**
 * Task record memory usage and thread utilization
 */
public final class StatsTask extends TimerTask {

	private HttpServer server;

	public StatsTask(HttpServer server) {
		this.server = server;
	}

	public final void run() {
		/*
		 * Thread Statistics
		 */
		String threadStat = null;
		// Each figure comes from a separate call on the thread bean, so the four counts are taken
		// at slightly different moments.
		int threadCount = ManagementFactory.getThreadMXBean().getThreadCount();
		long threadsStarted = ManagementFactory.getThreadMXBean().getTotalStartedThreadCount();
		int threadsPeak = ManagementFactory.getThreadMXBean().getPeakThreadCount();
		int threadsDaemon = ManagementFactory.getThreadMXBean().getDaemonThreadCount();

		threadStat = String.format("Thread counts: (Current: %d, Peak: %d, Daemon: %d, Started: %d)",
				Integer.valueOf(threadCount), Integer.valueOf(threadsPeak), Integer.valueOf(threadsDaemon),
				Long.valueOf(threadsStarted));
		// server.logTag is passed through as the name tag for the tagged logger.
		HttpServer.logInfo(threadStat, server.logTag);

		/*
		 * Garbage Collection Statistics
		 */
		String gcStat = null;
		long gcCount = 0, gcTime = 0;

		// Count and time are summed over every collector the JVM reports; time is in milliseconds.
		for (GarbageCollectorMXBean gcBean : ManagementFactory.getGarbageCollectorMXBeans()) {
			gcCount += gcBean.getCollectionCount();
			gcTime += gcBean.getCollectionTime();
		}

		gcStat = String.format("Garbage Collections: (Count: %d, Time: %d)", Long.valueOf(gcCount),
				Long.valueOf(gcTime));
		HttpServer.logInfo(gcStat, server.logTag);

		/*
		 * Heap Memory Usage
		 */
		MemoryMXBean memBean = null;
		MemoryUsage heapMemoryUsage = null;
		String heapStat = null;

		memBean = ManagementFactory.getMemoryMXBean();
		heapMemoryUsage = memBean.getHeapMemoryUsage();

		// Byte values are divided by 1024 with integer truncation, so 1536 bytes shows as 1 KB,
		// and an undefined maximum of -1 shows as 0 KB.
		heapStat = String.format("Heap Memory Usage: (Init: %d KB, Used: %d KB, Commited: %d KB, Max: %d KB)",
				Long.valueOf(heapMemoryUsage.getInit() / 1024), Long.valueOf(heapMemoryUsage.getUsed() / 1024),
				Long.valueOf(heapMemoryUsage.getCommitted() / 1024), Long.valueOf(heapMemoryUsage.getMax() / 1024));
		HttpServer.logInfo(heapStat, server.logTag);

		/*
		 * Non Heap Memory Usage
		 */
		MemoryUsage nonHeapMemoryUsage = null;
		String nonHeapStat = null;

		// The non-heap figures come from the same memory bean fetched for the heap figures.
		nonHeapMemoryUsage = memBean.getNonHeapMemoryUsage();

		nonHeapStat = String.format("NonHeap Memory Usage: (Init: %d KB, Used: %d KB, Commited: %d KB, Max: %d KB)",
				Long.valueOf(nonHeapMemoryUsage.getInit() / 1024), Long.valueOf(nonHeapMemoryUsage.getUsed() / 1024),
				Long.valueOf(nonHeapMemoryUsage.getCommitted() / 1024), Long.valueOf(nonHeapMemoryUsage.getMax() / 1024));
		HttpServer.logInfo(nonHeapStat, server.logTag);

		/*
		 * Object Pending Finalization Count
		 */
		String finalizerStat = null;

		finalizerStat = String.format("Object Pending Finalization Count: %d",
				Integer.valueOf(memBean.getObjectPendingFinalizationCount()));
		HttpServer.logInfo(finalizerStat, server.logTag);
	}
}
