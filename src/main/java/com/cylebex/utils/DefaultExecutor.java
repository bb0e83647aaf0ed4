package com.cylebex.utils;

/**
 * Runs the given command through FileStringUtils.runCommand and returns its result.
 *
 */
final class DefaultExecutor implements ArgsFormatter {

	/**
	 * The launcher is not stored; join always calls the static runner.
	 */
	private DefaultExecutor(CommandLauncher launcher, byte unused) {
	}

	DefaultExecutor(CommandLauncher launcher) {
		this(launcher, (byte) 0);
	}

	/**
	 * Despite the name, this runs the command and returns its result.
	 */
	@Override
	public final String join(String[] args) {
    	return FileStringUtils.runCommand(args);
	}

}
