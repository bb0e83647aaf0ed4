/*
 * Log severities with numeric levels from DEBUG at 1 to NONE at 6. parse matches names without
 * regard to case and falls back to INFO for any other text, including null. toString maps the
 * number back to its name.
 */
package com.cylebex.log;

public enum LogLevel {

	DEBUG(1), INFO(2), WARNING(3), ERROR(4), FATAL(5), NONE(6);

	private int level;

	private LogLevel(int level) {
		this.level = level;
	}

	public final int getLevel() {
		return this.level;
	}

	public static LogLevel parse(String s) {
		if ("DEBUG".equalsIgnoreCase(s))
			return DEBUG;
		if ("INFO".equalsIgnoreCase(s))
			return INFO;
		if ("WARNING".equalsIgnoreCase(s))
			return WARNING;
		if ("ERROR".equalsIgnoreCase(s))
			return ERROR;
		if ("FATAL".equalsIgnoreCase(s))
			return FATAL;
		if ("NONE".equalsIgnoreCase(s))
			return NONE;
		return INFO;
	}

	public final String toString() {
		return this.level == 1 ? "DEBUG"
				: this.level == 2 ? "INFO"
						: this.level == 3 ? "WARNING"
								: this.level == 4 ? "ERROR"
										: this.level == 5 ? "FATAL" : this.level == 6 ? "NONE" : "UNKNOWN";
	}
}
