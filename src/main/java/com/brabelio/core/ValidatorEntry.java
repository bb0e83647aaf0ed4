/*
 * Pairs a Validator with the bytes LicenseKey.toBytes makes from a string.
 */
package com.brabelio.core;

final class ValidatorEntry {

	public byte bytes[];
	public Validator validator;

	public ValidatorEntry(String s, Validator validator) {
		this.bytes = LicenseKey.toBytes(s);
		this.validator = validator;
	}
}
