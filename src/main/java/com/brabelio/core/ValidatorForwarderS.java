/*
 * Delegates verify to the static LicenseKey.checkS with the LicenseKey given at construction.
 */
package com.brabelio.core;

final class ValidatorForwarderS implements Validator {

	private LicenseKey manager;

	ValidatorForwarderS(LicenseKey manager) {
		this.manager = manager;
	}

	@Override
	public boolean verify(byte[][] params) {
		return LicenseKey.checkS(this.manager, params);
	}
}
