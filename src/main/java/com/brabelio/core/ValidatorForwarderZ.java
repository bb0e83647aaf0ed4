/*
 * Delegates verify to the static LicenseKey.checkZ with the LicenseKey given at construction.
 */
package com.brabelio.core;

final class ValidatorForwarderZ implements Validator {

	private LicenseKey manager;

	ValidatorForwarderZ(LicenseKey manager) {
		this.manager = manager;
	}

	@Override
	public boolean verify(byte[][] params) {
		return LicenseKey.checkZ(this.manager, params);
	}
}
