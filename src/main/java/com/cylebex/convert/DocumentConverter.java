/*
 * Wraps one office document opened through a UNO connection: it loads a source URL, counts its
 * pages, adjusts spreadsheet page styles and stores the result under a target URL. The caller sets
 * load and store options with setProperty and addFilterData, then calls loadDocument, optionally
 * getPageCount, then saveDocument, and finally closeDocument unless saveDocument closed it
 * already. The loaded document, the spreadsheet view of it and the currently selected sheet are
 * held in fields that several methods share. Spreadsheet-specific store paths depend on
 * spreadsheetDocument, which only getPageCount or countPrintableSheets assign. Plain-text targets
 * and documents with no cell content take their own routes, including splitting sheets into
 * per-sheet text files and writing a blank PDF with PDFBox.
 */
package com.cylebex.convert;

import com.cylebex.AppException;
import com.cylebex.log.CleanupOptions;
import com.cylebex.log.Connection;
import com.cylebex.log.Logger;
import com.cylebex.utils.Context;
import com.cylebex.utils.FileStringUtils;
import com.cylebex.utils.OfficeDocumentUtils;
import com.sun.star.awt.Size;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.container.NoSuchElementException;
import com.sun.star.container.XIndexAccess;
import com.sun.star.container.XNameAccess;
import com.sun.star.container.XNameContainer;
import com.sun.star.drawing.XDrawPage;
import com.sun.star.drawing.XDrawPageSupplier;
import com.sun.star.drawing.XDrawPages;
import com.sun.star.drawing.XDrawPagesSupplier;
import com.sun.star.frame.XController;
import com.sun.star.frame.XModel;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.WrappedTargetException;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XServiceInfo;
import com.sun.star.sheet.XCellRangeAddressable;
import com.sun.star.sheet.XCellRangesQuery;
import com.sun.star.sheet.XSheetCellCursor;
import com.sun.star.sheet.XSheetCellRanges;
import com.sun.star.sheet.XSpreadsheet;
import com.sun.star.sheet.XSpreadsheetDocument;
import com.sun.star.sheet.XSpreadsheets;
import com.sun.star.sheet.XUsedAreaCursor;
import com.sun.star.style.XStyleFamiliesSupplier;
import com.sun.star.table.CellRangeAddress;
import com.sun.star.table.XCell;
import com.sun.star.task.ErrorCodeIOException;
import com.sun.star.text.ControlCharacter;
import com.sun.star.text.XPageCursor;
import com.sun.star.text.XText;
import com.sun.star.text.XTextCursor;
import com.sun.star.text.XTextDocument;
import com.sun.star.text.XTextRange;
import com.sun.star.text.XTextViewCursor;
import com.sun.star.text.XTextViewCursorSupplier;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.view.XRenderable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.pdfbox.exceptions.COSVisitorException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

public final class DocumentConverter
{
  /**
   * Supplies the component loader that loadDocument opens documents with; it stays null when the
   * constructor gets a null connection.
   */
  private Connection officeManager;
  private boolean hidden;
  private String sourceFilter;
  private String sourceFilterOptions;
  private boolean sourceReadOnly;
  private String targetFilter;
  private String targetFilterOptions;
  /**
   * Only sent to the store call when targetExtension is "txt", as the FilterFlags property;
   * setProperty has no name for it, so callers assign this package-visible field directly.
   */
  String targetFilterFlags;
  private boolean targetOverwrite;
  private boolean targetEditable;
  /**
   * The value "txt" switches saveDocument onto its text-export branches; any other value,
   * including the empty default, uses the ordinary store path.
   */
  public String targetExtension;
  private Object sourceDocument;
  private String sourceURL;
  /**
   * Assigned lazily by countPrintableSheets the first time it runs; no other method here assigns
   * it.
   */
  private XComponent sourceComponent;
  /**
   * Set by getPageCount or countPrintableSheets once the source is known to be a spreadsheet;
   * while it is non-null, saveDocument uses the per-sheet text export and the empty-spreadsheet
   * PDF fallback.
   */
  private XSpreadsheetDocument spreadsheetDocument;
  /**
   * The sheet that getCellFormula and getCellText read from; selectSheet replaces it and nothing
   * resets it, so it keeps the last sheet selected.
   */
  private XSpreadsheet currentSheet;
  /**
   * Kept sorted by name because it is a TreeMap, so saveDocument emits FilterData entries in
   * alphabetical order of their names.
   */
  private TreeMap filterData;
  /**
   * Reset to zero at the start of each getPageCount call, so a failure partway through yields zero
   * rather than an older count.
   */
  private Integer pageCount;
  /**
   * Rebuilt on each countPrintableSheets call with one entry per visited sheet: the used range
   * address, or null when the used area is a single blank cell.
   */
  private ArrayList usedRanges;
  protected Context settings;

  /**
   * Sets every option to its default: hidden, read-only load, overwrite on store, not editable,
   * empty filters. With a null connection it returns after the defaults, leaving officeManager and
   * settings null.
   */
  public DocumentConverter(Connection connection, Context context)
  {
    this.hidden = true;
    this.sourceFilter = "";
    this.sourceFilterOptions = "";
    this.sourceReadOnly = true;
    this.targetFilter = "";
    this.targetFilterOptions = "";
    this.targetFilterFlags = "";
    this.targetOverwrite = true;
    this.targetEditable = false;
    this.targetExtension = "";
    this.sourceDocument = null;
    this.sourceURL = null;
    this.sourceComponent = null;
    this.spreadsheetDocument = null;
    this.currentSheet = null;

    this.filterData = new TreeMap();

    this.pageCount = Integer.valueOf(0);
    if (connection == null) return;
    this.officeManager = connection;
    this.settings = context;
  }

  /**
   * Finds the page count by moving the view cursor to the last page and reading that page number,
   * then moving it back so the visible position is unchanged. Any UNO failure is swallowed and
   * yields 0, or the last page number if the failure comes after it was read.
   */
  private static int countTextPages(Object doc)
  {
    short pageCount = 0;
    try
    {
      XModel xModel = OfficeDocumentUtils.toModel(doc);

      XController xController = xModel.getCurrentController();
      XTextViewCursorSupplier xViewCursorSupplier = UnoRuntime.queryInterface(XTextViewCursorSupplier.class, xController);

      XTextViewCursor xCursor = xViewCursorSupplier.getViewCursor();
      XPageCursor xPageCursor = UnoRuntime.queryInterface(XPageCursor.class, xCursor);

      short initialPage = xPageCursor.getPage();
      xPageCursor.jumpToLastPage();

      pageCount = xPageCursor.getPage();

      xPageCursor.jumpToPage(initialPage);
    }
    catch (Exception ex) {
    }
    return pageCount;
  }

  /**
   * Reads the controller's "PageCount" property; when it is null or 0 it falls back to
   * countTextPages. Any exception, including a missing property or a non-Integer value, is
   * swallowed and gives 0.
   */
  private static int countDocumentPages(Object doc)
  {
    int pageCount = 0;
    try {
      XModel xModel = OfficeDocumentUtils.toModel(doc);

      XController xController = xModel.getCurrentController();
      XPropertySet xPropertySet = UnoRuntime.queryInterface(XPropertySet.class, xController);
      try
      {
        Integer property = (Integer)xPropertySet.getPropertyValue("PageCount");
        if ((property == null) || (property.intValue() == 0))
          pageCount = countTextPages(doc);
        else
          pageCount = property.intValue();
      }
      catch (Exception e) {
      }
    }
    catch (Exception e)
    {
    }
    return pageCount;
  }

  /**
   * Counts sheets that would print something: a sheet counts when its used area holds content, or
   * when it is blank but its draw page holds at least one shape. Sheet names come from doc, but
   * each one is looked up through selectSheet, which resolves it in this.spreadsheetDocument. An
   * exception ends the loop and returns the count reached so far.
   */
  private int countPrintableSheets(Object doc)
  {
    int result = 0;
    try
    {
      // On first use, derives the component and spreadsheet views from the loaded source and
      // selects the sheet at index 0, so currentSheet is set before the loop.
      if (this.sourceComponent == null) {
        this.sourceComponent = OfficeDocumentUtils.toComponent(this.sourceDocument);
        this.spreadsheetDocument = OfficeDocumentUtils.toSpreadsheet(this.sourceComponent);
        selectSheet(Integer.valueOf(0));
      }

      this.usedRanges = new ArrayList();
      XComponent xComponent = OfficeDocumentUtils.toComponent(doc);
      XSpreadsheetDocument spreadsheetDocument = OfficeDocumentUtils.toSpreadsheet(xComponent);
      XSpreadsheets xSheets = spreadsheetDocument.getSheets();
      String[] sheetNames = xSheets.getElementNames();
      for (int i = 0; i < sheetNames.length; ++i) {
        String sheetName = sheetNames[i];
        selectSheet(sheetName);
        if (this.currentSheet == null) {
          continue;
        }

        XSheetCellCursor xSheetCellCursor = this.currentSheet.createCursor();

        XUsedAreaCursor xUsedAreaCursor = UnoRuntime.queryInterface(XUsedAreaCursor.class, xSheetCellCursor);

        // Collapsing to the start and then extending to the end of the used area leaves the cursor
        // spanning exactly the used rectangle, whose address is read next.
        xUsedAreaCursor.gotoStartOfUsedArea(false);
        xUsedAreaCursor.gotoEndOfUsedArea(true);

        XCellRangeAddressable xCellRangeAddressable = UnoRuntime.queryInterface(XCellRangeAddressable.class, xSheetCellCursor);

        CellRangeAddress cellRangeAddress = xCellRangeAddressable.getRangeAddress();
        StringBuffer xCellRange;
        // a single-cell used area may still be an empty sheet, so look at the cell itself
        if ((cellRangeAddress.StartColumn == cellRangeAddress.EndColumn) && (cellRangeAddress.StartRow == cellRangeAddress.EndRow))
        {
          String cellFormula = FileStringUtils.nullToEmpty(getCellFormula(cellRangeAddress.StartColumn, cellRangeAddress.StartRow));

          String cellText = FileStringUtils.nullToEmpty(getCellText(cellRangeAddress.StartColumn, cellRangeAddress.StartRow));

          // Both formula and text empty means the single cell is blank. Example: a fresh sheet
          // reports its used area as start column 0, row 0 to end column 0, row 0, and that cell
          // is empty, so the sheet gets a null entry and is not counted unless it has shapes.
          if ((cellFormula.length() == 0) && (cellText.length() == 0)) {
            this.usedRanges.add(null);
            xCellRange = null;
          }
          else {
            this.usedRanges.add(cellRangeAddress);
            xCellRange = new StringBuffer(toCellAddress(cellRangeAddress.StartColumn, cellRangeAddress.StartRow)).append(":").append(toCellAddress(cellRangeAddress.EndColumn, cellRangeAddress.EndRow));
          }
        }
        else
        {
          this.usedRanges.add(cellRangeAddress);
          xCellRange = new StringBuffer(toCellAddress(cellRangeAddress.StartColumn, cellRangeAddress.StartRow)).append(":").append(toCellAddress(cellRangeAddress.EndColumn, cellRangeAddress.EndRow));
        }

        // A non-empty range string marks the sheet as printable; otherwise the sheet still counts
        // when its draw page contains any shape, such as a chart or picture on an otherwise blank
        // sheet.
        if ((xCellRange != null) && (xCellRange.length() > 0)) {
          ++result;
        } else {
          XDrawPageSupplier xDrawPageSupplier = UnoRuntime.queryInterface(XDrawPageSupplier.class, this.currentSheet);

          if (xDrawPageSupplier != null) {
            XDrawPage xDrawPage = xDrawPageSupplier.getDrawPage();
            if ((xDrawPage != null) && (xDrawPage.getCount() > 0))
              ++result;
          }
        }
      }
    }
    catch (Exception localException)
    {
    }

    return result;
  }

  /**
   * Reads the formula of the cell at the zero-based position in currentSheet; any failure is
   * rethrown as an unchecked AppException with code 201, which ends countPrintableSheets' loop
   * through its catch.
   */
  private String getCellFormula(int columnIndex, int rowIndex) {
    try
    {
      XCell xCell = this.currentSheet.getCellByPosition(columnIndex, rowIndex);
      return xCell.getFormula();
    }
    catch (Exception e)
    {
      throw new AppException("Unable to get cell formula; col=" + columnIndex + " row=" + rowIndex, 201, e);
    }
  }

  /**
   * Reads the displayed string of the cell by viewing it as XText; failures become an unchecked
   * AppException with code 201, the same way as getCellFormula.
   */
  private String getCellText(int columnIndex, int rowIndex)
  {
    try
    {
      XCell xCell = this.currentSheet.getCellByPosition(columnIndex, rowIndex);
      XText xText = UnoRuntime.queryInterface(XText.class, xCell);
      return xText.getString();
    } catch (Exception e) {
      throw new AppException("Unable to get cell value; col=" + columnIndex + " row=" + rowIndex, 201, e);
    }
  }

  /**
   * Builds a letter-plus-row address from zero-based indexes, using at most two letters. Example:
   * column 27, row 0 gives 65 + 27/26 - 1 = 'A', then 65 + 27%26 = 'B', then row 1, so "AB1".
   * Column 25 gives "Z1" and column 26 gives "AA1".
   */
  private static String toCellAddress(int columnIndex, int rowIndex) {
    String result = "";
    if (columnIndex > 25) result = result + (char)(65 + columnIndex / 26 - 1);
    result = result + (char)(65 + columnIndex % 26);
    result = result + (rowIndex + 1);
    return result;
  }

  /**
   * Asks the document how many render pages it would print, passing a one-element options array
   * whose only element is null. Any failure, including a component that does not support
   * XRenderable, gives 0.
   */
  private static int getPrintPageCount(Object doc)
  {
    int result = 0;
    try
    {
      XComponent xComponent = OfficeDocumentUtils.toComponent(doc);
      XRenderable xRenderable = UnoRuntime.queryInterface(XRenderable.class, xComponent);

      PropertyValue[] xPrinterOptions = new PropertyValue[1];
      result = xRenderable.getRendererCount(doc, xPrinterOptions);
    } catch (Exception localException) {
    }
    return result;
  }

  /**
   * Chooses a counting method by document type: text documents use the controller property or the
   * view cursor, drawing documents count visible pages through PdfPageSelector, and spreadsheets
   * are counted after their page styles are rewritten. Counting a spreadsheet therefore changes
   * the loaded document's margins, and in high fidelity mode its paper size, before anything is
   * saved. All exceptions are swallowed, so callers get 0 on failure.
   */
  public final int getPageCount()
  {
    if (this.sourceDocument == null) {
      return 0;
    }
    try {
      this.pageCount = Integer.valueOf(0);

      XComponent xComponent = OfficeDocumentUtils.toComponent(this.sourceDocument);

      XTextDocument xTextDocument = UnoRuntime.queryInterface(XTextDocument.class, xComponent);

      if (xTextDocument != null) {
        this.pageCount = Integer.valueOf(countDocumentPages(this.sourceDocument));
      }
      else {
        XSpreadsheetDocument xSpreadsheetDocument = OfficeDocumentUtils.toSpreadsheet(xComponent);

        if (xSpreadsheetDocument == null) {
          XDrawPagesSupplier xDrawPagesSupplier = OfficeDocumentUtils.toDrawPages(xComponent);

          if (xDrawPagesSupplier != null) {
            PdfPageSelector pdfPageSelector = new PdfPageSelector(this);
            this.pageCount = Integer.valueOf(pdfPageSelector.countVisiblePages());
          }
        } else {
          // Remembered here so saveDocument later recognises the source as a spreadsheet.
          this.spreadsheetDocument = xSpreadsheetDocument;

          // A spreadsheet with no content cells at all reports one page and returns before the
          // page styles are changed; the pageCount field stays 0 in this case.
          if (allSheetsEmpty()) {
            return 1;
          }
          fixSpreadsheetMargins();

          if (this.settings.args.highFidelity) {
            fixSpreadsheetScale();
          }
          // Both fidelity modes use the fast sheet count when fastPageCountRequested is "1";
          // otherwise both render-count the document, the low-fidelity branch passing the raw
          // source object and the other the spreadsheet interface of the same document.
          if (this.settings.args.isLowFidelity()) {
            if ("1".equals(this.settings.args.fastPageCountRequested))
              this.pageCount = Integer.valueOf(countPrintableSheets(this.sourceDocument));
            else
              this.pageCount = Integer.valueOf(getPrintPageCount(this.sourceDocument));
          }
          else if ("1".equals(this.settings.args.fastPageCountRequested))
            this.pageCount = Integer.valueOf(countPrintableSheets(this.sourceDocument));
          else
            this.pageCount = Integer.valueOf(getPrintPageCount(xSpreadsheetDocument));
        }
      }
    }
    catch (Exception localException) {
    }
    if (this.pageCount == null) {
      return 0;
    }
    return this.pageCount.intValue();
  }

  /**
   * Opens sourceURL in a new hidden or visible frame, depending on the current options, and keeps
   * the result in sourceDocument for the other methods. A null result is raised inside the try, so
   * it too comes out wrapped in the AppException with code 101 carrying all load options. The
   * finally block calls Connection.disposeDocument with a null storable on success and on failure
   * alike.
   */
  protected final Object loadDocument(String sourceURL) {
    // Cleared first so a failed load never leaves the previous document reachable through
    // getSourceDocument or the save methods.
    this.sourceDocument = null;
    try {
      String[] propertyNames = { "Hidden", "ReadOnly", "FilterName", "FilterOptions" };

      Object[] propertyObjects = { Boolean.valueOf(this.hidden), Boolean.valueOf(this.sourceReadOnly), this.sourceFilter, this.sourceFilterOptions };

      PropertyValue[] propertyValues = Connection.toPropertyValues(propertyNames, propertyObjects);

      this.sourceDocument = this.officeManager.getComponentLoader().loadComponentFromURL(sourceURL, "_blank", 0, propertyValues);

      this.sourceURL = sourceURL;

      if (this.sourceDocument == null)
        throw new AppException("Remote Office Document Converter is unable to open source document.");
    }
    catch (Exception e) {
      throw new AppException("Unable to open document; sourceURL=" + sourceURL + " hidden=" + this.hidden + " sourceReadOnly=" + this.sourceReadOnly + " sourceFilter=" + this.sourceFilter + " sourceFilterOptions=" + this.sourceFilterOptions, 101, e);
    }
    finally
    {
      Connection.disposeDocument(null, sourceURL, this.settings.args.rid);
    }

    return this.sourceDocument;
  }

  /**
   * Stores the loaded document at targetURL with properties built from the target options and
   * filter data, after the same spreadsheet margin and scale adjustments that getPageCount makes.
   * Every failure is logged and rethrown as an AppException with code 102 listing source and
   * target options. When closeDocument is true the document is closed in the finally block, even
   * after a failed store.
   */
  public final void saveDocument(String targetURL, boolean closeDocument)
  {
    try {
      XStorable xStorable = OfficeDocumentUtils.toStorable(this.sourceDocument);
      if (xStorable == null) {
        throw new AppException("XStorable has returned null; sourceURL=" + this.sourceURL, 101, new Exception(new StringBuffer("Cause: source filter does not fit the document type; sourceFilter=").append(this.sourceFilter).append(" sourceFilterOptions=").append(this.sourceFilterOptions).append(" hidden=").append(this.hidden).append(" sourceReadOnly=").append(this.sourceReadOnly).toString()));
      }

      fixSpreadsheetMargins();

      if (this.settings.args.highFidelity) {
        fixSpreadsheetScale();
      }
      PropertyValue[] propertyValues;
      // Filter data is turned into an array of name/value pairs in the TreeMap's sorted key order.
      // Text targets still leave it out and send FilterFlags instead of FilterOptions.
      if (!this.filterData.isEmpty())
      {
        PropertyValue[] filterDataPropertyValues = new PropertyValue[this.filterData.size()];
        int i = 0;
        for (Iterator iter = this.filterData.keySet().iterator(); iter.hasNext(); ++i) {
          String name = (String)iter.next();
          Object value = this.filterData.get(name);

          PropertyValue property = new PropertyValue();
          property.Name = name;
          property.Value = value;

          filterDataPropertyValues[i] = property;
        }

        if ("txt".equals(this.targetExtension)) {
          String[] propertyNames = { "Overwrite", "FilterName", "FilterFlags" };

          Object[] propertyObjects = { Boolean.valueOf(this.targetOverwrite), new String(this.targetFilter), new String(this.targetFilterFlags) };

          propertyValues = Connection.toPropertyValues(propertyNames, propertyObjects);
        } else {
          String[] propertyNames = { "Overwrite", "FilterName", "FilterOptions", "FilterData" };

          Object[] propertyObjects = { Boolean.valueOf(this.targetOverwrite), new String(this.targetFilter), new String(this.targetFilterOptions), filterDataPropertyValues };

          propertyValues = Connection.toPropertyValues(propertyNames, propertyObjects);
        }
      } else {
        // With no filter data, a spreadsheet saved as text is forced to the fixed spreadsheet text
        // filter and flags shown here, and to a non-editable copy, so it always takes the
        // per-sheet export below.
        if ("txt".equals(this.targetExtension)) {
          if (this.spreadsheetDocument != null) {
            this.targetEditable = false;
            String[] propertyNames = { "Overwrite", "FilterName", "FilterFlags" };

            Object[] propertyObjects = { Boolean.valueOf(this.targetOverwrite), "Text - txt - csv (StarCalc)", "9,,76,1,1/1" };

            propertyValues = Connection.toPropertyValues(propertyNames, propertyObjects);
          }
          else {
            String[] propertyNames = { "Overwrite", "FilterName", "FilterFlags" };

            Object[] propertyObjects = { Boolean.valueOf(this.targetOverwrite), this.targetFilter, this.targetFilterFlags };

            propertyValues = Connection.toPropertyValues(propertyNames, propertyObjects);
          }

        }
        else
        {
          String[] propertyNames = { "Overwrite", "FilterName", "FilterOptions" };

          Object[] propertyObjects = { Boolean.valueOf(this.targetOverwrite), this.targetFilter, this.targetFilterOptions };

          propertyValues = Connection.toPropertyValues(propertyNames, propertyObjects);
        }
      }

      // Non-editable saves use storeToURL, which writes a copy; the editable branch uses
      // storeAsURL, which also makes targetURL the document's own location.
      if (false == this.targetEditable) {
        if ("txt".equals(this.targetExtension)) {
          if (this.spreadsheetDocument != null) {
            // each sheet is moved to the front in turn and stored as its own text file, then the files are merged
            XSpreadsheets _xSpreadsheets = this.spreadsheetDocument.getSheets();
            // The name list is captured before any sheet is moved, so each index still names a
            // distinct sheet. Example with sheets A, B, C: A is written to targetURL_0.txt, then B
            // is moved to the front and written to targetURL_1.txt, then C to targetURL_2.txt, and
            // the three files are merged into targetURL.
            String[] _sheetNames = _xSpreadsheets.getElementNames();
            ArrayList filenames = new ArrayList();
            String filename = new StringBuffer(targetURL).append("_0.txt").toString();
            xStorable.storeToURL(filename, propertyValues);
            filenames.add(filename);
            for (int i = 1; i < _sheetNames.length; ++i) {
              String sheetName = _sheetNames[i];
              _xSpreadsheets.moveByName(sheetName, (short)0);
              filename = new StringBuffer(targetURL).append("_").append(i).append(".txt").toString();
              xStorable.storeToURL(filename, propertyValues);
              filenames.add(filename);
            }
            FileStringUtils.mergeFiles(filenames, targetURL);
          } else if (saveDrawText(targetURL) == false) {
            xStorable.storeToURL(targetURL, propertyValues);
          }
        }
        else {
          try {
            xStorable.storeToURL(targetURL, propertyValues);
          } catch (ErrorCodeIOException e) {
            // storing a spreadsheet without any content fails with 3088; write a blank one-page PDF instead
            if ((e.ErrCode == 3088) && (this.spreadsheetDocument != null) && (allSheetsEmpty())) {
              String filePath = targetURL;

              // With a PageRange entry, the blank PDF is only written when the range is exactly
              // the string "1"; any other range value leaves the target unwritten and the error is
              // not rethrown.
              if (this.filterData.containsKey("PageRange")) {
                Object filterRange = this.filterData.get("PageRange");
                if ("1".equals(filterRange))
                {
                  try
                  {
                    PDDocument doc = new PDDocument();
                    doc.addPage(new PDPage());
                    doc.save(FileStringUtils.stripFileUrl(filePath));
                    // An IOException becomes a RuntimeException, which the outer catch turns into
                    // the AppException with code 102; the PDFBox save error is logged first and
                    // then takes the same route.
                    doc.close(); } catch (IOException e1) {
                    throw new RuntimeException(e1);
                  } catch (COSVisitorException e2) {
                    Logger.logErrorException(new StringBuffer("[PDFBOX] error while saving empty pdf to a target location: ").append(filePath).toString(), e2);
                    throw new RuntimeException(e2);
                  }
                }

              }
              else
              {
                try
                {
                  PDDocument doc = new PDDocument();
                  doc.addPage(new PDPage());
                  doc.save(FileStringUtils.stripFileUrl(filePath));
                  doc.close(); } catch (IOException e1) {
                  throw new RuntimeException(e1);
                } catch (COSVisitorException e3) {
                  Logger.logErrorException(new StringBuffer("[PDFBOX] error while saving empty pdf to a target location: ").append(filePath).toString(), e3);
                  throw new RuntimeException(e3);
                }

              }

            }
            else
            {
              // Any other store error, or error 3088 on a spreadsheet that has content, is passed
              // on to the outer handler.
              throw e;
            }
          }
        }
      }
      else
        xStorable.storeAsURL(targetURL, propertyValues);
    }
    catch (Exception e)
    {
      Logger.logErrorExceptionTagged("Exception while saving document", e, this.settings.args.rid);

      throw new AppException(new StringBuffer("Unable to save the document; sourceURL=").append(this.sourceURL).append(" hidden=").append(this.hidden).append(" sourceReadOnly=").append(this.sourceReadOnly).append(" sourceFilter=").append(this.sourceFilter).append(" sourceFilterOptions=").append(this.sourceFilterOptions).append(" targetURL=").append(targetURL).append(" targetFilter=").append(this.targetFilter).append(" targetFilterOptions=").append(this.targetFilterOptions).append(" targetOverwrite=").append(this.targetOverwrite).append(" targetEditable=").append(this.targetEditable).toString(), 102, e);
    }
    finally
    {
      if (closeDocument)
        closeDocument();
    }
  }

  /**
   * Reports true when no sheet has a content cell under the queried flags, and also when the
   * document has no sheets at all. spreadsheetDocument must be set before calling.
   */
  private boolean allSheetsEmpty() throws Exception
  {
    XSpreadsheets xSpreadsheets = this.spreadsheetDocument.getSheets();
    String[] sheetNames = xSpreadsheets.getElementNames();
    for (int i = 0; i < sheetNames.length; ++i)
    {
      String sheetName = sheetNames[i];

      XSpreadsheet sheet = UnoRuntime.queryInterface(XSpreadsheet.class, xSpreadsheets.getByName(sheetName));

      XCellRangesQuery xCellRangesQuery = UnoRuntime.queryInterface(XCellRangesQuery.class, sheet);

      // 1023 combines all cell content flags
      XSheetCellRanges xSheetCellRanges = xCellRangesQuery.queryContentCells((short)1023);

      if (xSheetCellRanges.getCount() > 0) {
        return false;
      }
    }
    return true;
  }

  /**
   * Collects the text of every text-service shape on each visible draw page, one shape per line,
   * and writes it as UTF-8 to the local path behind targetURL. It returns false without writing
   * anything when the document has no draw pages; a drawing with no text still writes an empty
   * file and returns true.
   */
  private boolean saveDrawText(String targetURL) throws Exception {
    boolean result = false;
    XComponent xComponent = OfficeDocumentUtils.toComponent(this.sourceDocument);
    XDrawPagesSupplier xDrawPagesSupplier = OfficeDocumentUtils.toDrawPages(xComponent);

    if (xDrawPagesSupplier != null) {
      XDrawPages xDrawPages = xDrawPagesSupplier.getDrawPages();
      StringBuffer buffer = new StringBuffer();
      for (int pageIndex = 0; pageIndex < xDrawPages.getCount(); ++pageIndex) {
        Object pageObject = xDrawPages.getByIndex(pageIndex);
        XDrawPage xDrawPage = UnoRuntime.queryInterface(XDrawPage.class, pageObject);

        if (PdfPageSelector.isVisible(xDrawPage)) {
          int shapesCount = xDrawPage.getCount();
          for (int shapeIndex = 0; shapeIndex < shapesCount; ++shapeIndex) {
            Object shapeObject = xDrawPage.getByIndex(shapeIndex);
            XServiceInfo xServiceInfo = UnoRuntime.queryInterface(XServiceInfo.class, shapeObject);

            if (xServiceInfo.supportsService("com.sun.star.drawing.Text")) {
              XText xDrawText = UnoRuntime.queryInterface(XText.class, shapeObject);
              // A null string adds nothing, and no newline either, so such a shape leaves no blank
              // line in the output.
              buffer.append(xDrawText.getString() == null ? "" : xDrawText.getString());
              buffer.append(xDrawText.getString() == null ? "" : "\n");
            }
          }
        }
      }
      String produced_text = buffer.toString();
      FileStringUtils.writeFile(FileStringUtils.stripFileUrl(targetURL), produced_text.getBytes("UTF-8"));
      result = true;
    }
    return result;
  }

  /**
   * Disposes the loaded document through Connection and clears sourceDocument, so repeated calls
   * after a successful close do nothing. If disposal throws, the error is only logged and
   * sourceDocument keeps its value, so a later call tries again. For sources whose extension is
   * judged PowerPoint, the cleanup monitor is started once the document is gone.
   */
  public final void closeDocument() {
    try {
      if (this.sourceDocument == null) return;
      Logger.logOdcInfoTagged(new StringBuffer("closing: ").append(this.sourceURL).toString(), this.settings.args.rid);
      XStorable xStorable = OfficeDocumentUtils.toStorable(this.sourceDocument);
      Connection.disposeDocument(xStorable, this.sourceURL, this.settings.args.rid);

      Logger.logOdcInfoTagged(new StringBuffer("closed: ").append(this.sourceURL).toString(), this.settings.args.rid);

      this.sourceDocument = null;
      if (DocumentConverter2.isPowerPoint(this.settings.args.sourceExtension)) {
        CleanupOptions cleanup = CleanupOptions.getInstance(com.cylebex.log.Configuration.getInstance());
        cleanup.startMonitor();
      }
    } catch (Exception e) {
      Logger.logOdcInfoExceptionTagged(new StringBuffer("exception in closeDocument for source url: ").append(this.sourceURL).toString(), e, this.settings.args.rid);
    }
  }

  /**
   * Places text at the very start of a text document's body, optionally after first inserting a
   * paragraph break through a new text cursor. For documents that are not text documents the
   * interface query gives null and the resulting exception is swallowed, so the call does nothing.
   */
  public final void insertText(String text, boolean addParagraph)
  {
    if (this.sourceDocument == null) {
      return;
    }
    XComponent xComponent = null;
    try {
      xComponent = OfficeDocumentUtils.toComponent(this.sourceDocument);
      XTextDocument xTextDocument = UnoRuntime.queryInterface(XTextDocument.class, xComponent);

      XText xText = xTextDocument.getText();

      if (addParagraph) {
        XTextCursor xCursor = xText.createTextCursor();
        xText.insertControlCharacter(xCursor, ControlCharacter.PARAGRAPH_BREAK, false);
      }

      XTextRange xTextRange = xText.getStart();
      xTextRange.setString(text);
    } catch (Exception localException) {
    }
  }

  /**
   * Selects a sheet by zero-based index when given an Integer or by name when given a String; any
   * other argument type leaves currentSheet unchanged. A bad index or unknown name becomes an
   * AppException with code 201.
   */
  private void selectSheet(Object elementId) {
    try {
      XSpreadsheets xSpreadsheets = this.spreadsheetDocument.getSheets();

      XIndexAccess xIndexedSheets = UnoRuntime.queryInterface(XIndexAccess.class, xSpreadsheets);

      Object sheet = null;
      if (elementId.getClass().equals(Integer.class))
        sheet = xIndexedSheets.getByIndex(((Integer)elementId).intValue());
      else if (elementId.getClass().equals(String.class)) {
        sheet = xSpreadsheets.getByName((String)elementId);
      }

      if (sheet != null)
        this.currentSheet = UnoRuntime.queryInterface(XSpreadsheet.class, sheet);
    }
    catch (com.sun.star.lang.IndexOutOfBoundsException e) {
      throw new AppException("Unable to select sheet; id=" + elementId, 201, e);
    } catch (NoSuchElementException | WrappedTargetException e) {
      throw new AppException("Unable to select sheet; elementId=" + elementId, 201, e);
    }
  }

  /**
   * Applies the configured margins and border distances, plus a one-page fit, to every page style
   * of a spreadsheet source without changing paper size. It does nothing when Excel pagination is
   * requested or the source is not a spreadsheet, and failures are logged but not rethrown, so a
   * save or count still goes ahead.
   */
  private void fixSpreadsheetMargins()
  {
    if (this.settings.args.excelPagination) return;
    try {
      XComponent xComponent = OfficeDocumentUtils.toComponent(this.sourceDocument);

      XSpreadsheetDocument xSpreadsheetDocument = OfficeDocumentUtils.toSpreadsheet(xComponent);

      if (xSpreadsheetDocument == null) return;
      XStyleFamiliesSupplier xFamiliesSupplier = UnoRuntime.queryInterface(XStyleFamiliesSupplier.class, xSpreadsheetDocument);

      XNameAccess xNameAccess = xFamiliesSupplier.getStyleFamilies();
      XNameContainer xStyleFamily = UnoRuntime.queryInterface(XNameContainer.class, xNameAccess.getByName("PageStyles"));

      XNameAccess xNameAccessStyles = UnoRuntime.queryInterface(XNameAccess.class, xStyleFamily);

      applyPageStyle(xNameAccessStyles, null);
    }
    catch (Exception e) {
      Logger.logErrorExceptionTagged("unable to fix spreadsheet margins", e, this.settings.args.rid);
    }
  }

  /**
   * Returns the page style family of the loaded document for callers outside this class; unlike
   * the spreadsheet fixes, it queries sourceDocument directly and lets lookup failures propagate.
   */
  public final XNameAccess getPageStyles() throws NoSuchElementException, WrappedTargetException
  {
    XStyleFamiliesSupplier xFamiliesSupplier = UnoRuntime.queryInterface(XStyleFamiliesSupplier.class, this.sourceDocument);

    XNameAccess xNameAccess = xFamiliesSupplier.getStyleFamilies();
    XNameContainer xStyleFamily = UnoRuntime.queryInterface(XNameContainer.class, xNameAccess.getByName("PageStyles"));

    return UnoRuntime.queryInterface(XNameAccess.class, xStyleFamily);
  }

  /**
   * Counts printable sheets once, then applies ever larger paper sizes to all page styles until
   * the render count no longer exceeds that sheet count. It is skipped under Excel pagination and
   * for non-spreadsheets, and errors are only logged.
   */
  private void fixSpreadsheetScale() {
    try {
      if (this.settings.args.excelPagination) return;
      XComponent xComponent = OfficeDocumentUtils.toComponent(this.sourceDocument);

      XSpreadsheetDocument xSpreadsheetDocument = OfficeDocumentUtils.toSpreadsheet(xComponent);

      if (xSpreadsheetDocument == null) return;
      int printableSheets = countPrintableSheets(xSpreadsheetDocument);

      XStyleFamiliesSupplier xFamiliesSupplier = UnoRuntime.queryInterface(XStyleFamiliesSupplier.class, xSpreadsheetDocument);

      XNameAccess xNameAccess = xFamiliesSupplier.getStyleFamilies();
      XNameContainer xStyleFamily = UnoRuntime.queryInterface(XNameContainer.class, xNameAccess.getByName("PageStyles"));

      XNameAccess xNameAccessStyles = UnoRuntime.queryInterface(XNameAccess.class, xStyleFamily);

      Size size0 = new Size(84100, 118900);
      Size size1 = new Size(59400, 84100);
      Size size2 = new Size(42000, 59400);
      Size size3 = new Size(29700, 42000);
      Size size4 = new Size(21000, 29700);
      // Ordered from the largest size at index 0 to the smallest at index 4; the loop starts at
      // the smallest.
      Size[] sizes = { size0, size1, size2, size3, size4 };

      // try ever larger paper until each printable sheet fits on one page
      for (int i = 4; i >= 0; --i) {
        // Example: with 3 printable sheets, index 4 renders 5 pages so the loop goes on, index 3
        // renders 3 pages and it stops there. If no size is enough, the largest, index 0, stays
        // applied.
        applyPageStyle(xNameAccessStyles, sizes[i]);
        if (printableSheets >= getPrintPageCount(xSpreadsheetDocument))
          break;
      }
    }
    catch (Exception e) {
      Logger.logErrorExceptionTagged("unable to fix spreadsheet scale", e, this.settings.args.rid);
    }
  }

  /**
   * Writes the same print settings to every page style: fit to one page, configured margins and
   * border distances, and, when size is non-null, the paper size together with matching Width and
   * Height. A null name array makes it a no-op; a failing property set aborts the rest and
   * propagates.
   */
  private void applyPageStyle(XNameAccess xPageStylesNA, Size size) throws Exception {
    String[] styleNames = xPageStylesNA.getElementNames();
    for (int i = 0; (styleNames != null) && (i < styleNames.length); ++i) {
      Object pageStyle = xPageStylesNA.getByName(styleNames[i]);
      XPropertySet xPageStyleProperties = UnoRuntime.queryInterface(XPropertySet.class, pageStyle);

      xPageStyleProperties.setPropertyValue("ScaleToPages", Short.valueOf((short)1));
      xPageStyleProperties.setPropertyValue("LeftMargin", this.settings.args.xlsMargin);
      xPageStyleProperties.setPropertyValue("RightMargin", this.settings.args.xlsMargin);
      xPageStyleProperties.setPropertyValue("TopMargin", this.settings.args.xlsMargin);
      xPageStyleProperties.setPropertyValue("BottomMargin", this.settings.args.xlsMargin);
      xPageStyleProperties.setPropertyValue("LeftBorderDistance", this.settings.args.xlsBorderDistance);
      xPageStyleProperties.setPropertyValue("RightBorderDistance", this.settings.args.xlsBorderDistance);
      xPageStyleProperties.setPropertyValue("TopBorderDistance", this.settings.args.xlsBorderDistance);
      xPageStyleProperties.setPropertyValue("BottomBorderDistance", this.settings.args.xlsBorderDistance);
      if (size != null) {
        xPageStyleProperties.setPropertyValue("Size", size);
        xPageStyleProperties.setPropertyValue("Width", Integer.valueOf(size.Width));
        xPageStyleProperties.setPropertyValue("Height", Integer.valueOf(size.Height));
      }
    }
  }

  /**
   * Reads an option by name, ignoring case, and renders booleans as "true" or "false". A null,
   * empty or unknown name gives "", the same as an option whose value is empty.
   */
  public final String getProperty(String name) {
    if ((name == null) || (name.length() == 0))
      return "";
    if (name.equalsIgnoreCase("Hidden"))
      return Boolean.valueOf(this.hidden).toString();
    if (name.equalsIgnoreCase("SourceFilter"))
      return this.sourceFilter;
    if (name.equalsIgnoreCase("SourceFilterOptions"))
      return this.sourceFilterOptions;
    if (name.equalsIgnoreCase("SourceReadOnly"))
      return Boolean.valueOf(this.sourceReadOnly).toString();
    if (name.equalsIgnoreCase("TargetFilter"))
      return this.targetFilter;
    if (name.equalsIgnoreCase("TargetFilterOptions"))
      return this.targetFilterOptions;
    if (name.equalsIgnoreCase("TargetOverwrite"))
      return Boolean.valueOf(this.targetOverwrite).toString();
    if (name.equalsIgnoreCase("TargetEditable")) {
      return Boolean.valueOf(this.targetEditable).toString();
    }
    return "";
  }

  /**
   * Sets an option by name, ignoring case: string options turn null into "", boolean options are
   * parsed from the value. Null, empty or unknown names are ignored without error.
   */
  public final void setProperty(String name, String value) {
    if ((name == null) || (name.length() == 0))
      return;
    if (name.equalsIgnoreCase("Hidden")) {
      this.hidden = FileStringUtils.parseBoolean(value);
    } else if (name.equalsIgnoreCase("SourceFilter")) {
      this.sourceFilter = FileStringUtils.nullToEmpty(value);
    } else if (name.equalsIgnoreCase("SourceFilterOptions")) {
      this.sourceFilterOptions = FileStringUtils.nullToEmpty(value);
    } else if (name.equalsIgnoreCase("SourceReadOnly")) {
      this.sourceReadOnly = FileStringUtils.parseBoolean(value);
    } else if (name.equalsIgnoreCase("TargetFilter")) {
      this.targetFilter = FileStringUtils.nullToEmpty(value);
    } else if (name.equalsIgnoreCase("TargetFilterOptions")) {
      this.targetFilterOptions = FileStringUtils.nullToEmpty(value);
    } else if (name.equalsIgnoreCase("TargetOverwrite")) {
      this.targetOverwrite = FileStringUtils.parseBoolean(value);
    } else if (name.equalsIgnoreCase("TargetEditable"))
      this.targetEditable = FileStringUtils.parseBoolean(value);
  }

  /**
   * Adds or replaces a filter data entry; null or empty names and null values are dropped. The
   * "PageRange" entry also steers the blank-PDF fallback in saveDocument.
   */
  public final void addFilterData(String name, Object value)
  {
    if ((name == null) || (name.length() == 0)) return;
    if (value == null) return;
    this.filterData.put(name, value);
  }

  public final Object getSourceDocument() {
    return this.sourceDocument;
  }

  /**
   * Returns the map held in the field itself, so changes made through it apply to later saves.
   */
  public final Map getFilterData(){
    return this.filterData;
  }
}
