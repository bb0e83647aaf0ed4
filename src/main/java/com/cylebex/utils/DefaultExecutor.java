package com.cylebex.utils;

/**
 * Runs the given command through FileStringUtils.runCommand and returns its result.
 *
 */
final class DefaultExecutor implements ArgsFormatter {

	/**
	 * The launcher is not stored; format always calls the static runner.
	 */
	private DefaultExecutor(ConversionCommand launcher, byte unused) {
	}

	DefaultExecutor(ConversionCommand launcher) {
		this(launcher, (byte) 0);
	}

	/**
	 * Despite the name, this runs the command and returns its result.
	 */
	@Override
	public final String format(String[] args) {
    	return FileStringUtils.runCommand(args);
	}

}
