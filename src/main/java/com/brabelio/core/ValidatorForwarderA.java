/*
 * Adapts Validator to the static LicenseKey.checkA, passing the stored LicenseKey and parameters
 * unchanged.
 */
package com.brabelio.core;

final class ValidatorForwarderA implements Validator {

    private LicenseKey manager;

    ValidatorForwarderA(LicenseKey manager) {
        this.manager = manager;
    }

    @Override
    public boolean verify(byte[][] params) {
        return LicenseKey.checkA(this.manager, params);
    }
}
