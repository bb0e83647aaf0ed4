/*
 * Unchecked exception that carries only a message, so callers need no throws clause.
 */
package com.cylebex.utils;

public final class PdfOneException extends RuntimeException {

    private static final long serialVersionUID = 8824797960723746910L;

    public PdfOneException(String message) {
        super(message);
    }

}
