/*
 * Wraps one external SVG converter process with a lazy start, a boot wait and restarts. Setters
 * must run before the first getConverter or startConverter, because the process is built from the
 * path, work directory and encoding at that point. recordUsage counts uses and restarts the
 * process when it reports done or has passed maxUsages. stopConverter sends a quit command unless
 * the process is already done, and clears the counter.
 */
package com.synovel.cache;

import com.syvilor.process.InkscapeProcess;
import com.syvilor.process.QuitCommand;
import com.syvilor.process.StartCommand;
import com.syvilor.process.Status;
import com.cylebex.log.Logger;
import com.cylebex.utils.FileStringUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

final class SvgConverterInstance {

	private InkscapeProcess converter;
	private File workDir;
	private String converterPath;
	private int maxUsages;
	private int usageCount = 0;
	private int bootTimeoutSeconds = 30;
	private String extraArgs;
	private String encoding = "UTF-8";
	/**
	 * Shared by all instances, so each start gets a fresh id for its log lines.
	 */
	private static AtomicInteger instanceCounter = new AtomicInteger(0);
	private int instanceId = 0;

	public final void setWorkDir(File workDir) {
		this.workDir = workDir;
	}

	public final void setConverterPath(String converterPath) {
		this.converterPath = converterPath;
	}

	public final void waitTime(int waitMs, TimeUnit timeUnit) {
		timeUnit.toMillis(waitMs);
	}

	public final void setMaxUsages(int maxUsages) {
		this.maxUsages = maxUsages;
	}

	public final void setExtraArgs(String extraArgs) {
		this.extraArgs = extraArgs;
	}

	public final void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public final void setBootTimeout(int bootTimeoutSeconds) {
		this.bootTimeoutSeconds = bootTimeoutSeconds;
	}

	public final InkscapeProcess getConverter() {
		if (converter == null) {
			startConverter();
		}
		return converter;
	}

	public final void startConverter() {
		this.instanceId = instanceCounter.incrementAndGet();

		Logger.logInfo(logPrefix() + "starting svg converter instance...");
		converter = new InkscapeProcess(converterPath, workDir, encoding);
		converter.execute(new StartCommand());

		int t = 0;
		// Polls every 100 ms while the process is busy, and t counts the polls. With the default
		// 30 seconds, t / 10 first exceeds 30 at t = 310, about 31 seconds. The loop then logs an
		// error and leaves the process in place.
		while (converter.getState() == Status.BUSY) {
			FileStringUtils.sleepMillis(100);
			t++;
			if ((t / 10) > bootTimeoutSeconds) {
				Logger.logError(logPrefix()
						+ "svg converter booting timeout, please increase svg_boot_timeout "
						+ "or check the svg converter installation path: "
						+ converterPath);
				break;
			}
		}
	}

	public final String logPrefix() {
		return "[svgid: " + instanceId + "] ";
	}

	public final void recordUsage() {
		usageCount++;

		if (converter != null && converter.getState().getDone()) {
			stopConverter();
			startConverter();
		}

		// stopConverter resets usageCount to 0, so a restart for a done process also restarts the
		// count. With maxUsages 50, the next forced restart comes on the 51st recorded use.
		if (usageCount > maxUsages) {
			stopConverter();
			startConverter();
		}
	}

	public final void stopConverter() {
		if (converter != null) {
			Logger.logInfo(logPrefix() + "stopping svg converter instance...");

			Status status = converter.getState();
			if (!status.getDone()) {
				converter.execute(new QuitCommand());
			}

			this.usageCount = 0;
			this.converter = null;
		}
	}

	@Override
	protected final void finalize() throws Throwable {
		stopConverter();
		super.finalize();
	}
}
