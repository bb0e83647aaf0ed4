package com.syvilor.process;

import java.io.InputStream;

/**
 * Pump for stdout that echoes each byte to System.out after passing it to the current listener.
 */
final class StdOutPump extends StreamPump {
    StdOutPump(InkscapeProcess inkscapeProcess, InputStream in, OutputListener outputListener, String name) {
        super(null, outputListener, name);
    }

    @Override
    protected final void pumpByte(int b) {
        super.pumpByte(b);
        System.out.print((char) b);
    }
}
