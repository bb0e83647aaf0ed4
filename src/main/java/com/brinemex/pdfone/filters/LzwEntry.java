/*
 * Holds one LZW table entry: prefix code, final character and string length.
 */
package com.brinemex.pdfone.filters;

class LzwEntry {
    int prefix;
    char suffix;
    int length;

    LzwEntry() {
    }
}
