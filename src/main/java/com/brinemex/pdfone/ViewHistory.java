/*
 * Keeps a bounded back-and-forward list of views with a cursor, currentIndex, which is -1 while
 * the list is empty. addView inserts after the cursor, drops the entries ahead of it and evicts
 * the oldest entry once the limit is reached. getNextView and getPreviousView move the cursor one
 * step, and the locking methods share the instance lock.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.readers.T1PFBReader;

import java.util.Vector;

class ViewHistory {
	private Vector	history;
	private	int		currentIndex;
	private	int		historyLimit;
	
	public	ViewHistory( int historyLength )
	{
		historyLimit = historyLength;
		history = new Vector();
		currentIndex = -1;
	}
	
	public	ViewHistory()
	{
		historyLimit = 20;
		history = new Vector();
		currentIndex = -1;
	}
	
	public synchronized Object  getNextView()
	{
		if( hasNextView() )
		{
			currentIndex++;
			return(history.get( currentIndex ));
		}
		else
			return null;
	}
	
	public synchronized Object  getPreviousView()
	{
		if( hasPreviousView() )
		{
			currentIndex--;
			return(history.get( currentIndex ));
		}
		else
			return null;
	}
	
	public synchronized void    clear()
	{
		history.clear();
		currentIndex = -1;
	}
	
	public synchronized int     getHistoryItemsLimit()
	{
		return historyLimit;
	}
	
	public    synchronized void    setHistoryItemsLimit( int historyLength )
	{
		// Entries already stored are not trimmed when the limit is lowered.
		historyLimit = historyLength;
	}
	
	public synchronized boolean isFull()
	{
		if( history.size() == historyLimit )		
			return true;
		else
			return false;
	}
	
	public synchronized int     getCurrentHistoryItemIndex()
	{
		return currentIndex;
	}
	
	public synchronized void    addView( Object view )
	{		
		if( !this.isEmpty() )
		{
			// Entries must be PageViewport objects, and adding the view that is already current
			// does nothing.
			PageViewport currentView = (PageViewport) history.get( currentIndex );
			
			if( currentView.equals( view ) )
				return;
		}
		
		currentIndex++;
		// With limit 3 holding [A,B,C] and the cursor at 2, adding D removes A and gives [B,C,D]
		// with the cursor at 2.
		if( currentIndex >= historyLimit )
		{			
			history.remove( 0 );
			currentIndex--;
			history.add( currentIndex, view );
			return;
		}
		
		// With [A,B,C] and the cursor at 0, adding D gives [A,D] once the forward entries are
		// removed.
		history.add( currentIndex, view );
		
		// Drops the forward entries after the newly added view.
		for ( int j = history.size() - 1; j >= currentIndex + 1; )
			history.remove( j-- );
	}

	public synchronized boolean isEmpty()
	{
		return history.isEmpty();
	}

	public synchronized boolean hasNextView()
	{
		if ( currentIndex + 1 < history.size() )
			return true;
		else
			return false;
	}

	public synchronized boolean hasPreviousView()
	{
		// True only while the cursor is at 1 or beyond.
		if ( currentIndex - 1 >= 0 && currentIndex - 1 < history.size() )
			return true;
		else
			return false;
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		if ( history.size() > 0 )
		{
			sb.append( PdfAction.decodeString("") );
			
			// Each entry is cast to Integer here; an empty history falls back to Object.toString.
			for( int i = 0; i < history.size(); i++ )
				sb.append( String.valueOf( ((Integer) history.get(i)).intValue() ) + T1PFBReader.decryptString("") );

			sb.append("]");
			
			return sb.toString();
		}
		else
			return super.toString();
				
	}
	
}
