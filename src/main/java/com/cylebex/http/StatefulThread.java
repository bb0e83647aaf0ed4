/*
 * Keeps an integer state in an AtomicInteger, so one thread can set it and others can read it
 * without locking.
 */
package com.cylebex.http;

import java.util.concurrent.atomic.AtomicInteger;

public class StatefulThread {

	protected Thread thread;

	private AtomicInteger state;

	public StatefulThread() {
		thread = null;
		// The state starts at 0, which isRunning reports as not running.
		state = new AtomicInteger(0);
	}

	public final void setState(int newState) {
		state.set(newState);
	}

	public final int getState() {
		return state.get();
	}

	// state 2 marks a running thread
	public final boolean isRunning() {
		return (2 == state.get()) ? true : false;
	}

}
