/*
 * Holds the settings for one print job, and turns them into the page numbers, page sizes, margins
 * and printer that a print run uses. Sizes and margins are stored after conversion through
 * PdfMeasurement.convertToPdfUnit. Setters that take a unit accept only units 1, 3 and 4, and
 * getters that take a unit convert back. A paper size of 8 switches every size and margin check
 * from paperWidth/paperHeight to customWidth/customHeight. The first and last pages are worked out
 * only in setDocPageCount, so set the page range before the page count. Choosing a printer can
 * widen the margins to match that printer's default printable area.
 */
package com.brinemex.pdfone;

import java.awt.print.PrinterJob;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

class Mc {
	
	/**
	 * Only 1 or 2 is stored by setOrientation; the margin setters treat 2 as swapping the page's
	 * width and height when they check limits.
	 */
	private int orientation;
	private String selectedPrinterName;
	private String[] printerNames;
	/**
	 * The range text read by getPages; "ALL" expands to every page from 1 to docPageCount.
	 */
	private String pageRange = "ALL";
	private int docPageCount;
	private int paperSize = 0;
    double paperWidth;
    double paperHeight;
    double customWidth;
    double customHeight;
    /**
     * Left, top, right and bottom margins, at indexes 0 to 3. The setters write into this same
     * array and never replace it, so an array returned by getPageMargins() sees later changes.
     */
    double[] pageMargins;
    double[] pageMarginsCopy;
    int pageMarginsUnit;
	private int copies;
	private boolean printToFile;
	private boolean autoRotateandCenter;
	private String printToFileName;
	private String printJobName;
	private int pageScale;
	private boolean reverse;
	private int fromPage;
	private int toPage;
	private int subsetPageRange;
	int customPageMeasurementUnit;

	/**
	 * Attribute categories loaded lazily by updatePrinterDefaults and cached for every instance
	 * once found.
	 */
	static Class printableAreaCategory;
	static Class mediaCategory;
	
	protected void setPrintToFileName(String printToFileName)throws PdfException
	{
		this.printToFileName = printToFileName;
	}
	
	/**
	 * Turns a missing class into a NoClassDefFoundError with the ClassNotFoundException as its
	 * cause, so callers need no checked-exception handling.
	 */
	static Class forName(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex)
		{
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
		}
	}
	protected int getSubsetPageRange()
	{
		return subsetPageRange;
	}
	/**
	 * Takes the last element of the expanded range, which is the last page listed and not always
	 * the largest; for "9-12,3" it is 3.
	 */
	protected void setToPage()throws PdfException 
	{
		Vector vector=null;
		if ((vector=getPages(pageRange)) == null || vector.isEmpty() || vector.size()-1 > docPageCount){ throw 
			new PdfException(PdfMessages.getString(PdfSignature.decodeString("")));
		}else
		{
			toPage=((Integer)vector.get(vector.size()-1)).intValue();
		}	
	}
	/**
	 * Returns the stored sizes without converting them and without swapping them for orientation.
	 */
	protected double[] getPageDimension()
	{
		// paper size 8 selects the custom page size
		if(paperSize !=8)
		return new double[]{paperWidth,paperHeight,};
		else
		return new double[]{customWidth,customHeight,};
	}	
	protected void autoRotateandCenter(boolean autoRotateandCenter)
	{
		this.autoRotateandCenter=autoRotateandCenter;
	}
	protected int getOrientation()
	{
		return orientation;
	}	
	double getCustomHeight() {
		return customHeight;
	}

	/**
	 * Accepts a right margin only if it, and its sum with the current left margin, are both
	 * smaller than the page width, or than the height when orientation is 2. With a width of 612
	 * and a left margin of 72, a right margin of 540 fails because 612 is not below 612. Only
	 * pageMargins[2] changes on success.
	 */
	void setRightMargin(double right,int unit) throws PdfException  {
		right = PdfMeasurement.convertToPdfUnit(unit, right);
		if (paperSize != 8) {
			double maxWidth = paperWidth;
			if (orientation == 2) {
				maxWidth = paperHeight;
			}
			if (right < maxWidth && (right + pageMargins[0] < maxWidth)) {
				this.pageMargins[2] = right;
			} else {
				throw new PdfException(
						PdfMessages.getString(PdfException.decodeString("")));
			}
		} else {
			double maxWidth = customWidth;
			if (orientation == 2) {
				maxWidth = customHeight;
			}
			if (right < maxWidth && (right + pageMargins[0] < maxWidth)) {
				this.pageMargins[2] = right;
			} else {
				throw new PdfException(PdfMessages.getString(PdfSignature.decodeString("")));
			}

		}
	}
	/**
	 * The unit is checked first, and the paper size must already be 8 through setPageSize. Both
	 * sizes are converted and stored only once every check passes, so a failure leaves the old
	 * custom size in place.
	 */
	protected void setCustomPageSize(double customWidth,double customHeight,int customPageMeasurementUnit) throws PdfException
	{
		if (customPageMeasurementUnit != 3 && customPageMeasurementUnit != 4
				&& customPageMeasurementUnit != 1) {
			throw new PdfException(PdfMessages.getString(PdfException.decodeString("")
					+ customPageMeasurementUnit));
		}
		if(getPaperSize()!=8)
		{
			throw new PdfException(PdfMessages.getString(PdfSignature.decodeString("")));
				
		}
		else if(customWidth <= 0 || customHeight <= 0)
		{
			throw new PdfException(PdfMessages.getString(PdfException.decodeString("")));
		}
		else
		{
			this.customWidth=PdfMeasurement.convertToPdfUnit(customPageMeasurementUnit, customWidth);
			this.customHeight=PdfMeasurement.convertToPdfUnit(customPageMeasurementUnit, customHeight);
			this.customPageMeasurementUnit=customPageMeasurementUnit;
		}
	}	
	/**
	 * Same rule as setRightMargin, along the vertical axis: top plus the current bottom must be
	 * smaller than the height, or the width when orientation is 2.
	 */
	void setTopMargin(double top,int unit) throws PdfException  {
		top = PdfMeasurement.convertToPdfUnit(unit, top);
		if (paperSize != 8) {
			double maxHeight = paperHeight;
			if (orientation == 2) {
				maxHeight = paperWidth;
			}
			if (top < maxHeight && (top + pageMargins[3] < maxHeight)) {
				pageMargins[1] = top;
			} else {
				throw new PdfException(
						PdfMessages.getString(PdfSignature.decodeString("")));
			}
		} else {
			double maxHeight = customHeight;
			if (orientation == 2) {
				maxHeight = customWidth;
			}
			if (top < maxHeight && (top + pageMargins[3] < maxHeight)) {
				pageMargins[1] = top;
			} else {
				throw new PdfException(PdfMessages.getString(PdfException.decodeString("")));
			}
		}
	}
	/**
	 * Starts from the current PrinterJob's service and replaces it with the last service whose
	 * name equals selectedPrinterName exactly, case included. When no name matches, or no name is
	 * set, the job's own service is returned.
	 */
	protected PrintService getSelectedPrintService()
	{
		PrintService service=PrinterJob.getPrinterJob().getPrintService();
		PrintService[] printServices=PrinterJob.lookupPrintServices();
		for(int i=0;i<printServices.length;i++)
		{
			if(printServices[i].getName().equals(selectedPrinterName))
			{
				service=printServices[i]; 
			}
		}
		return service;
	}
	
	/**
	 * All-or-nothing: the four values are converted and checked together, and nothing is stored
	 * unless the array has exactly four entries and every margin, and each opposite pair, fits
	 * inside the page. The orientation is not consulted here.
	 */
	protected void setPageMargins(double[] pageMargins,int pageMarginsUnit) throws PdfException
	{
		if (pageMarginsUnit != 3 && pageMarginsUnit != 4 && pageMarginsUnit != 1) {
			throw new PdfException(PdfMessages.getString(PdfSignature.decodeString("") + pageMarginsUnit));
		}
		if (pageMargins.length >= 4 && pageMargins.length <= 4) {
			double left   = PdfMeasurement.convertToPdfUnit(pageMarginsUnit, pageMargins[0]);
			double top    = PdfMeasurement.convertToPdfUnit(pageMarginsUnit, pageMargins[1]);
			double right  = PdfMeasurement.convertToPdfUnit(pageMarginsUnit, pageMargins[2]);
			double bottom = PdfMeasurement.convertToPdfUnit(pageMarginsUnit, pageMargins[3]);
			
			if (paperSize != 8) {
				if (left >= paperWidth || right >= paperWidth || top >= paperHeight || bottom >= paperHeight 
						|| (left + right) >= paperWidth || (top + bottom) >= paperHeight) {
					throw new PdfException(
							PdfMessages.getString(PdfSignature.decodeString("")));
				}
			} else {
				if (left >= customWidth || right >= customWidth || top >= customHeight || bottom >= customHeight
						|| (left + right)  >= customWidth || (top + bottom) >= customHeight) {
					throw new PdfException(PdfMessages.getString(PdfException.decodeString("")));
				}
			}
			
			this.pageMargins[0] = left;
			this.pageMargins[1] = top;
			this.pageMargins[2] = right;
			this.pageMargins[3] = bottom;
			this.pageMarginsUnit = pageMarginsUnit;
		} else {
			throw new PdfException(
					PdfMessages.getString(PdfException.decodeString("")));
		}
	}
	
	/**
	 * Setting a name also reloads printer defaults, which can raise the margins. A null name makes
	 * updatePrinterDefaults pick the system default printer and store its name.
	 */
	protected void setSelectedPrinterName(String selectedPrinterName)
	{
		this.selectedPrinterName=selectedPrinterName;
		updatePrinterDefaults();
	}
	/**
	 * Unit 1 stores the value as given, and any other unit converts it.
	 */
	void setCustomWidth(double customWidth) {
		if (this.customPageMeasurementUnit != 1) {
			this.customWidth = PdfMeasurement.convertToPdfUnit(customPageMeasurementUnit, customWidth);
		} else {
			this.customWidth = customWidth;
		}
	}
	protected void setPageScale(int pageScale)
	{
		this.pageScale=pageScale;
		
	}	
	/**
	 * Takes the first page in list order, so "9-12,3" gives 9. Fails when the range is null or
	 * yields no pages.
	 */
	protected void setFromPage()throws PdfException 
	{
		Vector vector=null;
		if ((vector=getPages(pageRange)) == null || vector.isEmpty()){ throw 
			new PdfException(PdfMessages.getString(PdfSignature.decodeString("")));
		}else
		{
			fromPage=((Integer)vector.get(0)).intValue();
		}	
	}	
	protected void printToFile(boolean printToFile)
	{
		this.printToFile=printToFile;
	}	
	/**
	 * Converts each stored margin into the given unit and returns a new array, so changing the
	 * result does not touch the settings.
	 */
	protected double[] getPageMargins(int unit) throws PdfException 
	{
		
		if (unit != 3 && unit != 4 && unit != 1) {
			throw new PdfException(PdfMessages.getString(PdfException.decodeString("") + unit));
		}
		double left = PdfMeasurement.convertToMeasurementUnit(unit, pageMargins[0]);
		double top = PdfMeasurement.convertToMeasurementUnit(unit, pageMargins[1]);
		double right = PdfMeasurement.convertToMeasurementUnit(unit, pageMargins[2]);
		double bottom = PdfMeasurement.convertToMeasurementUnit(unit, pageMargins[3]);

		double pageMargins[] = { left, top, right, bottom };
		return pageMargins;
	}
	
	protected boolean isPrintToFile()
	{
		return printToFile;
	}	
	protected void setPaperWidth(double paperWidth)
	{
		this.paperWidth=paperWidth;
	}	
	/**
	 * Mirror of setTopMargin: bottom plus the current top must stay below the height, or the width
	 * when orientation is 2.
	 */
	void setBottomMargin(double bottom,int unit) throws PdfException  {
		bottom = PdfMeasurement.convertToPdfUnit(unit, bottom);
		if (paperSize != 8) {
			double maxHeight = paperHeight;
			if (orientation == 2) {
				maxHeight = paperWidth;
			}
			if (bottom < maxHeight && (bottom + pageMargins[1] < maxHeight)) {
				pageMargins[3] = bottom;
			} else {
				throw new PdfException(PdfMessages.getString(PdfSignature.decodeString("")));
			}
		} else {
			double maxHeight = customHeight;
			if (orientation == 2) {
				maxHeight = customWidth;
			}
			if (bottom < maxHeight && (bottom + pageMargins[1] < maxHeight)) {
				pageMargins[3] = bottom;
			} else {
				throw new PdfException(PdfMessages.getString(PdfException.decodeString("")));
			}
		}
	}
	protected void reverse(boolean reverse){
		this.reverse=reverse;
	}
	protected double getPaperWidth()
	{
		return paperWidth;
	}	
	protected String getSelectedPrinterName()
	{
		return selectedPrinterName;
	}	
	protected void setSubsetPageRange(int subsetPageRange)
	{
		this.subsetPageRange=subsetPageRange;
	}
	double getCustomWidth() {
		return customWidth;
	}
	
	/**
	 * Returns the stored array itself, in converted units, so writing to it changes this object's
	 * margins.
	 */
	protected double[] getPageMargins()
	{
		return pageMargins;
	}
	protected String getPrintJobName()
	{
		return printJobName;
	}	
	/**
	 * Values other than 1 and 2 are ignored, and the previous orientation is kept.
	 */
	protected void setOrientation(int orientation)
	{
		if(orientation==1)
		{	
			this.orientation=1;
		}
		else if(orientation==2)
		{	
			this.orientation=2;
		}
	}	
	protected int getCopies()
	{
		return copies;
	}	
	protected void setPrintJobName(String printJobName)
	{
		this.printJobName=printJobName;
	}	
	/**
	 * Sets the count, then recomputes fromPage and toPage from the current pageRange. It throws
	 * when the range yields no pages, for example with a count of 0.
	 */
	protected void setDocPageCount(int docPageCount)throws PdfException
	{
		this.docPageCount=docPageCount;
		setFromPage();
		setToPage();
	}	
	protected void setCopies(int copies)
	{
		this.copies=copies;
	}

	protected int getToPage()
	{
		return toPage;
	}
	/**
	 * Rebuilds printerNames from the current lookup on every call and returns that field, so an
	 * earlier result is not updated in place.
	 */
	protected String[] getAllPrinterNames()
	{
		PrintService [] printServices=PrinterJob.lookupPrintServices(); 
		if(printServices!=null)
		{
			printerNames=new String[printServices.length];
			for(int i=0;i<printServices.length;i++)
			{	
				printerNames[i]=printServices[i].getName();
			}	
		}
		else
		{
			printerNames=new String[0];
		}
		return printerNames;
	}
	protected double getPaperHeight()
	{
		return paperHeight;
	}
	
	protected int getCustomPageMeasurementUnit()
	{
		return customPageMeasurementUnit;
	}
	void setCustomPageMeasurementUnit(int customPageMeasurementUnit)
	{
		this.customPageMeasurementUnit=customPageMeasurementUnit;
	}
	protected void setPageRange(String pageRange)
	{
		this.pageRange=pageRange;
	}
	/**
	 * Starts with one copy, zero margins in unit 1, identical standard and custom sizes,
	 * orientation 1, and auto-rotate and centre on.
	 */
	Mc()
	{
		copies				= 1;
		pageScale			= 0;
		printToFileName		= "";
		paperWidth			= 612;
		paperHeight			= 792;
		customWidth			= 612;
		customHeight		= 792;
		customPageMeasurementUnit = 1;
		pageMargins			= new double[] { 0, 0, 0, 0 };
		pageMarginsCopy     = new double[] { 0, 0, 0, 0 };
		pageMarginsUnit	    = 1;
		reverse             = false;
		autoRotateandCenter = true;
		printToFile			= false;
		orientation			= 1;
		subsetPageRange		= 0;
	}
	protected void setPageSize(int paperSize)
	{
		this.paperSize=paperSize;
	}
	protected int getPageScale()
	{
		return pageScale;
	}	
	protected String getPageRange()
	{
		return pageRange;
	}
	protected int getDocPageCount()
	{
		return docPageCount;
	}
	/**
	 * Returns null when the PrinterJob has no print service.
	 */
	protected String getDefaultPrinterName()
	{	
		PrintService service = PrinterJob.getPrinterJob().getPrintService();
		return service == null ? null : service.getName();
	}
	/**
	 * Mirror of setRightMargin: left plus the current right margin must stay below the width, or
	 * the height when orientation is 2.
	 */
	void setLeftMargin(double left,int unit) throws PdfException  {
		left = PdfMeasurement.convertToPdfUnit(unit, left);
		if (paperSize != 8) {
			double maxWidth = paperWidth;
			if (orientation == 2) {
				maxWidth = paperHeight;
			}
			if (left < maxWidth && (left + pageMargins[2] < maxWidth)) {
				pageMargins[0] = left;
			} else {
				throw new PdfException(
						PdfMessages.getString(PdfSignature.decodeString("")));
			}
		} else {
			double maxWidth = customWidth;
			if (orientation == 2) {
				maxWidth = customHeight;
			}
			if (left < maxWidth && (left + pageMargins[2] < maxWidth)) {
				pageMargins[0] = left;
			} else {
				throw new PdfException(PdfMessages.getString(PdfException.decodeString("")));
			}
		}
	}
	/**
	 * Checks the unit, then converts the standard or custom size, chosen by paper size 8. No swap
	 * is made for orientation.
	 */
	protected double[] getPageDimension(int unit)throws PdfException 
	{
		if(unit!=3 && unit!=4 && unit!=1)
		{
			throw new PdfException(PdfMessages.getString(PdfSignature.decodeString("") + unit));
		}
		else
		{
			if(paperSize !=8)
			{	
				double width  = PdfMeasurement.convertToMeasurementUnit(unit, paperWidth);
				double height = PdfMeasurement.convertToMeasurementUnit(unit, paperHeight);
				double pageDimesion[] = { width, height };
				return pageDimesion;
			}
			else
			{
				double width  = PdfMeasurement.convertToMeasurementUnit(unit, customWidth);
				double height = PdfMeasurement.convertToMeasurementUnit(unit, customHeight);
				double pageDimesion[] = { width, height };
				return pageDimesion;
			}	
		}
	}

	protected String getPrintToFileName()throws PdfException 
	{
		return printToFileName;
	}	
	protected int getFromPage()
	{
		return fromPage;
	}
	protected boolean isAutoRotateandCenter()
	{
		return autoRotateandCenter;
	}	
	protected void setPaperHeight(double paperHeight)
	{
		this.paperHeight=paperHeight;
	}
	/**
	 * Unlike setCustomWidth, this always converts, even when the unit is 1.
	 */
	void setCustomHeight(double customHeight) {
		this.customHeight = PdfMeasurement.convertToPdfUnit(customPageMeasurementUnit, customHeight);
	}
	/**
	 * Finds the selected printer by a name match that ignores case, unlike
	 * getSelectedPrintService. With no name set, it adopts the system default printer and its
	 * name.
	 */
	private void updatePrinterDefaults()
	{
		PrintService printService = null;
		PrintService [] ps=PrinterJob.lookupPrintServices();
		MediaPrintableArea mpa = null;
		if (selectedPrinterName != null) {
			
			for (int i = 0; i < ps.length; i++) {
				if (ps[i].getName().equalsIgnoreCase(selectedPrinterName)) {

					printService = ps[i];
					break;
				}
			}
		}
		else
		{
			printService= PrintServiceLookup.lookupDefaultPrintService();
			if (printService != null) {
				selectedPrinterName = printService.getName();
			}
		}

		// retrieve default page size
		if (printService != null && printService.isAttributeCategorySupported((mediaCategory != null ? mediaCategory : (mediaCategory = forName(PdfException.decodeString(""))))))
		{
			Object aValue = printService.getDefaultAttributeValue(mediaCategory != null ? mediaCategory : (mediaCategory = forName(PdfSignature.decodeString(""))));
			if(aValue instanceof MediaSizeName)
			{
				MediaSize paperSize=MediaSize.getMediaSizeForName((MediaSizeName)aValue);
				if(paperSize!=null)
				{
					
					float width=paperSize.getX( MediaSize.INCH )*72.0f;
					float height=paperSize.getY( MediaSize.INCH )*72.0f;
					
					
					if(printService.isAttributeCategorySupported(printableAreaCategory != null ? printableAreaCategory : (printableAreaCategory = forName(PdfException.decodeString("")))))
					{
						mpa=(MediaPrintableArea)printService.getDefaultAttributeValue(printableAreaCategory != null ? printableAreaCategory : (printableAreaCategory = forName(PdfSignature.decodeString(""))));
						
						if(mpa!=null)
							
						{	
							float x=mpa.getX(MediaPrintableArea.INCH)*72.0f;
							float y=mpa.getY(MediaPrintableArea.INCH)*72.0f;
							
							float w=mpa.getWidth(MediaPrintableArea.INCH)*72.0f;
							float h=mpa.getHeight(MediaPrintableArea.INCH)*72.0f;
							
							// Each margin only grows, up to the printer's unprintable border. With
							// a media width of 612, a printable x of 18 and a printable width of
							// 576, the right border is 612 - 576 - 18 = 18, so a right margin of 0
							// becomes 18 and one of 36 stays 36.
							if(x>pageMargins[0])
								pageMargins[0]=x;
							if(y>pageMargins[1])
								pageMargins[1]=y;
							if(width-w-x>pageMargins[2])
								pageMargins[2]=width-w-x;
							if(height-h-y>pageMargins[3])
								pageMargins[3]=height-h-y;	
							
						}
					}								
				}
			}
		}
		
	}
	
	protected boolean isReverse(){
		return reverse;
	}	
	protected int getPaperSize()
	{
		return paperSize;
	}

	/**
	 * Expands a range string into page numbers in the order they are listed, skipping duplicates
	 * and pages above docPageCount. It returns null for a null range. Two keywords, matched
	 * without regard to case, pick the odd pages (1, 3, 5…) and the even pages (2, 4…).
	 */
	protected Vector getPages(String range)throws PdfException 
	{
		if (range != null && range != "")
		{
			range=range.trim();	
			Matcher m = Pattern.compile(PdfException.decodeString("")).matcher(range.subSequence(0, range.length()));
			Vector vec = new Vector();
			int pCount = docPageCount;

			if (range.toUpperCase().equals(PdfSignature.decodeString(""))) {
				for (int i = 1; i <= pCount; i += 2) {
					vec.add(new Integer(i));
				}
			}
			else if (range.toUpperCase().equals(PdfException.decodeString(""))) {
				for (int i = 2; i <= pCount; i += 2) {
					vec.add( new Integer(i) );
				}
			}
			else if (range.toUpperCase().equals("ALL")) {
				for (int i = 1; i <= pCount; ++i) {
					vec.add( new Integer(i)  );
				}
			}
			else {
				// Each match fills one alternative. Groups 1/2 give 1 to a number, 3/4/5 give an
				// explicit span, 6/7 run from a number to the last page, 8 is a single page, and 9
				// is every page.
				while (m.find()) {
					Integer startPage = null;
					Integer endPage   = null;
					
					if(m.group(1)!=null)
					{
						startPage= new Integer(1);
						endPage=new Integer(Integer.parseInt(m.group(2)));
					}
					else if(m.group(3)!=null)
					{
						startPage= new Integer(Integer.parseInt(m.group(4)));
						endPage=new Integer(Integer.parseInt(m.group(5)));

					}
					else if(m.group(6)!=null)
					{
						startPage= new Integer(Integer.parseInt(m.group(7)));
						endPage=new Integer(pCount);
					}
					else if(m.group(8)!=null)
					{
						startPage= new Integer(Integer.parseInt(m.group(8)));
					}
					else if(m.group(9)!=null)
					{
						startPage= new Integer(1);
						endPage=new Integer(pCount);
					}
					// A missing end becomes 0, so a single page runs the do-while once. A start of
					// 0 adds nothing.
					int start = startPage != null ? Math.abs(startPage) : 0;
					int end   = endPage   != null ? Math.abs(endPage)   : 0;

					// swap a descending range
					if (end < start && end != 0) {
						// Swaps without a temporary copy: with start 7 and end 3, the difference
						// is 4, end becomes 7 and start becomes 3.
						int tempStart = start - end;
						end   += tempStart;
						start -= tempStart;
					}

					// Runs at least once, so a single page is added even though end is 0. Already
					// listed pages are not added again, and pages above pCount are dropped while
					// the loop keeps counting.
					do {
						if (start != 0) {
							Integer page = new Integer(start);
							if ( !vec.contains(page) ) {
								if ( (page).intValue()<= pCount) {
									vec.add(page);
								}
							}
						}
					} while (++start <= end);
				}
			}
			return vec;
		}
		else
		{
			return null;
		}
	}
}
