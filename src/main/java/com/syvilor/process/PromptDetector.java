/*
 * Watches stdout after a convert line is sent. It returns the owner to READY when the shell prompt
 * reappears, or moves it to CRASHED if stdout ends first.
 */
package com.syvilor.process;

final class PromptDetector implements OutputListener {
    final InkscapeProcess owner;

    private byte[] buffer;
    private int length;

    PromptDetector(InkscapeProcess inkscapeProcess) {
        this.owner = inkscapeProcess;
        this.buffer = new byte[128];
        this.length = 0;
    }

    @Override
    public final void onByte(byte b) {
        // Add new byte to buffer
        if (this.length >= this.buffer.length) {
            byte[] tmp = new byte[this.buffer.length << 1];
            System.arraycopy(this.buffer, 0, tmp, 0, this.buffer.length);
            this.buffer = tmp;
        }
        this.buffer[this.length] = b;
        ++this.length;

        // Check for shell prompt
        boolean prompt = this.buffer[this.length - 1] == '>'
                && (this.length == 1
                    || this.buffer[this.length - 2] == '\n'
                    || this.buffer[this.length - 2] == '\r');
        // A prompt is a '>' that is either the first byte or follows directly after '\n' or '\r'.
        // For the output "done\n>", the check fires on the sixth byte.
        if (prompt) {
            // Set state to ready
            this.owner.stdOutPump.setListener(new NullOutputListener(this.owner));
            this.owner.stdErrPump.setListener(new NullOutputListener(this.owner));
            this.owner.setState(new ReadyState(this.owner));
        }
    }

    @Override
    public final void onEnd() {
        this.owner.setState(new CrashedState(this.owner, "StdOut is closed when shell prompt expected."));
    }
}
