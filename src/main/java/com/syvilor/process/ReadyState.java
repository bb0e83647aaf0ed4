/*
 * State between commands. A convert is written as one shell line and the state stays BUSY until
 * PromptDetector sees the next prompt. A quit ends the process, and a second start is refused.
 */
package com.syvilor.process;

import com.cylebex.utils.FileStringUtils;

import java.io.IOException;

final class ReadyState extends ProcessState {
    private InkscapeProcess owner;

    ReadyState(InkscapeProcess owner) {
        this.owner = owner;
    }

    @Override
    public final Status getState() {
        return Status.READY;
    }

    @Override
    final void onStart(StartCommand startCommand) {
        throw new IllegalStateException("Process is already started. Can not start it again");
    }

    @Override
    final void onConvert(ConvertCommand convertCommand) {
        // The state goes to BUSY and the detector is attached before the line is written, so the
        // prompt that follows the conversion cannot arrive under a stale listener.
        this.owner.setState(new BusyState(this.owner));
        PromptDetector pd = new PromptDetector(this.owner);
        this.owner.stdOutPump.setListener(pd);
        this.owner.stdErrPump.setListener(new NullOutputListener(pd.owner));
        try {
            // For input a.svg and output b.svg, the line sent is "a.svg"
            // --export-plain-svg="b.svg", with each path normalized first.
            this.owner.writeLine(
                quote(convertCommand.getInput()) + " --export-plain-svg=" + quote(convertCommand.getOutput()));
        }
        catch (IOException e) {
            this.owner.setState(new CrashedState(this.owner, "Failed to send convert command", e));
        }
    }

    @Override
    final void onQuit(QuitCommand quitCommand) {
        this.owner.stdOutPump.setListener(new NullOutputListener(this.owner));
        this.owner.stdErrPump.setListener(new NullOutputListener(this.owner));
        try {
            // Sends quit, then drains the pumps and ends the process as BusyState does; only a
            // failure to write the line leads to CRASHED.
            this.owner.writeLine("quit");
            this.owner.waitForPumps(1000);
            InkscapeProcess.waitForExit(this.owner.process);

            this.owner.setState(new FinishedState(this.owner));
        }
        catch (IOException e) {
            this.owner.setState(new CrashedState(this.owner, "Failed to send quit command", e));
        }
    }

    /**
     * Wraps the normalized path in double quotes so that a path containing spaces stays one shell
     * argument.
     */
    private static String quote(String str) {
        return '"' + FileStringUtils.normalizePath(str) + '"';
    }
}
