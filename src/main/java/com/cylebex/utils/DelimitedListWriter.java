/*
 * Writes a delimited list to an Appendable, writing the opening text at construction, a delimiter
 * before every element after the first through next(), and the closing text once through close().
 * The caller writes each element to the same Appendable right after calling next(). An
 * IterationMode value tracks progress, and IOExceptions from the Appendable are rethrown
 * unchecked.
 */
package com.cylebex.utils;

import java.io.IOException;

public final class DelimitedListWriter {

    private Appendable out;

    private String delimiter;

    private String closing;

    /**
     * First until the first next(), then Next; after close() it is Closed, and any later next() or
     * close() throws IllegalStateException.
     */
    private IterationMode state = IterationMode.First;

    public DelimitedListWriter(Appendable out, String opening, String delimiter, String closing) {
        this.delimiter = delimiter;
        open(out, opening, closing);
    }

    public DelimitedListWriter(Appendable out, String opening, String closing) {
        this.delimiter = ",";
        open(out, opening, closing);
    }

    private void open(Appendable out, String opening, String closing) {
        this.out = out;
        this.closing = closing;
        try {
            out.append(opening);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Call this before writing each element; with opening "[", closing "]" and the default comma,
     * three elements give [a,b,c].
     */
    public final void next() {
        try {
            switch (state) {
                case First:
                    state = IterationMode.Next;
                    break;

                case Next:
                    out.append(delimiter);
                    break;

                default:
                    throw new IllegalStateException("List already closed");
            }
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public final void close() {
        try {
            if (state == IterationMode.Closed) {
                throw new IllegalStateException("List already closed");
            }
            out.append(closing);
            state = IterationMode.Closed;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
