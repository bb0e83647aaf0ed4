/*
 * Declares a package-private class with no fields or methods.
 */
package com.brinemex.pdfone;

class EmptyHolder {
}
