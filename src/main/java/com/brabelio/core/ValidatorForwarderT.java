/*
 * Delegates verify to the static LicenseKey.checkT with the LicenseKey given at construction.
 */
package com.brabelio.core;

final class ValidatorForwarderT implements Validator {

	private LicenseKey manager;

	ValidatorForwarderT(LicenseKey manager) {
		this.manager = manager;
	}

	@Override
	public boolean verify(byte[][] params) {
		return LicenseKey.checkT(this.manager, params);
	}
}
