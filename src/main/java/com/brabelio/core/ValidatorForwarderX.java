/*
 * Delegates verify to the static LicenseKey.checkX with the LicenseKey given at construction.
 */
package com.brabelio.core;

final class ValidatorForwarderX implements Validator {

	private LicenseKey manager;

	ValidatorForwarderX(LicenseKey manager) {
		this.manager = manager;
	}

	@Override
	public boolean verify(byte[][] params) {
		return LicenseKey.checkX(this.manager, params);
	}
}
