/*
 * A blocking first-in, first-out queue. put appends an item and notifies one waiting thread; get
 * waits until items is non-empty, ignoring interrupts, and then removes the oldest item.
 */
package com.brinemex.pdfone;

import java.util.ArrayList;

class RenderQueue
{
  ArrayList items = null;

  static public class PdfEndOfViewerObjects {
    PdfEndOfViewerObjects()
    {
    }
  }

  private synchronized void awaitItems() {
    while (items.isEmpty()) {
      try{
	synchronized (items) { wait(); }
      }catch (InterruptedException ex){}
    }
  }

  public RenderQueue() 
  { 
    items = new ArrayList(); 
  }
  
  public synchronized void put(Object o) {
    items.add(o);
    notify();
  }
  
  public synchronized Object get() {
    awaitItems();
    return items.remove(0);
  }
    
}

// End of File
