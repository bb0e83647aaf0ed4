package com.cylebex.redaction.shape;

import com.cylebex.convert.DocumentConverter2;
import com.cylebex.redaction.RedactionProcessor;
import com.cylebex.redaction.shape.path.BezierSegment;
import com.cylebex.redaction.shape.path.CompositePathSegment;
import com.cylebex.redaction.shape.path.LineSegment;
import com.cylebex.redaction.shape.path.NoOpSegment;
import com.cylebex.redaction.shape.path.PathSegment;
import com.cylebex.utils.FileStringUtils;
import com.brinemex.pdfone.PdfPage;
import com.sun.star.lang.IllegalArgumentException;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.jdom.CDATA;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.filter.ContentFilter;

/**
 * A class that represents and processes SVG paths.
 * <p>
 * Only a very limited subset of SVG commands is supported:
 * <ul>
 *   <li>'M{x},{y}' (Move to point x,y)
 *   <li>'L{x},{y}' (Line to point x,y)
 *   <li>'C{x1},{y1},{x2},{y2},{x3},{y3}' (Cubic spline through points x1-y1-x2-y2-x3-y3)
 * </ul>
 * </p>
 */
public class SvgPath extends RedactionShape {
    /**
     * The path is parsed and already transformed to page coordinates during loading. It stays null
     * until loadWithDrawType has run.
     */
    private CompositePathSegment path;
    /**
     * This is the uniform factor applied to both axes. It is reused to scale the pen width.
     */
    private float scale;

    /**
     * Constructor with the <code>sProcessor</code> processor.
     *
     * @param sProcessor A processor instance to be used to process all elements and retrieve PDF document.
     */
    public SvgPath(RedactionProcessor sProcessor) {
        // drawType is assigned after the superclass constructor has run, so this value is the one
        // the shape keeps.
        super(sProcessor);

        // drawType can be only "freehand".
        this.drawType = "freehand";
    }

    /**
     * Extend standard load handler by overriding it in order to find a CDATA element that contains the path.
     * Parse it right away and allocate necessary resources.
     *
     * @param sXMLElement An element to be loaded (parsed).
     */
    @Override
    public final void loadWithDrawType(Element sXMLElement, DocumentConverter2 sConverter, String sDrawType) throws IllegalArgumentException {
        // The superclass load runs before the frame fields pdfX, pdfY, pdfWidth and pdfHeight are
        // read and changed below. The IllegalArgumentException thrown in this method is the
        // com.sun.star.lang type, a checked exception, not the java.lang one.
        super.loadWithDrawType(sXMLElement, sConverter, sDrawType);

        // Now extract CDATA contents that must contain the SVG path expression.
        List<Content> lCDATASection = sXMLElement.getContent(new ContentFilter(ContentFilter.CDATA));

        // Exactly one CDATA child is accepted. Zero or several are rejected rather than guessed
        // at.
        if (lCDATASection.isEmpty()) {
            throw new IllegalArgumentException("SVG path data should be provided in CDATA section, but it is empty.");
        } else if (lCDATASection.size() > 1) {
            throw new IllegalArgumentException(MessageFormat.format("Unexpected state: 1 CDATA element expected, {0} found.", lCDATASection.size()));
        } else if (!(lCDATASection.get(0) instanceof CDATA)) {
            throw new IllegalArgumentException(MessageFormat.format("SVG path data should be provided in CDATA section, but other type of subelement is used: {0}.", lCDATASection.get(0).getClass().getName()));
        }
        Content lPathElement = lCDATASection.get(0);

        // First get the original size of this SVG path expr as it's saved.
        float lPathWidth = (float) FileStringUtils.parseDouble(sXMLElement.getAttributeValue("pathWidth"));
        float lPathHeight = (float) FileStringUtils.parseDouble(sXMLElement.getAttributeValue("pathHeight"));

        // Calculate proper scale to drawn it as a conventional image.
        float lScaleX = (float) (pdfWidth / lPathWidth);
        float lScaleY = (float) (pdfHeight / lPathHeight);
        scale = lScaleX;
        scale = scale > lScaleY ? lScaleY : scale;

        // Also tweak X and Y as we have to draw path in the center of the specified frame.
        pdfX += (pdfWidth - lPathWidth * scale) / 2.0;
        pdfY += (pdfHeight - lPathHeight * scale) / 2.0;

        // Lastly, parse the path expression.
        path = parsePath(((CDATA) lPathElement).getText());

        // Transform it to proper size and location.
        path.transform(scale, scale, (float) pdfX, (float) pdfY);
    }

    /**
     * This relies on loadWithDrawType having run first. Otherwise path is null and drawing throws
     * a NullPointerException.
     */
    @Override
    public final void draw(final PdfPage sPage) throws IOException {
        // Set all appearance properties that describe how the freehand path is painted.
        applyColors(sPage);
        // The line width is multiplied by the same factor as the geometry, so the stroke thickness
        // stays in proportion to the scaled drawing.
        sPage.setPenWidth(scale * lineWidth);

        // Render by means of a sequence of paths.
        path.draw(sPage, new Point2D.Float(0, 0));
    }

    /**
     * Parse a path expression, represented as a string.
     *
     * @param sSVGPathExpr A path expression, provided as a string.
     * @return A subclass of <code>PathSegment</code> that represents the whole path (all its consecutive segments).
     */
    private static CompositePathSegment parsePath(final String sSVGPathExpr) throws IllegalArgumentException {
        // Now split into sequence of fragments, corresponding to SVG path elements.
        List<PathSegment> lPathElements = new ArrayList<PathSegment>();
        // The expression must begin directly with a command letter. A leading space or other
        // character is read as the command and rejected by the default branch.
        int lPathExprIndex = 0;
        while (lPathExprIndex < sSVGPathExpr.length()) {
            char lCommand = sSVGPathExpr.charAt(lPathExprIndex++);

            // Find end of parameters specification by looking for the first occurrence of one of ordinary SVG instructions.
            int lNextIndex = indexOfAny(sSVGPathExpr, lPathExprIndex, 'C', 'L', 'M');
            // The last command's parameters run to the end of the string.
            if (lNextIndex == -1) {
                lNextIndex = sSVGPathExpr.length();
            }
            String lParams = sSVGPathExpr.substring(lPathExprIndex, lNextIndex);

            // Coordinates must be comma-separated, and trim only removes spaces around each
            // comma-delimited piece. "M 0 49" yields one component and is rejected as odd. A
            // command with no parameters splits into one empty string and is rejected here as
            // well.
            String[] lParamsComponents = lParams.split(",");
            if (lParamsComponents.length % 2 != 0) {
                throw new IllegalArgumentException("A parameters string contains an odd number of parameters (should be even).");
            }

            // Pair i uses components 2i and 2i+1, so "1,2,3,4" becomes (1,2) and (3,4). The point
            // count is not checked against the command here.
            Point2D.Float[] lPoints = new Point2D.Float[lParamsComponents.length / 2];
            for (int i = 0; i < lParamsComponents.length / 2; i++) {
                // A non-numeric component throws NumberFormatException. That is a java.lang
                // exception, so it is not covered by the declared com.sun.star
                // IllegalArgumentException.
                lPoints[i] = new Point2D.Float(Float.parseFloat(lParamsComponents[i << 1].trim()), Float.parseFloat(lParamsComponents[(i << 1) + 1].trim()));
            }

            // Depending on the command, create appropriate instance of subclass of PathSegment that will handle it.
            PathSegment lInstance;
            switch (lCommand) {
                case 'M': {
                    lInstance = new NoOpSegment(lPoints);
                    break;
                }
                case 'L': {
                    lInstance = new LineSegment(lPoints);
                    break;
                }
                case 'C': {
                    lInstance = new BezierSegment(lPoints);
                    break;
                }
                default: {
                    throw new IllegalArgumentException(MessageFormat.format("Unsupported SVG command found: {0}", lCommand));
                }
            }
            // Segments are kept in source order, which is the order in which they are drawn and
            // formatted.
            lPathElements.add(lInstance);

            // Prepare index for the next step.
            lPathExprIndex = lNextIndex;
        }

        // Create a composite path segment that summarizes the whole path at once.
        return new CompositePathSegment(lPathElements.toArray(new PathSegment[lPathElements.size()]));
    }

    /**
     * Return index of the instance in the <code>sString</code> of any of the character provided in the second parameter.
     * It starts the search from index <code>sStart</code>.
     *
     * @param sString A string that is being queried.
     * @param sStart The first index considered.
     * @param sCharsToFind A varargs parameter that allows specifying any number of characters to be found and returned by the method.
     * @return Found index or -1 if not found.
     */
    private static int indexOfAny(final String sString, final int sStart, final char... sCharsToFind) {
        // Remember the index of the earliest character found so far.
        int lAbsoluteIndex = -1;

        // For each character, check if the query character is found.
        for (char lCharToFind: sCharsToFind) {
            // Query the underlying string for each char.
            int lTempIndex = sString.indexOf(lCharToFind, sStart);

            // Then override the index if a character has been found (while its index is the earliest of all found).
            if (lTempIndex > -1 && (lAbsoluteIndex == -1 || lTempIndex < lAbsoluteIndex)) {
                // The strict comparison keeps the earlier index when two characters are compared.
                lAbsoluteIndex = lTempIndex;
            }
        }

        return lAbsoluteIndex;
    }

    /**
     * Test formatting of incoming freehand path expression as well as parsing and formatting of already parsed path.
     *
     * @param sArgs Command line arguments (not used).
     */
    public static void main(final String[] sArgs) throws Exception {
        // The sample has two subpaths; the final "M141,112L148,108" starts a second one. The check
        // below passes only if toString reproduces this text character for character, including
        // how each number is written, for example "49" rather than "49.0".
        final String lSVGPathExpr = "M0,49L0.83,48.99C1.66,49,3.33,49,4.83,48.66C6.33,48.33,7.66,47.66,9,47C10.33,46.33,11.66,45.66,13,45.16C14.33,44.66,15.66,44.33,17.16,43.83C18.66,43.33,20.33,42.66,22.16,41.83C24,41,25.99,40,27.83,39C29.66,38,31.33,37,33.16,36C35,35,37,34,38.83,32.83C40.66,31.66,42.33,30.33,43.99,29.33C45.66,28.33,47.33,27.66,48.83,26.66C50.33,25.66,51.66,24.33,53.33,23C54.99,21.66,56.99,20.33,58.66,19.16C60.33,18,61.66,17,62.99,15.83C64.33,14.66,65.66,13.33,67,12.33C68.33,11.33,69.66,10.66,71.33,9.83C73,9,75,7.99,76.49,6.99C78,5.99,79,5,79.99,3.99C81,3,82,2,82.99,2C84,2,85,3,85.16,4.5C85.33,6,84.66,7.99,83.83,9.83C83,11.66,82,13.33,81.16,15.33C80.33,17.33,79.66,19.66,78.99,22.16C78.33,24.66,77.66,27.33,76.66,29.83C75.66,32.33,74.33,34.66,73,37.33C71.66,40,70.33,43,69.16,45.83C68,48.66,67,51.33,65.5,54.16C64,57,62,60,60.5,63C59,66,58,69,57,71.66C56,74.33,55,76.66,54,78.83C53,81,52,83,51.16,85.16C50.33,87.33,49.66,89.66,48.83,91.66C48,93.66,47,95.33,46.16,97.16C45.33,98.99,44.66,100.99,44,102.99C43.33,104.99,42.66,106.99,42,108.66C41.33,110.33,40.66,111.66,40.16,113.16C39.66,114.66,39.33,116.33,38.83,117.83C38.33,119.33,37.66,120.66,37.16,122.16C36.66,123.66,36.33,125.33,35.83,126.83C35.33,128.33,34.66,129.66,34.16,131C33.66,132.33,33.33,133.66,33,135C32.66,136.33,32.33,137.66,32,139.33C31.66,141,31.33,143,30.99,144.66C30.66,146.33,30.33,147.66,29.83,149C29.33,150.33,28.66,151.66,27.99,153.5C27.33,155.33,26.66,157.66,25.83,159.5C25,161.33,24,162.66,23.33,164C22.66,165.33,22.33,166.66,22,168C21.66,169.33,21.33,170.66,21,172C20.66,173.33,20.33,174.66,20.16,175.33L20,176M72,22L72.83,21.33C73.66,20.66,75.33,19.33,77,18.16C78.66,17,80.33,16,81.83,15.33C83.33,14.66,84.66,14.33,86.16,13.83C87.66,13.33,89.33,12.66,90.83,12.16C92.33,11.66,93.66,11.33,95.16,11.16C96.66,11,98.33,11,99.83,11C101.33,11,102.66,11,104.16,11.33C105.66,11.66,107.33,12.33,108.83,12.83C110.33,13.33,111.66,13.66,113,14.16C114.33,14.66,115.66,15.33,116.83,16.33C118,17.33,119,18.66,120,20C121,21.33,122,22.66,122.83,24C123.66,25.33,124.33,26.66,125,27.99C125.66,29.33,126.33,30.66,126.83,32C127.33,33.33,127.66,34.66,128.33,36.33C129,38,130,40,130.83,42.16C131.66,44.33,132.33,46.66,132.83,48.5C133.33,50.33,133.66,51.66,133.83,52.99C134,54.33,134,55.66,134.16,57.33C134.33,59,134.66,61,134.83,63C135,65,135,67,135,68.66C135,70.33,135,71.66,135,73C135,74.33,135,75.66,135,77.5C135,79.33,135,81.66,135,84C135,86.33,135,88.66,134.66,90.49C134.33,92.33,133.66,93.66,132.83,95.16C132,96.66,131,98.33,129.83,99.99C128.66,101.66,127.33,103.33,126.16,104.83C125,106.33,124,107.66,122.5,109.16C121,110.66,119,112.33,117.16,113.83C115.33,115.33,113.66,116.66,111.83,117.66C109.99,118.66,107.99,119.33,105.99,119.99C103.99,120.66,101.99,121.33,99.99,122C97.99,122.66,96,123.33,94,123.83C92,124.33,90,124.66,88.33,124.83C86.66,125,85.33,125,83.83,124.99C82.33,125,80.66,125,78.66,124.83C76.66,124.66,74.33,124.33,72.5,123.83C70.66,123.33,69.33,122.66,68,122C66.66,121.33,65.33,120.66,64,120.16C62.66,119.66,61.33,119.33,59.83,118.83C58.33,118.33,56.66,117.66,54.83,117C53,116.33,51,115.66,49.33,114.99C47.66,114.33,46.33,113.66,45,112.83C43.66,112,42.33,111,41.16,109.99C40,109,39,108,38,106.99C37,106,36,105,35.16,103.83C34.33,102.66,33.66,101.33,33.16,99.99C32.66,98.66,32.33,97.33,31.83,95.99C31.33,94.66,30.66,93.33,30.33,92.66L30,92M81,167L81.66,167C82.33,167,83.66,167,84.99,167.16C86.33,167.33,87.66,167.66,89.16,168.16C90.66,168.66,92.33,169.33,94,169.83C95.66,170.33,97.33,170.66,98.83,170.83C100.33,171,101.66,171,103.16,171C104.66,171,106.33,171,107.83,171C109.33,171,110.66,171,111.99,170.5C113.33,170,114.66,169,115.5,167.83C116.33,166.66,116.66,165.33,117.16,163.83C117.66,162.33,118.33,160.66,119,158.66C119.66,156.66,120.33,154.33,121.16,152.33C121.99,150.33,122.99,148.66,123.66,147C124.33,145.33,124.66,143.66,125,143.5C125.33,143.33,125.66,144.66,125.66,146.33C125.66,148,125.33,150,125.16,151.66C125,153.33,125,154.66,124.99,156.16C125,157.66,125,159.33,124.99,160.83C125,162.33,125,163.66,124.99,165C125,166.33,125,167.66,125.66,168.66C126.33,169.66,127.66,170.33,129,170.66C130.33,171,131.66,171,133,170.66C134.33,170.33,135.66,169.66,136.83,168.83C138,168,139,167,140.16,165.99C141.33,165,142.66,164,144,162.83C145.33,161.66,146.66,160.33,148.16,159.16C149.66,158,151.33,157,152.83,156.16C154.33,155.33,155.66,154.66,157,153.83C158.33,153,159.66,152,160.83,150.99C162,150,163,149,164.33,147.99C165.66,147,167.33,146,169,144.83C170.66,143.66,172.33,142.33,174,141.16C175.66,140,177.33,139,178.83,138C180.33,137,181.66,136,182.83,136C184,136,185,137,186,138C187,139,188,140,188.66,141.33C189.33,142.66,189.66,144.33,189.83,145.83C190,147.33,190,148.66,189.49,150C189,151.33,188,152.66,186.99,153.83C186,155,185,156,183.49,157.16C182,158.33,180,159.66,177.99,160.83C176,162,174,163,172.33,163.83C170.66,164.66,169.33,165.33,169.33,165.66C169.33,166,170.66,166,172.16,165.66C173.66,165.33,175.33,164.66,176.83,164C178.33,163.33,179.66,162.66,181,162.16C182.33,161.66,183.66,161.33,185.16,161.16C186.66,161,188.33,161,189.83,161.5C191.33,162,192.66,163,193.83,164C194.99,165,195.99,166,197.16,167.16C198.33,168.33,199.66,169.66,200.49,171C201.33,172.33,201.66,173.66,201.66,175C201.66,176.33,201.33,177.66,200.5,179.16C199.66,180.66,198.33,182.33,196.83,184C195.33,185.66,193.66,187.33,191.99,188.66C190.33,190,188.66,191,186.83,192.16C185,193.33,183,194.66,181.16,195.83C179.33,197,177.66,198,175.83,198.83C174,199.66,172,200.33,170.33,200.83C168.66,201.33,167.33,201.66,166,201.83C164.66,202,163.33,202,162.5,201.33C161.66,200.66,161.33,199.33,161.49,198C161.66,196.66,162.33,195.33,163.33,194.16C164.33,192.99,165.66,192,167,191C168.33,190,169.66,189,171.16,187.5C172.66,186,174.33,184,175.99,182.33C177.66,180.66,179.33,179.33,180.83,177.83C182.33,176.33,183.66,174.66,185,173.16C186.33,171.66,187.66,170.33,189.16,168.83C190.66,167.33,192.33,165.66,193.83,164.16C195.33,162.66,196.66,161.33,197.83,160.16C199,159,200,158,201.16,156.99C202.33,156,203.66,155,205.16,153.99C206.66,153,208.33,152,209.66,150.99C211,150,212,149,213.16,147.83C214.33,146.66,215.66,145.33,217.16,143.83C218.66,142.33,220.33,140.66,221.66,139.33C223,138,224,137,225,135.99C226,135,227,134,228,132.99C229,132,230,131,231.16,129.99C232.33,129,233.66,127.99,235,127.16C236.33,126.33,237.66,125.66,238.99,125C240.33,124.33,241.66,123.66,242.99,123.33C244.33,123,245.66,123,247.16,123.5C248.66,124,250.33,125,251.66,126C253,127,254,128,254.5,129.16C255,130.33,255,131.66,254.83,133.16C254.66,134.66,254.33,136.33,253.33,137.83C252.33,139.33,250.66,140.66,248.99,141.83C247.33,143,245.66,144,244,144.99C242.33,146,240.66,147,239.16,147.83C237.66,148.66,236.33,149.33,236.66,149.33C237,149.33,239,148.66,240.66,148.16C242.33,147.66,243.66,147.33,245.16,146.66C246.66,146,248.33,145,249.83,144.5C251.33,144,252.66,144,254.16,144C255.66,144,257.33,144,258.83,144C260.33,144,261.66,144,263,144.33C264.33,144.66,265.66,145.33,266.83,146.16C268,147,269,148,269.66,149.33C270.33,150.66,270.66,152.33,270.83,154C271,155.66,271,157.33,271,159.16C271,161,271,163,270.83,164.83C270.66,166.66,270.33,168.33,270,169.99C269.66,171.66,269.33,173.33,268.66,175.33C268,177.33,267,179.66,265.83,182C264.66,184.33,263.33,186.66,262,188.66C260.66,190.66,259.33,192.33,258,193.83C256.66,195.33,255.33,196.66,254.16,197.83C252.99,199,251.99,200,250.49,200.83C248.99,201.66,246.99,202.33,245.16,202.99C243.33,203.66,241.66,204.33,239.99,204.66C238.33,205,236.66,205,235.16,204.66C233.66,204.33,232.33,203.66,230.83,202.49C229.33,201.33,227.66,199.66,226.5,198.16C225.33,196.66,224.66,195.33,224.16,193.83C223.66,192.33,223.33,190.66,223.16,188.99C223,187.33,223,185.66,223.49,183.66C224,181.66,225,179.33,226.33,177.66C227.66,176,229.33,175,230.83,173.83C232.33,172.66,233.66,171.33,235.33,169.83C237,168.33,239,166.66,240.99,164.83C243,163,245,161,247.33,159.16C249.66,157.33,252.33,155.66,254.5,154C256.66,152.33,258.33,150.66,260.5,149C262.66,147.33,265.33,145.66,267.66,144.16C270,142.66,272,141.33,274,139.83C276,138.33,278,136.66,279.66,135.33C281.33,134,282.66,133,284,131.66C285.33,130.33,286.66,128.66,288.33,127.33C290,125.99,292,124.99,294.16,123.99C296.33,122.99,298.66,121.99,300.66,121.16C302.66,120.33,304.33,119.66,305.83,119.33C307.33,119,308.66,119,309.99,118.99C311.33,119,312.66,119,314.16,119.16C315.66,119.33,317.33,119.66,318.83,120.16C320.33,120.66,321.66,121.33,321.66,121.66C321.66,122,320.33,122,319,121.99C317.66,122,316.33,122,314.83,121.99C313.33,122,311.66,122,309.99,121.99C308.33,122,306.66,122,305,122.49C303.33,123,301.66,124,300.33,124.99C299,126,298,127,297.33,128.16C296.66,129.33,296.33,130.66,296.16,132.16C296,133.66,296,135.33,295.99,136.83C296,138.33,296,139.66,296.66,140.66C297.33,141.66,298.66,142.33,300,143C301.33,143.66,302.66,144.33,304,144.83C305.33,145.33,306.66,145.66,308.33,145.83C310,146,312,146,313.66,146C315.33,146,316.66,146,318,145.5C319.33,145,320.66,144,321.66,142.83C322.66,141.66,323.33,140.33,323.83,138.66C324.33,137,324.66,135,324.99,133.33C325.33,131.66,325.66,130.33,325.83,130.33C326,130.33,326,131.66,325.99,133.33C326,135,326,137,326.33,138.99C326.66,141,327.33,143,328.33,144.66C329.33,146.33,330.66,147.66,332.16,148.5C333.66,149.33,335.33,149.66,337,149.83C338.66,150,340.33,150,342,149.66C343.66,149.33,345.33,148.66,346.83,147.83C348.33,147,349.66,146,351,145.33C352.33,144.66,353.66,144.33,354.83,143.66C356,143,357,142,357.5,141.5L358,141" +
                                                "M141,112L148,108";

        // This parses only. Without a transform, the output should keep the original coordinates.
        String lResult = parsePath(lSVGPathExpr).toString();
        System.out.println("sample: " + lSVGPathExpr);
        System.out.println("result: " + lResult);

        // Check that result is the same as the original.
        if (!lSVGPathExpr.equals(lResult)) {
            throw new Exception("Test failed.");
        }

        System.out.println("Test passed.");
    }
}
