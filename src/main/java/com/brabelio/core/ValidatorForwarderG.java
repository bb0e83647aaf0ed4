/*
 * Adapts Validator to the static LicenseKey.checkG, passing the stored LicenseKey and parameters
 * unchanged.
 */
package com.brabelio.core;

final class ValidatorForwarderG implements Validator {

    private LicenseKey manager;

    ValidatorForwarderG(LicenseKey manager) {
        this.manager = manager;
    }

    @Override
    public boolean verify(byte[][] params) {
        return LicenseKey.checkG(this.manager, params);
    }
}
