/*
 * Carries an input and output path pair; ReadyState normalizes and quotes both when it writes the
 * export line to the shell.
 */
package com.syvilor.process;

public final class ConvertCommand extends Command {
    private String input;
    private String output;

    public ConvertCommand(String in, String out)
    {
        this.input = in;
        this.output = out;
    }

    public final String getInput() {
        return this.input;
    }

    public final String getOutput() {
        return this.output;
    }
}
