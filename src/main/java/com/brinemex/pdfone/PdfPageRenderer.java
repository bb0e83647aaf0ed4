/*
 * Renders one PDF page onto a caller's Graphics2D for a viewer, a printer or a bare document,
 * depending on which constructor is used. Construction resolves the page's MediaBox and CropBox
 * into a whole-unit page size and crop offsets. A render call then sets rotation, offset and zoom
 * on the Graphics, keeps the result as the base transform, and draws the page's objects in order.
 * The objects come either from a list the viewer already holds for the page or from a queue that a
 * background ViewerPageRenderer thread fills. Drawn objects receive this renderer and share its
 * Graphics, its transform stacks and its state stacks.
 */
package com.brinemex.pdfone;

import com.brinemex.pdfone.fonts.PdfFont;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Stack;
import java.util.Vector;

class PdfPageRenderer
{

    /**
     * The viewer supplies the document, rendering options and error handler, and it becomes the
     * owner passed to that handler. It is also the source of cached page objects and stop requests
     * in renderPage and renderObjects.
     */
    public PdfPageRenderer(int pageNum, PdfViewer pdfViewer)
        throws IOException, PdfException
    {
        // Each constructor resets the same fields to neutral values before taking its source, so
        // the three stay in step. Page geometry is loaded last because it needs both document and
        // pageNumber.
        printer = null;
        document = null;
        page = null;
        watermarkScale = 1.0D;
        skew = 0.0D;
        rotation = 0;
        userRotation = 0;
        cropLeft = 0.0D;
        cropTop = 0.0D;
        composite = null;
        viewer = null;
        depthLevel = 0;
        scaleX = 1.0D;
        scaleY = 1.0D;
        extraSpacing = 0.0D;
        viewer = pdfViewer;
        pageNumber = pageNum;
        document = viewer.document;
        renderingOptions = pdfViewer.getDocument().getRenderingOptions();
        owner = viewer;
        errorHandler = viewer.getRenderErrorHandler();
        loadPageGeometry();
    }

    public PdfPageRenderer(int pageNum, PdfPrinter pdfPrinter)
        throws IOException, PdfException
    {
        printer = null;
        document = null;
        page = null;
        watermarkScale = 1.0D;
        skew = 0.0D;
        rotation = 0;
        userRotation = 0;
        cropLeft = 0.0D;
        cropTop = 0.0D;
        composite = null;
        viewer = null;
        depthLevel = 0;
        scaleX = 1.0D;
        scaleY = 1.0D;
        extraSpacing = 0.0D;
        printer = pdfPrinter;
        pageNumber = pageNum;
        document = printer.document;
        renderingOptions = pdfPrinter.getDocument().getRenderingOptions();
        owner = printer;
        errorHandler = printer.getRenderErrorHandler();
        loadPageGeometry();
    }

    /**
     * With viewer and printer both null, the owner reported on errors is the document itself, and
     * renderPage always uses the background queue.
     */
    public PdfPageRenderer(int pageNum, PdfDocument pdfDocument)
        throws IOException, PdfException
    {
        printer = null;
        document = null;
        page = null;
        watermarkScale = 1.0D;
        skew = 0.0D;
        rotation = 0;
        userRotation = 0;
        cropLeft = 0.0D;
        cropTop = 0.0D;
        composite = null;
        viewer = null;
        depthLevel = 0;
        scaleX = 1.0D;
        scaleY = 1.0D;
        extraSpacing = 0.0D;
        pageNumber = pageNum;
        document = pdfDocument;
        fromDocument = true;
        renderingOptions = pdfDocument.getRenderingOptions();
        owner = document;
        errorHandler = document.getRenderErrorHandler();
        loadPageGeometry();
    }

    void reportRenderError(Throwable throwable)
    {
        if(errorHandler != null)
            errorHandler.onRenderError(owner, throwable);
    }

    /**
     * Draws two strings along each side edge, rotated to run along that edge and sized so the
     * first string's scaled width stays under three quarters of the page height. Positions are
     * computed in scaled units on top of pageTransform and then divided back by watermarkScale. At
     * the end only the transform is restored; the composite, font and color stay as set here.
     */
    private void drawWatermark(Graphics2D graphics2d, AffineTransform pageTransform)
    {
        AffineTransform savedTransform = graphics2d.getTransform();
        // Rule 3 is AlphaComposite.SRC_OVER at full opacity, so a translucent composite set
        // earlier does not fade the watermark.
        graphics2d.setComposite(AlphaComposite.getInstance(3, 1.0F));
        String text = PdfObject.decodeString("");
        String secondText = "";
        PdfFont textFont = null;
        PdfFont secondFont = null;
        PdfFont measureFont;
        try
        {
            textFont = PdfFont.create("Arial", 25, 0);
            secondFont = PdfFont.create("Arial", 25, 0);
            measureFont = textFont;
        }
        catch(Exception e)
        {
            measureFont = textFont;
        }
        float textWidth = (float)measureFont.getWidth(text, 1);
        float secondWidth = (float)secondFont.getWidth(secondText, 1);
        int size = 25;
        double height = getPageHeight();
        double width = getPageWidth();
        double baseY = height;
        double fitLength;
        // Chooses which page side counts as height. With the page's own rotation at 0 or 180, a
        // user rotation of 90 or 270 swaps the sides. With page rotation 90 or 270, the sides are
        // swapped unless the user rotation turns them back, and baseY is height for 270 and width
        // for 90.
        if(page.rotation != 90 && page.rotation != 270)
        {
            if(userRotation % 360 == 90 || userRotation % 360 == 270)
            {
                height = getPageWidth();
                width = getPageHeight();
                baseY = height;
            }
            fitLength = height;
        } else
        {
            if(userRotation % 360 != 90 && userRotation % 360 != 270)
            {
                height = getPageWidth();
                width = getPageHeight();
            } else
            {
                width = getPageWidth();
                height = getPageHeight();
            }
            if(page.rotation == 270)
                baseY = height;
            else
                baseY = width;
            fitLength = height;
        }
        // Example: a height of 792 gives a target of 594. Assuming width grows with size, the size
        // rises from 25 in steps of 3 until the width first reaches 594, falls by 3 until it drops
        // below, then takes one more step down, ending one step under the largest size that fits.
        double maxLength = fitLength * 0.75D;
        // grow the font in steps of 3 until the text reaches the target length
        while((double)textWidth * watermarkScale < maxLength)
        {
            size += 3;
            textFont.setSize(size);
            secondFont.setSize(size);
            textWidth = (float)textFont.getWidth(text, 1);
            secondWidth = (float)secondFont.getWidth(secondText, 1);
        }
        // then shrink it again until it fits below the target length
        float shrunkWidth = textWidth;
        while((double)shrunkWidth * watermarkScale >= maxLength)
        {
            size -= 3;
            textFont.setSize(size);
            secondFont.setSize(size);
            shrunkWidth = (float)textFont.getWidth(text, 1);
            secondWidth = (float)secondFont.getWidth(secondText, 1);
        }
        size -= 3;
        textFont.setSize(size);
        secondFont.setSize(size);
        float finalWidth = (float)textFont.getWidth(text, 1);
        float finalSecondWidth = (float)secondFont.getWidth(secondText, 1);
        // The floor of 3 keeps the size positive when even small sizes overshoot, for example on a
        // tiny page or with a large watermarkScale.
        if(size < 3)
        {
            size = 3;
            textFont.setSize(size);
            secondFont.setSize(size);
            finalWidth = (float)textFont.getWidth(text, 1);
            finalSecondWidth = (float)secondFont.getWidth(secondText, 1);
        }
        Font font = new Font("Arial", 0, size);
        Font smallFont = new Font("Arial", 0, size - 2);
        // On the left, x sits size+10 in from the edge, and the second string sits one size
        // further in. Each y centers that string's scaled width within height, measured from
        // baseY, and the -90 degree turn makes the text read bottom to top.
        float leftX = (float)(size + 10) * (float)watermarkScale;
        float leftY = (float)baseY - ((float)height - finalWidth * (float)watermarkScale) / 2.0F;
        float leftX2 = leftX + (float)size * (float)watermarkScale;
        float leftY2 = (float)baseY - ((float)height - finalSecondWidth * (float)watermarkScale) / 2.0F;
        graphics2d.setTransform(pageTransform);
        graphics2d.transform(AffineTransform.getTranslateInstance(leftX / watermarkScale, leftY / watermarkScale));
        graphics2d.transform(AffineTransform.getRotateInstance(Math.toRadians(-90D)));
        graphics2d.setFont(font);
        graphics2d.setColor(Color.red);
        graphics2d.drawString(text, 0, 0);
        graphics2d.setTransform(pageTransform);
        graphics2d.transform(AffineTransform.getTranslateInstance(leftX2 / watermarkScale, leftY2 / watermarkScale));
        graphics2d.transform(AffineTransform.getRotateInstance(Math.toRadians(-90D)));
        graphics2d.setFont(smallFont);
        graphics2d.setColor(Color.blue);
        graphics2d.drawString(secondText, 0, 0);
        // The right side mirrors the left. The +90 degree turn makes the text run downward, so the
        // start point is raised by the full scaled width to keep the string centered.
        float rightX = (float)width - (float)(size + 10) * (float)watermarkScale;
        float rightY = (float)baseY - ((float)height - finalWidth * (float)watermarkScale) / 2.0F - finalWidth * (float)watermarkScale;
        float rightX2 = rightX - (float)size * (float)watermarkScale;
        float rightY2 = (float)baseY - ((float)height - finalSecondWidth * (float)watermarkScale) / 2.0F - finalSecondWidth * (float)watermarkScale;
        graphics2d.setTransform(pageTransform);
        graphics2d.transform(AffineTransform.getTranslateInstance(rightX / watermarkScale, rightY / watermarkScale));
        graphics2d.transform(AffineTransform.getRotateInstance(Math.toRadians(90D)));
        graphics2d.setFont(font);
        graphics2d.setColor(Color.red);
        graphics2d.drawString(text, 0, 0);
        graphics2d.setTransform(pageTransform);
        graphics2d.transform(AffineTransform.getTranslateInstance(rightX2 / watermarkScale, rightY2 / watermarkScale));
        graphics2d.transform(AffineTransform.getRotateInstance(Math.toRadians(90D)));
        graphics2d.setFont(smallFont);
        graphics2d.setColor(Color.blue);
        graphics2d.drawString(secondText, 0, 0);
        graphics2d.setTransform(savedTransform);
    }

    /**
     * Chooses the pivot for the view rotation. Angles 0 and 180 turn about the page center. 90
     * turns about (w/2, w/2), moving the top-left corner to (w, 0) so the top edge stays at y 0.
     * 270 turns about (h/2, h/2), moving it to (0, h) so the left edge stays at x 0. The halves
     * use integer division, so 613 gives 306.
     */
    void renderAtPoint(Graphics graphics, Point2D point2d, double zoomX, double zoomY)
    {
        double centerX = 0.0D;
        double centerY = 0.0D;
        if(rotation == 0 || rotation == 180)
        {
            centerX = getPageWidth() / 2;
            centerY = getPageHeight() / 2;
        } else
        if(rotation == 90)
        {
            centerX = getPageWidth() / 2;
            centerY = getPageWidth() / 2;
        } else
        if(rotation == 270)
        {
            centerX = getPageHeight() / 2;
            centerY = getPageHeight() / 2;
        }
        renderOnGraphics(graphics, point2d, zoomX, zoomY, rotation, centerX, centerY);
    }

    /**
     * Uses the same pivots as renderAtPoint, with both zooms multiplied by i/72 to turn PDF units
     * of 1/72 inch into i dots per inch; i = 144 doubles the zoom.
     */
    void renderAtResolution(Graphics graphics, Point2D point2d, double zoomX, double zoomY, int i)
    {
        double centerX = 0.0D;
        double centerY = 0.0D;
        if(rotation == 0 || rotation == 180)
        {
            centerX = getPageWidth() / 2;
            centerY = getPageHeight() / 2;
        } else
        if(rotation == 90)
        {
            centerX = getPageWidth() / 2;
            centerY = getPageWidth() / 2;
        } else
        if(rotation == 270)
        {
            centerX = getPageHeight() / 2;
            centerY = getPageHeight() / 2;
        }
        zoomX = zoomX * ((double)i / 72D);
        zoomY = zoomY * ((double)i / 72D);
        renderOnGraphics(graphics, point2d, zoomX, zoomY, rotation, centerX, centerY);
    }

    /**
     * Changes the caller's Graphics in place by rotating about the center, then translating to
     * point2d, then scaling. Drawn coordinates are therefore scaled first, offset second and
     * rotated last. The combined matrix becomes currentTransform, and renderTransform adds the
     * page's own rotation on top of it.
     */
    void renderOnGraphics(Graphics graphics, Point2D point2d, double zoomX, double zoomY, double angle, 
            double centerX, double centerY)
    {
        graphics2d = (Graphics2D)graphics;
        if(renderingOptions.getRenderingHints() != null && renderingOptions.getRenderingHints().size() > 0)
            graphics2d.setRenderingHints(renderingOptions.getRenderingHints());
        graphics2d.rotate(Math.toRadians(angle), centerX, centerY);
        graphics2d.translate(point2d.getX(), point2d.getY());
        graphics2d.scale(zoomX, zoomY);
        currentTransform = graphics2d.getTransform();
        int i = getPixelHeight();
        int j = getPixelWidth();
        double cropX = cropLeft;
        double cropY = cropTop;
        renderTransform = (AffineTransform)currentTransform.clone();

        // Adding 360 before the modulo maps -90 to 270. With a pixel height of 792, rotations of
        // 90 and 270 pivot at (396, 396), while 180 pivots at (width/2, 396).
        int k = (page.rotation + 360) % 360;
        if(k == 90)
        {
            double swap = cropX;
            cropX = cropY;
            cropY = swap;
            renderTransform.rotate(Math.toRadians(90D), i / 2, i / 2);
        } else
        if(k == 180)
            renderTransform.rotate(Math.toRadians(180D), j / 2, i / 2);
        else
        if(k == 270)
            renderTransform.rotate(Math.toRadians(270D), i / 2, i / 2);
        else
        if(k % 360 != 0)
            renderTransform.rotate(Math.toRadians(0.0D), j / 2, i / 2);
        savedStates = new Stack();
        stateStack = new Stack();
        if(viewer != null && viewer.getViewerPageHandler() != null)
            viewer.getViewerPageHandler().beforeRenderingOnGraphics(graphics, pageNumber, page, viewer.getDocument());
        // Saving and restoring around renderPage undoes any transform the drawn objects leave
        // behind. It returns to the rotated, offset and scaled transform set above, not to the one
        // the caller passed in, and that is the transform the after-render hook sees.
        AffineTransform af = graphics2d.getTransform();
        renderPage();
        graphics2d.setTransform(af);
        if(viewer != null && viewer.getViewerPageHandler() != null)
            viewer.getViewerPageHandler().afterRenderingOnGraphics(graphics, pageNumber, page, viewer.getDocument());
    }

    void pushGraphics(Graphics2D graphics2d)
    {
        if(graphicsStack == null)
            graphicsStack = new Stack();
        graphicsStack.push(graphics2d);
    }

    /**
     * Returns null if nothing was ever pushed. Popping more than was pushed throws
     * EmptyStackException from java.util.Stack.
     */
    Graphics2D popGraphics()
    {
        if(graphicsStack != null)
            return (Graphics2D)graphicsStack.pop();
        else
            return null;
    }

    /**
     * Pushes a clone, so later in-place changes to currentTransform do not alter the saved copy.
     */
    void saveTransform()
    {
        if(transformHistory == null)
            transformHistory = new Stack();
        transformHistory.push(currentTransform.clone());
    }

    /**
     * Replaces currentTransform rather than modifying it. Does nothing before the first save, and
     * throws EmptyStackException when restores outnumber saves.
     */
    void restoreTransform()
    {
        if(transformHistory != null)
            currentTransform = (AffineTransform)transformHistory.pop();
    }

    AffineTransform getCurrentTransform()
    {
        return currentTransform;
    }

    public int getPageWidth()
    {
        return pageWidth;
    }

    public int getPageHeight()
    {
        return pageHeight;
    }

    private int getPixelHeight()
    {
        return pixelHeight;
    }

    private int getPixelWidth()
    {
        return pixelWidth;
    }

    /**
     * Without a distinct CropBox, the size is the page width and height rounded up, and the
     * offsets come from the MediaBox's first corner. With one, the CropBox sets the size and
     * offsets, unless both of its sides exceed the rounded-up media size, in which case the
     * MediaBox is used.
     */
    private void loadPageGeometry()
        throws IOException, PdfException
    {
        page = document.getPage(pageNumber);
        PdfArray mediaBox = (PdfArray)document.reader.resolveObject((PdfObject)page.dict.entries.get(new PdfName("MediaBox")));
        PdfArray cropBox = (PdfArray)document.reader.resolveObject((PdfObject)page.dict.entries.get(new PdfName("CropBox")));
        double mediaValues[] = page.readRegionBox(mediaBox);
        double cropValues[] = null;
        if(cropBox != null)
            cropValues = page.readRegionBox(cropBox);
        if(cropBox == null || page.isArraysEqual(mediaValues, cropValues))
        {
            pageWidth = (int)Math.ceil(page.getWidth());
            pageHeight = (int)Math.ceil(page.getHeight());
            Rectangle2D.Double mediaRect = new Rectangle2D.Double();
            Rectangle2D.Double mediaCopy = new Rectangle2D.Double();
            mediaRect.setRect(mediaValues[0], mediaValues[1], Math.abs(mediaValues[0] - mediaValues[2]), Math.abs(mediaValues[1] - mediaValues[3]));
            mediaCopy.setRect(mediaValues[0], mediaValues[1], Math.abs(mediaValues[0] - mediaValues[2]), Math.abs(mediaValues[1] - mediaValues[3]));
            cropLeft = mediaRect.getX();
            cropTop = mediaRect.getY();
            // A reversed box such as [612 792 0 0] yields x 612 and width 612, so the left offset
            // resets to 0; the same check applies to y.
            if(mediaValues[2] == 0.0D && mediaRect.getX() == mediaRect.getWidth())
                cropLeft = 0.0D;
            if(mediaValues[3] == 0.0D && mediaRect.getY() == mediaRect.getHeight())
                cropTop = 0.0D;
        } else
        {
            Rectangle2D.Double mediaRect = new Rectangle2D.Double();
            (new Rectangle2D.Double()).setRect(mediaValues[0], mediaValues[1], Math.abs(mediaValues[0] - mediaValues[2]), Math.abs(mediaValues[1] - mediaValues[3]));
            mediaRect.setRect(mediaValues[0], mediaValues[1], Math.abs(mediaValues[0] - mediaValues[2]), Math.abs(mediaValues[1] - mediaValues[3]));
            Rectangle2D.Double cropRect = new Rectangle2D.Double();
            // The CropBox entries are stored as x, y, width and height but read back as two
            // corners. For example, [36 36 576 756] gives 540 by 720, truncated to int, with
            // offsets 36 and 36 taken from the smaller coordinates.
            cropRect.setRect(cropValues[0], cropValues[1], cropValues[2], cropValues[3]);
            int cropWidth = (int)Math.abs(cropRect.getWidth() - cropRect.getX());
            int cropHeight = (int)Math.abs(cropRect.getHeight() - cropRect.getY());
            int mediaWidth = (int)Math.ceil(page.getWidth());
            int mediaHeight = (int)Math.ceil(page.getHeight());
            if(cropWidth > mediaWidth && cropHeight > mediaHeight)
            {
                pageWidth = mediaWidth;
                pageHeight = mediaHeight;
                Rectangle2D.Double boundsRect = new Rectangle2D.Double();
                Rectangle2D.Double boundsCopy = new Rectangle2D.Double();
                mediaValues = page.readRegionBox(mediaBox);
                boundsRect.setRect(mediaValues[0], mediaValues[1], Math.abs(mediaValues[0] - mediaValues[2]), Math.abs(mediaValues[1] - mediaValues[3]));
                boundsCopy.setRect(mediaValues[0], mediaValues[1], Math.abs(mediaValues[0] - mediaValues[2]), Math.abs(mediaValues[1] - mediaValues[3]));
                cropLeft = boundsRect.getX();
                cropTop = boundsRect.getY();
            } else
            {
                pageWidth = cropWidth;
                pageHeight = cropHeight;
                cropLeft = Math.min(cropRect.getX(), cropRect.getWidth());
                cropTop = Math.min(cropRect.getY(), cropRect.getHeight());
            }
            Rectangle2D.Double visibleRect = new Rectangle2D.Double();
            visibleRect.setRect(cropLeft, cropTop, Math.abs(cropRect.getWidth() - cropRect.getX()), Math.abs(cropRect.getHeight() - cropRect.getY()));
            // For pages turned 90 or 270, width and height are swapped so the size matches the
            // displayed orientation. For 90, the offsets come from the page's pageCropLeft and
            // pageCropTop plus its negOffset values.
            int pageRotation = (page.rotation + 360) % 360;
            if(pageRotation == 90)
            {
                int swap = pageWidth;
                pageWidth = pageHeight;
                pageHeight = swap;
                double d = cropLeft;
                cropLeft = cropTop;
                cropTop = d;
                cropLeft = page.pageCropLeft + page.negOffsetY;
                cropTop = page.pageCropTop + page.negOffsetX;
            } else
            if(pageRotation == 270)
            {
                int swap = pageWidth;
                pageWidth = pageHeight;
                pageHeight = swap;
            }
        }
        // The pixel size mirrors the page size, and each load starts a fresh, empty RenderQueue.
        pixelWidth = pageWidth;
        pixelHeight = pageHeight;
        renderQueue = new RenderQueue();
    }

    /**
     * Objects the viewer has cached for this page are drawn directly; otherwise, and always when
     * there is no viewer, a background thread produces them. The watermark is drawn after the
     * content so it lies on top, and it uses renderTransform so it follows the page's own
     * rotation.
     */
    private void renderPage()
    {
        objectsLoaded = false;
        if(viewer != null)
        {
            pageObjectsList = (Vector)viewer.pageObjects.get(new Integer(pageNumber));
            if(pageObjectsList != null)
                renderObjects();
            else
                renderInBackground();
        } else
        {
            renderInBackground();
        }
        if(!PDFOne.isLicensed() || PDFOne.isEvaluationMode())
            drawWatermark(graphics2d, renderTransform);
    }

    /**
     * Starts a ViewerPageRenderer on its own thread that shares renderQueue, then draws whatever
     * it queues on the calling thread. The queue is cleared first so objects from an earlier run
     * are not drawn. The abort flag is checked before each take; on abort, the producer's page
     * bounds are reset and it is disposed.
     */
    private void renderInBackground()
    {
        renderQueue.items.clear();
        ViewerPageRenderer viewerpagerenderer = null;
        try
        {
            viewerpagerenderer = new ViewerPageRenderer(pageNumber, document, errorHandler, owner, renderQueue);
        }
        catch(Exception e)
        {
            reportRenderError(e);
        }
        Thread thread = new Thread(viewerpagerenderer, PdfRect.decodeString(""));
        thread.start();
        // draw objects as the background renderer queues them; a non-renderable object ends the page
        do
        {
            if(document.abortRendering)
            {
                viewerpagerenderer.initPageBounds();
                viewerpagerenderer.dispose();
                return;
            }
            Object obj = renderQueue.get();
            try
            {
                renderObject(obj);
            }
            catch(ClassCastException e)
            {
                viewerpagerenderer.dispose();
                return;
            }
        } while(true);
    }

    /**
     * Any object that is not a PdfRenderable throws ClassCastException here, and both drawing
     * loops treat that as the end of the page.
     */
    private void renderObject(Object obj)
    {
        ((PdfRenderable)obj).render(graphics2d, this);
    }

    /**
     * Draws the cached list in order, checking viewer.stopRendering before each object. An
     * OutOfMemoryError is reported through the error handler as a PdfException and ends the page,
     * so later objects are not drawn.
     */
    private void renderObjects()
    {
        label0:
        {
            int i = 0;
            int j;
            do
            {
                if(i >= pageObjectsList.size())
                    break label0;
                if(viewer.stopRendering)
                    return;
                j = i;
                Object obj = pageObjectsList.get(i);
                try
                {
                    renderObject(obj);
                }
                catch(ClassCastException e)
                {
                    break label0;
                }
                catch(OutOfMemoryError e)
                {
                    PdfException pdfexception = new PdfException(PdfMessages.getString(PdfObject.decodeString("")));
                    reportRenderError(pdfexception);
                    return;
                }
                j = i++ + 1;
            } while(true);
        }
    }

    private int pageNumber;
    private PdfPrinter printer;
    private PdfDocument document;
    PdfPage page;
    private double watermarkScale;
    double skew;
    int pageWidth;
    int pageHeight;
    /**
     * The view rotation in degrees, separate from page.rotation; only 0, 90, 180 and 270 get a
     * non-origin pivot.
     */
    int rotation;
    int userRotation;
    float zoomLevel;
    private double cropLeft;
    private double cropTop;
    Composite composite;
    BufferedImage image;
    Color backgroundColor;
    private PdfViewer viewer;
    Stack stateStack;
    Stack savedStates;
    int depthLevel;
    double scaleX;
    double scaleY;
    double extraSpacing;
    float strokeWidth;
    Graphics2D graphics2d;
    /**
     * The base transform set by renderOnGraphics; saveTransform and restoreTransform keep copies
     * of it on transformHistory.
     */
    AffineTransform currentTransform;
    AffineTransform renderTransform;
    private Stack graphicsStack;
    private Stack transformHistory;
    boolean fromDocument;
    PdfRenderingOptions renderingOptions;
    /**
     * The viewer, printer or document that created this renderer, passed to the error handler with
     * each error.
     */
    private Object owner;
    private PdfRenderErrorHandler errorHandler;
    private RenderQueue renderQueue;
    protected Vector pageObjectsList;
    boolean objectsLoaded;
    int pixelWidth;
    int pixelHeight;
}
