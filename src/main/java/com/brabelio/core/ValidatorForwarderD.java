/*
 * Adapts Validator to the static LicenseKey.checkD, passing the stored LicenseKey and parameters
 * unchanged.
 */
package com.brabelio.core;

final class ValidatorForwarderD implements Validator {

    private LicenseKey manager;

    ValidatorForwarderD(LicenseKey manager) {
        this.manager = manager;
    }

    @Override
    public boolean verify(byte[][] params) {
        return LicenseKey.checkD(this.manager, params);
    }
}
