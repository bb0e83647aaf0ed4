/*
 * Global switches: scanCallStack walks the current stack, and if any frame's class name starts
 * with the string decoded from encodedPrefix, it sets tampered and clears enabled; nothing here
 * ever resets either flag.
 */
package com.brinemex.xtremefontengine;

public final class XtremeFontEngine { 
	
	private static String encodedPrefix; 
	static { 
		encodedPrefix = ""; 
	} 
	static boolean isEnabled() { 
		return enabled; 
	} 
	private static boolean tampered = false; 
	private static boolean initialized = false; 
	static boolean enabled = true; 	
	// Disables the engine if any caller's class name starts with the decoded prefix.
	static void scanCallStack() { 
		// Once tampered is set, later calls skip the walk.
		if (!isTampered()) { 
			Throwable t = new Throwable(); 
			StackTraceElement[] ste = t.getStackTrace(); 
			for(int i=0; i < ste.length; i++) { 
				if(ste[i].getClassName().startsWith(FontPropertyInfo.decodeString(encodedPrefix))) { 
					tampered = true; 
					enabled = false; 
				} 
			} 
		} 
	} 
	static boolean isTampered() { 
		return tampered; 
	} 
	private XtremeFontEngine() {} 
}
