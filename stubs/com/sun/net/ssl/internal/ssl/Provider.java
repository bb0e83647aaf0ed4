// Replaces com.sun.net.ssl.internal.ssl.Provider (JDK <= 8, removed in Java 9): stands for the JDK's own
// JSSE provider "SunJSSE", whose name, version, description and entries it takes on.
package com.sun.net.ssl.internal.ssl;

import java.security.Security;

public final class Provider extends java.security.Provider {
	private static final long serialVersionUID = 1L;

	public Provider() {
		// Throws NullPointerException when no SunJSSE provider is installed, unlike the JDK class.
		super(jsse().getName(), jsse().getVersionStr(), jsse().getInfo());
		putAll(jsse());
	}

	private static java.security.Provider jsse() {
		return Security.getProvider("SunJSSE");
	}
}
