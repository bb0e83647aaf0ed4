/*
 * Callback that a pump thread calls for each byte it reads, then once at end.
 */
package com.syvilor.process;

interface OutputListener {
    void onByte(byte b);
    void onEnd();
}
