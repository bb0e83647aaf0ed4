/*
 * Command that asks the shell to stop; READY and BUSY both accept it.
 */
package com.syvilor.process;

public final class QuitCommand extends Command {
}
