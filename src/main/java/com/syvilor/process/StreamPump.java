/*
 * Reads its stream one byte at a time on its own thread and hands each byte to the current
 * listener until end of stream, then calls onEnd. Other threads swap the listener while it runs,
 * so each byte goes to whichever listener is set at that moment.
 */
package com.syvilor.process;

import com.cylebex.log.Logger;

import java.io.IOException;
import java.io.InputStream;

class StreamPump extends Thread {
    private InputStream in;
    private OutputListener listener;

    StreamPump(InputStream in, OutputListener listener, String name) {
        super(name);
        this.in = in;
        this.listener = listener;
        // Because the thread is a daemon, a pump blocked on a read never keeps the JVM alive.
        this.setDaemon(true);
    }

    @Override
    public void run() {
        try {
            int b;
            while (-1 != (b = this.in.read())) {
                this.pumpByte(b);
            }
        }
        catch (IOException e) {
            // skip this exception
            Logger.logWarnException("Skip exception", e);
        }
        // Reached both after end of stream and after a read error, so the listener learns in
        // either case that no more bytes will come.
        this.listener.onEnd();
    }

    protected void pumpByte(int b) {
        this.listener.onByte((byte) b);
    }

    final void setStream(InputStream in) {
        this.in = in;
    }
    
    public final void setListener(OutputListener listener) {
        this.listener = listener;
    }
}
