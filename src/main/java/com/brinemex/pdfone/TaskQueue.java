package com.brinemex.pdfone;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * First-in first-out queue of a fixed capacity for the worker threads of the viewer: add waits
 * while the queue is full, remove while it is empty.
 */
class TaskQueue {

	private ArrayBlockingQueue queue;

	TaskQueue(int capacity) {
		queue = new ArrayBlockingQueue(capacity);
	}

	/**
	 * A null item throws NullPointerException, so remove never returns null; capacity must be at
	 * least 1.
	 */
	void add(Object item) throws InterruptedException {
		queue.put(item);
	}

	Object remove() throws InterruptedException {
		return queue.take();
	}
}
