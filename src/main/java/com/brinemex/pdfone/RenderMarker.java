package com.brinemex.pdfone;

/**
 * Has no fields or methods, so instances differ only by type and identity.
 */
class RenderMarker
{
}

// End of File
