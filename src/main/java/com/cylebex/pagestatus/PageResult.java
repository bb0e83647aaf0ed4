package com.cylebex.pagestatus;

/**
 * This is enum for page results, corresponding to ODC server concept of page results.
 * UNKNOWN is a result to indicate lack of information about a page.
 *
 */
public enum PageResult {
	/**
	 * The codes are the digits written into status strings by toString.
	 */
	UNKNOWN(0),
	DONE(1),
	FAILED(2);

	private final int code;

	/**
	 * Constructs a new instance of the class
	 * @param codeValue is integer code in data set
	 */
	private PageResult(int codeValue)
	{
		this.code = codeValue;
	}

	/**
	 * Provides string representation for the info
	 * @return enum as string
	 */
	public final String toString()
	{
		// Prints the numeric code rather than the constant name, so status strings carry 0, 1 or
		// 2.
		return java.lang.Integer.toString(code);
	}
}
