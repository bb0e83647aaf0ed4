/*
 * Runs tasks one at a time on its own daemon thread. The thread loops: it adds itself to the
 * shared idleWorkers queue, blocks on its own TaskQueue until process supplies a task, lists
 * itself in runningWorkers while running it, then repeats. stopRequest clears running and
 * interrupts the thread so the loop ends.
 */
package com.brinemex.pdfone;

import com.levigo.jbig2.decoder.arithmetic.CX;

import java.util.Vector;

class WorkerThread {

	private volatile boolean running;
	private int workerId;
	private Thread thread;

	private TaskQueue taskQueue;
	private TaskQueue idleWorkers;
	private Vector runningWorkers;

	private WorkerTask currentTask;
	protected boolean canContinueTaskExecution = true;

	public WorkerThread(TaskQueue idleWorkers, Vector runningWorkers) {
		this.idleWorkers = idleWorkers;
		this.runningWorkers = runningWorkers;

		workerId = getNextWorkerID();

		taskQueue = new TaskQueue(1);
		running = true;

		thread = new Thread(new Runnable() {
			public void run() {
				try {
					// Any exception escaping the loop ends the thread.
					WorkerThread.runWorker(WorkerThread.this);
				} catch (Exception e) {
					// ignore - kill the thread
				}
			}
		}, CX.g(""));
		thread.setDaemon(true);
		thread.start();
	}

	static void runWorker(WorkerThread worker) {
		worker.workLoop();
	}

	private void runTask(Runnable r) {
		try {
			r.run();
		} catch (Exception e) {
			// silently ignore the problem for now
		} finally {
			// clear the interrupted flag so that the next task is not
			// affected by an interruption of this one
			Thread.interrupted();
		}
	}

	public void process(Runnable r) throws InterruptedException {
		taskQueue.add(r);
	}

	public boolean isAlive() {
		return thread.isAlive();
	}

	public void stopTaskExecution() {
		canContinueTaskExecution = false;
	}

	public void stopRequest() {
		running = false;
		thread.interrupt();
	}

	private void workLoop() {
		while (running) {
			try {
				idleWorkers.add(this);
				// Queued items must be WorkerTask instances for this cast.
				currentTask = (WorkerTask) taskQueue.remove();
				// Reset per task so a stopTaskExecution call on an earlier task does not carry
				// over.
				canContinueTaskExecution = true;
				currentTask.setThreadPoolWorker(this);
				runningWorkers.add(this);
				runTask(currentTask);
				runningWorkers.remove(this);
			} catch (InterruptedException e) {
				// restore the interrupted status
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Synchronized so workers built on different threads get distinct ids, counting up from 0.
	 */
	public static synchronized int getNextWorkerID() {
		return nextWorkerId++;
	}

	public String toString() {
		// Joins two decoded strings with the worker id and whether its thread is alive.
		return (CX.g("")).concat(String.valueOf(workerId))
				.concat(PdfCell.decodeString("")).concat(String.valueOf(isAlive()));
	}

	private static int nextWorkerId = 0;
}
