/*
 * Shutdown hook thread that terminates its process task on JVM exit, then prints a line tagged
 * with the task's log prefix.
 */
package com.cylebex.task;

final class ProcessShutdownHook extends Thread 
{
    private ProcessTask task;
			
    ProcessShutdownHook(ProcessTask _task) {
	this.task = _task;
    }			
			
    public final void run() {
	task.terminate();
	System.out.println(task.logPrefix() + "task exec: thread shutdown hook sequence has been performed\n");
    }
}
