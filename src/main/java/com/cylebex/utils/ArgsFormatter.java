package com.cylebex.utils;

/**
 * Produces a string result from a command argument array.
 *
 */
public interface ArgsFormatter {
	/**
	 * @param args
	 * @return resulting string
	 */
	public String format(String[] args);
}
