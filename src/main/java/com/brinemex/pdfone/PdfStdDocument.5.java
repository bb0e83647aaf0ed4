package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

class PdfStdDocument implements Usable,Serializable {

	private static final String PRODUCER = "";

	protected AcroFormObject catalog;

	protected PageTree pageTree;
	
	protected PdfBrush brush;

	protected PdfPen pen;

	protected boolean isWritten;


	protected PdfWriter writer;

	protected boolean encryptDocument;

	protected Hashtable writtenObjs;

	protected long bytesWritten;
	
	private boolean additionalActionsDone;

	protected boolean isOwner;

	boolean compressStreams;

	private boolean modified;

	protected PdfDict encryptDict;

	protected PdfEncryption encrypto;

	protected PdfReader reader;

	protected Hashtable objStreamPos;

	protected int versionId;

	protected int objectRun;

	protected long[] offset;

	private String outputPath;

	private String outputFileName;

	protected int mergeFlags = 0;

	protected PdfStreamKeys bookmarkTree;

	protected Hashtable objStreamId;
	
	private int pageCount;
		
	protected int mode;
	
	protected int currentPage;
	
	protected int measurementUnit;

	private boolean[] flags;
	protected ArrayList docsToDispose;

	protected ArrayList modifiedBookmarkDocs;

	private PdfObjectWriteListener writeListener;

	private boolean openAfterSave;
	private boolean printAfterSave;		
	private boolean emailAfterSave;
	private PdfEmailHandler emailHandler;
	
	protected PdfBookmarkMergeHandler pbmh;

	protected ArrayList acroFormsToMerge;

	private boolean encryptionEnabled;

	private String outputPath2;

	public synchronized long write() throws IOException,PdfException
	{
		if(this.isWritten)
			return 0;

		if(this.mode==2)
		{
			if(reader.getOutFilePath()!=null && ! reader.getOutFilePath().trim().equals(""))
				writer=PdfWriter.fileWriter(new File(reader.getOutFilePath()));
			else if(reader.getOutputStream()!=null)
				writer=PdfWriter.streamWriter(reader.getOutputStream());
			else
				throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString("")));//$NON-NLS-1$

			writer.compressed=!compressStreams;

			if(reader.trailer!=null)
			{
				if(encryptionEnabled)
				{
					if(this.encrypto==null)
					{
						writer.encryptDocument=true;
						if(reader.encryption.getLevel()==2)
						{
							PdfEncryption enc=new PdfEncryption();
							if(this.isOwner)
								enc.setOwnerPwd(reader.encryption.decryptAES128bit.passwordProvidedByUser);
							else
								enc.setUserPwd(reader.encryption.decryptAES128bit.passwordProvidedByUser);

							enc.setLevel(1);
							this.setEncrypt(enc,false);
							writer.encryptor=enc;

						}
						else
							writer.encryptor=reader.encryption;

					}
					else
					{
						writer.encryptDocument=true;
						writer.encryptor=this.encrypto;
					}
				}
				else
				{
					writer.encryptDocument=false;
					writer.encryptor=null;
				}
			}
			else if(this.encrypto!=null)
			{
				writer.encryptor=this.encrypto;
				writer.encryptDocument=true;
			}
		}

		writtenObjs=new Hashtable();
		writer.writtenObjs=writtenObjs;

		if(this.mode == 1 && (pageTree==null ||
				pageTree.getCount()==0))
			this.addInitialPage(this.getNewPdfPage());

		if(!PDFOne.isLicensed() || PDFOne.isEvaluationMode()) {
		  markPagesWithColors();
		}

		setObjects();

		offset=new long[this.objectRun];
		offset[0]=0;

		if(versionId > 4) { //writing cross refernce-stream

			this.objStreamId=new Hashtable();
			objStreamPos=new Hashtable();

		}

		writeObjects();

		writeUnknownObjs();

		if(versionId > 4)
		{
			writer.encryptDocument=false;

			writer.compressed=false;
			
			this.writeCrossReferenceStream(catalog.getObjectNumber());

		}
		else
			writeCrossRefTable(catalog.getObjectNumber());

		if(writer!=null && this.mode == 2)	
			writer.dispose();
		
		if(openAfterSave ){
			File file = writer.getOutFile();
			if(file != null){
				String osname = System.getProperty(PdfSearchElement.decodeString(""));
				if (osname.equals(PdfCCITTDecodeFilter.decodeString("")) || osname.equals(PdfSearchElement.decodeString(""))
						||osname.equals(PdfCCITTDecodeFilter.decodeString(""))|| osname.equals(PdfSearchElement.decodeString(""))){
					Runtime rt = Runtime.getRuntime();
					String[] commands2 = {PdfCCITTDecodeFilter.decodeString(""),PdfSearchElement.decodeString(""),PdfCCITTDecodeFilter.decodeString("")+file.getAbsolutePath()};
					rt.exec(commands2);
				}
				else if(osname.equals(PdfSearchElement.decodeString("")) || osname.equals(PdfCCITTDecodeFilter.decodeString(""))){
					Runtime rt = Runtime.getRuntime();			     
					String[] comm = {PdfSearchElement.decodeString(""),PdfCCITTDecodeFilter.decodeString(""),PdfSearchElement.decodeString("")+file.getAbsolutePath()};
					rt.exec(comm);		
				}
			}
		}
		
		if(printAfterSave ){
			File file = writer.getOutFile();
			if(file != null){
				String osname = System.getProperty(PdfCCITTDecodeFilter.decodeString(""));
				if (osname.equals(PdfSearchElement.decodeString("")) || osname.equals(PdfCCITTDecodeFilter.decodeString(""))
						||osname.equals(PdfSearchElement.decodeString(""))|| osname.equals(PdfCCITTDecodeFilter.decodeString(""))){
					Runtime rt = Runtime.getRuntime();
					String command = PdfSearchElement.decodeString("")+file.getAbsolutePath();
					rt.exec(command);
				}
				else if(osname.equals(PdfCCITTDecodeFilter.decodeString("")) || osname.equals(PdfSearchElement.decodeString(""))){
					Runtime rt = Runtime.getRuntime();			     
					String comm = PdfCCITTDecodeFilter.decodeString("")+file.getAbsolutePath();
					rt.exec(comm);		
				}
			}
		}
		

		if(modifiedBookmarkDocs != null){
			for (int j = 0, size = modifiedBookmarkDocs.size(); j < size; j++) {
				PdfDocument pdoc = (PdfDocument)modifiedBookmarkDocs.get(j);
				if(pdoc.reader != null){
					pdoc.loadBookmarks();
				}			
			}
			modifiedBookmarkDocs.clear();
			modifiedBookmarkDocs = null;
		}
		
		if(docsToDispose != null){
			for (int j = 0, size = docsToDispose.size(); j < size; j++) {
				PdfDocument pdoc = (PdfDocument)docsToDispose.get(j);
				if(pdoc.reader != null){
					pdoc.reader.dispose();
				}		
				pdoc = null;
			}
			docsToDispose.clear();
			docsToDispose = null;
		}
		long written=bytesWritten;
		this.resetAfterWrite();
		this.modified=false;
		this.additionalActionsDone=false;
		
		return written;
	}
	
	public synchronized int getPageCount()
	{
		if(this.pageTree==null)
			return 0;
		
		return this.pageTree.getCount();
	}
	
	public void writeText(String text,PdfFont font,PdfRect rect,int alignment) throws IOException,PdfException
	{
		if(this.pageTree==null)
			this.addInitialPage(this.getNewPdfPage());
		
		this.writeText(text,font,rect,alignment,Integer.toString(currentPage));
	}	
	
	public synchronized void drawBezierCurve(double startx,double starty,double ctrlx,double ctrly,double endx,double endy,boolean fill,boolean stroke,String pageRange) throws IOException,PdfException
	{
		if(this.pageTree==null)
			this.addInitialPage(this.getNewPdfPage());
		
		Vector pageNos=this.getPages(pageRange);
		
		if(pageNos==null || pageNos.isEmpty())
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString(""))); //$NON-NLS-1$
		
		double x1,y1,x2,y2,x3,y3;
		
		 PdfPage page;
		 
		 PdfPen oldPen=null;
		 PdfBrush oldBrush=null;
		 
		 int oldMeasurementUnit;
		 
		 for (Iterator pn = pageNos.iterator();pn.hasNext();) {
			int pageNo=((Integer)pn.next()).intValue(); 
			page=pageTree.getPage(pageNo);
			
			oldMeasurementUnit=page.measurementUnit;
			page.measurementUnit=this.measurementUnit;
		
			oldPen=page.pen;
			page.pen=(this.pen!=null)?(PdfPen)this.pen.clone():new PdfPen();
			
			oldBrush=page.brush;
			page.brush=(this.brush!=null)?(PdfBrush)this.brush.clone():new PdfBrush();		 				 
		
			
			 PdfPoint start=page.updatePageSettings(new PdfPoint(startx,starty));
			 PdfPoint end=page.updatePageSettings(new PdfPoint(endx,endy));
			 PdfPoint ctrl=page.updatePageSettings(new PdfPoint(ctrlx,ctrly));
			
			x1=PdfMeasurement.convertToPdfUnit(measurementUnit,(float)start.x);
			y1=PdfMeasurement.convertToPdfUnit(measurementUnit,(float)start.y);
			
			x2=PdfMeasurement.convertToPdfUnit(measurementUnit,(float)end.x);
			y2=PdfMeasurement.convertToPdfUnit(measurementUnit,(float)end.y);
			
			x3=PdfMeasurement.convertToPdfUnit(measurementUnit,(float)ctrl.x);
			y3=PdfMeasurement.convertToPdfUnit(measurementUnit,(float)ctrl.y);			
			
			y1=page.pageHeight-y1; //in Pdf geometry
			y2=page.pageHeight-y2; //in Pdf geometry
			y3=page.pageHeight-y3; //in Pdf geometry
			
			StringBuffer refStringBuffer=new StringBuffer();
			refStringBuffer.append(page.setPenBrush(fill, stroke));

			refStringBuffer.append(' ').append(PdfWriter.formatNumber(x1)).append(' ').append(PdfWriter.formatNumber(y1));
			refStringBuffer.append(PdfCCITTDecodeFilter.decodeString("")); 
			refStringBuffer.append(' ').append(PdfWriter.formatNumber(x3)).append(' ').append(PdfWriter.formatNumber(y3));
			refStringBuffer.append(' ').append(PdfWriter.formatNumber(x2)).append(' ').append(PdfWriter.formatNumber(y2));
			
			refStringBuffer.append(PdfSearchElement.decodeString(""));

			if(fill && !stroke)
				refStringBuffer.append(PdfCCITTDecodeFilter.decodeString(""));
			else if(!fill && stroke)
				refStringBuffer.append(PdfSearchElement.decodeString(""));
			else if(fill && stroke)
				refStringBuffer.append(PdfCCITTDecodeFilter.decodeString(""));
								
			if(page.contentStream==null)
				page.contentStream=new PdfByteOutputStream();
			
			page.contentStream.write(refStringBuffer.toString().getBytes());
			
			page.currentX=x2;
			page.currentY=y2;
			
			page.measurementUnit=oldMeasurementUnit;
			page.brush=oldBrush;
			page.pen=oldPen;
		}		 		  		  
	}
	
	public void setEmailHandler(PdfEmailHandler h){
		emailHandler = h;
	}	
	
	public void drawImage(String imageName,PdfPoint point,double xScale,double yScale,double rotation,String pageRange) throws IOException,PdfException{		
		drawImage(imageName, point.x, point.y, xScale, yScale, rotation, pageRange);
	}
	
	public void writeText(String strText,PdfFont font,PdfRect rect,int align,String pageRange) throws IOException,PdfException
	{
		Vector pageNums=this.getPages(pageRange);
		
		if(pageNums==null || pageNums.isEmpty())
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString(""))); //$NON-NLS-1$
		
		if(font==null)
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString(""))); //$NON-NLS-1$
		
		int size=pageNums.size();
		int pgNos[]=new int[size];
		int pnum=1;
		int j=0;
		PdfPage page;
		double startY;
		
		PdfPen oldPen=null;
		PdfBrush oldBrush=null;

		startY=rect.y;
		
		for(Iterator i=pageNums.iterator();i.hasNext();j++)
			pgNos[j]=((Integer)i.next()).intValue();
		
		for(j=0;j<size;j++)
		{
			pnum=pgNos[j];
			page=pageTree.getPage(pnum);
			rect.y=startY;
			
			if(rect.y + PdfMeasurement.convertToMeasurementUnit(measurementUnit,font.getHeight())>=PdfMeasurement.convertToMeasurementUnit(
					measurementUnit,
					page.pageHeight 
							- (page.pageTopMargin+page.pageCropTop+page.pageHeaderHeight+page.pageBottomMargin+page.pageFooterHeight + page.pageCropBottom)))
			{
				for(int k=j;k<size;k++)
					pgNos[k]=pgNos[k]+1;
				
				page=this.getNewPdfPage(page);
				rect.y=0.0;
				pageTree.insert(pnum+1,page);
				this.currentPage=++pnum;	
			}
			
			PdfRect box2=new PdfRect(rect.x,rect.y,rect.width,rect.height);

			box2 = page.updatePageSettings(box2,measurementUnit,true);

			PdfTextFormatter tf=(PdfTextFormatter)page.getTextFormatter().clone();
			tf.setAlignment(align);
			
			oldPen = page.pen;
			page.pen = (this.pen!=null)?(PdfPen)this.pen.clone():new PdfPen();
			oldBrush = page.brush;
			page.brush = (this.brush!=null)?(PdfBrush)this.brush.clone():new PdfBrush();
			
			if(isAutoPaginate()){
				
				String remainingStr = strText;
				boolean isFirst = true;
				while(remainingStr != ""){
					page.writeText(remainingStr,box2,font,tf,measurementUnit,true);

					// text that did not fit on this page
					remainingStr = page.wrapText(remainingStr,box2,tf.getFirstLinePosition(),font,measurementUnit);
					if(isFirst)
						tf.setFirstLinePosition(0);
					isFirst = false;
					if(remainingStr != ""){
						for(int k=j;k<size;k++)
							pgNos[k]=pgNos[k]+1;
						page = getNewPdfPage(page);
						pageTree.insert(pnum+1,page);
						this.currentPage=++pnum;					
					}
				}
			}
			else
				page.writeText(strText,box2,font,tf,measurementUnit,true);

			
			page.brush=oldBrush;
			page.pen=oldPen;
		}							
	}
	
	public synchronized void drawLine(double startx,double starty,double endx,double endy) throws IOException,PdfException
	{
		if(this.pageTree==null)
			this.addInitialPage(this.getNewPdfPage());
		
		drawLine(startx,starty,endx,endy,Integer.toString(currentPage));
	}
	
	public synchronized void setPenWidth(double width) {
		
		if(this.pen == null){
			this.pen = new PdfPen();
		} 
		this.pen.width = width;		
	}
	
	protected void readCatalog() throws IOException,PdfException
	{
		if(this.mode != 2)
			return;

		if(reader.root==null)
			throw new PdfBadFileException(PdfMessages.getString(PdfSearchElement.decodeString(""))); //$NON-NLS-1$

		if(reader.root instanceof PdfIndirectReference){
			int objectNumber = ((PdfIndirectReference)reader.root).objNumber;
			this.reader.root=this.reader.getObject(objectNumber);
		}

		
		if(reader.root instanceof PdfDict )
			this.catalog =new AcroFormObject((PdfDict)reader.root);

		else
			throw new PdfBadFileException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString(""))); //$NON-NLS-1$
	}
	
	protected void writeCatalog() throws IOException
	{
		offset[catalog.getObjectNumber()]=bytesWritten;
		bytesWritten+=writer.writeIndirectObject(catalog);
	}	
	
	
	public void drawImage(String imageName,PdfPoint point,double rotation) throws IOException,PdfException{

		if(this.pageTree==null)
			this.addInitialPage(this.getNewPdfPage());
		
		drawImage(imageName, point.x, point.y, rotation, Integer.toString(currentPage));
	}
	
	
	public synchronized void merge(PdfDocument inputDocument) throws IOException,PdfException
	{
		if(inputDocument==null)
			return;

		// no flags set: merge everything
		if(mergeFlags == 0)
			mergeFlags = 31;
		
		if(mode == 1 && pageTree==null)
			pageTree=new PageTree(this);

		int index=getPageCount();
		String pgRange = PdfSearchElement.decodeString("");
		
		this.insertPagesFrom(inputDocument,pgRange,getPageCount());


		if((mergeFlags & 2) == 2)
		{
			this.loadBookmarks();
			inputDocument.loadBookmarks();
			
			if(this.bookmarkTree==null) {

				bookmarkTree = inputDocument.bookmarkTree; // adding pdf to pdf bookmark tree
				if(bookmarkTree != null) { // has bookmarks
					bookmarkTree.document = this;
					insertBookmark(index, (PdfBookmark) inputDocument.bookmarkTree.getRootBookmark().getChild(0));
					if(pbmh != null && bookmarkTree != null) {
						PdfBookmark tmp = new PdfBookmark();
						pbmh.onBookmarkMerge((PdfDocument) this, tmp);
						for(int i = 0, l = bookmarkTree.root.childList.size(); i < l; i++)
							tmp.addChild((BookmarkNode) bookmarkTree.root.childList.get(i));
						bookmarkTree.root.childList = new ArrayList();
						bookmarkTree.root.addChild(tmp);
					}
				}

			}
			else
			{
				if(inputDocument.bookmarkTree!=null)
				{
					
					//merging bookmark roots
					insertBookmark(index, (PdfBookmark) inputDocument.bookmarkTree.getRootBookmark().getChild(0));
					if(this.modifiedBookmarkDocs == null){
						modifiedBookmarkDocs = new ArrayList();
					}
					modifiedBookmarkDocs.add(inputDocument);
					
					if (pbmh != null) {
						bookmarkTree.mergeDocumentBookmarks(inputDocument);
					}
					else 
						bookmarkTree.mergeBookmarkTrees(inputDocument.bookmarkTree);
				}
			}

		}
		
		// merging input document to output document
		if((mergeFlags & 4) == 4) {
			
				copyDocument(inputDocument);
			
		}


		if((mergeFlags & 0x10) == 16) {
			if(inputDocument.catalog != null && inputDocument.catalog.existingForm != null){
				if(acroFormsToMerge == null) {
					acroFormsToMerge = new ArrayList();
				}
				acroFormsToMerge.add(inputDocument);
			}
		}

		this.mergeFlags=0;
	}

	public synchronized void setOpenAfterSave(boolean openAfterSave){
			this.openAfterSave = openAfterSave;	
	}
	
	public void writeText(String text,PdfFont font,int alignment, PdfPoint point) throws IOException,PdfException
	{
		if(pageTree == null)
			this.addInitialPage(this.getNewPdfPage());
		
		writeText(text,font,alignment,point.x,point.y,Integer.toString(currentPage));
	}		
	
	protected void setEncryptDict() {
		encryptDict.setObjectNumber(objectRun++);
	}	
	
	public void writeText(String text,PdfFont font,double x,double y,double angle,String pageRange) throws IOException,PdfException
	{
		int alignment = 34;
		writeText(text,font,x,y,angle,pageRange,alignment);
	}
	
	public void setCropBox(PdfRect cropBox,String pageRange) throws PdfException,IOException
	{
		if(cropBox==null)
			throw new PdfException(PdfMessages.getString(PdfCCITTDecodeFilter.decodeString(""))); //$NON-NLS-1$
		
		Vector pageNums=this.getPages(pageRange);
		
		if(pageNums==null || pageNums.isEmpty())
			throw new PdfException(PdfMessages.getString(PdfSearchElement.decodeString(""))); //$NON-NLS-1$
		
		for(Iterator i=pageNums.iterator();i.hasNext();)
			this.getPage(((Integer)i.next()).intValue()).setCropBox(cropBox);
	}

}
