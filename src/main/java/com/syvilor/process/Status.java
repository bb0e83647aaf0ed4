/*
 * Lifecycle values reported by getState. alive is true for BUSY and READY, and done is true for
 * the two terminal values, FINISHED and CRASHED; NEW is neither.
 */
package com.syvilor.process;

public enum Status {
    NEW("Process is not started yet.", false, false),
    BUSY("Process is working on command or JRE starts the process.", true, false),
    READY("Process is ready to service.", true, false),
    FINISHED("Process is finished normally.", false, true),
    CRASHED("Process is crashed, or JRE failed to start the process.", false, true);

    private final boolean alive;
    private final boolean done;

    Status(String s, boolean alive, boolean done) {
        this.alive = alive;
        this.done = done;
    }

    public final boolean getAlive() {
        return this.alive;
    }

    public final boolean getDone() {
        return this.done;
    }
}
