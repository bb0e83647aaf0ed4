package com.cylebex;

import org.tanukisoftware.wrapper.WrapperSimpleApp;

/**
 * Extends the WrapperSimpleApp to run Commander class.
 *
 */
public class JRunner extends WrapperSimpleApp
{
    /**
     * @param args is an array of arguments for Commander main.
     */
    private JRunner(String[] args) {
        super(args);
    }

    /**
     * Main function for JRunner class
     * @param args is an array of arguments.
     */
    public static void main(String[] args) {
        String[] ownArgs = null;

        // The Commander class name goes first, as the main class for the wrapper, followed by the
        // caller's arguments unchanged.
        ownArgs = new String[args.length + 1];
        ownArgs[0] = "com.cylebex.Commander";

        for (int i = 0; i < args.length; i++) {
            ownArgs[i + 1] = args[i];
        }

        // The wrapper constructor takes over startup; main adds nothing after it.
        new JRunner(ownArgs);
    }
}
