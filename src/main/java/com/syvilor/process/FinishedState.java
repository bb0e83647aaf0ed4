/*
 * Terminal state after a clean quit; it keeps no data and refuses every later command.
 */
package com.syvilor.process;

final class FinishedState extends ProcessState {
    FinishedState(InkscapeProcess owner) {
    }

    @Override
    final Status getState() {
        return Status.FINISHED;
    }

    @Override
    final void onCommand(Command command) {
        throw new IllegalStateException("Process is finished. No more command can be performed.");
    }
}
