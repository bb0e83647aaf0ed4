/*
 * Turns the decompressed sample bytes of a PDF image into a java.awt BufferedImage and paints it
 * through Graphics2D. constructImage first obtains the image stream and runs its filters: the
 * stream comes either inline from imageParams or from the document reader through the indirect
 * reference. The builder methods then read stream.streamBuffer, with the DecoderBuffer in
 * imageParams supplying width, height, bits per component, colour space palette, masks and soft
 * mask. getIndexedBufferedImage chooses an indexed builder, while CMYK samples pass through a
 * fixed weighted blend of ink combinations to reach RGB. Soft mask bytes are consumed one per
 * pixel as alpha, and render draws the result either whole or as the horizontal strips listed in
 * patchHeights. The builders share the positions of the image buffer, the palette buffer and the
 * soft mask buffer, so most of them reset those positions to 0 before reading.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTCode;
import com.brinemex.pdfone.filters.PdfFilter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.Serializable;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Serializable with a fixed serialVersionUID. The builders read stream.streamBuffer, which
 * constructImage loads and decompresses, so constructImage must run before any of them.
 */
class PdfImageDecoder extends PdfRenderable implements Serializable {

    /**
     * Becomes true once constructImage has run the filters on stream. While it is false and a
     * reference is set, constructImage fetches the stream from the document again. For a direct
     * image it decides whether the inline stream still needs decompressing.
     */
    boolean decompressed = false;
    
    /**
     * Set to true by render when drawing from a document under a transform whose x and y scales
     * are both non-zero. Nothing in this class sets it back to false.
     */
    boolean drawable;
    
    boolean ready = true;

    /**
     * Strip heights in pixels, in the order render draws them starting from the top of the image;
     * null means the image is drawn in one piece. createImageHeightToPatches fills it so that the
     * entries add up to the image height.
     */
    ArrayList patchHeights;

    /**
     * Parameters shared with the caller. create1BPCIndexImage may clear its mask, and
     * create1BPCIndexImage_Specialcase temporarily overwrites its width and height.
     */
    DecoderBuffer imageParams;

    /**
     * Image data stream. After constructImage its streamBuffer holds the decompressed samples,
     * which each builder reads starting from position 0.
     */
    PdfStream stream;

    /**
     * Starts at 0, which matches none of the codes declared below.
     */
    int imageType = 0;

    /**
     * Codes 1 through 6 for the kinds of image data distinguished here; the default of 0 in
     * imageType matches none of them.
     */
    protected static final int ONE_BPC_GRAYIMAGE = 1;

    protected static final int EIGHT_BPC_GRAYIMAGE = 2;

    protected static final int FOUR_BPC_RGBIMAGE = 3;

    protected static final int EIGHT_BPC_RGBIMAGE = 4;

    protected static final int EIGHT_BPC_CMYKIMAGE = 5;

    protected static final int FOUR_BPC_CMYKIMAGE = 6;

    private static final long serialVersionUID = 1L;


    /**
     * Chooses the indexed-image builder from bitsPerComponent, the palette's base component count
     * and which masks are present. For example, 8 bits, three components, no soft mask and a mask
     * with a filter leads to get8BPCMaskIndexedRGBA. Other bit depths, or a mask that has neither
     * a filter nor values, leave the result null.
     */
    protected BufferedImage getIndexedBufferedImage() {

        BufferedImage img = null;
        if (imageParams.bitsPerComponent == 1) {
            img = create1BPCIndexImage();
        } else if (imageParams.bitsPerComponent == 4) {
            // At 4 bits only the soft mask is checked; a plain mask does not change the builder at
            // this depth.
            if (imageParams.softMask != null)
                img = get4BPCIndexedMaskedImage();
            else
                img = get4BPCIndexedRGBImage();
        } else if (imageParams.bitsPerComponent == 8) {

            // A one-component base space yields a greyscale image, and masks are not consulted on
            // that path.
            if (((ColorSpace2) imageParams.colorSpace).numComponents == 1)
                img = get8BPCIndexedGrayImage();
            else {
                // The soft mask is checked first, then an explicit mask. A filter means the mask
                // is a separate image to decode; values means a colour-key index range.
                if (imageParams.softMask != null) {
                    img = get8BPCIndexedRGBAImage();
                } else if (imageParams.mask != null) {
                    if (imageParams.mask.filter != null)
                        img = get8BPCMaskIndexedRGBA();
                    else if (imageParams.mask.values != null)
                        img = get8BPCColorKeyMaskIndexedImage();
                } else
                    img = get8BPCIndexedRGBImage();
            }
        }
        return img;
    }


    /**
     * Decodes one bit per pixel into a two-entry palette taken from the colour space stream: bit 0
     * selects the first entry and bit 1 the second. With a soft mask, each pixel gets its own
     * alpha in an ABGR image. Otherwise the bits become a one-byte-per-pixel raster under an
     * IndexColorModel.
     */
    protected BufferedImage create1BPCIndexImage() {

        // A soft mask larger than the image on both axes goes to the special case, which decodes
        // at the soft mask's size instead.
        if (imageParams.softMask != null && imageParams.width < imageParams.softMask.width
                && imageParams.height < imageParams.softMask.height) {
            return this.create1BPCIndexImage_Specialcase();
        }

        BufferedImage img = null;
        byte[] rgb = null;
        byte[] color = null;
        // Rewinds the image data, since earlier reads may have left its position anywhere.
        stream.streamBuffer.position(0);
        // Copies the whole palette stream into tempC. Entry 1 starts right after entry 0, so its
        // offset equals the number of bytes per entry.
        ByteBuffer cBuff = imageParams.colorSpace.stream.getBuffer();
        byte[] tempC = new byte[cBuff.limit()];
        cBuff.position(0);
        cBuff.get(tempC, 0, cBuff.limit());

        // Colour space type 4 stores one byte per entry, repeated into three channels. Type 5
        // stores three bytes per entry. Type 6 stores four bytes per entry, which go through
        // convertCMYK2RGB.
        if (imageParams.colorSpace.colorSpaceType == 4) {
            if (imageParams.softMask != null) {
                img = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_4BYTE_ABGR);
                // The 0xFF alpha is a placeholder; the pixel loop overwrites index 3 with the soft
                // mask byte for every pixel.
                rgb = new byte[] { tempC[0], tempC[0], tempC[0], (byte) 0xFF };
                color = new byte[] { tempC[1], tempC[1], tempC[1], 0 };
            } else {
                rgb = new byte[] { tempC[0], tempC[0], tempC[0] };
                color = new byte[] { tempC[1], tempC[1], tempC[1] };
            }
        } else if (imageParams.colorSpace.colorSpaceType == 5) {
            if (imageParams.softMask != null) {
                img = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_4BYTE_ABGR);
                rgb = new byte[] { tempC[0], tempC[1], tempC[2], (byte) 0xFF };
                color = new byte[] { tempC[3], tempC[4], tempC[5], 0 };
            } else {
                img = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_3BYTE_BGR);
                rgb = new byte[] { tempC[0], tempC[1], tempC[2] };
                color = new byte[] { tempC[3], tempC[4], tempC[5] };
            }

        } else if (imageParams.colorSpace.colorSpaceType == 6) {

            if (imageParams.softMask != null) {
                img = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_4BYTE_ABGR);
                imageParams.softMask.buffer.position(0);
                rgb = new byte[] { tempC[0], tempC[1], tempC[2], tempC[3] };
                int[] RGBColor = convertCMYK2RGB(rgb[0], rgb[1], rgb[2], rgb[3]);
                // Both palette entries are reduced to three colour bytes plus an alpha byte,
                // matching the four data elements of an ABGR pixel.
                rgb = new byte[] { (byte) RGBColor[0], (byte) RGBColor[1], (byte) RGBColor[2], (byte)0xFF };
                color = new byte[] { tempC[4], tempC[5], tempC[6], tempC[7] };
                int[] RGBColor1 = convertCMYK2RGB(color[0], color[1], color[2], color[3]);
                color = new byte[] { (byte) RGBColor1[0], (byte) RGBColor1[1], (byte) RGBColor1[2], 0 };

            } else {
                rgb = new byte[] { tempC[0], tempC[1], tempC[2], tempC[3] };
                int[] RGBColor = convertCMYK2RGB(rgb[0], rgb[1], rgb[2], rgb[3]);
                rgb = new byte[] { (byte) RGBColor[0], (byte) RGBColor[1], (byte) RGBColor[2] };

                color = new byte[] { tempC[4], tempC[5], tempC[6], tempC[7] };
                int[] RGBColor1 = convertCMYK2RGB(color[0], color[1], color[2], color[3]);
                color = new byte[] { (byte) RGBColor1[0], (byte) RGBColor1[1], (byte) RGBColor1[2] };

            }
        }

        // Soft-mask path: each data byte yields up to eight pixels, most significant bit first,
        // and each written pixel takes the next soft mask byte as its alpha.
        if (imageParams.softMask != null && imageParams.softMask != null) {
            int x = 0, y = 0;
            imageParams.softMask.buffer.position(0);
            WritableRaster wr_img = img.getRaster();

            // Both loops also stop when the image data runs out. Unwritten pixels keep the zero
            // bytes of a new ABGR image, which means fully transparent.
            for (y = 0; y < imageParams.height && stream.streamBuffer.position() < stream.streamBuffer.limit(); y++) {
                for (x = 0; x < imageParams.width && stream.streamBuffer.position() < stream.streamBuffer.limit();) {
                    int value = stream.streamBuffer.get() & 0xFF;
                    int bitPos[] = new int[8];
                    bitPos[0] = ((value & 0x80) >> 7);
                    bitPos[1] = ((value & 0x40) >> 6);
                    bitPos[2] = ((value & 0x20) >> 5);
                    bitPos[3] = ((value & 0x10) >> 4);
                    bitPos[4] = ((value & 0x08) >> 3);
                    bitPos[5] = ((value & 0x04) >> 2);
                    bitPos[6] = ((value & 0x02) >> 1);
                    bitPos[7] = (value & 0x01);

                    // x advances together with the bit index. Once x reaches width, the rest of
                    // the byte is dropped, so every row starts on a fresh data byte.
                    for (int i = 0; i < 8; x++, i++) {
                        byte maskFill = imageParams.softMask.buffer.get();
                        rgb[3] = maskFill;
                        color[3] = maskFill;
                        if (x >= imageParams.width)
                            break;
                        if (bitPos[i] == 0)
                            wr_img.setDataElements(x, y, rgb);
                        else
                            wr_img.setDataElements(x, y, color);
                    }
                }
            }
        } else {
            // No soft mask: the bits are expanded into one byte per pixel, each 0 or 1, to serve
            // as palette indices.
            int bytes_per_row = imageParams.width;
            byte[] bits = new byte[bytes_per_row * imageParams.height];
            int i = 0;
            int k = 0;
            stream.streamBuffer.position(0);
            try {
                for (int j = 0; j < imageParams.height; j++) {
                    int width_cnt = 0;
                    // Example with width 10: the first byte gives pixels 0 to 7, and the second
                    // gives pixels 8 and 9 while its last six bits are dropped. Resetting
                    // width_cnt at that break lets this while loop carry straight on into the next
                    // row. Filling therefore continues until bits holds width times height
                    // entries.
                    while (width_cnt < imageParams.width && i < bytes_per_row * imageParams.height) {
                        int bitstring = stream.streamBuffer.get() & 0xFF;
                        int bit = 0x80;
                        for (k = 7; k >= 0; k--) {
                            if (width_cnt >= imageParams.width) {
                                width_cnt = 0;
                                break;
                            }
                            byte b = (byte) ((bitstring & bit) >> k);
                            width_cnt++;
                            bits[i++] = b;
                            bit /= 2;
                        }
                    }
                }

            } catch (BufferUnderflowException e) {
            }

            // If the data runs short, the underflow is swallowed and the remaining entries stay 0,
            // which shows the first palette entry.
            DataBufferByte dataBuffer = new DataBufferByte(bits, bits.length);
            // The 0xff bit mask makes each byte element one whole sample, read directly as a
            // palette index.
            WritableRaster raster = Raster.createWritableRaster(
                    new SinglePixelPackedSampleModel(DataBuffer.TYPE_BYTE, imageParams.width, imageParams.height, imageParams.width, new int[] { 0xff }),
                    dataBuffer, null);
            IndexColorModel icm = null;
            // A colour-key range of [0, 0] is dropped by clearing the mask on the shared
            // imageParams, so later calls also see no mask.
            if (imageParams.mask != null && imageParams.mask.values != null && imageParams.mask.values[0] == 0
                    && imageParams.mask.values[1] == 0)
                imageParams.mask = null;

            // Opaque two-entry palette, first entry then second. With three bytes per entry the
            // array holds 6 bytes, and IndexColorModel reads entry i from offset 3i.
            if (imageParams.fillFlag || imageParams.softMask != null || imageParams.mask == null) {

                byte[] cm = new byte[rgb.length + color.length];
                System.arraycopy(rgb, 0, cm, 0, rgb.length);
                System.arraycopy(color, 0, cm, rgb.length, color.length);
                icm = new IndexColorModel(1, 2, cm, 0, false);
            } else if (imageParams.mask.values != null) {
                // With hasAlpha true, IndexColorModel reads four bytes per entry from this 8-byte
                // array. The trailing 0 therefore becomes the alpha of entry 1, making entry 1
                // transparent.
                byte[] cm = new byte[rgb.length + color.length + 2];
                System.arraycopy(rgb, 0, cm, 0, rgb.length);
                System.arraycopy(color, 0, cm, rgb.length, color.length);
                cm[6] = (byte) 0xFF;
                cm[7] = 0;
                icm = new IndexColorModel(1, 2, cm, 0, true);
            }

            // The colour model and raster are joined without copying the bits array, so the image
            // shows exactly the decoded indices.
            img = new BufferedImage(icm, raster, false, null);
        }

        return img;
    }

    /**
     * Returns null here, so render's strip loop draws nothing for a strip unless a subclass
     * overrides this to supply the strip of the given height.
     */
    protected BufferedImage getImage(int patchHeight) {
        return null;
    }

    /**
     * Maps each 8-bit index through the palette into a greyscale image. Rows after the data runs
     * out are left black, and the partly filled image is returned early.
     */
    protected BufferedImage get8BPCIndexedGrayImage() {
        BufferedImage img = null;
        stream.streamBuffer.position(0);
        ByteBuffer colorBuffer = imageParams.colorSpace.stream.streamBuffer;
        colorBuffer.position(0);
        byte[] rgb = new byte[((ColorSpace2) imageParams.colorSpace).numComponents];
        int x = 0, y = 0;
        img = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_BYTE_GRAY);
        for (y = 0; y < imageParams.height; y++) {
            // Checked per row, so an exhausted buffer returns at once instead of scanning the
            // remaining rows.
            if (stream.streamBuffer.position() >= stream.streamBuffer.limit())
                return img;
            for (x = 0; x < imageParams.width && stream.streamBuffer.position() < stream.streamBuffer.limit(); x++) {
                int value = stream.streamBuffer.get() & 0xFF;
                ByteBuffer tmpColorBuff = null;
                if (value < 0) {
                    tmpColorBuff = colorBuffer;
                    value = 0;
                } else {
                    tmpColorBuff = colorBuffer;
                    // Indices above highIndex are clamped. For example, with highIndex 15 an index
                    // of 200 reads palette entry 15.
                    if (value > ((ColorSpace2) imageParams.colorSpace).highIndex)
                        value = ((ColorSpace2) imageParams.colorSpace).highIndex;
                }
                // The palette offset is index times numComponents; with a one-component space,
                // index 7 reads byte 7.
                tmpColorBuff.position(value * rgb.length);
                tmpColorBuff.get(rgb, 0, rgb.length);
                // The grey raster takes one data element per pixel, so only rgb[0] is stored.
                img.getRaster().setDataElements(x, y, rgb);
            }
        }
        return img;
    }


    /**
     * Converts a raster whose pixels store only the CMYK components listed in the colour space,
     * packed back to back, into ABGR with alpha from the soft mask. Components that are not listed
     * keep their defaults: cyan, magenta and yellow 0, black 1.
     */
    private BufferedImage convertCmykRasterMasked(WritableRaster rasterData) {
        float C = -1, M = -1, Y = -1, K = -1;

        boolean hasCyanValues = false, hasMagentaValues = false, hasYellowValues = false, hasBlackValues = false;

        // Each cmykList entry is compared with strings from decodeString, and a match marks that
        // component as present. Each present component costs one raster byte per pixel; for
        // example, two matches mean two bytes per pixel.
        for (int j = 0; j < imageParams.colorSpace.cmykList.size(); j++) {
            if (imageParams.colorSpace.cmykList.get(j).equals(PdfCCITTCode.decodeString("")))
                hasCyanValues = true;
            else if (imageParams.colorSpace.cmykList.get(j).equals(PdfSearchElement.decodeString("")))
                hasMagentaValues = true;
            else if (imageParams.colorSpace.cmykList.get(j).equals(PdfCCITTCode.decodeString("")))
                hasYellowValues = true;
            else if (imageParams.colorSpace.cmykList.get(j).equals(PdfSearchElement.decodeString("")))
                hasBlackValues = true;
        }

        float cyan = 0, magenta = 0f, yellow = 0f, black = 1f;
        BufferedImage bufferedImage = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_4BYTE_ABGR);
        byte[] dataBuffer = ((DataBufferByte) bufferedImage.getRaster().getDataBuffer()).getData();
        int startOffset = 0;
        // The soft mask buffer is rewound because it is read with relative get, one byte per pixel
        // in row order.
        imageParams.softMask.buffer.position(0);

        byte[] rgbValues = new byte[3];

        // Reads the raster's backing bytes directly, so the raster must be byte-backed with the
        // listed components in cyan, magenta, yellow, black order.
        byte[] rasterArray = ((DataBufferByte) rasterData.getDataBuffer()).getData();
        int rasterLength = 0;
        for (int i = 0; i < imageParams.height; i++) {
            for (int j = 0; j < imageParams.width; j++) {
                if (hasCyanValues) {
                    cyan = (0xff & rasterArray[rasterLength++]) / 255f;
                }
                if (hasMagentaValues) {
                    magenta = (0xff & rasterArray[rasterLength++]) / 255f;
                }
                if (hasYellowValues) {
                    yellow = (0xff & rasterArray[rasterLength++]) / 255f;
                }
                if (hasBlackValues) {
                    black = (0xff & rasterArray[rasterLength++]) / 255f;
                }
                if (cyan != C || magenta != M || yellow != Y || black != K) {
                    rgbValues = cmykToRgbBytes(cyan, magenta, yellow, black);
                }

                byte alphaValue = (byte) imageParams.softMask.buffer.get();
                // TYPE_4BYTE_ABGR stores alpha, blue, green, red per pixel, so the RGB bytes go in
                // reverse order.
                dataBuffer[startOffset++] = alphaValue;
                dataBuffer[startOffset++] = rgbValues[2];
                dataBuffer[startOffset++] = rgbValues[1];
                dataBuffer[startOffset++] = rgbValues[0];
            }
        }
        return bufferedImage;
    }

    /**
     * Draws the image into the unit square of the current transform, either whole or as horizontal
     * strips when patchHeights is set. The renderer's strokeWidth is used as the SRC_OVER alpha,
     * and AlphaComposite rejects values outside 0..1. The caller's composite is restored at the
     * end, and after strips the transform is restored as well.
     */
    public void render(Graphics2D g2, PdfPageRenderer viewerPageRenderer) {
        PdfRenderingOptions options = viewerPageRenderer.renderingOptions;
        // drawable is only ever set here, never cleared; a zero scale on either axis leaves it
        // untouched.
        if (viewerPageRenderer.fromDocument && g2.getTransform().getScaleX() != 0 && g2.getTransform().getScaleY() != 0) {
            this.drawable = true;
        }
        // A direct image takes the renderer's pending background colour as its fill colour.
        // Clearing it on the renderer keeps later images from picking it up again.
        if (imageParams.direct && viewerPageRenderer.backgroundColor != null) {
            imageParams.fillColor = viewerPageRenderer.backgroundColor;
            viewerPageRenderer.backgroundColor = null;
        }
        /**
         * To Restore Original Composite
         */
        Composite origComposite = g2.getComposite();
        /**
         * Set strokeAlpha Composite
         */
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, viewerPageRenderer.strokeWidth));
        // constructImage loads and decompresses the stream before any drawing happens.
        BufferedImage img = this.constructImage();

        // Strip path, worked through: image height 100, strips [40, 40, 20], transform scale s and
        // translate y. Strip 1 gets scale 0.4s, offset 40, dy 1.5 and patchY y - 0.6s, so drawing
        // from -1 to 0 covers y - s to y - 0.6s, the top 40 percent of the full image's span.
        // Strip 2 covers y - 0.6s to y - 0.2s, and the last strip, with dy 0, covers y - 0.2s to
        // y.
        if (patchHeights != null) {
            AffineTransform cm = g2.getTransform();
            double y = cm.getTranslateY();
            double scaleY = cm.getScaleY();

            int offset = 0;

            for (int i = 0; i < patchHeights.size(); i++) {
                int height = ((Integer) patchHeights.get(i)).intValue();
                img = this.getImage(height);

                if (img != null) {
                    double patchScaleY = scaleY * height / imageParams.height;
                    offset += height;
                    // Dividing by the strip height expresses the image rows below this strip in
                    // units of the strip's own height, so that multiplying by patchScaleY gives
                    // the shift in device space.
                    double dy = (imageParams.height - offset) / (double) height;
                    double patchY = y - (dy * patchScaleY);
                    // Keeps the x scale and x translation of the saved transform and drops any
                    // shear or rotation terms.
                    AffineTransform transform = new AffineTransform(cm.getScaleX(), 0, 0, patchScaleY, cm.getTranslateX(), patchY);
                    Image scaledImg = img;

                    // Smoothing pre-scales the strip to the transform's scale in pixels, using the
                    // configured algorithm.
                    if (options.isImageSmoothing())
                        scaledImg = img.getScaledInstance((int) transform.getScaleX(), (int) transform.getScaleY(),
                                options.getImageSmoothingAlgorithm());

                    g2.setTransform(transform);
                    // The source image is stretched over x from 0 to 1 and y from -1 to 0 in user
                    // space, and the transform places that square on the page.
                    g2.drawImage(scaledImg, 0, -1, 1, 1, null);
                    img = null;
                    scaledImg = null;
                }
            }
            // Restores the transform saved before the first strip, so later drawing is not
            // shifted.
            g2.setTransform(cm);

        } else {
            if (img != null) {
                // val is the interpolation hint from the rendering options. It is what g2 is set
                // to after drawing, not g2's previous hint.
                Object val = options.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
                // A scale larger than the pixel size means each source pixel covers several device
                // pixels, for example a 10x10 image under a scale of 50 on both axes.
                if (g2.getTransform().getScaleX() > img.getWidth() && g2.getTransform().getScaleY() > img.getHeight()) {
                    /**
                     * When zoomed in beyond the image's own size, use nearest-neighbour interpolation
                     */
                    g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
                }
                Image scaledImg = img;

                if (options.isImageSmoothing()) {
                    // If scaling throws, the unscaled image is drawn instead.
                    try {
                        scaledImg = img.getScaledInstance((int) g2.getTransform().getScaleX(), (int) g2.getTransform().getScaleY(),
                                options.getImageSmoothingAlgorithm());
                    } catch (Exception e1) {
                    }
                }
                g2.drawImage(scaledImg, 0, -1, 1, 1, null);
                img = null;
                scaledImg = null;
                if (val != null) {
                    g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, val);
                }
            }
        }
        /**
         * Restore the Composite
         */
        g2.setComposite(origComposite);
    }

    /**
     * Builds ABGR pixels from 8-bit palette indices, choosing per pixel between the palette colour
     * and opaque white according to a mask image built by the mask's own decoder. Reading stops at
     * the first underflow and returns what was filled. Other exceptions go to the renderer's error
     * handler and leave img null if they occur before it is created.
     */
    protected BufferedImage get8BPCMaskIndexedRGBA() {
        BufferedImage img = null;
        byte[] rgb = { 0, 0, 0, 0 };
        try{
            BufferedImage imgCM = imageParams.mask.filter.constructImage();
            img = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_4BYTE_ABGR);

            ByteBuffer indicesBuffer = stream.streamBuffer;
            ByteBuffer colorBuffer = imageParams.colorSpace.stream.streamBuffer;
            colorBuffer.position(0);
            int x = 0, y = 0;
            // Number of palette bytes copied per pixel; the fourth byte of rgb is not part of the
            // copy when this is 3.
            int num = ((ColorSpace2) imageParams.colorSpace).numComponents;

            // An indexed mask is read by element: index 0 keeps the palette colour, and any other
            // index paints opaque white.
            if (imgCM.getColorModel() instanceof IndexColorModel) {
                byte[] maskRGB = new byte[1];
                for (y = 0; y < imageParams.height; y++) {
                    for (x = 0; x < imageParams.width; x++) {
                        int index = indicesBuffer.get() & 0xFF;
                        ByteBuffer tmpColorBuff = null;
                        if (index < 0) {
                            tmpColorBuff = colorBuffer;
                            index = 0;
                        } else {
                            tmpColorBuff = colorBuffer;
                            if (index > ((ColorSpace2) imageParams.colorSpace).highIndex)
                                index = ((ColorSpace2) imageParams.colorSpace).highIndex;
                        }
                        imgCM.getRaster().getDataElements(x, y, maskRGB);

                        if (maskRGB[0] == 0) {

                            // The offset is index times numComponents. For example, with three
                            // components, index 4 copies bytes 12 to 14 into rgb.
                            tmpColorBuff.position(index * num);
                            tmpColorBuff.get(rgb, 0, num);
                            img.getRaster().setDataElements(x, y, rgb);

                        } else {
                            rgb = new byte[] { (byte) 255, (byte) 255, (byte) 255, (byte) 255 };
                            img.getRaster().setDataElements(x, y, rgb);
                        }
                    }
                }
            } else {
                for (y = 0; y < imageParams.height; y++) {
                    for (x = 0; x < imageParams.width; x++) {
                        int index = indicesBuffer.get() & 0xFF;
                        ByteBuffer tmpColorBuff = null;
                        if (index < 0) {
                            tmpColorBuff = colorBuffer;
                            index = 0;
                        } else {
                            tmpColorBuff = colorBuffer;
                            if (index > ((ColorSpace2) imageParams.colorSpace).highIndex)
                                index = ((ColorSpace2) imageParams.colorSpace).highIndex;
                        }
                        // Other mask types are tested by their packed ARGB value. Any non-zero
                        // value keeps the palette colour; only a mask pixel of 0, transparent
                        // black, gives white.
                        int maskRGB = imgCM.getRGB(x, y);

                        if ((maskRGB) != 0) {
                            tmpColorBuff.position(index * num);
                            tmpColorBuff.get(rgb, 0, num);
                            img.getRaster().setDataElements(x, y, rgb);
                        } else {
                            rgb = new byte[] { (byte) 255, (byte) 255, (byte) 255, (byte) 255 };
                            img.getRaster().setDataElements(x, y, rgb);
                        }
                    }
                }
            }
        } catch (BufferUnderflowException e) {
        }catch (Exception e) {
            // Errors other than underflow are reported to the content renderer instead of being
            // thrown.
            this.imageParams.baseDevice.sendRenderError(e);
        }
        return img;
    }

    /**
     * Decodes 4-bit palette indices, high nibble first, into ABGR with one soft mask byte per
     * pixel as alpha. Row padding is detected from the data length.
     */
    private BufferedImage get4BPCIndexedMaskedImage() {
        BufferedImage img = null;
        stream.streamBuffer.position(0);
        ByteBuffer colorBuffer = imageParams.colorSpace.stream.streamBuffer;

        int bytes_per_row = 2;

        int word_size = imageParams.width;

        // When the data holds more nibbles than pixels, word_size is set to width plus width mod
        // 2, then mod 4, mod 6 and so on. This stops once word_size times height over 2 equals the
        // byte count, or no longer falls short of twice it. Example: width 5, height 2, 6 bytes: 5
        // gives 5, then 5 + 5 % 2 = 6 gives 6 and the loop stops.
        if (imageParams.width * imageParams.height < stream.streamBuffer.limit() * 2) {
            /**
             * Determine if there is some extra padding at end of each line
             **/
            while (word_size * imageParams.height / 2 != stream.streamBuffer.limit()
                    && word_size * imageParams.height < stream.streamBuffer.limit() * 2) {
                word_size = imageParams.width + imageParams.width % bytes_per_row;
                bytes_per_row += 2;
            }
        }

        int skip_amount = 0;
        // The padding is used only if the final word_size matches the data exactly; in the
        // example, skip_amount is 1 byte after each row.
        if (word_size >= imageParams.width) {
            int evenNumberCheck = word_size * imageParams.height / 2;
            if (evenNumberCheck == stream.streamBuffer.limit()) {
                skip_amount = word_size - imageParams.width;

            }
        }

        img = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_4BYTE_ABGR);
        int x = 0, y = 0;
        // Alpha is taken in row order from the start of the soft mask.
        imageParams.softMask.buffer.position(0);
        byte[] rgb = new byte[] { 0, 0, 0, 0 };
        int i = 1;
        try {
            for (int row = 0; row < imageParams.height; row++) {
                // Each column step reads one byte and writes two pixels, advancing x and wrapping
                // to the next row at width. Decoding ends when the image data or soft mask
                // underflows or a write falls outside the image, and unwritten pixels stay
                // transparent.
                for (int col = 0; col < imageParams.width; col++) {
                    int value = stream.streamBuffer.get() & 0xFF;
                    int index = (value & 0xF0) >> 4;
                    int index2 = (value & 0x0F);

                    for (i = 1; i <= 2; i++) {
                        // Palette entries are read as three bytes at index times 3; for example,
                        // index 10 reads bytes 30 to 32.
                        colorBuffer.position(index * 3);
                        colorBuffer.get(rgb, 0, 3);
                        byte sb = (byte) imageParams.softMask.buffer.get();
                        rgb[3] = sb;
                        img.getRaster().setDataElements(x, y, rgb);
                        if (++x == imageParams.width) {
                            x = 0;
                            y++;
                        }
                        // The second pass of this loop draws the low nibble.
                        index = index2;
                    }
                }
                // Skips the padding bytes detected above after each row.
                stream.streamBuffer.position(skip_amount + stream.streamBuffer.position());
            }
        } catch (BufferUnderflowException e) {
        }catch (ArrayIndexOutOfBoundsException e) {
        }
        return img;
    }

    /**
     * Makes sure stream holds decompressed image data and that the palette stream is decompressed.
     * Errors are passed to the renderer's sendRenderError rather than thrown.
     */
    public BufferedImage constructImage() {

        BufferedImage constructedImage = null;
        try {
            PdfIndirectReference reference = this.imageParams.reference;

            PdfContentStreamRenderer contentRenderer = imageParams.baseDevice;
            // With no reference, or once decompressed, and given either a stream or inline data,
            // the existing stream is reused. In that case imageParams.stream is loaded and
            // decompressed only when stream is null or an inline image is still compressed. Any
            // other case, including a reference not yet decompressed, fetches the referenced
            // object from the document reader and decompresses it.
            if((stream!=null||imageParams.direct)&&(reference==null||decompressed)) {
                if(stream==null||(imageParams.direct&&!decompressed))
                {
                    stream = imageParams.stream;
                    contentRenderer.decompByFilters(imageParams.filterTypes, stream);
                    decompressed = true;
                }
            }else{
                stream = (PdfStream) contentRenderer.page.originDoc.reader.getObject(reference);
                contentRenderer.decompByFilters(imageParams.filterTypes, stream);
                decompressed = true;
            }
            try{
                // The palette stream is decompressed on every call. Exceptions here are ignored,
                // so a failure does not discard the image stream already prepared.
                PdfFilter.decompress(imageParams.colorSpace.stream);
            }catch (Exception e) {
            }
        } catch (Exception e) {
            this.imageParams.baseDevice.sendRenderError(e);
        }
        return constructedImage;
    }

    protected BufferedImage getIndexedBufferedImageGray() {
        BufferedImage img = null;
        if (imageParams.bitsPerComponent == 1) {
            return img;
        } else if (imageParams.bitsPerComponent == 4) {
            return img;
        } else if (imageParams.bitsPerComponent == 8) {
        }
        return img;
    }


    /**
     * Expands each 8-bit index into four palette bytes (for example, index 3 copies bytes 12 to
     * 15), building a CMYK buffer four times the data length. That buffer is then converted with
     * convertCMYKtoRGB at the image size.
     */
    protected BufferedImage getIndexedCMYKBufferedImage() {
        BufferedImage img = null;
        stream.streamBuffer.position(0);
        ByteBuffer colorBuffer = imageParams.colorSpace.stream.streamBuffer;
        colorBuffer.position(0);
        byte[] rgb = new byte[4 * stream.streamBuffer.limit()];
        int c = 0, i = 0;
        while (i < stream.streamBuffer.limit()) {
            int index = stream.streamBuffer.get() & 0xFF;
            colorBuffer.position(index * 4);
            colorBuffer.get(rgb, c, 4);
            i++;
            c += 4;

        }
        // The wrap covers the whole expanded array, and convertCMYKtoRGB reads it with absolute
        // offsets from 0.
        ByteBuffer outCMYK = ByteBuffer.wrap(rgb, 0, rgb.length);
        img = convertCMYKtoRGB(outCMYK, imageParams.width, imageParams.height);
        return img;
    }


    /**
     * Converts a four-byte-per-pixel CMYK raster into ABGR, taking alpha from the soft mask in row
     * order. getDataElements fills cmykValues, so the raster must have four byte elements per
     * pixel.
     */
    private BufferedImage convertCmykRasterWithAlpha(WritableRaster rasterData) {
        float C = -1, M = -1, Y = -1, K = -1;
        float cyan = 0f, magenta = 0f, yellow = 0f, black = 1f;
        byte[] cmykValues = new byte[4];
        byte[] rgbValues = null;
        BufferedImage bufferedImage = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_4BYTE_ABGR);
        byte[] dataBuffer = ((DataBufferByte) bufferedImage.getRaster().getDataBuffer()).getData();
        int startOffset = 0;
        imageParams.softMask.buffer.position(0);
        rgbValues = new byte[3];
        for (int i = 0; i < imageParams.height; i++) {
            for (int j = 0; j < imageParams.width; j++) {
                rasterData.getDataElements(j, i, cmykValues);
                cyan = (0xff & cmykValues[0]) / 255f;
                magenta = (0xff & cmykValues[1]) / 255f;
                yellow = (0xff & cmykValues[2]) / 255f;
                black = (0xff & cmykValues[3]) / 255f;

                if (cyan != C || magenta != M || yellow != Y || black != K) {
                    rgbValues = cmykToRgbBytes(cyan, magenta, yellow, black);
                }

                // One soft mask byte per pixel, read relatively after the rewind above.
                byte alphaValue = (byte) imageParams.softMask.buffer.get();
                dataBuffer[startOffset++] = alphaValue;
                dataBuffer[startOffset++] = rgbValues[2];
                dataBuffer[startOffset++] = rgbValues[1];
                dataBuffer[startOffset++] = rgbValues[0];
            }
        }
        return bufferedImage;
    }

    /**
     * Builds an 8-bit IndexColorModel image directly over the index bytes, so no per-pixel palette
     * lookup happens here. Any exception yields null.
     */
    protected BufferedImage get8BPCIndexedRGBImage() {
        BufferedImage img = null;
        try{
            stream.streamBuffer.position(0);
            ByteBuffer colorBuffer = imageParams.colorSpace.stream.streamBuffer;
            colorBuffer.position(0);

            byte[] indices = new byte[imageParams.width * imageParams.height];
            // Copies at most width times height indices. Shorter data leaves the rest at 0, which
            // shows palette entry 0.
            if(indices.length < stream.streamBuffer.limit())
                stream.streamBuffer.get(indices, 0, indices.length);
            else
                stream.streamBuffer.get(indices, 0, stream.streamBuffer.limit());
            DataBufferByte dataBuffer = new DataBufferByte(indices, indices.length);
            // One band with pixel stride 1 and scanline stride width, so byte y*width + x is pixel
            // (x, y).
            WritableRaster raster = Raster.createWritableRaster(
                    new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, imageParams.width, imageParams.height, 1, imageParams.width, new int[] { 0 }),
                    dataBuffer, null);

            // The whole palette stream becomes the colour map. Its entry count is the byte count
            // divided by numComponents; for example, 768 bytes over 3 gives 256.
            byte[] cm = new byte[colorBuffer.limit()];

            colorBuffer.get(cm);

            IndexColorModel icm = null;
            // Without alpha, IndexColorModel reads three bytes per entry from cm.
            icm = new IndexColorModel(8, cm.length / ((ColorSpace2) imageParams.colorSpace).numComponents, cm, 0, false);

            img = new BufferedImage(icm, raster, false, null);
        }catch (Exception e) {
        }
        return img;
    }

    /**
     * Picks a CMYK raster converter. validColors means the raster holds only the components in
     * cmykList; otherwise there are four bytes per pixel. A soft mask adds alpha.
     */
    protected BufferedImage convertCMYK2RGB(WritableRaster data) {
        BufferedImage img = null;
        if (imageParams.colorSpace.validColors) {
            if (imageParams.softMask != null)
                img = convertCmykRasterMasked(data);
            else {
                img = convertCmykRasterToRgb(data);
            }
        } else {
            if (imageParams.softMask != null)
                img = convertCmykRasterWithAlpha(data);
            else
                img = convertCMYKtoRGBthroughDataBuffer(data);
        }
        return img;
    }

    /**
     * Combines an image with its soft mask into ABGR. If the mask has only a decoder, it is
     * decoded to an image, and a mask byte equal to 1 makes the pixel transparent while any other
     * value makes it opaque. Otherwise the raw mask bytes become alpha directly. The colour bytes
     * are read as three per pixel in B, G, R order and land at 4i + 1 to 4i + 3.
     */
    protected BufferedImage getSoftMaskedImage(BufferedImage image) throws IOException {
        BufferedImage img = null;
        if (imageParams.softMask.buffer == null && imageParams.softMask.decoder != null) {
            img = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_4BYTE_ABGR);
            BufferedImage tempSMask = imageParams.softMask.decoder.constructImage();


            WritableRaster rasterData = null;

            // Equal sizes reuse the image's own raster, which must then be byte-backed with three
            // bytes per pixel for the copy below.
            if (imageParams.softMask.width == imageParams.width && imageParams.softMask.height == imageParams.height) {
                rasterData = image.getRaster();
            } else {
                /** draw the image into a 3-byte BGR image of the soft mask's size **/
                BufferedImage stretchedImg = new BufferedImage(imageParams.softMask.width, imageParams.softMask.height,
                        BufferedImage.TYPE_3BYTE_BGR);
                // Drawing at the target size scales the image onto exactly the mask's pixel grid,
                // so pixel i lines up with mask element i.
                Graphics2D g2dImg = stretchedImg.createGraphics();
                g2dImg.drawImage(image, 0, 0, imageParams.softMask.width, imageParams.softMask.height, null);
                g2dImg.dispose();
                rasterData = stretchedImg.getRaster();
            }

            DataBuffer dataBuffer = rasterData.getDataBuffer();

            DataBufferByte dataBufferRGB = null;

            WritableRaster rasterDataRGB = img.getRaster();

            dataBufferRGB = (DataBufferByte) rasterDataRGB.getDataBuffer();

            DataBuffer dataBufferRGBBufferByte = dataBufferRGB;

            DataBuffer dataBufferTempSmask = null;

            WritableRaster rasterDataTempSMask = tempSMask.getRaster();
            dataBufferTempSmask = rasterDataTempSMask.getDataBuffer();

            // If either instanceof check fails, img is returned with all bytes 0, which is fully
            // transparent.
            if (dataBuffer instanceof DataBufferByte) {

                DataBufferByte dbbi = (DataBufferByte) dataBuffer;
                byte dataRGB[] = dbbi.getData();

                if (dataBufferTempSmask instanceof DataBufferByte) {

                    DataBufferByte dbb = (DataBufferByte) dataBufferTempSmask;
                    DataBufferByte dDeb = (DataBufferByte) dataBufferRGBBufferByte;

                    byte data[] = dbb.getData();

                    byte data1[] = dDeb.getData();
                    // Iterates over the mask's pixel count, which in the equal-size branch is also
                    // the image's.
                    for (int i = 0; i < (imageParams.softMask.width * imageParams.softMask.height); i++) {
                        /**
                         * mask value 1 is transparent, any other value is opaque
                         **/
                        if (data[i] == 1)
                            data1[4 * i] = 0;
                        else
                            data1[4 * i] = (byte) 0xFF;

                        data1[4 * i + 1] = dataRGB[3 * i];
                        data1[4 * i + 2] = dataRGB[3 * i + 1];
                        data1[4 * i + 3] = dataRGB[3 * i + 2];
                    }
                }
            }
        } else {
            // Copies the mask bytes, rewinding before and after, so the buffer is left at position
            // 0 for later readers.
            byte[] smaskData = new byte[imageParams.softMask.buffer.limit()];
            imageParams.softMask.buffer.rewind();
            imageParams.softMask.buffer.get(smaskData);
            imageParams.softMask.buffer.rewind();

            // Here the output takes the soft mask's size, not the image's.
            img = new BufferedImage(imageParams.softMask.width, imageParams.softMask.height, BufferedImage.TYPE_4BYTE_ABGR);

            BufferedImage stretchedImg = new BufferedImage(imageParams.softMask.width, imageParams.softMask.height, BufferedImage.TYPE_3BYTE_BGR);
            Graphics2D g2dImg = stretchedImg.createGraphics();
            g2dImg.drawImage(image, 0, 0, imageParams.softMask.width, imageParams.softMask.height, null);
            g2dImg.dispose();
            WritableRaster rasterData = stretchedImg.getRaster();
            DataBuffer dataBuffer = rasterData.getDataBuffer();

            DataBufferByte dataBufferARGB = (DataBufferByte) img.getRaster().getDataBuffer();

            if (dataBuffer instanceof DataBufferByte) {

                DataBufferByte dbbi = (DataBufferByte) dataBufferARGB;
                byte dataARGB[] = dbbi.getData();


                DataBufferByte dbb = (DataBufferByte) dataBuffer;
                byte rgb[] = dbb.getData();
                for (int i = 0; i < (imageParams.softMask.width * imageParams.softMask.height); i++) {
                    // Mask byte i is the alpha of pixel i and is stored first in each ABGR group.
                    dataARGB[4 * i] = smaskData[i];
                    dataARGB[4 * i + 1] = rgb[3 * i];
                    dataARGB[4 * i + 2] = rgb[3 * i + 1];
                    dataARGB[4 * i + 3] = rgb[3 * i + 2];
                }
            }

        }
        return img;
    }

    /**
     * Converts a packed CMYK byte raster, four bytes per pixel, into a three-byte BGR image. If
     * either buffer is not byte-backed, the image is returned all black.
     */
    protected BufferedImage convertCMYKtoRGBthroughDataBuffer(WritableRaster data) {
        BufferedImage img = null;

        img = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_3BYTE_BGR);

        DataBuffer dataBufferBGR = img.getRaster().getDataBuffer();

        DataBuffer dataBufferCMYK = data.getDataBuffer();
        if (dataBufferCMYK instanceof DataBufferByte && dataBufferBGR instanceof DataBufferByte) {

            DataBufferByte dbbi = (DataBufferByte) dataBufferBGR;
            byte dataBGR[] = dbbi.getData();

            DataBufferByte dbb = (DataBufferByte) dataBufferCMYK;
            byte cmyk[] = dbb.getData();
            byte[] rgbValues = new byte[3];
            float C = -1, M = -1, Y = -1, K = -1;
            float cyan = 0f, magenta = 0f, yellow = 0f, black = 1f;
            for (int i = 0, j = 0; i < cmyk.length; i += 4) {
                cyan = (0xff & cmyk[i]) / 255f;
                magenta = (0xff & cmyk[i + 1]) / 255f;
                yellow = (0xff & cmyk[i + 2]) / 255f;
                black = (0xff & cmyk[i + 3]) / 255f;

                // C, M, Y and K remember the last converted pixel, starting at -1 so the first
                // pixel always converts. A run of equal pixels, for example a flat area of 00 00
                // 00 FF, converts once and reuses rgbValues.
                if (cyan != C || magenta != M || yellow != Y || black != K) {
                    C = cyan;
                    M = magenta;
                    Y = yellow;
                    K = black;
                    rgbValues = cmykToRgbBytes(cyan, magenta, yellow, black);
                }
                dataBGR[j++] = rgbValues[2];// B
                dataBGR[j++] = rgbValues[1];// G
                dataBGR[j++] = rgbValues[0];// R
            }

        }
        return img;
    }

    /**
     * Expands 4-bit indices, high nibble first, after skipping row padding found the same way as
     * in get4BPCIndexedMaskedImage. Each index is then looked up as four palette bytes, and the
     * CMYK result goes through convertCMYKtoRGB.
     */
    protected BufferedImage get4BPCIndexedCMYKBufferedImage() {
        BufferedImage img = null;
        stream.streamBuffer.position(0);
        int x = 0, y = 0, c = 0, i = 0;

        int bytes_per_row = 2;


        int word_size = imageParams.width;
        // Determine if there is some extra padding at end of each line
        if (imageParams.width * imageParams.height < stream.streamBuffer.limit() * 2) {
            while (((word_size * imageParams.height) / 2) != stream.streamBuffer.limit()
                    && word_size * imageParams.height < stream.streamBuffer.limit() * 2) {
                word_size = imageParams.width + imageParams.width % bytes_per_row;
                bytes_per_row += 2;
            }
        }
        int skip_amount = 0;

        if (word_size >= imageParams.width) {
            int evenNumberCheck = word_size * imageParams.height / 2;
            if (evenNumberCheck == stream.streamBuffer.limit()) {
                skip_amount = word_size - imageParams.width;
            }
        }
        // One byte per pixel. The decode loop writes two entries per byte read, and filling past
        // the end is caught and ends decoding.
        byte[] pixel_image_data = new byte[imageParams.width * imageParams.height];


        try {
            stream.streamBuffer.position(0);
            for (y = 0; y < imageParams.height; y++) {
                for (x = 0; x < imageParams.width; x++) {
                    int bitstring = stream.streamBuffer.get() & 0xFF;

                    byte byte1 = (byte) ((bitstring & 0xF0) >> 4);
                    byte byte2 = (byte) ((bitstring & 0xF));
                    pixel_image_data[i++] = byte1;
                    pixel_image_data[i++] = byte2;
                }
                // move past the padding at the end of the row
                stream.streamBuffer.position(skip_amount + stream.streamBuffer.position());
            }

        } catch (BufferUnderflowException e) {
        }
        catch (ArrayIndexOutOfBoundsException e) {
        }


        // The nibble array is re-read as a buffer of indices, one per pixel.
        ByteBuffer indicesBuffer = ByteBuffer.wrap(pixel_image_data, 0, pixel_image_data.length);
        indicesBuffer.position(0);
        ByteBuffer colorBuffer = imageParams.colorSpace.stream.streamBuffer;
        colorBuffer.position(0);

        c = 0;
        i = 0;
        int index = 0, temp = 0;

        int colorComponent = ((ColorSpace2) imageParams.colorSpace).highIndex;
        byte[] rgb = new byte[4 * indicesBuffer.limit()];

        // Indices above highIndex are clamped; for example, with highIndex 3 a nibble of 9 reads
        // the entry at bytes 12 to 15.
        while (i < indicesBuffer.limit()) {
            index = indicesBuffer.get() & 0xFF;
            if (index <= colorComponent) {
                temp = index;
            } else
                temp = colorComponent;
            colorBuffer.position(temp * 4);
            colorBuffer.get(rgb, c, 4);
            i++;
            c += 4;

        }
        // Four CMYK bytes per pixel, in index order, for convertCMYKtoRGB.
        ByteBuffer outCMYK = ByteBuffer.wrap(rgb, 0, rgb.length);

        img = convertCMYKtoRGB(outCMYK, imageParams.width, imageParams.height);
        return img;
    }


    /**
     * Converts CMYK samples to an RGB image, taking the alpha from the soft mask when present.
     * 
     * @param cmykBuffer
     *            the buffer holding the CMYK samples.
     * @param width
     *            the width of the image data in pixels.
     * @param height
     *            the height of the image data in pixels.
     * @return the converted image.
     */
    protected BufferedImage convertCMYKtoRGB(ByteBuffer cmykBuffer, int width, int height) {
        BufferedImage img = null;
        byte[] rgb = null;
        int index = 0;
        float C = -1, M = -1, Y = -1, K = -1;
        float cyan = 0f, magenta = 0f, yellow = 0f, black = 1f;
        boolean invert = false;
        boolean hasCyanValues = false, hasMagentaValues = false, hasYellowValues = false, hasBlackValues = false;
        // A Decode array of [1, 0] for every component, given as eight values or two, flips each
        // sample to 255 minus the byte. For example, byte 0xC0 (-64 as a Java byte) gives 319,
        // which casts back to 63, the same as 255 - 192.
        if (imageParams.decode != null && ((imageParams.decode.length == 8
                && ((imageParams.decode[0] == 1.0 && imageParams.decode[1] == 0) && (imageParams.decode[2] == 1.0 && imageParams.decode[3] == 0) 
                        && (imageParams.decode[4] == 1.0 && imageParams.decode[5] == 0) && (imageParams.decode[6] == 1.0 && imageParams.decode[7] == 0)))
                || (imageParams.decode.length == 2 && (imageParams.decode[0] == 1.0 && imageParams.decode[1] == 0))))
            invert = true;

        // validColors means only the components named in cmykList are present per pixel, read in
        // cyan, magenta, yellow, black order. Absent ones keep the defaults set below.
        if (imageParams.colorSpace.validColors) {
            for (int i = 0; i < imageParams.colorSpace.cmykList.size(); i++) {
                if (imageParams.colorSpace.cmykList.get(i).equals(PdfCCITTCode.decodeString("")))
                    hasCyanValues = true;
                else if (imageParams.colorSpace.cmykList.get(i).equals(PdfSearchElement.decodeString("")))
                    hasMagentaValues = true;
                else if (imageParams.colorSpace.cmykList.get(i).equals(PdfCCITTCode.decodeString("")))
                    hasYellowValues = true;
                else if (imageParams.colorSpace.cmykList.get(i).equals(PdfSearchElement.decodeString("")))
                    hasBlackValues = true;
            }
            // Defaults for absent components: no cyan, magenta or yellow, and black at 1.
            cyan = 0;
            magenta = 0f;
            yellow = 0f;
            black = 1f;

            // With soft mask bytes available, the result is ABGR, with alpha taken from the mask
            // one byte per pixel in row order.
            if (imageParams.softMask != null && imageParams.softMask.buffer != null) {
                img = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
                byte[] dataBuffer = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
                int dIx = 0;
                imageParams.softMask.buffer.position(0);

                rgb = new byte[3];
                byte[] rgbValues = new byte[4];
                int sx = 0;

                for (int i = 0; i < height; i++) {
                    for (int j = 0; j < width; j++) {

                        if (hasCyanValues) {
                            // Absolute get(sx) leaves cmykBuffer's position untouched, so the
                            // caller's buffer state is not changed.
                            byte cyanByte = cmykBuffer.get(sx);
                            if (invert)
                                cyanByte = (byte) (255 - cyanByte);
                            cyan = (0xff & cyanByte) / 255f;
                            sx++;
                        }
                        if (hasMagentaValues) {
                            byte magentaByte = cmykBuffer.get(sx);
                            if (invert)
                                magentaByte = (byte) (255 - magentaByte);
                            magenta = (0xff & magentaByte) / 255f;
                            sx++;
                        }
                        if (hasYellowValues) {
                            byte yellowByte = cmykBuffer.get(sx);
                            if (invert)
                                yellowByte = (byte) (255 - yellowByte);
                            yellow = (0xff & yellowByte) / 255f;
                            sx++;
                        }
                        if (hasBlackValues) {
                            byte blackByte = cmykBuffer.get(sx);
                            if (invert)
                                blackByte = (byte) (255 - blackByte);
                            black = (0xff & blackByte) / 255f;
                            sx++;
                        }

                        // Conversion is cached: the last C, M, Y and K are kept so runs of
                        // identical pixels reuse rgb, and the -1 start forces the first
                        // conversion.
                        if (cyan != C || magenta != M || yellow != Y || black != K) {
                            rgb = cmykToRgbBytes(cyan, magenta, yellow, black);
                            // The RGB bytes go into rgbValues[0..2]; index 3 is refilled with
                            // alpha for every pixel.
                            System.arraycopy(rgb, 0, rgbValues, 0, 3);
                            C = cyan;
                            M = magenta;
                            Y = yellow;
                            K = black;
                        }
                        rgbValues[3] = imageParams.softMask.buffer.get();

                        // ABGR byte order: alpha first, red last.
                        dataBuffer[dIx++] = rgbValues[3];
                        dataBuffer[dIx++] = rgbValues[2];
                        dataBuffer[dIx++] = rgbValues[1];
                        dataBuffer[dIx++] = rgbValues[0];

                    }
                }
            } else {
                // No usable soft mask: plain three-byte BGR output.
                img = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
                byte[] dataBuffer = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
                int dIx = 0;

                rgb = new byte[3];
                int sx = 0;

                for (int i = 0; i < height; i++) {
                    for (int j = 0; j < width; j++) {

                        if (hasCyanValues) {
                            byte cyanByte = cmykBuffer.get(sx);
                            if (invert)
                                cyanByte = (byte) (255 - cyanByte);
                            cyan = (0xff & cyanByte) / 255f;
                            sx++;
                        }
                        if (hasMagentaValues) {
                            byte magentaByte = cmykBuffer.get(sx);
                            if (invert)
                                magentaByte = (byte) (255 - magentaByte);
                            magenta = (0xff & magentaByte) / 255f;
                            sx++;
                        }
                        if (hasYellowValues) {
                            byte yellowByte = cmykBuffer.get(sx);
                            if (invert)
                                yellowByte = (byte) (255 - yellowByte);
                            yellow = (0xff & yellowByte) / 255f;
                            sx++;
                        }
                        if (hasBlackValues) {
                            byte blackByte = cmykBuffer.get(sx);
                            if (invert)
                                blackByte = (byte) (255 - blackByte);
                            black = (0xff & blackByte) / 255f;
                            sx++;
                        }

                        if (cyan != C || magenta != M || yellow != Y || black != K) {
                            rgb = cmykToRgbBytes(cyan, magenta, yellow, black);
                            C = cyan;
                            M = magenta;
                            Y = yellow;
                            K = black;
                        }

                        dataBuffer[dIx++] = rgb[2];
                        dataBuffer[dIx++] = rgb[1];
                        dataBuffer[dIx++] = rgb[0];
                    }
                }
            }
        } else {
            // Without validColors every pixel has all four components, read at index, index + 1,
            // index + 2 and index + 3.
            if (imageParams.softMask != null && imageParams.softMask.buffer != null) {
                img = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
                byte[] dataBuffer = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
                index = 0;
                imageParams.softMask.buffer.position(0);
                int dIx = 0;
                rgb = new byte[4];
                byte[] rgbValues = new byte[3];
                dIx = 0;
                for (int i = 0; i < height; i++) {
                    for (int j = 0; j < width; j++) {
                        byte cyanByte = cmykBuffer.get(index);
                        if (invert)
                            cyanByte = (byte) (255 - cyanByte);
                        cyan = (0xff & cyanByte) / 255f;
                        index++;
                        byte magentaByte = cmykBuffer.get(index);
                        if (invert)
                            magentaByte = (byte) (255 - magentaByte);
                        magenta = (0xff & magentaByte) / 255f;
                        index++;
                        byte yellowByte = cmykBuffer.get(index);
                        if (invert)
                            yellowByte = (byte) (255 - yellowByte);
                        yellow = (0xff & yellowByte) / 255f;
                        index++;
                        byte blackByte = cmykBuffer.get(index);
                        if (invert)
                            blackByte = (byte) (255 - blackByte);
                        black = (0xff & blackByte) / 255f;
                        index++;

                        if (cyan != C || magenta != M || yellow != Y || black != K) {
                            rgbValues = cmykToRgbBytes(cyan, magenta, yellow, black);
                            // Only the colour bytes are replaced; rgb[3] is set from the soft mask
                            // just below for every pixel.
                            System.arraycopy(rgbValues, 0, rgb, 0, 3);
                            C = cyan;
                            M = magenta;
                            Y = yellow;
                            K = black;
                        }
                        rgb[3] = imageParams.softMask.buffer.get();

                        dataBuffer[dIx++] = rgb[3];
                        dataBuffer[dIx++] = rgb[2];
                        dataBuffer[dIx++] = rgb[1];
                        dataBuffer[dIx++] = rgb[0];
                    }
                }
            } else {

                // Without soft mask bytes, four CMYK bytes per pixel become three BGR bytes.
                img = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
                byte[] dataBuffer = ((DataBufferByte) img.getRaster().getDataBuffer()).getData();
                index = 0;
                int dIx = 0;
                rgb = new byte[3];
                for (int i = 0; i < height; i++) {
                    for (int j = 0; j < width; j++) {
                        byte cyanByte = cmykBuffer.get(index);
                        if (invert)
                            cyanByte = (byte) (255 - cyanByte);
                        cyan = (0xff & cyanByte) / 255f;
                        index++;
                        byte magentaByte = cmykBuffer.get(index);
                        if (invert)
                            magentaByte = (byte) (255 - magentaByte);
                        magenta = (0xff & magentaByte) / 255f;
                        index++;
                        byte yellowByte = cmykBuffer.get(index);
                        if (invert)
                            yellowByte = (byte) (255 - yellowByte);
                        yellow = (0xff & yellowByte) / 255f;
                        index++;
                        byte blackByte = cmykBuffer.get(index);
                        if (invert)
                            blackByte = (byte) (255 - blackByte);
                        black = (0xff & blackByte) / 255f;
                        index++;

                        if (cyan != C || magenta != M || yellow != Y || black != K) {
                            rgb = cmykToRgbBytes(cyan, magenta, yellow, black);

                            C = cyan;
                            M = magenta;
                            Y = yellow;
                            K = black;
                        }
                        // BGR byte order, the reverse of rgb.
                        dataBuffer[dIx++] = rgb[2];
                        dataBuffer[dIx++] = rgb[1];
                        dataBuffer[dIx++] = rgb[0];
                    }
                }

            }
        }
        return img;
    }

    /**
     * Splits the image height into patches of the given height; the last patch holds the rest.
     * 
     * @param patchHeight
     *            the height of each patch
     */
    public void createImageHeightToPatches(int patchHeight) {
        int height_to_render = patchHeight;
        int imageHeight = this.imageParams.height;
        // A new list replaces any earlier split on every call.
        this.patchHeights = new ArrayList();
        int n = imageHeight;

        // Example, height 100 with patch 40: 60 and then 20 remain after two full patches, and the
        // remainder is added, giving [40, 40, 20]. Height 80 gives [40, 40], because the loop
        // stops when exactly one patch remains and that patch is added as the remainder.
        while (n - height_to_render > 0) {
            this.patchHeights.add(new Integer(height_to_render));
            n = n - height_to_render;
        }

        if (n != 0)
            this.patchHeights.add(new Integer(n));
    }

    /**
     * Maps 8-bit indices through the palette into ABGR, with alpha from the soft mask. The
     * clamping, offset and early-return rules match get8BPCIndexedGrayImage.
     */
    protected BufferedImage get8BPCIndexedRGBAImage() {
        BufferedImage img = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_4BYTE_ABGR);
        imageParams.softMask.buffer.position(0);

        stream.streamBuffer.position(0);

        ByteBuffer colorBuffer = imageParams.colorSpace.stream.streamBuffer;
        colorBuffer.position(0);

        int x = 0, y = 0;
        byte[] rgb = new byte[4];
        int num = ((ColorSpace2) imageParams.colorSpace).numComponents;

        for (y = 0; y < imageParams.height; y++) {
            if (stream.streamBuffer.position() >= stream.streamBuffer.limit())
                return img;
            for (x = 0; x < imageParams.width && stream.streamBuffer.position() < stream.streamBuffer.limit(); x++) {
                byte indice = (byte) stream.streamBuffer.get();
                int index = indice & 0xFF;
                ByteBuffer tmpColorBuff = null;
                if (index < 0) {
                    tmpColorBuff = colorBuffer;
                    index = 0;
                } else {
                    tmpColorBuff = colorBuffer;
                    if (index > ((ColorSpace2) imageParams.colorSpace).highIndex)
                        index = ((ColorSpace2) imageParams.colorSpace).highIndex;
                }
                tmpColorBuff.position(index * num);
                tmpColorBuff.get(rgb, 0, num);
                // When the soft mask runs out, a three-component palette leaves rgb[3] at the
                // previous alpha, or 0 if no mask byte was ever read.
                if (imageParams.softMask.buffer.position() < imageParams.softMask.buffer.limit()) {
                    byte sb = (byte) imageParams.softMask.buffer.get();
                    rgb[3] = sb;
                    img.getRaster().setDataElements(x, y, rgb);
                }
                img.getRaster().setDataElements(x, y, rgb);
            }
        }
        return img;
    }


    /**
     * Constructor
     * 
     * @param depthComponent
     */
    PdfImageDecoder(DecoderBuffer depthComponent) {
        // Keeps the parameter object itself, so changes made here to its mask, width and height
        // are seen by every other holder of it.
        imageParams = depthComponent;
    }

    /**
     * Colour-key masking: indices inside [values[0], values[1]], compared after clamping to
     * highIndex, become transparent white, and all others take their palette colour at full alpha.
     * Example, values {5, 9}: index 7 is transparent, and index 12 shows palette entry 12.
     */
    protected BufferedImage get8BPCColorKeyMaskIndexedImage() {
        BufferedImage img = null;

        try{
            img = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_4BYTE_ABGR);
            int x = 0, y = 0;
            byte[] rgb = { 0, 0, 0, 0 };
            ByteBuffer indicesBuffer = stream.streamBuffer;
            indicesBuffer.position(0);


            ByteBuffer colorBuffer = imageParams.colorSpace.stream.streamBuffer;
            colorBuffer.position(0);

            int num = ((ColorSpace2) imageParams.colorSpace).numComponents;

            for (y = 0; y < imageParams.height; y++) {

                for (x = 0; x < imageParams.width; x++) {

                    int index = indicesBuffer.get() & 0xFF;
                    int colindex = 0;
                    if (index < 0) {
                        colindex = 0;
                        index = colindex;
                    } else {
                        if (index > ((ColorSpace2) imageParams.colorSpace).highIndex)
                            index = ((ColorSpace2) imageParams.colorSpace).highIndex;
                        colindex = index;
                    }

                    // colindex equals index after the clamp, so both bounds test the same clamped
                    // value.
                    if (colindex >= imageParams.mask.values[0] && index <= imageParams.mask.values[1]) {
                        rgb = new byte[] { (byte) 255, (byte) 255, (byte) 255, 0 };
                        img.getRaster().setDataElements(x, y, rgb);

                    } else {
                        colorBuffer.position(index * num);
                        colorBuffer.get(rgb, 0, num);
                        // Alpha is forced opaque after copying numComponents palette bytes.
                        rgb[3] = (byte) 0xFF;
                        img.getRaster().setDataElements(x, y, rgb);

                    }
                }
            }
        }catch (Exception e) {
            this.imageParams.baseDevice.sendRenderError(e);
        }
        return img;
    }

    /**
     * Decodes the soft mask data, rather than the image data, as a 1-bit image at the soft mask's
     * size. It does this by swapping stream.streamBuffer and the imageParams width and height
     * while the method runs. Bit 0 maps to white and bit 1 to the palette's first entry. The saved
     * buffer and dimensions are put back only at the end.
     */
    protected BufferedImage create1BPCIndexImage_Specialcase() {

        ByteBuffer sB = stream.streamBuffer;

        int tempWidth = imageParams.width;
        int tempHeight = imageParams.height;

        // A duplicate shares the mask's bytes but has its own position, so reading it does not
        // move softMask.buffer.
        stream.streamBuffer = this.imageParams.softMask.buffer.duplicate();

        imageParams.width = this.imageParams.softMask.width;
        imageParams.height = this.imageParams.softMask.height;

        BufferedImage img = null;
        byte[] rgb = null;
        byte[] color = null;
        stream.streamBuffer.position(0);
        ByteBuffer cBuff = imageParams.colorSpace.stream.getBuffer();
        byte[] tempC = new byte[cBuff.limit()];
        cBuff.position(0);
        cBuff.get(tempC, 0, cBuff.limit());

        if (imageParams.colorSpace.colorSpaceType == 4) {
            rgb = new byte[] { tempC[0], tempC[0], tempC[0] };
            color = new byte[] { tempC[1], tempC[1], tempC[1] };
        } else if (imageParams.colorSpace.colorSpaceType == 5) {
            img = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_3BYTE_BGR);
            rgb = new byte[] { tempC[0], tempC[1], tempC[2] };
            color = new byte[] { tempC[3], tempC[4], tempC[5] };

        } else if (imageParams.colorSpace.colorSpaceType == 6) {
            rgb = new byte[] { tempC[0], tempC[1], tempC[2], tempC[3] };
            int[] RGBColor = convertCMYK2RGB(rgb[0], rgb[1], rgb[2], rgb[3]);
            rgb = new byte[] { (byte) RGBColor[0], (byte) RGBColor[1], (byte) RGBColor[2] };

            color = new byte[] { tempC[4], tempC[5], tempC[6], tempC[7] };
            int[] RGBColor1 = convertCMYK2RGB(color[0], color[1], color[2], color[3]);
            color = new byte[] { (byte) RGBColor1[0], (byte) RGBColor1[1], (byte) RGBColor1[2] };

        }

        // Same byte-aligned bit expansion as in create1BPCIndexImage, one byte of 0 or 1 per
        // pixel.
        byte[] bits = new byte[imageParams.width * imageParams.height];
        int j = 0, width_cnt = 0, bitstring = 0, bit = 0;
        int i = 0, k = 0;
        stream.streamBuffer.position(0);
        try {
            for (j = 0; j < imageParams.height; j++) {
                width_cnt = 0;
                while ((width_cnt < imageParams.width) && (i < imageParams.width * imageParams.height)) {
                    bitstring = stream.streamBuffer.get() & 0xFF;
                    bit = 0x80;
                    for (k = 7; k >= 0; k--) {
                        if (width_cnt >= imageParams.width) {
                            width_cnt = 0;
                            break;
                        }
                        byte b = (byte) ((bitstring & bit) >> k);
                        width_cnt++;
                        bits[i++] = b;
                        bit /= 2;
                    }
                }
            }

        } catch (BufferUnderflowException e) {
        }


        DataBufferByte dataBuffer = new DataBufferByte(bits, bits.length);
        WritableRaster raster = Raster.createWritableRaster(
                new SinglePixelPackedSampleModel(DataBuffer.TYPE_BYTE, imageParams.width, imageParams.height, imageParams.width, new int[] { 0xff }),
                dataBuffer, null);
        IndexColorModel icm = null;

        // Every byte of the second palette entry becomes 255, so it is white before being placed
        // first in the colour map.
        for (int l = 0; l < color.length;) {
            color[l++] = (byte) 255;
        }
        byte[] cm = new byte[color.length + rgb.length];
        System.arraycopy(color, 0, cm, 0, color.length);
        System.arraycopy(rgb, 0, cm, color.length, rgb.length);
        icm = new IndexColorModel(1, 2, cm, 0, false);

        img = new BufferedImage(icm, raster, false, null);
        // Puts back the saved image buffer when there was one; width and height are then reset
        // from the saved values.
        if (sB != null)
            stream.streamBuffer = sB;
        imageParams.width = tempWidth;
        imageParams.height = tempHeight;
        return img;
    }

    /**
     * Converts CMYK (each 0..1) to RGB bytes by weighting each ink combination with a fixed RGB colour.
     */
    private byte[] cmykToRgbBytes(float C, float M, float Y, float K) {
        // Each product below weights one of the sixteen on/off ink combinations. The weights sum
        // to 1, with W as bare paper, and each weight adds a fixed fraction of R, G and B. Only
        // full C, M, Y and K together has no term, so it contributes black.
        float c1 = 1 - C, m1 = 1 - M, y1 = 1 - Y, k1 = 1 - K;
        float W = c1 * m1 * y1 * k1;
        float R = W, G = W, B = W;
        // Example, pure black (K = 1, others 0): only this weight is 1, so the result is .1373,
        // .1216 and .1255 times 255, which gives bytes 35, 31, 32.
        float x = c1 * m1 * y1 * K;
        R += .1373f * x;
        G += .1216f * x;
        B += .1255f * x;
        x = c1 * m1 * Y * k1;
        R += x;
        G += .949f * x;
        x = c1 * m1 * Y * K;
        R += .1098f * x;
        G += .102f * x;
        x = c1 * M * y1 * k1;
        R += .9255f * x;
        B += .549f * x;
        R += .1412f * (c1 * M * y1 * K);
        x = c1 * M * Y * k1;
        R += .9294f * x;
        G += .1098f * x;
        B += .1412f * x;
        R += .1333f * (c1 * M * Y * K);
        // Example, pure cyan: this weight is 1, giving R 0, G .6784 and B .9373, which are bytes
        // 0, 172, 239.
        x = C * m1 * y1 * k1;
        G += .6784f * x;
        B += .9373f * x;
        x = C * m1 * y1 * K;
        G += .0588f * x;
        B += .1412f * x;
        x = C * m1 * Y * k1;
        G += .651f * x;
        B += .3137f * x;
        G += .0745f * (C * m1 * Y * K);
        x = C * M * y1 * k1;
        R += .1804f * x;
        G += .1922f * x;
        B += .5725f * x;
        B += .0078f * (C * M * y1 * K);
        x = C * M * Y * k1;
        R += .2118f * x;
        G += .2119f * x;
        B += .2235f * x;
        // For inputs in 0..1 each channel stays within 0..1, since the weights sum to 1 and every
        // coefficient is at most 1. A value of 1.0 gives 255, stored as the byte -1.
        return new byte[] { (byte) (int) (R * 255), (byte) (int) (G * 255), (byte) (int) (B * 255) };
    }

    /**
     * Unpacks two bytes per pixel: cyan and magenta in the first byte's high and low nibbles,
     * yellow and black in the second's. Each is scaled by 1/15, and the result is written as
     * opaque RGB ints. Example: bytes 0xF0 0x0F give C 1, M 0, Y 0, K 1.
     */
    protected BufferedImage convert4BPCCMYKtoRGB(ByteBuffer cmykBuffer, int width, int height) {
        float C = -1, M = -1, Y = -1, K = -1;
        int[] rgb = new int[3];
        int index = 0;
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        DataBuffer dataBuffer = img.getRaster().getDataBuffer();
        // TYPE_INT_RGB images are backed by a DataBufferInt, so this check holds for the image
        // created above.
        if (dataBuffer instanceof DataBufferInt) {
            int[] pixels = ((DataBufferInt) dataBuffer).getData();
            int dIx = 0;
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    // two 4-bit components per byte
                    float cyan = (cmykBuffer.get(index) & 0xF0) >> 4;
                    float magenta = cmykBuffer.get(index) & 0x0F;
                    index++;
                    float yellow = (cmykBuffer.get(index) & 0xF0) >> 4;
                    float black = cmykBuffer.get(index) & 0x0F;
                    index++;
                    // Caches the last nibble values, starting at -1 so the first pixel always
                    // converts.
                    if (cyan != C || magenta != M || yellow != Y || black != K) {
                        rgb = convertCMYK2RGB(cyan / 15f, magenta / 15f, yellow / 15f, black / 15f);
                        C = cyan;
                        M = magenta;
                        Y = yellow;
                        K = black;
                    }
                    // Color packs the clamped 0..255 channels with full alpha, and TYPE_INT_RGB
                    // ignores the alpha byte.
                    pixels[dIx++] = new Color(rgb[0], rgb[1], rgb[2]).getRGB();
                }
            }
        }
        return img;
    }

    /**
     * Builds a 4-bit IndexColorModel image over one byte per pixel. Two nibbles are expanded from
     * each data byte after row padding is detected as in get4BPCIndexedMaskedImage.
     */
    protected BufferedImage get4BPCIndexedRGBImage() {
        int i = 0;
        int bytes_per_row = 2;
        int word_size = imageParams.width;
        // Determine if there is some extra padding at end of each line
        if (imageParams.width * imageParams.height < stream.streamBuffer.limit() * 2) {
            while (word_size * imageParams.height / 2 != stream.streamBuffer.limit()
                    && word_size * imageParams.height < stream.streamBuffer.limit() * 2) {
                word_size = imageParams.width + imageParams.width % bytes_per_row;
                bytes_per_row += 2;
            }
        }
        int skip_amount = 0;
        // Padding is skipped only when word_size reproduces the byte count exactly.
        if (word_size >= imageParams.width && word_size * imageParams.height / 2 == stream.streamBuffer.limit()) {
            skip_amount = word_size - imageParams.width;
        }
        // Decoding stops quietly on underflow or when this array fills. Entries not reached stay
        // 0, which is palette entry 0.
        byte[] pixel_image_data = new byte[imageParams.width * imageParams.height];
        try {
            stream.streamBuffer.position(0);
            for (int y = 0; y < imageParams.height; y++) {
                for (int x = 0; x < imageParams.width; x++) {
                    int bitstring = stream.streamBuffer.get() & 0xFF;
                    byte byte1 = (byte) ((bitstring & 0xF0) >> 4);
                    byte byte2 = (byte) (bitstring & 0xF);
                    pixel_image_data[i++] = byte1;
                    pixel_image_data[i++] = byte2;
                }
                // move past the padding at the end of the row
                stream.streamBuffer.position(skip_amount + stream.streamBuffer.position());
            }
        } catch (BufferUnderflowException | ArrayIndexOutOfBoundsException e) {
        }
        DataBufferByte dataBuffer = new DataBufferByte(pixel_image_data, pixel_image_data.length);
        WritableRaster raster = Raster.createWritableRaster(
                new PixelInterleavedSampleModel(DataBuffer.TYPE_BYTE, imageParams.width, imageParams.height, 1, imageParams.width, new int[] { 0 }),
                dataBuffer, null);
        ByteBuffer colorBuffer = imageParams.colorSpace.stream.streamBuffer;
        colorBuffer.position(0);
        // The palette size is numComponents times (highIndex + 1); for example, 3 times 16 gives
        // 48 bytes. A shorter palette stream leaves the remaining bytes zero.
        int paletteSize = ((ColorSpace2) imageParams.colorSpace).numComponents * (((ColorSpace2) imageParams.colorSpace).highIndex + 1);
        byte[] cm = new byte[paletteSize];
        if (colorBuffer.limit() >= paletteSize)
            colorBuffer.get(cm, 0, cm.length);
        else
            colorBuffer.get(cm, 0, colorBuffer.limit());
        // The entry count is cm.length divided by numComponents, which is highIndex + 1.
        IndexColorModel icm = new IndexColorModel(4, cm.length / ((ColorSpace2) imageParams.colorSpace).numComponents, cm, 0, false);
        return new BufferedImage(icm, raster, false, null);
    }

    /**
     * Wraps a single-band raster in an ABGR image, copying band 0 into the three colour bands and
     * the soft mask bytes into alpha.
     */
    protected BufferedImage getSoftMaskedImage(WritableRaster rasterData) throws IOException {
        // Absolute get(i) reads the mask without moving its position.
        int[] alpha = new int[imageParams.softMask.buffer.limit()];
        for (int i = 0; i < imageParams.softMask.buffer.limit(); i++) {
            alpha[i] = imageParams.softMask.buffer.get(i) & 0xFF;
        }
        BufferedImage img = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_4BYTE_ABGR);
        // each colour band is filled from band 0 of the source raster
        int[] samples = rasterData.getSamples(0, 0, imageParams.width, imageParams.height, 0, (int[]) null);
        int[] samples2 = rasterData.getSamples(0, 0, imageParams.width, imageParams.height, 0, (int[]) null);
        int[] samples3 = rasterData.getSamples(0, 0, imageParams.width, imageParams.height, 0, (int[]) null);
        // Band numbers follow the colour model order red, green, blue, alpha, even though the
        // bytes are stored alpha first.
        img.getRaster().setSamples(0, 0, imageParams.width, imageParams.height, 0, samples);
        img.getRaster().setSamples(0, 0, imageParams.width, imageParams.height, 1, samples2);
        img.getRaster().setSamples(0, 0, imageParams.width, imageParams.height, 2, samples3);
        img.getRaster().setSamples(0, 0, imageParams.width, imageParams.height, 3, alpha);
        return img;
    }

    /**
     * Same component-list reading as convertCmykRasterMasked, but writing three-byte BGR with no
     * alpha.
     */
    private BufferedImage convertCmykRasterToRgb(WritableRaster rasterData) {
        float C = -1, M = -1, Y = -1, K = -1;

        boolean hasCyanValues = false, hasMagentaValues = false, hasYellowValues = false, hasBlackValues = false;

        for (int j = 0; j < imageParams.colorSpace.cmykList.size(); j++) {
            if (imageParams.colorSpace.cmykList.get(j).equals(PdfCCITTCode.decodeString("")))
                hasCyanValues = true;
            else if (imageParams.colorSpace.cmykList.get(j).equals(PdfSearchElement.decodeString("")))
                hasMagentaValues = true;
            else if (imageParams.colorSpace.cmykList.get(j).equals(PdfCCITTCode.decodeString("")))
                hasYellowValues = true;
            else if (imageParams.colorSpace.cmykList.get(j).equals(PdfSearchElement.decodeString("")))
                hasBlackValues = true;
        }

        float cyan = 0, magenta = 0f, yellow = 0f, black = 1f;
        BufferedImage bufferedImage = new BufferedImage(imageParams.width, imageParams.height, BufferedImage.TYPE_3BYTE_BGR);
        byte[] dataBuffer = ((DataBufferByte) bufferedImage.getRaster().getDataBuffer()).getData();
        int startOffset = 0;

        byte[] rgbValues = new byte[3];

        byte[] rasterArray = ((DataBufferByte) rasterData.getDataBuffer()).getData();
        int rasterLength = 0;
        for (int i = 0; i < imageParams.height; i++) {
            for (int j = 0; j < imageParams.width; j++) {
                if (hasCyanValues) {
                    cyan = (0xff & rasterArray[rasterLength++]) / 255f;
                }
                if (hasMagentaValues) {
                    magenta = (0xff & rasterArray[rasterLength++]) / 255f;
                }
                if (hasYellowValues) {
                    yellow = (0xff & rasterArray[rasterLength++]) / 255f;
                }
                if (hasBlackValues) {
                    black = (0xff & rasterArray[rasterLength++]) / 255f;
                }
                if (cyan != C || magenta != M || yellow != Y || black != K) {
                    rgbValues = cmykToRgbBytes(cyan, magenta, yellow, black);
                }

                // BGR byte order, the reverse of rgbValues.
                dataBuffer[startOffset++] = rgbValues[2];
                dataBuffer[startOffset++] = rgbValues[1];
                dataBuffer[startOffset++] = rgbValues[0];
            }
        }
        return bufferedImage;
    }
    
    /**
     * Bounds a channel to 0..1. NaN fails both comparisons and is returned as is.
     */
    private float clampUnit(double f)
    {
        if (f < 0)
            return 0;
        else if (f > 1)
            return 1;
        else
            return (float)f;
    }
    
    /**
     * Double-precision form of cmykToRgbBytes with each channel clamped, returning ints from 0 to
     * 255. For example, K = 1 alone gives 35, 31, 32. The clamp keeps results within 0..255 even
     * for inputs outside 0..1.
     */
    protected int[] convertCMYK2RGB(float C, float M, float Y, float K) {
        float[] result = new float[3];
        double c1 = 1 - C, m1 = 1 - M, y1 = 1 - Y, k1 = 1 - K;
        double W = c1 * m1 * y1 * k1;
        double R = W, G = W, B = W;
        double x = c1 * m1 * y1 * K;
        R += .1373 * x;
        G += .1216 * x;
        B += .1255 * x;
        x = c1 * m1 * Y * k1;
        R += x;
        G += .949 * x;
        x = c1 * m1 * Y * K;
        R += .1098 * x;
        G += .102 * x;
        x = c1 * M * y1 * k1;
        R += .9255 * x;
        B += .549 * x;
        R += .1412 * (c1 * M * y1 * K);
        x = c1 * M * Y * k1;
        R += .9294 * x;
        G += .1098 * x;
        B += .1412 * x;
        R += .1333 * (c1 * M * Y * K);
        x = C * m1 * y1 * k1;
        G += .6784 * x;
        B += .9373 * x;
        x = C * m1 * y1 * K;
        G += .0588 * x;
        B += .1412 * x;
        x = C * m1 * Y * k1;
        G += .651 * x;
        B += .3137 * x;
        G += .0745 * (C * m1 * Y * K);
        x = C * M * y1 * k1;
        R += .1804 * x;
        G += .1922 * x;
        B += .5725 * x;
        B += .0078 * (C * M * y1 * K);
        x = C * M * Y * k1;
        R += .2118 * x;
        G += .2119 * x;
        B += .2235 * x;
        result[0] = clampUnit(R);
        result[1] = clampUnit(G);
        result[2] = clampUnit(B);

        // The cast truncates, so a channel of 0.5 becomes 127, not 128.
        return new int[] { (int) (result[0] * 255), (int) (result[1] * 255), (int) (result[2] * 255) };
    }
   
}
