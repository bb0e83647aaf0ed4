/*
 * Delegates verify to the static LicenseKey.checkU with the LicenseKey given at construction.
 */
package com.brabelio.core;

final class ValidatorForwarderU implements Validator {

	private LicenseKey manager;

	ValidatorForwarderU(LicenseKey manager) {
		this.manager = manager;
	}

	@Override
	public boolean verify(byte[][] params) {
		return LicenseKey.checkU(this.manager, params);
	}
}
