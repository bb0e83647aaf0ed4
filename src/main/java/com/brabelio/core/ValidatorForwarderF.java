/*
 * Adapts Validator to the static LicenseKey.checkF, passing the stored LicenseKey and parameters
 * unchanged.
 */
package com.brabelio.core;

final class ValidatorForwarderF implements Validator {

    private LicenseKey manager;

    ValidatorForwarderF(LicenseKey manager) {
        this.manager = manager;
    }

    @Override
    public boolean verify(byte[][] params) {
        return LicenseKey.checkF(this.manager, params);
    }
}
