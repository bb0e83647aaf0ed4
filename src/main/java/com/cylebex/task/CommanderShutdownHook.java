/*
 * Shutdown hook thread: on JVM exit it runs the commander's cleanup, then prints a line tagged
 * with the commander's log prefix.
 */
package com.cylebex.task;

final class CommanderShutdownHook extends Thread 
{
    private TaskCommander commander;
				
    CommanderShutdownHook(TaskCommander _commander) {
	this.commander = _commander;
    }
				
    public final void run() {
	commander.cleanup();
	System.out.println(commander.logPrefix() + "task commander: thread shutdown hook sequence has been performed\n");
    }
}
