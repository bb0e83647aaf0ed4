package com.cylebex.pagestatus;

import com.cylebex.log.Configuration;
import com.cylebex.log.Logger;
import com.cylebex.utils.ConverterArgs;

import java.util.concurrent.ConcurrentHashMap;

/**
 * This class keeps track of created sessions for page status tracking of 
 * converted documents.
 *
 */
public final class DefaultPageStatusTracker implements PageStatusTracker
{
	/**
	 * -1 disables expiry, so sessions stay in the map until the process ends; the value comes from
	 * setExpiry and is read by SessionExpiryThread.
	 */
	int expirySeconds = -1;

	/**
	 * Volatile makes the fully configured instance visible to threads that read it outside the
	 * lock in getInstance.
	 */
	private static volatile PageStatusTracker instance = null;

	/**
	 * Shared with SessionExpiryThread, which removes entries after the delay; keys are session ids
	 * and values are PageStatusSession objects.
	 */
	ConcurrentHashMap sessions =
			new ConcurrentHashMap();

	/**
	 * Checks a session id before it is used to register a session with
	 * the page status tracker. Currently no value is rejected.
	 * @param sessionId is session id to be verified for registration
	 */
	public final void checkSessionId(String sessionId)
	{
		// Empty and non-empty ids end up the same way here; nothing is thrown or recorded.
		if (sessionId == null || sessionId.length() == 0) return;
	}

	/**
	 * Starts a page status session, tracking will start
	 * using this method
	 * @param request is request
	 */
	public final void startSession(ConverterArgs request)
	{
		String sessionId = request.sessionId;
		// Requests without a session id are not tracked, so later calls with an empty id find
		// nothing.
		if (sessionId == null || sessionId.length() == 0) 
			return;

		// A repeated start keeps the existing session and its page results instead of resetting
		// them.
		if (!sessions.containsKey(sessionId)) 
		{
			sessions.put(sessionId, new PageStatusSession(request));
		}
	}

	/**
	 * Call when session was successfully completed, to finalize
	 * page status
	 * @param sessionId is session id
	 * @return true when such a page status session exists and was completed
	 */
	public final boolean completeSession(String sessionId)
	{
		// An empty id counts as completed even though no session was ever tracked for it.
		if (sessionId == null || sessionId.length() == 0) return true;

		PageStatusSession s = (PageStatusSession)sessions.get(sessionId);
		if (s == null) return false;

		// page count is taken from the number of page results
		s.finish(true, -1);
		// Scheduling happens after finish so the final page count is readable until the session is
		// destroyed.
		scheduleDestroy(sessionId);

		return true;
	}

	/**
	 * Schedules destruction of the session after the expiry delay,
	 * unless the expiry value is -1
	 * @param sessionId is session id
	 */
	private void scheduleDestroy(String sessionId)
	{
		if (this.expirySeconds == -1) {
			Logger.logDebug("page status expiration value is equal to -1, session will not be destroyed, sessionId: " + sessionId);
			return;
		}

		// Each finished session gets its own thread that sleeps for the expiry delay; with many
		// sessions this means one sleeping thread apiece.
		new SessionExpiryThread(this, sessionId).start();
	}

	/**
	 * Call when session aborted, status should no longer be tracked
	 * @param sessionId is session id
	 */
	public final void abortSession(String sessionId)
	{
		if (sessionId == null || sessionId.length() == 0) return;

		// An unknown id is ignored, so aborting twice or aborting after expiry has no effect.
		PageStatusSession s = (PageStatusSession)sessions.get(sessionId);
		if (s != null)
		{
			s.finishWithoutCount();
			scheduleDestroy(sessionId);
		}
	}

	/**
	 * Sets one of the page results, which is  a latest information 
	 * available about a page during document conversion.
	 * @param sessionId is session id
	 * @param pageNo is page number
	 * @param result is result, one of: unknown, done, failed
	 * @param node is an optional node identifier, not used
	 */
	public final void setPageResult(String sessionId, int pageNo, PageResult result, String node)
	{
		if (sessionId == null || sessionId.length() == 0) return;

		PageStatusSession s = (PageStatusSession)sessions.get(sessionId);
		// Results for unknown or already destroyed sessions are dropped without notice.
		if (s != null) s.putResult(pageNo, result);
	}

	/**
	 * Gets current status of the session
	 * @param sessionId is session id
	 * @return the status of the specified session
	 */
	public final String getStatus(String sessionId)
	{
		// Null means either no id was given or there is no such session, possibly because it
		// already expired.
		if (sessionId == null || sessionId.length() == 0) return null;

		PageStatusSession s = (PageStatusSession)sessions.get(sessionId);
		if (s != null) return s.toStatusString();
		return null;
	}

	/**
	 * Provides thread safe instance of the page status tracker
	 * @return instance of this class
	 */
	public static PageStatusTracker getInstance()
	{
		// The lock is taken only on the first calls; the second check stops two threads from both
		// creating an instance.
		if (instance == null) 
		{
			synchronized(PageStatusTracker.class) 
			{
				if (instance == null)
				{
					PageStatusTracker psi = new DefaultPageStatusTracker();
					// Expiry is set before publishing, so no caller sees the instance with the
					// default -1.
					psi.setExpiry(Configuration.getInstance().pageStatusExpiration);
					instance = psi;
				}
			}
		}
		return instance;
	}
	
	/**
	 * Sets the time for page status expiration value
	 * @param seconds timeout for expiration
	 */
	public final void setExpiry(int seconds)
	{
		this.expirySeconds = seconds;
		
	}
}
