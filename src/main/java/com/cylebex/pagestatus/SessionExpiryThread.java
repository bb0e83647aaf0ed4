package com.cylebex.pagestatus;

import com.cylebex.log.Logger;
import com.cylebex.utils.FileStringUtils;

/**
 * This class is used to provide a session expiry background thread for the Page Status sessions.
 *
 */
final class SessionExpiryThread extends Thread
{
	private String sessionId;
	private DefaultPageStatusTracker tracker;

	/**
	 * Constructs a new instance of the thread
	 * @param tracker is page status tracker
	 * @param sessionId is the session id
	 */
	SessionExpiryThread(DefaultPageStatusTracker tracker, String sessionId)
	{
		this.tracker = tracker;
		this.sessionId = sessionId;
	}

	/**
	 * The running function of the background thread.
	 */
	public final void run()
	{
		try {
			// sleep for desired time
			Logger.logDebug("waiting for " + tracker.expirySeconds + 
				" secs before destroying page status session with sessionId: " + sessionId);

			// Example: 30 seconds of expiry gives 30000 ms. The int product overflows for values
			// above about 2147483 seconds.
			FileStringUtils.sleepMillis(tracker.expirySeconds * 1000);

			// close and destroy
			PageStatusSession session = (PageStatusSession)tracker.sessions.get(sessionId);
			long interval = 0;
			if (session != null)
			{
				interval = session.closeAndGetDuration();
				tracker.sessions.remove(sessionId);

			}

			// The interval is 0 when the session was already removed.
			Logger.logInfo("page status session has been destroyed, sessionId: " + sessionId + " interval: " + interval + " ms");
		}
		catch (Exception e) {
			// report with debug level
			Logger.logDebug("unhandled exception while destroying page status session with sessionId: " + sessionId + ", reason: " + e.toString());
		}

	}
}
