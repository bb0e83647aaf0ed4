/*
 * Command that launches the shell; only the initial state accepts it.
 */
package com.syvilor.process;

public final class StartCommand extends Command {
}
