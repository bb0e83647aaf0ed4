package com.cylebex.log;

import com.sun.star.bridge.XInstanceProvider;
import com.sun.star.lib.uno.helper.ComponentBase;

/**
 * This class provides a base instance provider.
 *
 */
public final class NullInstanceProvider extends ComponentBase implements XInstanceProvider 
{
    /**
     * Provides no instance for any requested name.
     * @return always null
     */
    public final Object getInstance(String sMachineAndPort) 
    {
        // Every name resolves to null, so any lookup through this provider finds no object.
        return null;
    }
}
