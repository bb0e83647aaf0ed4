/*
 * State while Inkscape is starting or converting: every new command is refused, and only a quit is
 * served, by muting both pumps and shutting the process down.
 */
package com.syvilor.process;

final class BusyState extends ProcessState {
    private InkscapeProcess owner;

    BusyState(InkscapeProcess owner) {
        this.owner = owner;
    }

    @Override
    public final Status getState() {
        return Status.BUSY;
    }

    @Override
    public final void onCommand(Command command) {
        throw new IllegalStateException("The application is BUSY. Send new command only when previous is done.");
    }

    @Override
    final void onQuit(QuitCommand quitCommand) {
        this.owner.stdOutPump.setListener(new NullOutputListener(this.owner));
        this.owner.stdErrPump.setListener(new NullOutputListener(this.owner));
        // Closes stdin and gives the pump threads up to 1000 ms to drain; waitForExit then
        // destroys the process if it is still running.
        this.owner.waitForPumps(1000);

        InkscapeProcess.waitForExit(this.owner.process);
        this.owner.setState(new FinishedState(this.owner));
    }
}
