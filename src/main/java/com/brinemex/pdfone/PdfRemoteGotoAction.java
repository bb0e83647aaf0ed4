package com.brinemex.pdfone;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Used for navigating to a PDF document other than the current PDF document,
 * on performing an action.
 */
public class PdfRemoteGotoAction extends PdfAction {

    private String pdfFilePath;
    private int pageNo = 1;
    private int destinationType;
    //position value whose meaning depends on the value of fit
    private double pos;
    private PdfRect rect;
    private boolean newWindow;
    private int fit = -1;
    private double top;
    private double left;
    private double zoom;

    protected PdfRemoteGotoAction() {
    }

    /**
     * Constructs a PdfRemoteGoto action with the pointed-to view of the other PDF file.
     *
     * @param pdfFilePath  the other PDF document that contains the pointed-to view
     * @param pageNo       the the page number of the pointed-to view
     * @param fit          the manner in which the pointed-to view has to be fit into the application
     *                     window
     * @param newWindow    whether the other PDF document has to be opened in a new window
     * @throws PdfException if the fit parameter is not a valid fit type for this view
     */
    public PdfRemoteGotoAction(String pdfFilePath, int pageNo, int fit, boolean newWindow) throws
            PdfException {
        actionType = 2;
        switch (fit) {
            case 4:
                destinationType = 4;
                break;
            case 5:
                destinationType = 5;
                break;
            default:
                throw new PdfException(PdfMessages.getString
                        (PdfSignature.decode("")));
        }
        this.pageNo = pageNo;
        this.fit = fit;
        this.pdfFilePath = pdfFilePath;
        this.newWindow = newWindow;
    }

    /**
     * Constructs a PdfRemoteGoto action that shows the given page of the other PDF file.
     *
     * @param pdfFilePath  the other PDF document that contains the pointed-to view
     * @param pageNo       the the page number of the pointed-to view
     * @param newWindow    whether the other PDF document has to be opened in a new window
     */
    public PdfRemoteGotoAction(String pdfFilePath, int pageNo, boolean newWindow) {
        actionType = 2;
        destinationType = 5;
        this.pageNo = pageNo;
        this.pdfFilePath = pdfFilePath;
        this.newWindow = newWindow;
    }

    /**
     * Constructs a PdfRemoteGoto action with the pointed-to view of the other PDF file as specified
     * by left and zoom params.
     *
     * @param pdfFilePath  the other PDF document that contains the pointed-to view
     * @param pageNo       the the page number of the pointed-to view
     * @param left         the x-coordinate of the pointed-to view
     * @param top          the y-coordinate of the pointed-to view
     * @param zoom         the zoom of the pointed-to view
     * @param newWindow    whether the other PDF document has to be opened in a new window
     */
    public PdfRemoteGotoAction(String pdfFilePath, int pageNo, double left, double top,
                               double zoom, boolean newWindow) {
        actionType = 2;
        this.destinationType = 7;
        this.pageNo = pageNo;
        this.pdfFilePath = pdfFilePath;
        this.newWindow = newWindow;
        this.left = left;
        this.top = top;
        this.zoom = zoom;
    }


    /**
     * Constructs a PdfRemoteGoto action with the pointed-to view of the other PDF file as specified
     * by pos and Fit params.
     *
     * @param pdfFilePath  the other PDF document that contains the pointed-to view
     * @param pageNo       the the page number of the pointed-to view
     * @param pos          the position of the top/left/bottom/right depending on what the value of
     *                     fit parameter is
     * @param fit          the manner in which the pointed-to view has to be fit into the application
     *                     window
     * @param newWindow    whether the other PDF document has to be opened in a new window
     * @throws PdfException if the fit parameter is not a valid fit type
     */
    public PdfRemoteGotoAction(String pdfFilePath, int pageNo, double pos, int fit,
                               boolean newWindow) throws PdfException {
        actionType = 2;
        switch (fit) {
            case 0:
                destinationType = 0;
                break;
            case 1:
                destinationType = 1;
                break;
            case 2:
                destinationType = 2;
                break;
            case 3:
                destinationType = 3;
                break;
            case 4:
                destinationType = 4;
                break;
            case 5:
                destinationType = 5;
                break;
            default:
                throw new PdfException(PdfMessages.getString(PdfSignature.decode("")));
        }
        this.pageNo = pageNo;
        this.fit = fit;
        this.pos = pos;
        this.pdfFilePath = pdfFilePath;
        this.newWindow = newWindow;
    }

    /**
     * Constructs a PdfRemoteGoto action with the pointed-to view of the other PDF file as specified
     * by the given rectangle.
     *
     * @param pdfFilePath  the other PDF document that contains the pointed-to view
     * @param pageNo       the the page number of the pointed-to view
     * @param rect         the rectangle of the pointed-to view
     * @param newWindow    whether the other PDF document has to be opened in a new window
     */
    public PdfRemoteGotoAction(String pdfFilePath, int pageNo, PdfRect rect, boolean newWindow) {
        actionType = 2;
        destinationType = 6;
        this.pageNo = pageNo;
        this.rect = rect;
        this.pdfFilePath = pdfFilePath;
        this.newWindow = newWindow;
    }

    /**
     * Constructs a PdfRemoteGoto action with the pointed-to view of the other PDF file as specified
     * by the x, y, width and height parameters.
     *
     * @param pdfFilePath  the other PDF document that contains the pointed-to view
     * @param pageNo       the the page number of the pointed-to view
     * @param x            the x-coordinate of the pointed-to view
     * @param y            the y-coordinate of the pointed-to view
     * @param width        the width of the pointed-to view
     * @param height       the height of the pointed-to view
     * @param newWindow    whether the other PDF document has to be opened in a new window
     */
    public PdfRemoteGotoAction(String pdfFilePath, int pageNo, double x, double y, double width,
                               double height, boolean newWindow) {
        this(pdfFilePath, pageNo, new PdfRect(x, y, width, height), newWindow);
    }

    /**
     * Returns the page number of the destination view of this PdfRemoteGotoAction.
     *
     * @return the page number of the destination view of this PdfRemoteGotoAction
     */
    public synchronized int getPageNo() {
        return pageNo;
    }

    /**
     * Sets the page number of the destination/pointed-to view document
     */
    public synchronized void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    /**
     * Sets the path of the file that is to be opened.
     */
    public synchronized void setPdfFilePath(String pdfFilePath) {
        this.pdfFilePath = pdfFilePath;
    }

    /**
     * Returns the path of the file that is to be opened.
     */
    public synchronized String getPdfFilePath() {
        return pdfFilePath;
    }

    /**
     * Sets whether the other PDF file has to be opened in a new window.
     */
    public synchronized void setNewWindow(boolean newWindow) {
        this.newWindow = newWindow;
    }

    /**
     * Returns whether the other PDF file has to be opened in a new window or the same window.
     *
     * @return true if  the other PDF file has to be opened in a new window. else false.
     */
    public synchronized boolean isNewWindow() {
        return newWindow;
    }

    /**
     * Sets the view in which the destination view would be fit into the PdfReader window.
     *
     * @param other  either the top/left/bottom/right value depending on what the value of fit is.
     * @param fit    the desired fit type
     * @throws PdfException if the fit type is invalid in this view.
     */
    public synchronized void setDestination(double other, int fit) throws PdfException {
        this.fit = fit;
        this.pos = other;
        switch (fit) {
            case 0:
                destinationType = 0;
                break;
            case 1:
                destinationType = 1;
                break;
            case 2:
                destinationType = 2;
                break;
            case 3:
                destinationType = 3;
                break;
            case 4:
                destinationType = 4;
                break;
            case 5:
                destinationType = 5;
                break;
            default:
                throw new PdfException(PdfMessages.getString(PdfPageElement.decode("")));
        }
        left = top = zoom = 0;
        rect = null;
    }

    /**
     * Sets the destination view to the given rectangle.
     * If the destination has already been set with a different view type, then that view is replaced.
     *
     * @param r the rectangle of the destination view
     */
    public synchronized void setDestination(PdfRect r) {
        rect = r;
        destinationType = 6;
        fit = -1;
        left = top = zoom = pos = 0;
    }

    public synchronized int getDestinationType() {
        return destinationType;
    }

    /**
     * Gets the top value of the destination view of this PdfRemoteGotoAction.
     *
     * @return the top value
     */
    public synchronized double getTop() {
        return top;
    }

    /**
     * Gets the zoom value of the destination view of this PdfRemoteGotoAction.
     *
     * @return the zoom value
     */
    public synchronized double getZoom() {
        return zoom;
    }

    /**
     * Gets the left value of the destination view of this PdfRemoteGotoAction.
     *
     * @return the left value
     */
    public synchronized double getLeft() {
        return left;
    }

    public synchronized int getFit() {
        return fit;
    }

    public synchronized PdfRect getRect() {
        return rect;
    }

    /**
     * Gets the position of top of left value of the destination view of this PdfRemoteGotoAction.
     * This value has to be interpreted according to the value of the result of getFit() method.
     *
     * @return the position of top of left value
     */
    public synchronized double getPos() {
        return pos;
    }

    /**
     * Sets the x and y coordinates of top-left corner, width and height of the destination view
     * of this PdfRemoteGotoAction.
     * If the destination has already been set with a different view type, then that view is replaced with
     * the new parameters.
     *
     * @param x      x coord of the destination view
     * @param y      y coord of the destination view
     * @param width  the width of the destination view
     * @param height the height of the destination view
     */
    public synchronized void setDestination(double x, double y, double width, double height) {
        setDestination(new PdfRect(x, y, width, height));
    }

    /**
     * Sets the x-coordinate, y-coordinate and zoom value of the destination view of this PdfRemoteGotoAction.
     * If the destination has already been set with a different view type, then that view is replaced with
     * the new parameters.
     *
     * @param left the x-coord of the destination view
     * @param top  the y-coord of the destination view
     * @param zoom the zoom factor of the destination view
     */
    public synchronized void setDestination(double left, double top, double zoom) {
        this.left = left;
        this.top = top;
        this.zoom = zoom;
        destinationType = 7;
        fit = -1;
        pos = 0;
        rect = null;
    }

    /**
     * Sets the fit type of the destination view.
     * If the destination view has been previously set using some other parameters,
     * then that view is replaced with this one.
     *
     * @param fit the desired fit type
     * @throws PdfException if the fit type is invalid in this view.
     */
    public synchronized void setDestination(int fit) throws PdfException {
        this.fit = fit;
        switch (fit) {
            case 4:
                destinationType = 4;
                break;
            case 5:
                destinationType = 5;
                break;
            default:
                throw new PdfException(PdfMessages.getString(PdfPageElement.decode("")));
        }
        left = top = zoom = pos = 0;
        rect = null;
    }

    protected void prepareActionDict() throws PdfException {
        HashMap map = new HashMap();
        ArrayList list = new ArrayList();


        list.add(new PdfInteger(pageNo - 1));
        switch (destinationType) {
            case 0:
                list.add(new PdfName(""));
                list.add(new PdfFloat((float) pos));
                break;
            case 1:
                list.add(new PdfName(""));
                list.add(new PdfFloat((float) pos));
                break;
            case 2:
                list.add(new PdfName(""));
                list.add(new PdfFloat((float) pos));
                break;
            case 3:
                list.add(new PdfName(""));
                list.add(new PdfFloat((float) pos));
                break;
            case 4:
                list.add(new PdfName(""));
                break;
            case 5:
                list.add(new PdfName(""));
                break;
            case 6:
                list.add(new PdfName(""));
                list.add(new PdfFloat((float) rect.x));
                list.add(new PdfFloat((float) rect.height));
                list.add(new PdfFloat((float) rect.width));
                list.add(new PdfFloat((float) rect.y));
                break;
            case 7:
                list.add(new PdfName(""));
                list.add(new PdfFloat((float) left));
                list.add(new PdfFloat((float) top));
                //divide zoom factor by hundred to reduce it to a value between 0 and 1
                list.add(new PdfFloat((float) (zoom / 100.0)));
                break;
        }

        map.put(new PdfName(""), new PdfName(""));
        map.put(new PdfName(""), new PdfName(""));
        map.put(new PdfName(""), new PdfString(pdfFilePath, false));
        map.put(new PdfName(""), new PdfArray(list));
        map.put(new PdfName(""), new PdfBoolean(newWindow));
        actionDict = new PdfDict(map);
    }

    protected void applyActionPropertiesFrom(PdfStdDocument document, PdfDict actionDict) throws IOException, PdfException {
        PdfObject obj = document.reader.resolveObject((PdfObject) actionDict.dictMap.get(new PdfName("")));
        PdfString f = null;
        if (obj instanceof PdfDict)
            f = (PdfString) ((PdfDict) obj).dictMap.get(new PdfName(""));

        else if (obj instanceof PdfString)
            f = (PdfString) obj;

        String filePath = (f != null) ? f.getString() : "";

        PdfBoolean n = (PdfBoolean) actionDict.dictMap.get(new PdfName(""));
        boolean newWindow = (n != null) ? n.getBooleanValue() : false;

        ArrayList array = (ArrayList) ((PdfArray) actionDict.dictMap.get(new PdfName(""))).getList();
        int pageNo;
        if (array.get(0) != null) {
            pageNo = ((PdfInteger) array.get(0)).getInt() + 1;
        } else
            pageNo = 2;

        double target;
        PdfObject fitName = (PdfObject) array.get(1);
        if (fitName instanceof PdfName) {
            switch (PdfNameTable.getCode(((PdfName) fitName).getString())) {
                case 32: {
                    Object leftVal = null, topVal = null, zoomVal = null;

                    if (2 < array.size()) {
                        leftVal = array.get(2);
                        if (3 < array.size()) {
                            topVal = array.get(3);
                        }
                        if (4 < array.size()) {
                            zoomVal = array.get(4);
                        }
                    }

                    double left = (leftVal instanceof PdfNumber) ? ((PdfNumber) leftVal).getVal() : 0;
                    double top = (topVal instanceof PdfNumber) ? ((PdfNumber) topVal).getVal() : 0;
                    double zoom = (zoomVal instanceof PdfNumber) ? (((PdfNumber) zoomVal).getVal() * 100) : 0;

                    destinationType = 7;
                    this.pageNo = pageNo;
                    this.pdfFilePath = filePath;
                    this.newWindow = newWindow;
                    this.left = left;
                    this.top = top;
                    this.zoom = zoom;
                    break;
                }
                case 33:
                    this.pageNo = pageNo;
                    this.fit = 5;
                    destinationType = 5;
                    pdfFilePath = filePath;
                    this.newWindow = newWindow;
                    break;
                case 34:
                    this.pageNo = pageNo;
                    this.fit = 4;
                    pdfFilePath = filePath;
                    this.newWindow = newWindow;
                    destinationType = 4;
                    break;
                case 35: {
                    Object posVal = null;
                    if (2 < array.size()) {
                        posVal = array.get(2);
                    }
                    target = (posVal instanceof PdfNumber) ? ((PdfNumber) posVal).getVal() : 0;

                    this.pageNo = pageNo;
                    this.fit = 0;
                    this.pos = target;
                    pdfFilePath = filePath;
                    this.newWindow = newWindow;
                    destinationType = 0;
                    break;
                }
                case 36: {
                    Object posVal = null;
                    if (2 < array.size()) {
                        posVal = array.get(2);
                    }
                    target = (posVal instanceof PdfNumber) ? ((PdfNumber) posVal).getVal() : 0;

                    this.pageNo = pageNo;
                    this.fit = 3;
                    this.pos = target;
                    pdfFilePath = filePath;
                    this.newWindow = newWindow;
                    destinationType = 3;
                    break;
                }
                case 37: {
                    Object obj2 = null, obj3 = null, obj4 = null, obj5 = null;

                    if (2 < array.size()) {
                        obj2 = array.get(2);
                        if (3 < array.size()) {
                            obj3 = array.get(3);
                            if (4 < array.size()) {
                                obj4 = array.get(4);
                                if (5 < array.size()) {
                                    obj5 = array.get(5);
                                }
                            }
                        }
                    }

                    target = (obj2 instanceof PdfNumber) ? ((PdfNumber) obj2).getVal() : 0;
                    double target3 = (obj3 instanceof PdfNumber) ? ((PdfNumber) obj3).getVal() : 0;
                    double target4 = (obj4 instanceof PdfNumber) ? ((PdfNumber) obj4).getVal() : 0;
                    double target5 = (obj5 instanceof PdfNumber) ? ((PdfNumber) obj5).getVal() : 0;

                    destinationType = 6;
                    this.pageNo = pageNo;
                    this.rect = new PdfRect(target, target5, target4, target3);
                    pdfFilePath = filePath;
                    this.newWindow = newWindow;
                    break;
                }
                case 38: {
                    Object posVal = null;
                    if (2 < array.size()) {
                        posVal = array.get(2);
                    }
                    target = (posVal instanceof PdfNumber) ? ((PdfNumber) posVal).getVal() : 0;

                    this.pageNo = pageNo;
                    this.fit = 1;
                    this.pos = target;
                    pdfFilePath = filePath;
                    this.newWindow = newWindow;
                    destinationType = 1;
                    break;
                }
                case 39: {
                    Object posVal = null;
                    if (2 < array.size()) {
                        posVal = array.get(2);
                    }
                    target = (posVal instanceof PdfNumber) ? ((PdfNumber) posVal).getVal() : 0;

                    this.pageNo = pageNo;
                    this.fit = 2;
                    this.pos = target;
                    pdfFilePath = filePath;
                    this.newWindow = newWindow;
                    destinationType = 2;
                    break;
                }
                default:
                    break;
            }
        } else {
            destinationType = 7;
            this.pageNo = pageNo;
            this.pdfFilePath = filePath;
            this.newWindow = newWindow;
            left = top = zoom = 0;
        }
        actionType = 2;
    }

    protected void setDestinationType(int type) {
        destinationType = type;
    }
}
