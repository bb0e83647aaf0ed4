/*
 * Base of the state classes. Each specific handler falls back to onCommand, which refuses the
 * command, so a subclass overrides only the commands it accepts.
 */
package com.syvilor.process;

abstract class ProcessState {
    abstract Status getState();

    void onCommand(Command command) {
        throw new IllegalStateException("Illegal state to " + command + " command.");
    }

    void onStart(StartCommand startCommand) {
        onCommand(startCommand);
    }

    void onConvert(ConvertCommand convertCommand) {
        onCommand(convertCommand);
    }

    void onQuit(QuitCommand quitCommand) {
        onCommand(quitCommand);
    }
}
