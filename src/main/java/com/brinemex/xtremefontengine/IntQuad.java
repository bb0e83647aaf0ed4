/*
 * Groups four ints and renders them as text.
 */
package com.brinemex.xtremefontengine;

class IntQuad {

	int firstValue;
	int secondValue;
	int thirdValue;
	int fourthValue;

	public IntQuad() {
	}

	@Override
	public String toString() {
		// Joins the four values with separator strings returned by FontFactory.decode and ends
		// with an empty string.
		return new StringBuffer().append(FontFactory.decode(""))
				.append(firstValue).append(FontFactory.decode("")).append(
						secondValue).append(FontFactory.decode("")).append(
						thirdValue).append(FontFactory.decode("")).append(
						fourthValue).append("").toString();
	}

}
