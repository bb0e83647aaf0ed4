/*
 * Delegates verify to the static LicenseKey.checkY with the LicenseKey given at construction.
 */
package com.brabelio.core;

final class ValidatorForwarderY implements Validator {

	private LicenseKey manager;

	ValidatorForwarderY(LicenseKey manager) {
		this.manager = manager;
	}

	@Override
	public boolean verify(byte[][] params) {
		return LicenseKey.checkY(this.manager, params);
	}
}
