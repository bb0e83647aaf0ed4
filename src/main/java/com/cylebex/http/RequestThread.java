/*
 * Runs a ClientHandler's processCommanderRequest on a thread of its own.
 */
package com.cylebex.http;

final class RequestThread extends Thread {

	private ClientHandler handler;
	
	RequestThread(ClientHandler handler) {
		this.handler = handler;
	}
	
	public final void run() {
		handler.processCommanderRequest();
	}
	
}
