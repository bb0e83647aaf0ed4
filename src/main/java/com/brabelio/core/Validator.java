/*
 * Single check over an array of byte arrays, answering pass or fail.
 */
package com.brabelio.core;

interface Validator {

    boolean verify(byte[][] arrayOfByteArray);
}
