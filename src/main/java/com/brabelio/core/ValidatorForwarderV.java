/*
 * Delegates verify to the static LicenseKey.checkV with the LicenseKey given at construction.
 */
package com.brabelio.core;

final class ValidatorForwarderV implements Validator {

	private LicenseKey manager;

	ValidatorForwarderV(LicenseKey manager) {
		this.manager = manager;
	}

	@Override
	public boolean verify(byte[][] params) {
		return LicenseKey.checkV(this.manager, params);
	}
}
