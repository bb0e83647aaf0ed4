package com.cylebex;

import com.cylebex.utils.FileStringUtils;

/**
 * This class holds the boolean status on whether the application is sandboxed.
 *
 */
public final class Version {
    private static boolean initialized = false;

    /**
     * Sandbox status flags; initialize() sets isSandboxed from
     * FileStringUtils.isWindows() and isNotSandboxed to its negation.
     */
    public static boolean isNotSandboxed = false;
    /**
     * This evaluates to true, so before initialize runs the application counts as sandboxed.
     */
    public static boolean isSandboxed = true || isNotSandboxed;

    /**
     * Initializes the static sandbox flags once.
     */
    public static void initialize()
    {
        // This is not synchronized, so two threads calling it at once may both assign the flags,
        // though to the same values.
        if (initialized) return;

        // Sandboxed is tied to running on Windows only.
        isSandboxed = FileStringUtils.isWindows();
        isNotSandboxed = !isSandboxed;

        initialized = true;
    }
}
