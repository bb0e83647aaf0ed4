/*
 * Pump for stderr that echoes each byte to System.err after passing it to the current listener.
 */
package com.syvilor.process;

import java.io.InputStream;

final class StdErrPump extends StreamPump {
    StdErrPump(InkscapeProcess inkscapeProcess, InputStream in, OutputListener outputListener, String name) {
        super(null, outputListener, name);
    }

    @Override
    protected final void pumpByte(int b) {
        super.pumpByte(b);
        System.err.print((char) b);
    }
}
