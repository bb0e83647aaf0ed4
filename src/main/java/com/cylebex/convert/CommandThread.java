package com.cylebex.convert;

import com.cylebex.utils.ConverterArgs;
import com.cylebex.utils.FileStringUtils;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Allows to execute a command with a timeout. If the given timeout elapses, the
 * control is returned to the calling thread.
 */
public final class CommandThread extends Thread {

    /**
     * Program to execute.
     */
    private String program = "";
    /**
     * Arguments.
     */
    private ArrayList arguments = new ArrayList();

    /**
     * Last argument.
     */
    private String lastArg = "";
    
    /**
     * Leading arguments.
     */
    private ArrayList leadingArgs = new ArrayList();

    /**
     * Output stored from execution.
     */
    private String output = "";

    /**
     * Set to true when the command ends.
     */
    private AtomicBoolean done = new AtomicBoolean(false);

    /**
     * Timeout passed to the command runner.
     */
    private int timeoutSeconds = ConverterArgs.defaultWaitTimeout;

    /**
     * Builds the command line and runs it.
     */
    @Override
    public final void run() {
        // Order: program, leading arguments, main arguments, then the last argument.
        ArrayList cmd = new ArrayList();
        cmd.add(program);
        if (leadingArgs != null && leadingArgs.size() > 0) {
            cmd.addAll(leadingArgs);
        }
        if (arguments != null && arguments.size() > 0) {
            cmd.addAll(arguments);
        }
        if (lastArg.length() > 0) {
            cmd.add(lastArg);
        }
        // Empty and null entries are removed so they are not passed to the program as empty
        // arguments. The index is stepped back after each removal so that no entry is skipped.
        for (int i = 0; i < cmd.size(); i++) {
            if (FileStringUtils.nullToEmpty((String)cmd.get(i)).length() == 0) {
                cmd.remove(i);
                i--;
            }
        }
        String[] cmdarr = new String[cmd.size()];
        cmd.toArray(cmdarr);
        output = FileStringUtils.runCommandWithTimeout(cmdarr, timeoutSeconds);
        // This is set only after the output is stored, so a waiter that sees done also sees the
        // output.
        done.set(true);
    }

    /**
     * Runs the given command.
     * @param timeoutSeconds maximum waiting time before returning control to the calling thread
     * @param program command name
     * @param flatArgs single argument
     * @param lastArg last argument, skipped if empty
     * @return the output of the command, empty if it did not finish in time
     */
    public static String runWithTimeout(final int timeoutSeconds, 
            final String program,
            final String flatArgs, final String lastArg) {
        // Here flatArgs is added as a single argument and is never split on spaces.
        return runWithTimeout(timeoutSeconds, program,
            flatArgs, lastArg, splitArgs(""));
    }

    public static String runWithTimeout(final int timeoutSeconds, 
            final String program,
            final String flatArgs, final String lastArg, final String before) {
        return runWithTimeout(timeoutSeconds, program,
            flatArgs, lastArg, splitArgs(before));
    }

    public static String runWithTimeout(final int timeoutSeconds, 
            final String program,
            final String flatArgs, final String lastArg, final ArrayList leadingArgs) {
        ArrayList arguments = new ArrayList();
        arguments.add(flatArgs);
        return runProcess(timeoutSeconds, program,
            arguments, lastArg, leadingArgs);
    }

    public static String runWithTimeout(final int timeoutSeconds, 
            final String program,
            final ArrayList arguments, final String lastArg, final String before) {
        return runProcess(timeoutSeconds, program,
            arguments, lastArg, splitArgs(before));
    }

    /**
     * Runs the given command.
     * @param timeoutSeconds maximum waiting time before returning control to the calling thread
     * @param program command name
     * @param list list of args
     * @param lastArg last argument, skipped if empty
     * @param leading arguments placed right after the program
     * @return the output of the command, empty if it did not finish in time
     */
    private static String runProcess(final int timeoutSeconds, 
        final String program,
        final ArrayList list, final String lastArg, final ArrayList leading) {
        CommandThread thread = new CommandThread();
        thread.program = program;
        thread.arguments = list;
        thread.lastArg = lastArg;
        thread.leadingArgs = leading;
        thread.timeoutSeconds = timeoutSeconds;
        thread.start();
        int waited = 0;
        // The wait is in 100 ms steps up to timeoutSeconds×1000 (no limit for 0). On timeout or interrupt, the
        // thread keeps running and the output read here may still be empty.
        while ((timeoutSeconds == 0 || waited < timeoutSeconds * 1000) && !thread.done.get()) {
            try {
                thread.join(100);
                waited += 100;
            } catch (InterruptedException e) {
                break;
            }
        }
        return thread.output;
    }

    /**
     * Splits on single spaces and drops blank pieces, so quoted arguments that contain spaces are
     * not kept together.
     */
    private static ArrayList splitArgs(final String before) {

        ArrayList leading = new ArrayList();
        if (before != null && before.length() > 0) {
            String[] parts = before.split(" ");
            for (int i = 0; i < parts.length; i++) {
                if (FileStringUtils.nullToEmpty(parts[i]).trim().length() > 0) {
                    leading.add(FileStringUtils.nullToEmpty(parts[i]).trim());
                    
                }
            }
        }
        return leading;
    }
}
