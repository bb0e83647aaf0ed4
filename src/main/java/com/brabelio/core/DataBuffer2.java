/*
 * Public holder pairing a byte array with an untyped entry list.
 */
package com.brabelio.core;

import java.util.ArrayList;

final class DataBuffer2 {

    public byte[] bytes;
    public ArrayList entries;

    DataBuffer2() {
        // do nothing
    }
}
