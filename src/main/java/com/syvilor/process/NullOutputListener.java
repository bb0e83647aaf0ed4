/*
 * Listener that discards every byte and ignores end of stream; it is used to mute a pump.
 */
package com.syvilor.process;

final class NullOutputListener implements OutputListener {
    NullOutputListener(InkscapeProcess inkscapeProcess) {
    }

    @Override
    public final void onByte(byte b) {
    }

    @Override
    public final void onEnd() {
    }
}
