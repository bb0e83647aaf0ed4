/*
 * Delegates verify to the static LicenseKey.checkR with the LicenseKey given at construction.
 */
package com.brabelio.core;

final class ValidatorForwarderR implements Validator {

	private LicenseKey manager;

	ValidatorForwarderR(LicenseKey manager) {
		this.manager = manager;
	}

	@Override
	public boolean verify(byte[][] params) {
		return LicenseKey.checkR(this.manager, params);
	}
}
