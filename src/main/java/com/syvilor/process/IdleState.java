/*
 * Initial state, reported as NEW; only a start command is accepted, and any other is refused.
 */
package com.syvilor.process;

final class IdleState extends ProcessState {
    private InkscapeProcess owner;

    IdleState(InkscapeProcess owner) {
        this.owner = owner;
    }

    @Override
    public final Status getState() {
        return Status.NEW;
    }

    @Override
    final void onStart(StartCommand startCommand) {
        // The state switches to BUSY before launching, so a command that arrives during startup is
        // refused; VersionReader moves the state to READY when the first prompt appears on stdout.
        this.owner.setState(new BusyState(this.owner));
        VersionReader vr = new VersionReader(this.owner);
        this.owner.stdOutPump.setListener(vr);
        this.owner.stdErrPump.setListener(new NullOutputListener(vr.owner));

        try {
            this.owner.startProcess();
        }
        catch (Exception e) {
            // If launching fails, the state goes to CRASHED and the exception is printed, not
            // rethrown.
            this.owner.setState(new CrashedState(this.owner, "Failed to start inkscape.", e));
        }
    }

    @Override
    public final void onCommand(Command command) {
        throw new IllegalStateException("The first command must be StartInkscape");
    }
}
