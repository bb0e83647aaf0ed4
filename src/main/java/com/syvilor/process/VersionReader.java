/*
 * Listens on stdout while the shell starts and keeps every byte until the first prompt. It then
 * reads the version text, mutes stdout and moves the owner to READY. If stdout ends before any
 * prompt appears, the state becomes CRASHED.
 */
package com.syvilor.process;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class VersionReader implements OutputListener {
    final InkscapeProcess owner;

    private byte[] buffer;
    private int length;

    VersionReader(InkscapeProcess inkscapeProcess) {
        this.owner = inkscapeProcess;
        this.buffer = new byte[128];
        this.length = 0;
    }

    @Override
    public final void onByte(byte b) {
        // Same doubling buffer as PromptDetector: it starts at 128 bytes and grows to 256, 512 and
        // so on.
        if (this.length >= this.buffer.length) {
            byte[] tmp = new byte[this.buffer.length << 1];
            System.arraycopy(this.buffer, 0, tmp, 0, this.buffer.length);
            this.buffer = tmp;
        }
        this.buffer[this.length] = b;
        ++this.length;

        // Uses the same prompt rule as PromptDetector. For the output "Inkscape 1.0\n>", it fires
        // on the final '>'.
        boolean prompt = this.buffer[this.length - 1] == '>'
                && (this.length == 1
                || this.buffer[this.length - 2] == '\n'
                || this.buffer[this.length - 2] == '\r');
        if (prompt) {
            // Parse version (the result is not used)
            parseVersion();

            // Set state to ready
            this.owner.stdOutPump.setListener(new NullOutputListener(this.owner));
            this.owner.setState(new ReadyState(this.owner));
        }
    }

    /**
     * Decodes the buffered bytes with the owner's encoding and returns the first version number
     * that follows "Inkscape ", such as "1.0.2" from "Inkscape 1.0.2". It returns null when no
     * version is present or the encoding name is unknown.
     */
    private String parseVersion() {
        try {
            String txt = new String(this.buffer, 0, this.length, this.owner.encoding);
            Pattern p = Pattern.compile("Inkscape (\\d+\\.\\d+(\\.\\d+)?)");
            Matcher m = p.matcher(txt);
            if (!m.find()) {
                return null;
            }

            return m.group(1);
        }
        catch (UnsupportedEncodingException e) {
            // Ignore
            return null;
        }
    }

    @Override
    public final void onEnd() {
        this.owner.setState(new CrashedState(this.owner, "StdOut is closed when Inkscape version is expected."));
    }
}
