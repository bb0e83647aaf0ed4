/*
 * Adapts Validator to the static LicenseKey.checkC, passing the stored LicenseKey and parameters
 * unchanged.
 */
package com.brabelio.core;

final class ValidatorForwarderC implements Validator {

    private LicenseKey manager;

    ValidatorForwarderC(LicenseKey manager) {
        this.manager = manager;
    }

    @Override
    public boolean verify(byte[][] params) {
        return LicenseKey.checkC(this.manager, params);
    }
}
