/*
 * Holds the carriage-return, line-feed pair that ends each line of HttpWorker's busy reply.
 */
package com.cylebex.http;

public final class HttpNewline {
	public static final byte[] CRLF = { 0x0d , 0x0a };
}
