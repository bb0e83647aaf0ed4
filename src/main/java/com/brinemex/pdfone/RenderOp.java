package com.brinemex.pdfone;

/**
 * Base of the operations queued for the page renderer that change its state rather than draw.
 */
abstract class RenderOp extends PdfRenderable {
}
