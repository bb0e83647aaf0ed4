/*
 * Pairs each HTTP status with its numeric code and reason phrase for building response status
 * lines.
 */
package com.cylebex.http;

public enum HttpStatus {

	HTTP_NULL					( 0, ""),
	HTTP_OK						( 200, "OK"),
	HTTP_NOT_MODIFIED			( 304, "Not Modified"),
	HTTP_BAD_REQUEST			( 400, "Bad Request"),
	HTTP_FILE_NOT_FOUND			( 404, "File Not Found"),
	HTTP_BAD_METHOD				( 405, "Bad Method"),
	HTTP_GONE					( 410, "Gone"),
	HTTP_INTERNAL_SERVER_ERROR	( 500, "Internal Server Error"),
	HTTP_UNAVAILABLE			( 503, "Unavailable"),
	/**
	 * Three constants share code 503 and differ only in their reason text.
	 */
	HTTP_PRODUCT_UNLICENSED		( 503, "Product Unlicensed"),
	HTTP_LICENSE_EXPIRED		( 503, "License Expired");

	private int code;
	private String reason;

	HttpStatus(int code, String reason) {
		this.code = code;
		this.reason = reason;
	}

	final String getReason() {
		return reason;
	}

	public final String toString() {
		// trim removes the trailing space for HTTP_NULL, giving "0"; HTTP_UNAVAILABLE gives "503
		// Unavailable".
		return (new Integer(code).toString() + " " + reason).trim();
	}
	
	public final boolean isError() {
		// Every other constant, including each 4xx and 5xx one, counts as an error.
		if(this == HTTP_NULL || this == HTTP_OK || this == HTTP_NOT_MODIFIED)
			return false;
		return true;
	}
}
