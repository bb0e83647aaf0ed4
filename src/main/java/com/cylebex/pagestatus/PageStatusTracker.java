package com.cylebex.pagestatus;

import com.cylebex.utils.ConverterArgs;

/**
 * This interface class defines page status tracker API for page status tracking of
 * converted documents.
 *
 */
public interface PageStatusTracker
{
	/**
	 * Checks a session id before it is used to register a session with
	 * the page status tracker
	 * @param sessionId is session id to be verified for registration
	 */	
	public void checkSessionId(String sessionId);

	/**
	 * Starts a page status session, tracking will start
	 * using this method
	 * @param request is request
	 */
	public void startSession(ConverterArgs request);

	/**
	 * Call when session was successfully completed, to finalize
	 * page status
	 * @param sessionId is session id
	 * @return true when such a page status session exists and was completed
	 */
	public boolean completeSession(String sessionId);

	/**
	 * Call when session aborted, status should no longer be tracked
	 * @param sessionId is session id
	 */
	public void abortSession(String sessionId);

	/**
	 * Sets one of the page results, which is  a latest information
	 * available about a page during document conversion
	 * @param sessionId is session id
	 * @param pageNo is page number
	 * @param result is result, one of: unknown, done, failed
	 * @param node is an optional node identifier
	 */
	public void setPageResult(String sessionId, int pageNo, PageResult result, String node);

	/**
	 * Gets current status of the session
	 * @param sessionId is session id
	 * @return the status of the specified session
	 */
	public String getStatus(String sessionId);

	/**
	 * Sets the time for page status expiration value
	 * @param seconds timeout for expiration
	 */
	public void setExpiry(int seconds);
}
