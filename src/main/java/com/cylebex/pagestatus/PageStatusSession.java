package com.cylebex.pagestatus;

import com.cylebex.log.Logger;
import com.cylebex.utils.ConverterArgs;

import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class is used as a outline data set for a single page
 * status sessions
 *
 */
public final class PageStatusSession
{
	/**
	 * Completion is read by toStatusString on other threads while finish sets it.
	 */
	private AtomicBoolean completed = new AtomicBoolean(false);
	private String sessionId;
	private ConverterArgs request;

	private ConcurrentHashMap pageResults;
	/**
	 * Zero means not yet known, -1 means aborted, and a positive value is the final count.
	 */
	private int exactPageCount = 0;

	private long startTime = 0;
	private long endTime = 0;

	/**
	 * Starts constructing page status information
	 * @param request is the conversion request of the session
	 */
	public PageStatusSession(ConverterArgs request)
	{
		this.sessionId = request.sessionId;
		this.request = request;
		this.pageResults = new ConcurrentHashMap();
		// Start and end times are wall-clock milliseconds; their difference is returned by
		// closeAndGetDuration.
		this.startTime = Calendar.getInstance().getTimeInMillis();
	}

	private String pagesPrefix = "{Pages:[";
	private String pagePrefix = "{Page:";
	private String resultPrefix = "Result:";
	private String exactPageCountPrefix = ",ExactPageCount:";

	/**
	 * Puts a new result for the given page
	 * @param pageNo is page number
	 * @param result is result
	 */
	public final synchronized void putResult(int pageNo, PageResult result)
	{
		// replace, if already exists
		Integer key = pageNo;
		// Either branch ends with the new result stored; a later result for the same page
		// overwrites the earlier one.
		if (pageResults.get(key) == null)
			pageResults.put(key, result);
			else
			pageResults.replace(key, result);
	}

	/**
	 * Finishes the session work, which means no more pages
	 * @param completedSuccess is true to indicate completed with success, false on failure
	 * @param pageCount is the exact page count, or negative to use the number of page results
	 */
	public final void finish(boolean completedSuccess, int pageCount)
	{
		// Example: with results for pages 1 to 3 and pageCount -1, the exact count becomes 3.
		if (pageCount < 0) exactPageCount = pageResults.size();
		else exactPageCount = pageCount;

		this.endTime = Calendar.getInstance().getTimeInMillis();
		this.completed.set(true);
	}

	/**
	 * Finishes the session work, which means no more page results
	 */
	public final void finishWithoutCount()
	{
		// -1 marks an aborted session
		exactPageCount = -1;
		this.endTime = Calendar.getInstance().getTimeInMillis();
		this.completed.set(true);
	}

	/**
	 * Converts page information into a page status string. Format is:
	 * {Pages:[{Page:0,Result:1},{Page:1,Result:1},{Page:2,Result:1}],ExactPageCount:3}
	 * Result codes:
	 * - "0" = unknown
	 * - "1" = done
	 * - "2" = fail
	 * @return the page status string
	 */
	public final String toStatusString()
	{
		// Example for an aborted session: {Pages:[],ExactPageCount:-1}.
		StringBuffer status = new StringBuffer(pagesPrefix);

		// aborted sessions report no pages and an exact page count of -1
		if (exactPageCount == -1)
		{
			status.append("]").append(exactPageCountPrefix)
				.append(exactPageCount).append("}");
			return status.toString();
		}

		// find smallest page number, defaulting to 1
		int startNumber = 0;
		for (Object keyObject : pageResults.keySet())
		{
			Integer key = (Integer)keyObject;
			// Zero doubles as "not found yet", so a key of 0 never becomes the start and pages
			// from 1 upward are expected.
			if (startNumber == 0 || startNumber > key) 
				startNumber = key;
		}
		if (startNumber == 0) startNumber = 1;

		int i = 0;
		int pageNo = startNumber;
		// Pages are walked in order from the smallest one, once per stored result. Gaps show up as
		// UNKNOWN, and entries past the last counted page are not shown.
		for (i = 0; i < pageResults.size(); i++)
		{
			PageResult result = (PageResult)pageResults.get(pageNo);
			if (result == null) 
				result = PageResult.UNKNOWN;

			// Output numbering is zero-based. Example: stored page 1 is printed as Page:0.
			status.append(pagePrefix).append(pageNo - 1).append(",").append(resultPrefix)
					.append(result.toString()).append("},");
			pageNo++;
		}

		// remove last comma
		if (status.length() > 0 && i > 0)
			status.delete(status.length() - 1, status.length());

		status.append("]");

		// The count is left out while the session runs, and also after completing with no results,
		// since the count is then 0.
		if (completed.get() && exactPageCount != 0)
			status.append(exactPageCountPrefix).append(exactPageCount);

		status.append("}");
		return status.toString();
	}

	/**
	 * Provides string information about page status session
	 * @return information about page status session
	 */
	public final String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("sessionId=").append(sessionId)
			.append(" source=").append(request.documentId)
			.append(" target=").append(request.targetPath)
			.append(" enterprise=").append(request.enterpriseLevel);
		return sb.toString();
	}

	/**
	 * This method should be called when done working
	 * statistics for page status session. Method
	 * will close internal structures and return
	 * time difference in milliseconds between start and finish
	 * @return time difference in milliseconds between
	 *  start and finish
	 */
	public final long closeAndGetDuration()
	{
		// The session cannot be used after this call: toStatusString or putResult would fail on
		// the cleared fields.
		try {
			request = null;
			pageResults.clear();
			pageResults = null;
			sessionId = null;
			completed = null;
		} catch (Exception e) {
			// ignore any exception here
			Logger.logWarnException("ignore any exception here", e);
		}

		// If the session was never finished, endTime is 0 and the result is negative.
		return endTime - startTime;
	}
}
