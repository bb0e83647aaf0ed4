/*
 * Terminal failure state: it prints the message to standard error when built, plus the stack trace
 * if an exception is given, and refuses every later command.
 */
package com.syvilor.process;

final class CrashedState extends ProcessState {
    public CrashedState(InkscapeProcess owner, String message) {
        this(owner, message, null);
    }

    public CrashedState(InkscapeProcess owner, String message, Exception ex) {
        System.err.println(message);
        if (ex != null) {
            ex.printStackTrace();
        }
    }

    @Override
    public final Status getState() {
        return Status.CRASHED;
    }

    @Override
    public final void onCommand(Command command) {
        throw new IllegalStateException("Process is crashed. No more command can be performed.");
    }
}
