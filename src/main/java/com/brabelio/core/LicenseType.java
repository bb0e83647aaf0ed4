/*
 * Maps the integers 1 to 3 to license kinds; fromValue returns the matching constant, or null for
 * any other value such as 0.
 */
package com.brabelio.core;

import java.util.HashMap;

enum LicenseType {

	EVALUATION(1),
	DEVELOPMENT(2),
	DEPLOYMENT(3);

	private LicenseType(int value) {
		getInstances().put(value, this);
	}

	private static synchronized HashMap getInstances() {
		if (instances == null)
			instances = new HashMap<Integer, LicenseType>();
		return instances;
	}

	private static HashMap instances;

	public static LicenseType fromValue(int value) {
		return (LicenseType) getInstances().get(value);
	}
}
