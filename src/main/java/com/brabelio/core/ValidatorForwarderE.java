/*
 * Adapts Validator to the static LicenseKey.checkE, passing the stored LicenseKey and parameters
 * unchanged.
 */
package com.brabelio.core;

final class ValidatorForwarderE implements Validator {

    private LicenseKey manager;

    ValidatorForwarderE(LicenseKey manager) {
        this.manager = manager;
    }

    @Override
    public boolean verify(byte[][] params) {
        return LicenseKey.checkE(this.manager, params);
    }
}
