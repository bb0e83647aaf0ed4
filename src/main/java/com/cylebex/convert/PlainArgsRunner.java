/*
 * Runs a prepared command array through FileStringUtils.runCommandWithTimeout, using the owner's
 * timeout field as it stands at each call.
 */
package com.cylebex.convert;

import com.cylebex.utils.ArgsFormatter;
import com.cylebex.utils.FileStringUtils;

/**
 * Runs the given command with the owner's timeout.
 */
final class PlainArgsRunner implements ArgsFormatter {

    private DocumentConverter2 owner;

    PlainArgsRunner(final DocumentConverter2 owner) {
        this.owner = owner;
    }

    @Override
    public final String format(String[] args) {
        return FileStringUtils.runCommandWithTimeout(args, owner.timeout);
    }
}
