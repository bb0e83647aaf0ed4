package com.brinemex.pdfone;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs a ViewerPageRenderer for one page on its own daemon thread and collects
 * the objects it puts into the queue. The collected objects are stored in the
 * viewer under the page number.
 * 
 */
class WorkerTask implements Runnable {

	private Vector results;
	private ViewerPageRenderer renderer;
	private RenderQueue objectQueue;
	private int pageNum;
	private PdfViewer viewer;
	private WorkerThread threadPoolWorker;

	public void run() {

		Runnable runnable = renderer;
		Thread thread = new Thread(runnable, PdfCell.decryptString(""));
		thread.setDaemon(true);
		thread.start();

		while (true) {
			if (!threadPoolWorker.canContinueTaskExecution) {
				break;
			}

			Object dataObject = objectQueue.get();
			results.add(dataObject);
			if (dataObject instanceof RenderQueue.PdfEndOfViewerObjects)
				break;
		}
		// check if this thread is to be continued for this page buffer
		if (threadPoolWorker.canContinueTaskExecution) {
			if (results != null && !results.isEmpty()) {
				Hashtable pageObjects = viewer.pageObjects;
				pageObjects.put(new Integer(pageNum), results);
			}
		} else {
			if (results != null)
				results.clear();
			renderer.initPageBounds();
			try {
				thread.join();
			} catch (InterruptedException e) {
			}
			objectQueue.items.clear();
		}
		renderer.dispose();
	}

	public void setThreadPoolWorker(WorkerThread threadPoolWorker) {
		this.threadPoolWorker = threadPoolWorker;
	}

	public WorkerTask(PdfViewer viewer, PdfDocument document, int pageNum)
			throws IOException, PdfException {
		this.viewer = viewer;
		this.pageNum = pageNum;
		objectQueue = new RenderQueue();
		results = new Vector();
		renderer = new ViewerPageRenderer(pageNum, document, viewer
				.getRenderErrorHandler(), viewer, objectQueue);
	}
}
