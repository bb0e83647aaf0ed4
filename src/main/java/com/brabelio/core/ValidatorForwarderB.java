/*
 * Adapts Validator to the static LicenseKey.checkB, passing the stored LicenseKey and parameters
 * unchanged.
 */
package com.brabelio.core;

final class ValidatorForwarderB implements Validator {

    private LicenseKey manager;

    ValidatorForwarderB(LicenseKey manager) {
        this.manager = manager;
    }

    @Override
    public boolean verify(byte[][] params) {
        return LicenseKey.checkB(this.manager, params);
    }
}
