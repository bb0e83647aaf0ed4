/*
 * Delegates verify to the static LicenseKey.checkW with the LicenseKey given at construction.
 */
package com.brabelio.core;

final class ValidatorForwarderW implements Validator {

	private LicenseKey manager;

	ValidatorForwarderW(LicenseKey manager) {
		this.manager = manager;
	}

	@Override
	public boolean verify(byte[][] params) {
		return LicenseKey.checkW(this.manager, params);
	}
}
