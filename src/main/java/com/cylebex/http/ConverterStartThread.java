/*
 * On its own thread, builds an OfficeContextProvider from the runner's commander encoding name and
 * calls serve on it.
 */
package com.cylebex.http;

import com.cylebex.log.OfficeContextProvider;

final class ConverterStartThread extends Thread {

	private ConverterRunner runner;	
	
	ConverterStartThread(ConverterRunner runner) {
		this.runner = runner;
	}
	
	public final void run() {
		
		new OfficeContextProvider(this.runner.commander.getEncodingName()).serve();
	}
}
