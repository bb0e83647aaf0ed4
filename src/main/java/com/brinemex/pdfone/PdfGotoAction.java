/*
 * Holds a go-to destination as one of eight kinds chosen by destinationType: 0–3 are a fit mode
 * with one position, 4 and 5 a bare fit mode, 6 a rectangle, and 7 a left, top and zoom location.
 * Constructors and the setDestination overloads pick the kind and fill the fields it needs, and
 * most setters also clear the other kinds' fields. prepareActionDict turns the stored kind into a
 * destination array inside a fresh actionDict. applyActionPropertiesFrom works the other way: it
 * reads a parsed destination array, maps the page entry to a one-based page number, and converts
 * coordinates through transformPoint or transformRect, using the target page's rotation, crop and
 * height. The public accessors lock on the instance, but prepareActionDict and
 * applyActionPropertiesFrom do not.
 */
package com.brinemex.pdfone;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Go-to action whose destination is a page of the document, shown with a fit mode,
 * a position, a rectangle or a location and zoom.
 */
public class PdfGotoAction extends PdfAction {

	/**
	 * Rectangle used by kind 6; the setters for the other kinds set it to null.
	 */
	private PdfRect rect;
	
	private int pageNo;

	/**
	 * Fit code 0–5, matching destinationType for kinds 0–5; stays -1 for kinds 6 and 7 and for the
	 * single-page constructor.
	 */
	private int fit = -1; //initialised to 'none'.

	private double top;

	/**
	 * Zoom in percent: prepareActionDict writes 150 as 1.5, and writes a zoom of zero or less as
	 * PdfNull.
	 */
	private double zoom;

	private double left;

	/**
	 * Selects the branch in prepareActionDict; 0 for the protected no-argument constructor.
	 */
	private int destinationType;

	/**
	 * Single coordinate used only by kinds 0–3.
	 */
	private double pos;

	// Builds the action dictionary from the destination settings.
	protected void prepareActionDict() throws PdfException {
		
		HashMap hm = new HashMap();
		ArrayList al = new ArrayList();
		
		// A destinationType outside 0–7 matches no case and leaves the array empty.
		switch (destinationType) {

		case 0: {// fit mode with a position
			al.add(new PdfName(""));
			al.add(new PdfFloat((float) pos)); // number
			break;
		}
			
		case 1: {// fit mode with a position
			al.add(new PdfName(""));
			al.add(new PdfFloat((float) pos)); // number
			break;
		}
			
		case 2: {// fit mode with a position
			al.add(new PdfName(""));
			al.add(new PdfFloat((float) pos)); // number
			break;
		}
		case 3: {// fit mode with a position
			al.add(new PdfName(""));
			al.add(new PdfFloat((float) pos)); // number
			break;
		}
		case 4: {//fitB
			al.add(new PdfName("")); // fitB
			break;
		}
		case 5: {//fit
			al.add(new PdfName("")); // fit
			break;
		}
		case 6: {//fitR
			al.add(new PdfName(""));
			// Rect fields are written in the order x, height, width, y.
			al.add(new PdfFloat((float)rect.x));
			al.add(new PdfFloat((float)rect.height));
			al.add(new PdfFloat((float)rect.width));
			al.add(new PdfFloat((float)rect.y));
			break;
		}
		case 7: {//fitXYZ
			al.add(new PdfName(""));
			al.add(new PdfFloat((float)left));
			al.add(new PdfFloat((float)top));
			al.add((zoom <= 0) ? new PdfNull() : new PdfFloat((float)(zoom/100)));
			break;
		}
		}
		hm.put(new PdfName(""), new PdfName(""));
		hm.put(new PdfName(""), new PdfName(""));
		hm.put(new PdfName(""), new PdfArray(al));
		// A new dictionary replaces actionDict on each call, so call this after the last setter.
		actionDict = new PdfDict(hm);
	}

	synchronized public void setDestination(double x, double y, double w, double h) {

		// Delegates, so the rectangle setter's resets of the other fields apply here too.
		setDestination(new PdfRect(x, y, w, h));
	}

	synchronized public int getPageNo() {
		return pageNo;
	}

	synchronized public double getLeft() {
		return left;
	}

	/**
	 * Sets a fit destination with a position.
	 * Throws Exception if fit type is not one of 0 to 5.
	 */
	synchronized public void setDestination(double pos, int fit) throws PdfException {
		// fit and pos are stored before the check, so an invalid fit throws with both already
		// overwritten and destinationType unchanged.
		this.fit = fit;
		this.pos = pos;

		switch(fit) {
			case 0:
				this.destinationType = 0;
				break;
			case 1:
				this.destinationType = 1;
				break;
			case 2:
				this.destinationType = 2;
				break;
			case 3:
				this.destinationType = 3;
				break;
			case 4:
				this.destinationType = 4;
				break;
			case 5:
				this.destinationType = 5;
				break;
			default:
				throw new PdfException(PdfMessages.getString(PdfPoint.decodeString("")));
		}

		// Clears the fields of kinds 6 and 7 so they do not outlive a change of kind.
		this.left = 0;
		this.top = 0;
		this.zoom = 0;
		this.rect = null;
	}

	synchronized public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	/**
	 * Set PageNo with fit destination.
	 * Throws Exception if fit type is other than fit and fit_b
	 */
	public PdfGotoAction(int pageNo, int fit) throws PdfException {
		// Accepts only 4 and 5; the throw happens before pageNo and fit are assigned.
		this.actionType = 1;
		switch(fit) {
			case 4:
				this.destinationType = 4;
				break;
			case 5:
				this.destinationType = 5;
				break;
			default:
				throw new PdfException(PdfMessages.getString(PdfPoint.decodeString("")));
		}
		this.pageNo = pageNo;
		this.fit = fit;
	}

	/**
	 *
	 * @param pageNo
	 * @param rect
	 */
	public PdfGotoAction(int pageNo, PdfRect rect) {
		// Stores the caller's rectangle as given; fit keeps its initial -1.
		actionType = 1;
		destinationType = 6;
		this.pageNo = pageNo;
		this.rect = rect;
	}

	/**
		Constructor.
	*/
	public PdfGotoAction(int pageNo, double left, double top, double zoom) {
		// zoom is taken in percent, as prepareActionDict divides it by 100.
		actionType = 1;
		destinationType = 7;
		this.pageNo = pageNo;
		this.left = left;
		this.top = top;
		this.zoom = zoom;
	}

	/**
		Constructor.
		@param pageNo is the target page number
		@param pos is the top or left of the page in measurement unit
		@param fit is one of fit mode.
		Throws Exception if fit type is not one of 0 to 5
	*/
	public PdfGotoAction(int pageNo, double pos, int fit) throws PdfException {
		// Same mapping as setDestination(double, int), but the fields are assigned only after the
		// check passes.
		actionType = 1;
		switch(fit) {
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
				throw new PdfException(PdfMessages.getString(PdfPoint.decodeString("")));
		}
		this.pageNo = pageNo;
		this.fit = fit;
		this.pos = pos;
	}

	/**
	 * Resets every field of the other kinds, including pos.
	 */
	synchronized public void setDestination(PdfRect r) {
		rect = r;
		destinationType = 6;
		fit = -1;
		left = 0;
		top = 0;
		zoom = 0;
		pos = 0;
	}

	synchronized public void setDestination(double left, double top, double zoom) {
		this.left = left;
		this.top = top;
		this.zoom = zoom;
		destinationType = 7;
		fit = -1;
		pos = 0;
		rect = null;
	}

	synchronized public double getTop() {
		return top;
	}

	/**
	 * No range check; a value outside 0–7 produces an empty destination array.
	 */
	protected void setDestinationType(int destType) {
		destinationType = destType;
	}

	synchronized public double getPos() {
		return pos;
	}

	synchronized public int getFit() {
		return fit;
	}

	/**
	 * Returns a copy of the list with coordinates shifted: x gains pageCropLeft, and y becomes
	 * pageHeight - y - pageCropTop. With pageHeight 792, crop top 10 and y 100, this gives 682.
	 * The list must start with the fit name, and coordinates are read from index 1. A non-name
	 * first element or an unlisted code returns the copy unchanged.
	 */
	List transformArray(List l, PdfFormContext ctx) {

		ArrayList transformed = new ArrayList(l);

		PdfObject fitObj;
		if(( fitObj = (PdfObject)l.get(0) )instanceof PdfName) {
			switch(PdfNameTable.getCode( ((PdfName)fitObj).getString() )) {
			case 32: // XYZ
				{
					double xPos = ((PdfNumber)l.get(1)).getVal();
					double yPos = ((PdfNumber)l.get(2)).getVal();
					xPos += ctx.pageCropLeft;
					yPos = ctx.pageHeight - yPos - ctx.pageCropTop;
					transformed.set(1, new PdfFloat(xPos));
					transformed.set(2, new PdfFloat(yPos));
					break;
				}
			case 35: // FitH
				{
					double yPos = ((PdfNumber)l.get(1)).getVal();
					yPos = ctx.pageHeight - yPos - ctx.pageCropTop;
					transformed.set(1, new PdfFloat(yPos));
					break;
				}
			case 36: // FitV
				{
					double xPos = ((PdfNumber)l.get(1)).getVal();
					xPos += ctx.pageCropLeft;
					transformed.set(1, new PdfFloat(xPos));
					break;
				}
			case 37: // FitR
				{
					double left = ((PdfNumber)l.get(1)).getVal();
					double bottom = ((PdfNumber)l.get(2)).getVal();
					double right = ((PdfNumber)l.get(3)).getVal();
					double top = ((PdfNumber)l.get(4)).getVal();
					left += ctx.pageCropLeft;
					bottom = ctx.pageHeight - bottom - ctx.pageCropTop;
					right += ctx.pageCropLeft;
					top = ctx.pageHeight - top - ctx.pageCropTop;
					transformed.set(1, new PdfFloat(left));
					transformed.set(2, new PdfFloat(bottom));
					transformed.set(3, new PdfFloat(right));
					transformed.set(4, new PdfFloat(top));
					break;
				}
			case 38: // FitBH
				{
					double yPos = ((PdfNumber)l.get(1)).getVal();
					yPos = ctx.pageHeight - yPos - ctx.pageCropTop;
					transformed.set(1, new PdfFloat(yPos));
					break;
				}
			case 39: // FitBV
				{
					double xPos = ((PdfNumber)l.get(1)).getVal();
					xPos += ctx.pageCropLeft;
					transformed.set(1, new PdfFloat(xPos));
					break;
				}
			}
		}
		return transformed;
	}

	protected PdfGotoAction() {
	}
	
	/**
	*Creates an action whose destination is a rectangle on the page, in current measurement unit.
	*@param pageNo - target page number.
	*@param left - left coordinate of the rectangle.
	*@param bottom - bottom coordinate of the rectangle.
	*@param width - width of the rectangle in current measurement unit.
	*@param height - height of the rectangle in current measurement unit.
	*/
	public PdfGotoAction(int pageNo, double left, double bottom, double width, double height) {
		this(pageNo, new PdfRect(left, bottom, width, height));
	}

	synchronized public double getZoom() {
		return zoom;
	}

	/**
	 * Takes a rectangle whose width and height fields hold the second corner, as built for FitR.
	 * It returns the origin and the size. With no rotation and zero crops, corners (100,200) and
	 * (300,500) on a 792-high page give left 100, bottom 792-500=292, width 200 and height 300.
	 */
	private PdfRect transformRect(PdfRect rect, PdfFormContext ctx) {

		double left = 0;
		double right = 0;
		double top = 0;
		double bottom = 0;

		double origLeft = rect.x;
		double origBottom = rect.y;
		double origWidth = rect.width;
		double origHeight = rect.height;
		
		// These converted page sizes feed only the 180 and 270 branches; the unrotated branch uses
		// the raw ctx.pageHeight.
		double height = PdfMeasurement.convertToMeasurementUnit(ctx.measurementUnit, ctx.pageHeight);
		double width = PdfMeasurement.convertToMeasurementUnit(ctx.measurementUnit, ctx.pageWidth);

		// A rotation that is a multiple of 360 takes the unrotated branch. Any other value but 90,
		// 180 or 270, such as -90 or 450, leaves all four values at 0.
		if (ctx.rotation % 360 != 0) {
			switch(ctx.rotation) {
		    case 90:
		    	// At 90 the axes swap: the y corners give the left edge and width, and the x
		    	// corners give top and bottom.
		    	left = Math.min(rect.y, rect.height) - ctx.pageCropLeft;
		    	right = Math.abs(rect.y - rect.height);
		    	top = Math.max(rect.x, rect.width) - ctx.pageCropTop;
		    	bottom = Math.min(rect.x, rect.width) - ctx.pageCropTop;
		        break;
		    case 180:
		    	left = width - origLeft;
		    	bottom = origHeight;
		    	right = Math.abs(origLeft - origWidth);
		    	top = Math.abs(origBottom - origHeight);
	        	break;
		    case 270:
	        	left = width - origHeight;
	        	bottom = height - origLeft;
	        	right = Math.abs(origHeight - origBottom);
	        	top = Math.abs(origWidth - origLeft);
		        break;
			}
		} else {
	    	left = Math.min(origLeft, origWidth) - ctx.pageCropLeft;
	    	bottom = ctx.pageHeight - Math.max(origBottom, origHeight) - ctx.pageCropTop;
	    	right = Math.abs(origLeft - origWidth);
	    	top = Math.abs(origBottom - origHeight);
		}

		PdfRect r = new PdfRect(left, bottom, right, top);
		return r;
	}

	synchronized public PdfRect getRect() {
		return rect;
	}

	protected void applyActionPropertiesFrom(PdfStdDocument pdfDoc, PdfDict pdfDict) throws IOException, PdfException {

    	// A missing entry or PdfNull falls through to page 0.
    	PdfObject pdfObj = (PdfObject) pdfDict.dictMap.get(new PdfName(""));
    	int targetPageNo = 0;
    	PdfObject fitObj = null;
   	
    	if (pdfObj != null && !(pdfObj instanceof PdfNull)) {

    		//if the destination is not an array, it is an indirect pdf object
    		List resolvedObjs = new ArrayList();
    		// Resolves indirect objects until an array is reached; the seen list ends the loop
    		// when a reference chain cycles back to an object already visited.
    		while(!(pdfObj instanceof PdfArray)) {
    			if (pdfObj == null || resolvedObjs.contains(pdfObj)) {
    				break;
    			}
    			resolvedObjs.add(pdfObj);
    			pdfObj = pdfDoc.reader.resolveObject(pdfObj);
    		}
    		// A destination that never resolves to an array sets only pageNo to 0; the other
    		// fields keep their values.
    		if (!(pdfObj instanceof PdfArray)) {
    			pageNo = 0;
    			actionType = 1;
    			return;
    		}
    		// The page entry is element 0. An indirect reference maps to its index in
    		// pageIndRefNos plus one, so an unknown page gives 0. An integer n maps to n+1 if n+1
    		// lies in 0..pageCount, so 0 gives page 1 and pageCount gives 0. Any other type gives
    		// 0. An empty array throws on get(0).
    		List OBJ = ((PdfArray)pdfObj).getList();

    		//page numbers are one-based; an invalid page gives zero
    		targetPageNo = ((OBJ.get(0) instanceof PdfIndirectReference) ? (pdfDoc.pageIndRefNos.indexOf((PdfIndirectReference)OBJ.get(0)) + 1)
    				: ((OBJ.get(0) instanceof PdfInteger) ? ((((PdfInteger)OBJ.get(0)).getInt() + 1) > -1 && (((((PdfInteger)OBJ.get(0)).getInt() + 1) <= pdfDoc.getPageCount()))) ? (((PdfInteger)OBJ.get(0)).getInt() + 1) : 0 : 0));
    		if (OBJ.size() > 1) {
    			fitObj = (PdfObject)OBJ.get(1);
    		}
    		PdfPage targetPage = pdfDoc.pageTree.getPage(targetPageNo);
    		
    		// A missing or non-name fit entry falls to the else branch: kind 7 at the origin with
    		// zoom 0.
    		if (fitObj instanceof PdfName) {
    			switch(PdfNameTable.getCode( ((PdfName)fitObj).getString() )) {
    			case 32: // XYZ

    				{
    					//Coordinates are translated according to the page rotation.

    					Object pX = null, pY = null, z = null;
    					// Missing operands, or ones that are not numbers such as null, read as 0.
    					if(2 < OBJ.size()){
    						pX = OBJ.get(2);
    						if(3 < OBJ.size()){
    							pY = OBJ.get(3);
    							if(4 < OBJ.size())
    								z = OBJ.get(4);
    						}
    					}
    					double xPos = (pX instanceof PdfNumber ? ((PdfNumber)pX).getVal() : 0);
    					double yPos = (pY instanceof PdfNumber ? ((PdfNumber)pY).getVal() : 0);
    					// Stored as percent, so a zoom of 1.5 becomes 150.
    					double zoomVal = (z instanceof PdfNumber ? ((PdfNumber)z).getVal() * 100 : 0);
    					
    					Point2D.Double p = new Point2D.Double(xPos, yPos);
    					p = transformPoint(p,targetPage);

    					pX = p.x;
    					pY = p.y;

    					destinationType = 7;

    					pageNo = targetPageNo;

    					left = ((Double)pX).doubleValue();
    					top = ((Double)pY).doubleValue();
    					zoom = zoomVal;

    					break;
    				}

    			// Sets only the page and fit; left, top, zoom, pos and rect keep any earlier
    			// values, as do the FitH, FitV and FitR branches for the fields they do not set.
    			case 34: // FitB
    				destinationType = 4;
    				pageNo = targetPageNo;
    				fit = 4;

    				break;

    			case 33: // Fit
    				pageNo = targetPageNo;
    				destinationType = 5;
    				fit = 5;
    				break;

    			// Code 35 maps to fit 0 and code 38 to fit 1; the code is looked up again below to
    			// tell them apart.
    			case 35:
    			case 38:
    				{
    					int fitType = -1;
    					if(35 == PdfNameTable.getCode( ((PdfName)fitObj).getString() )) {
    						fitType = 0;
    						fit = 0;
    					}
    					else {
    						fitType = 1;
    						fit = 1;
    					}

    					Object pY = null;
    					if(2 < OBJ.size())
    						pY = OBJ.get(2);
    					double yPos = (pY instanceof PdfNumber ? ((PdfNumber)pY).getVal() : 0);

    					//Translate the coordinates according to the page rotation.
    					Point2D.Double p = new Point2D.Double(0.0, yPos);
    					// Only the transformed y is kept as pos; the x result is discarded.
    					p = transformPoint(p,targetPage);
    					pY = p.y;

    					pageNo = targetPageNo;
    					destinationType = fitType;
    					pos = ((Double)pY).doubleValue();
    					
    					break;
    				}

    			// Code 36 maps to fit 3 and code 39 to fit 2.
    			case 36:
    			case 39:
    				{

    					int fitType = -1;
    					if(36 == PdfNameTable.getCode( ((PdfName)fitObj).getString() )) {
    						fitType = 3;
    						fit = 3;
    					}
    					else {
    						fitType = 2;
    						fit = 2;
    					}

    					Object pX = null;
    					if(2 < OBJ.size())
    						pX = OBJ.get(2);
    					double xPos = (pX instanceof PdfNumber ? ((PdfNumber)pX).getVal() : 0);

    					//Translate the coordinates according to the page rotation.
    					Point2D.Double p = new Point2D.Double(xPos, 0.0);
    					p = transformPoint(p,targetPage);
    					pX = p.x;

    					pageNo = targetPageNo;
    					destinationType = fitType;
    					pos = ((Double)pX).doubleValue();
    					
    					break;
    				}

    			case 37: // FitR
    				{
    					//Translate the coordinates according to the page rotation.

    					Object pLeft = null, pBottom = null, right = null, top = null;
    					if(2 < OBJ.size()){
    						pLeft = OBJ.get(2);
    						if(3 < OBJ.size()){
    							pBottom = OBJ.get(3);
    							if(4 < OBJ.size()) {
    								right = OBJ.get(4);
    								if(5 < OBJ.size()) {
    									top = OBJ.get(5);
    								}
    							}
    						}
    					}

    					double leftX = (pLeft instanceof PdfNumber ? ((PdfNumber)pLeft).getVal() : 0);
    					double bottomY = (pBottom instanceof PdfNumber ? ((PdfNumber)pBottom).getVal() : 0);
    					double rightX =  (right instanceof PdfNumber ? ((PdfNumber)right).getVal() : 0);
    					double topY = (top instanceof PdfNumber ? ((PdfNumber)top).getVal() : 0);

    					destinationType = 6;
    					pageNo = targetPageNo;
    					// The rectangle is built from the two corners, and transformRect then
    					// turns it into origin and size.
    					rect = new PdfRect(leftX, bottomY, rightX, topY);
    					rect = transformRect(rect, targetPage);
    					break;
    				}
    			}
    		} else {
    			destinationType = 7;
    			pageNo = targetPageNo;
    			left = 0;
    			top = 0;
    			zoom = 0;
    		}

    		// Every path that finds a destination marks the action as type 1.
    		actionType = 1;

    		return;
    	}
    	
   		pageNo = 0;
		actionType = 1;
		return;
	}

	/**
	 * With no rotation, (72, 700) on a 792-high page with zero crops becomes (72, 92), because y
	 * is measured from the top. At 90 the axes swap less the crops, and 180 and 270 mirror against
	 * the page size in the measurement unit. Other rotations give (0, 0).
	 */
	private Point2D.Double transformPoint(Point2D.Double p,PdfFormContext ctx){

		double origXPos = p.x;
		double origYPos = p.y;
		double x = 0;
		double y = 0;
		
		double height = PdfMeasurement.convertToMeasurementUnit(ctx.measurementUnit, ctx.pageHeight);
		double width = PdfMeasurement.convertToMeasurementUnit(ctx.measurementUnit, ctx.pageWidth);

		if (ctx.rotation % 360 != 0) {
			switch(ctx.rotation) {
		    case 90:
		    	x = p.y - ctx.pageCropLeft;
		    	y = p.x - ctx.pageCropTop;
		        break;
		    case 180:
	        	x = width - origXPos;
	        	y = height - origYPos;
	        	break;
		    case 270:
	        	x = width - origYPos;
	        	y = height - origXPos;
		        break;
			}
		} else {
	    	x = origXPos - ctx.pageCropLeft;
	    	y = ctx.pageHeight - origYPos - ctx.pageCropTop;
		}

		p = new Point2D.Double(x,y);
		return p;
	}

	public synchronized void setDestination(int fit) throws PdfException{//fit and fit_b

		// fit is stored before the check, so an invalid value throws with fit already changed.
		this.fit = fit;
		switch(fit) {
			case 4:
				this.destinationType = 4;
				break;
			case 5:
				this.destinationType = 5;
				break;
			default:
				throw new PdfException(PdfMessages.getString(PdfPoint.decodeString("")));
		}
		this.left = 0;
		this.top = 0;
		this.zoom = 0;
		this.pos = 0;
		this.rect = null;
	}

	/**
	 * Kind 5 with fit left at -1, unlike the other fit constructors.
	 */
	public PdfGotoAction(int pageNo) {
		actionType = 1;
		destinationType = 5;
		this.pageNo = pageNo;
	}

	public synchronized int getDestinationType() {
		return destinationType;
	}

}
