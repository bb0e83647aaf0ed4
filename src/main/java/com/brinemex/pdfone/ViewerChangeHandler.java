/*
 * Passes document load and close events to a viewer: load queues a refresh on the Swing event
 * thread, close calls closeDocument on the caller's thread.
 */
package com.brinemex.pdfone;

import java.io.IOException;

import javax.swing.SwingUtilities;

class ViewerChangeHandler implements PdfDocumentChangeHandler {

	private PdfViewer viewer; 

	//------------------------------------------------------------------------
	
	public void onLoad() throws PdfException, IOException {
		//***To ensure that viewer is updated only on Event Dispatcher Thread 
		SwingUtilities.invokeLater(			
			new Runnable() {
				public void run() {
					// Runs after onLoad has returned, once the event thread reaches this task.
					viewer.refresh();
				}		
			}
		);
	}
	

	//------------------------------------------------------------------------
	
	public void onClose() throws PdfException, IOException {
		viewer.closeDocument();
	}

	//------------------------------------------------------------------------
	
	public ViewerChangeHandler(PdfViewer viewer) {
		this.viewer = viewer;		
	}
}
