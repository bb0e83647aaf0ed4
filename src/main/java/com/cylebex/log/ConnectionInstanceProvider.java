package com.cylebex.log;

import com.sun.star.bridge.XInstanceProvider;
import com.sun.star.lib.uno.helper.ComponentBase;

/**
 * This class simply calls the pooling bridge's getInstance to return
 * object.
 *
 */
public final class ConnectionInstanceProvider extends ComponentBase implements XInstanceProvider
{
	private OfficeInstance officeInstance;

	public ConnectionInstanceProvider(OfficeInstance officeInstance)
	{
		this.officeInstance = officeInstance;
	}

	/**
	 * Gets the instance for this remote bridge. The resource may carry the
	 * source and the log tag after the object name, separated by spaces.
	 * @param resource is connection string for an object 
	 * @return an Object 
	 */
	public final Object getInstance(String resource) 
	{
		String src = resource;

		// A resource without spaces is passed through as it is, and the recorded source and tag
		// are left unchanged.
		if (resource.indexOf(" ") != -1)
		{
			// Example: "obj src1 tag7" gives src "obj", recentSource "src1" and logTag "tag7".
			// Consecutive spaces yield empty parts.
			String[] args = resource.split(" ");
			src = args[0].trim();

			if (args.length >= 2) 
				officeInstance.recentSource = args[1].trim();

			if (args.length >= 3)
				officeInstance.logTag = args[2].trim();

			// This is logged only when extra parts were present.
			Logger.logOdcInfoTagged("requesting connection instance with " + officeInstance + " for source: " + officeInstance.recentSource, officeInstance.logTag);
		}

		// Only the first part is passed on to the bridge.
		return officeInstance.getBridge().getInstance(src);
	}
}
