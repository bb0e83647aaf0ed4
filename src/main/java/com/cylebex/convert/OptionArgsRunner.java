package com.cylebex.convert;

import com.cylebex.log.Configuration;
import com.cylebex.utils.ArgsFormatter;
import com.cylebex.utils.FileStringUtils;

/**
 * Runs a converter command: directly on Linux, otherwise as a task limited by
 * the converter's setting.
 */
final class OptionArgsRunner implements ArgsFormatter {

    private SwfConverter converter;

    OptionArgsRunner(final SwfConverter converter) {
        this.converter = converter;
    }

    @Override
    public final String format(String[] args) {
        if (FileStringUtils.isLinux()) {
            return FileStringUtils.runCommand(args);
        } else {
            // Here the limit passed is the converter's quality value, not a separate timeout.
            return FileStringUtils.runCommandTask(args, converter.quality, false,
                Configuration.getInstance().tempDirectory);
        }
    }
}
