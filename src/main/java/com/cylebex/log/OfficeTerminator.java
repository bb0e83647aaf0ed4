/*
 * Thread that shuts down an office process reached through the given UNO component context: it
 * creates the Desktop service from the context's service manager and calls terminate on it.
 * Exceptions are swallowed, so the thread just ends.
 */
package com.cylebex.log;

import com.sun.star.frame.XDesktop;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

public final class OfficeTerminator extends Thread
{
	private XComponentContext officeContext;
	
	public OfficeTerminator(XComponentContext officeContext)
	{
		this.officeContext = officeContext;
	}
	
	@Override
	public final void run()
	{
		try
		{
            final Object desktopCtx = this.officeContext.getServiceManager().createInstanceWithContext(
				"com.sun.star.frame.Desktop",
				this.officeContext
			);
			final XDesktop desktop = UnoRuntime.queryInterface(XDesktop.class, desktopCtx);
			desktop.terminate();
		}
		catch (Exception ex)
		{
			// ignore
		}
	}
}
