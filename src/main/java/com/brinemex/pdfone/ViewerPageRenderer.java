package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;
import com.brinemex.pdfone.filters.PdfFilter;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import com.levigo.jbig2.util.cache.CacheFactory;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ViewerPageRenderer extends PdfContentStreamRenderer
	implements Runnable
{
	private RenderQueue viewerObjectBuffer;
	
	PdfRenderErrorHandler errorHandler;
	
	Object renderErrorSender;

    private boolean isPrinter;

	// text state saved while a type 3 glyph stream is being processed
	private AffineTransform savedCM_GState;

	private AffineTransform savedCM_GState_After_BT;
	
	private AffineTransform savedTd_GState;

	private AffineTransform savedTextMatrix;
	
	private AffineTransform savedTransformForTm;
	
	private AffineTransform pendingTranslation;

	private boolean savedCM_After_BT;
	
	// form XObjects whose content is currently being written
	private final Map formXObjectsInProgress = new IdentityHashMap();
	
	ContentStreamWriter appearanceWriter;
	
	static final int ANNOT_FLAG_INVISIBLE = 1;
	
	static final int ANNOT_FLAG_HIDDEN = 2;
	
	static final int ANNOT_FLAG_PRINT = 4;
	
	static final int ANNOT_FLAG_NO_VIEW = 32;
	
	static final int RADIO_FLAG = 1 << 15;
	
	static final int RADIO_NO_TOGGLE_TO_OFF_FLAG = 1 << 14;
	
	static final int PUSHBUTTON_FLAG = 1 << 16;
	
	static final int NO_TOGGLE_TO_OFF_FLAG = 1 << 25;

	public ViewerPageRenderer(int pageToRender, PdfDocument doc, PdfRenderErrorHandler renderErrorHandler,
			Object renderErrorSender, RenderQueue viewerObjectBuffer) 
	throws PdfException, IOException {
		super(pageToRender, doc);
		this.errorHandler = renderErrorHandler;
		this.renderErrorSender = renderErrorSender;
		this.viewerObjectBuffer = viewerObjectBuffer;
		isPrinter = renderErrorSender instanceof PdfPrinter;
		appearanceWriter = new ContentStreamWriter(this, page);
	}	
	
	private void beginType3Stream()
	{
		currentType3CharCode = -1;
		numOfBI_InsideType3CharStream = 0;

		if (numOfType3StreamsOccurred == 0) {
			savedCM_GState = null;
			savedTd_GState = null;
			savedCM_GState_After_BT = null;
			savedTextMatrix = null;
			savedTransformForTm = null;

			if (lastCM_GState != null)
				savedCM_GState = (AffineTransform)lastCM_GState.clone();

			if (lastTd_GState != null)
				savedTd_GState = (AffineTransform)lastTd_GState.clone();

			if (lastCM_GState_After_BT != null)
				savedCM_GState_After_BT = (AffineTransform)lastCM_GState_After_BT.clone();

			if (transformForTm != null)
				savedTransformForTm = (AffineTransform)transformForTm.clone();

			if (FTRmMatrix != null)
				savedTextMatrix = (AffineTransform)FTRmMatrix.clone();

			savedCM_After_BT = is_cm_after_BT;
		}

		numOfType3StreamsOccurred ++;
	}	

	private void endType3Stream()
	{
		numOfType3StreamsOccurred --;

		if (numOfType3StreamsOccurred == 0) {
			lastCM_GState = savedCM_GState;
			lastTd_GState = savedTd_GState;
			lastCM_GState_After_BT = savedCM_GState_After_BT;
			transformForTm = savedTransformForTm;
			is_cm_after_BT = savedCM_After_BT;
			FTRmMatrix = savedTextMatrix;

			if (pendingTranslation != null) {
				FTRmMatrix.concatenate(pendingTranslation);
				pendingTranslation = null;
			}
		}

		currentType3CharCode = -1;
		numOfBI_InsideType3CharStream = 0;
	}

    private void addPendingObject(PdfRenderable object)
    {
	    if (!patternObjectsListStack.isEmpty())
	    {
	        ((ArrayList)patternObjectsListStack.peek()).add(object);
	        return;
	    }
		viewerObjectBuffer.put(object);
    }
	
    // pdf drawing operations
    public void updateCM(float a, float b, float c, float d, float e, float f)
    {
        super.updateCM(a, b, c, d, e, f);
        addPendingObject(new MatrixOp((AffineTransform)matrix.clone()));
    }

	public void updateTextFont(String fontName, float fontSize)
	throws IOException, PdfException
	{
        super.updateTextFont(fontName, fontSize);

		if (jFont != null)
			addPendingObject(new FontOp(jFont.deriveFont(jFont.getSize2D())));
	}

	protected void readFontAfterGraphicsRestore(String fontName, float fontSize)
	throws IOException, PdfException
	{
        super.readFontAfterGraphicsRestore(fontName, fontSize);

		if (jFont != null)
			addPendingObject(new FontOp(jFont.deriveFont(jFont.getSize2D())));
	}

	public void updateTextHorizontalScale(float percent)
	{
		super.updateTextHorizontalScale(percent);
		addPendingObject(new SetFontTransformOp(AffineTransform.getScaleInstance(TzHorizontalScale, 1)));
	}	

	public void updateTextPosition(float x, float y)
	{
		super.updateTextPosition(x, y);
		addPendingObject(new MatrixOp((AffineTransform)matrix.clone()));
	}

	public void updateTextPositionAndSetLeading(float x, float y)
    {
        super.updateTextPositionAndSetLeading(x, y);
    	addPendingObject(new MatrixOp((AffineTransform)matrix.clone()));
    }
    
    public void updateTextMatrix(float a, float b, float c, float d, float e, float f)
    {
        super.updateTextMatrix(a, b, c, d, e, f);
    	addPendingObject(new MatrixOp((AffineTransform)matrix.clone()));
    }

    public void moveToStartOfNextLine()
    {
        super.moveToStartOfNextLine();
    	addPendingObject(new MatrixOp((AffineTransform)matrix.clone()));
    }

    void initPageBounds()
    {
    	appearanceWriter.finish();
    }
    
    public void startProcessing()
    {
    	initRenderState();
		addPendingObject(new TranslateOp((AffineTransform)matrix.clone()));
		appearanceWriter.process();
    }
    
    public void dispose()
    {
    }

    public void endOfPage()
    {
		try {
			processAcroFormFieldsOrWidgets();
			
			renderWithAnnotations();
		}	
		catch (Exception ex) { 
			sendRenderError(ex);
		}
		viewerObjectBuffer.put(new RenderQueue.PdfEndOfViewerObjects());
    }
    
    private void processAcroFormFieldsOrWidgets()
    throws IOException, PdfException
    {
		createAndAddDefaultContentStreamStart();
		
		if (document.isOverrideFieldAppearanceStreams())
			processAcroFormFields();
		else
			processWidgetAnnotations();

		createAndAddDefaultContentStreamEnd();
    }
    
    private void renderWithAnnotations()
    throws IOException, PdfException
    {
		createAndAddDefaultContentStreamStart();
		
		processNonWidgetAnnotations();

		createAndAddDefaultContentStreamEnd();
    }
    
	protected void createAndAddDefaultContentStreamStart() 
	throws IOException, PdfException
	{
		String pdfContentStr = PdfCCITTDecodeFilter.decodeText("");
		ByteArrayOutputStream defaultContentStream = new ByteArrayOutputStream();	
		defaultContentStream.write(pdfContentStr.getBytes(CacheFactory.K("")));
		defaultContentStream.flush();
        writeContentStream(defaultContentStream.toByteArray());	
	}

	protected void createAndAddDefaultContentStreamEnd() 
	throws IOException, PdfException
	{
		String pdfContentStr = "";
		ByteArrayOutputStream defaultContentStream = new ByteArrayOutputStream();	
		defaultContentStream.write(pdfContentStr.getBytes(CacheFactory.K("")));
		defaultContentStream.flush();
        writeContentStream(defaultContentStream.toByteArray());	
	}

	private synchronized void processNonWidgetAnnotations()
	throws IOException, PdfException
	{
		PdfArray annots = null;
		List annotList = null;
		
		PdfObject annotsObj = getObject(page.dict.getValue(new PdfName("Annots")));
		if (annotsObj == null || !(annotsObj instanceof PdfArray)) return;
		else {
			annots = (PdfArray)annotsObj;
			
		}
		annotList = annots.getList();
		if (annotList.size() == 0) return;
		
		processNonWidgetAnnotList(annotList);
	}

	private void processAcroFormFields()
	throws PdfException, IOException
	{
		List acroFormFields = page.getAllFormFields();
		List fieldList = new ArrayList();
		AcroFormAppearances afa = new AcroFormAppearances((PdfDocument)page.originDoc);
		PdfStream aps = null;
		PdfFormField ff = null;
		for (Iterator it = acroFormFields.iterator(); it.hasNext(); ) {
			ff = (PdfFormField)it.next();

			aps = afa.getAppearance(ff, page);
			if (aps == null) {
				if (ff.getType() != 4 && ff.getType() != 3) {
					continue;
				}
				
				if (ff.getType() == 3) {
					PdfArray kids = (PdfArray)ff.fieldDict.getValue(new PdfName("Kids"));
					ArrayList list = (ArrayList)kids.getList();
					if (list != null && list.size() > 0) {
						fieldList.addAll(list);
					}
					continue;
				}
				fieldList.add(new PdfIndirectReference(ff.fieldDict.originalObjNo, ff.fieldDict.genNumber));
			}
			else drawFormFieldAppearance(ff, aps);
		}
		processFormFieldsList(fieldList);
	}
	
	private synchronized void processWidgetAnnotations()
	throws IOException, PdfException
	{
		PdfArray annots = null;
		List fieldList = null;
		
		PdfObject annotsObj = getObject(page.dict.getValue(new PdfName("Annots")));
		if (annotsObj == null || !(annotsObj instanceof PdfArray)) return;
		else {
			annots = (PdfArray)annotsObj;
			
		}
		fieldList = annots.getList();
		if (fieldList.size() == 0) return;
		
		processFormFieldsList(fieldList);
	}
	
	protected synchronized void processNonWidgetAnnotList(List annotList)
	throws IOException, PdfException
	{
		PdfObject annotObj, flagObj, apObj;
		PdfName subType = null;
		PdfDict annotDict = null;
		for (int i = 0; i < annotList.size(); i++) {
			annotObj = (PdfObject)annotList.get(i);
			annotObj = getObject(annotObj);
			if (!(annotObj instanceof PdfDict)) continue;

			annotDict = (PdfDict)annotObj;

			subType = (PdfName)getObject(annotDict.getValue(new PdfName("Subtype")));
			if (subType == null || subType.getString().equals("Widget")) continue;

			flagObj = getObject(annotDict.getValue(new PdfName("")));
			int flag = 0;
			if (flagObj != null && !(flagObj instanceof PdfNull)) {
				flag = ((PdfInteger)flagObj).getInt();
			}
			
			if ((flag & ANNOT_FLAG_HIDDEN) == ANNOT_FLAG_HIDDEN 
					|| ((flag & ANNOT_FLAG_NO_VIEW) == ANNOT_FLAG_NO_VIEW && !isPrinter)
					|| (isPrinter && (flag & ANNOT_FLAG_PRINT) != ANNOT_FLAG_PRINT)) {
				continue;
			}
			
			
			apObj = getAppearanceStreamByName(annotDict, new PdfName(""));
			if (apObj == null) continue;

			processAppearanceByName(annotDict, new PdfName(""));
		}
	}
	
	protected synchronized void processFormFieldsList(List fieldList)
	throws IOException, PdfException
	{
		PdfObject fieldObj, flagObj, ftObj;
		PdfName ftType;
		PdfDict fieldDict;
		for (int i = 0; i < fieldList.size(); i++) {
			fieldObj = (PdfObject)fieldList.get(i);
			fieldObj = getObject(fieldObj);
			if (!(fieldObj instanceof PdfDict)) continue;

			fieldDict = (PdfDict)fieldObj;

			ftType = (PdfName)getObject(fieldDict.getValue(new PdfName("Subtype")));
			if (ftType == null || !ftType.getString().equals("Widget")) continue;

			flagObj = getObject(fieldDict.getValue(new PdfName("")));
			int flag = 0;
			if (flagObj != null && !(flagObj instanceof PdfNull)) {
				flag = ((PdfInteger)flagObj).getInt();
			}
			
			if ((flag & ANNOT_FLAG_HIDDEN) == ANNOT_FLAG_HIDDEN 
					|| ((flag & ANNOT_FLAG_NO_VIEW) == ANNOT_FLAG_NO_VIEW && !isPrinter)
					|| (isPrinter && (flag & ANNOT_FLAG_PRINT) != ANNOT_FLAG_PRINT)) {
				continue;
			}
			
			
			ftObj = getObject(fieldDict.getValue(new PdfName("")));
			if (ftObj == null) processNonTerminalField(fieldDict);
			else {
				ftType = (PdfName)ftObj;
				if (ftType.getString().equals("Btn")) {
					processButtonField(fieldDict);
				}
				else if (ftType.getString().equals("")) {
					processTextField(fieldDict);
				}
				else if (ftType.getString().equals("")) {
					processChoiceField(fieldDict);
				}
				else if (ftType.getString().equals("")) {
					processAppearanceByName(fieldDict, new PdfName(""));
				}
			}
		}
	}
	
	protected void processNonTerminalField(PdfDict fieldDict)
	throws IOException, PdfException
	{
		PdfObject apObj = getAppearanceStreamByName(fieldDict, new PdfName(""));
		if (apObj != null) {
			processAppearanceByName(fieldDict, new PdfName(""));
			return;
		}
		
		PdfObject asObj = getObject(fieldDict.getValue(new PdfName("")));
		if (asObj == null && !(asObj instanceof PdfName)) {
			PdfObject parentObj = getObject(fieldDict.getValue(new PdfName("Parent")));
			if (parentObj != null && parentObj instanceof PdfDict) {

				PdfDict parentDict = (PdfDict)parentObj;
				
				PdfObject ffObj = getObject(parentDict.getValue(new PdfName("")));
				if (ffObj == null && !(ffObj instanceof PdfInteger)) {
					PdfObject parentAsObj = getObject(parentDict.getValue(new PdfName("")));
					if (parentAsObj != null && parentAsObj instanceof PdfName) {
						processAppearanceByName(fieldDict, (PdfName)parentAsObj);
					}
				}
				else {
					int ffNum = ((PdfInteger)ffObj).getInt();
					if (((ffNum & RADIO_FLAG) == RADIO_FLAG) && (ffNum & PUSHBUTTON_FLAG) == 0) {
						PdfObject parentAsObj = getObject(parentDict.getValue(new PdfName("")));
						if (parentAsObj != null && parentAsObj instanceof PdfName) {
							processAppearanceByName(fieldDict, (PdfName)parentAsObj);
						}
					}
				}
			}
			return;
		}
		else processAppearanceByName(fieldDict, (PdfName)asObj);
	}

	protected void processButtonField(PdfDict fieldDict)
	throws IOException, PdfException
	{
		PdfObject ffObj = getObject(fieldDict.getValue(new PdfName("")));
		if (ffObj != null && ffObj instanceof PdfInteger && ((PdfInteger)ffObj).getInt() != 0) {
			int ffNum = ((PdfInteger)ffObj).getInt();	
		
			boolean isPushbutton = ((ffNum & PUSHBUTTON_FLAG) == PUSHBUTTON_FLAG) ? true : false;
			boolean isCheckbox = ((ffNum & PUSHBUTTON_FLAG) == 0 && (ffNum & RADIO_FLAG) == 0) ? true : false;
			boolean isRadio = ((ffNum & RADIO_FLAG) == RADIO_FLAG 
					|| (ffNum & NO_TOGGLE_TO_OFF_FLAG) == NO_TOGGLE_TO_OFF_FLAG 
					|| (ffNum & RADIO_NO_TOGGLE_TO_OFF_FLAG) == RADIO_NO_TOGGLE_TO_OFF_FLAG) 
					? true : false;
			
			if (isPushbutton) {
				processAppearanceByName(fieldDict, new PdfName(""));
			}
			else if (isCheckbox) {
				PdfObject asObj = getObject(fieldDict.getValue(new PdfName("")));
				if (asObj != null || (asObj instanceof PdfName)) {
					processAppearanceByName(fieldDict, (PdfName)asObj);
				}
			}
			else if (isRadio) {
				PdfObject asObj = getObject(fieldDict.getValue(new PdfName("")));
				if (asObj != null || (asObj instanceof PdfName)) {
					processAppearanceByName(fieldDict, (PdfName)asObj);
				}
			}
			else {
				processAppearanceByName(fieldDict, new PdfName(""));
			}
			return;
		}
			
		PdfObject apObj = getObject(fieldDict.getValue(new PdfName("")));
		if (apObj == null && !(apObj instanceof PdfName)) {
		
			PdfObject parentObj = getObject(fieldDict.getValue(new PdfName("Parent")));
			if (parentObj != null && parentObj instanceof PdfDict) {

				PdfDict parentDict = (PdfDict)parentObj;
				
				PdfObject parentFfObj = getObject(parentDict.getValue(new PdfName("")));
				if (parentFfObj == null && !(parentFfObj instanceof PdfInteger)) {
					PdfObject parentAsObj = getObject(parentDict.getValue(new PdfName("")));
					if (parentAsObj != null && parentAsObj instanceof PdfName) {
						processAppearanceByName(fieldDict, (PdfName)parentAsObj);
					}
				}
				else {
					int parentFfNum = ((PdfInteger)parentFfObj).getInt();
					if (((parentFfNum & RADIO_FLAG) == RADIO_FLAG) 
							&& (parentFfNum & PUSHBUTTON_FLAG) == 0) {
						PdfObject parentAsObj = getObject(parentDict.getValue(new PdfName("")));
						if (parentAsObj != null && parentAsObj instanceof PdfName) {
							processAppearanceByName(fieldDict, (PdfName)parentAsObj);
						}
					}
				}
			}
			return;
		}
		processAppearanceByName(fieldDict, (PdfName)apObj);
	}

	protected void processTextField(PdfDict fieldDict)
	throws IOException, PdfException
	{
		processAppearanceByName(fieldDict, new PdfName(""));
	}

	protected void processChoiceField(PdfDict fieldDict)
	throws IOException, PdfException
	{
		processAppearanceByName(fieldDict, new PdfName(""));
	}

	protected synchronized void processAppearanceByName(PdfDict fieldDict, PdfName appearanceName)
	throws IOException, PdfException
	{
		PdfStream appearanceStream = getAppearanceStreamByName(fieldDict, appearanceName);
		if (appearanceStream == null) return;

		PdfFilter.decompress(appearanceStream);

		PdfDict appearanceDict = appearanceStream.getDictionary();

		PdfObject appearanceResources;		
		appearanceResources = appearanceDict.getValue(new PdfName("Resources"));

        if (!PdfNull.isNull(appearanceResources))
        	pushToMiscResourceStack(appearanceResources);
        
        // get the content stream
        byte buff[];
        ByteBuffer byteBuffer = appearanceStream.getBuffer();
        buff = new byte[byteBuffer.limit()];
        byteBuffer.get(buff, 0, byteBuffer.limit());
        String xObjStr = new String(buff, "ISO-8859-1");
        xObjStr.getBytes();

		PdfArray rect = getArrayByName(fieldDict, new PdfName("Rect"));
		if (rect == null || rect.getList().size() < 4) {
	        return;
		}
		PdfArray apBBox = getArrayByName(appearanceDict, new PdfName("BBox"));
        if (apBBox == null || apBBox.getList().size() < 4) 
	        return;
        
        double appearanceStreamBBoxWidth = Double.parseDouble(apBBox.getList().get(2).toString().trim());
        double appearanceStreamBBoxHeight = Double.parseDouble(apBBox.getList().get(3).toString().trim());
        
		PdfArray apMatrix = getArrayByName(appearanceDict, new PdfName("Matrix")); 

		double llx = Double.parseDouble(rect.getList().get(0).toString().trim());
        double lly = Double.parseDouble(rect.getList().get(1).toString().trim());
        double urx = Double.parseDouble(rect.getList().get(2).toString().trim());
        double ury = Double.parseDouble(rect.getList().get(3).toString().trim());
        
        double tx = appearanceStreamBBoxWidth < 0 ? Math.max(llx, urx) : Math.min(llx, urx);
        double ty = appearanceStreamBBoxHeight < 0 ? Math.max(lly, ury) : Math.min(lly, ury);

        String fieldMatrixStr = new StringBuffer().insert(0, PdfCCITTDecodeFilter.decodeText("")).append(tx)
        	.append(CacheFactory.K("")).append(ty)
        	.append(PdfCCITTDecodeFilter.decodeText("")).toString();
        
        byte[] fieldMatrix = null;

		if (apMatrix != null && apMatrix instanceof PdfArray) {
			List list = null;
	        String apMatrixStr = "";
	        if ((list = apMatrix.getList()).size() > 0) {

		        for (Iterator ritr = list.iterator(); ritr.hasNext();) {
		        	apMatrixStr = new StringBuffer().insert(0, apMatrixStr).append(ritr.next()).toString();
		        }
		        apMatrixStr = new StringBuffer().insert(0, apMatrixStr).append(CacheFactory.K("")).toString();
	        }
	        fieldMatrix = apMatrixStr.trim().getBytes();
		}
		ByteArrayOutputStream fieldDictAppearance = new ByteArrayOutputStream();
		fieldDictAppearance.write('q' & 0x000000FF);
		fieldDictAppearance.write('\u0020');
		fieldDictAppearance.write(fieldMatrixStr.getBytes());
		fieldDictAppearance.write('\u0020');

		if (fieldMatrix != null) {
			fieldDictAppearance.write('q' & 0x000000FF);
			fieldDictAppearance.write('\u0020');
			fieldDictAppearance.write(fieldMatrix);
			fieldDictAppearance.write('\u0020');
		}
		
		fieldDictAppearance.write(xObjStr.trim().getBytes("ISO-8859-1"));
		fieldDictAppearance.write('\u0020');

		if (fieldMatrix != null) {
			fieldDictAppearance.write('Q');
			fieldDictAppearance.write('\u0020');
			
		}

		fieldDictAppearance.write('Q');
        fieldDictAppearance.flush();

        writeContentStream(fieldDictAppearance.toByteArray());
        if (!PdfNull.isNull(appearanceResources)) {
        	popFromMiscResourceStack();
        }
	}
	
	private synchronized void drawFormFieldAppearance(PdfFormField field, PdfStream appearanceStream)
	throws IOException, PdfException
	{
		if (appearanceStream == null) {
			return;
		}

		PdfDict appearanceDict = appearanceStream.streamDict;

		PdfObject appearanceResources;		
		appearanceResources = appearanceDict.getValue(new PdfName("Resources"));

        if (!PdfNull.isNull(appearanceResources))
        	pushToMiscResourceStack(appearanceResources);
        
        // get the content stream
        byte buff[];
        ByteBuffer byteBuffer = appearanceStream.getBuffer();
        buff = new byte[byteBuffer.limit()];
        byteBuffer.get(buff, 0, byteBuffer.limit());
        String xObjStr = new String(buff, "ISO-8859-1");
        xObjStr.getBytes();

		PdfArray bbox = field.rect;
		if (bbox == null || bbox.getList().size() < 4) {
	        return;
		}
		PdfArray apBBox = getArrayByName(appearanceDict, new PdfName("BBox"));
        if (apBBox == null || apBBox.getList().size() < 4) 
	        return;
        		
        
        float appearanceStreamBBoxWidth = ((PdfNumber)apBBox.getList().get(2)).getFloat();
        float appearanceStreamBBoxHeight = ((PdfNumber)apBBox.getList().get(3)).getFloat();
        
		PdfArray apMatrix = getArrayByName(appearanceDict, new PdfName("Matrix")); 

		float llx = ((PdfNumber)bbox.getList().get(0)).getFloat();
        float lly = ((PdfNumber)bbox.getList().get(1)).getFloat();
        float urx = ((PdfNumber)bbox.getList().get(2)).getFloat();
        float ury = ((PdfNumber)bbox.getList().get(3)).getFloat();
        
        float tx = appearanceStreamBBoxWidth < 0 ? Math.max(llx, urx) : Math.min(llx, urx);
        float ty = appearanceStreamBBoxHeight < 0 ? Math.max(lly, ury) : Math.min(lly, ury);

		StringBuffer temp = new StringBuffer();
        temp.insert(0, CacheFactory.K("")).append(String.valueOf(tx))
        	.append(PdfCCITTDecodeFilter.decodeText("")).append(String.valueOf(ty))
        	.append(CacheFactory.K(""));
        String fieldMatrixStr = temp.toString();
        
        byte[] fieldMatrix = null;

		if (apMatrix != null && apMatrix instanceof PdfArray) {
			List list = null;
	        String apMatrixStr = "";
	        if ((list = apMatrix.getList()).size() > 0) {

		        for (Iterator ritr = list.iterator(); ritr.hasNext();) {
		        	apMatrixStr = new StringBuffer().insert(0, apMatrixStr).append(ritr.next()).toString();
		        }
		        apMatrixStr = new StringBuffer().insert(0, apMatrixStr).append(PdfCCITTDecodeFilter.decodeText("")).toString();
	        }
	        fieldMatrix = apMatrixStr.trim().getBytes();
		}
		ByteArrayOutputStream fieldDictAppearance = new ByteArrayOutputStream();
		fieldDictAppearance.write('q' & 0x000000FF);
		fieldDictAppearance.write('\u0020');
		fieldDictAppearance.write(fieldMatrixStr.getBytes());
		fieldDictAppearance.write('\u0020');

		if (fieldMatrix != null) {
			fieldDictAppearance.write('q' & 0x000000FF);
			fieldDictAppearance.write('\u0020');
			fieldDictAppearance.write(fieldMatrix);
			fieldDictAppearance.write('\u0020');
		}
		
		fieldDictAppearance.write(xObjStr.trim().getBytes("ISO-8859-1"));
		fieldDictAppearance.write('\u0020');

		if (fieldMatrix != null) {
			fieldDictAppearance.write('Q');
			fieldDictAppearance.write('\u0020');
			
		}

		fieldDictAppearance.write('Q');
        fieldDictAppearance.flush();

        writeContentStream(fieldDictAppearance.toByteArray());
        if (!PdfNull.isNull(appearanceResources)) {
        	popFromMiscResourceStack();
        }
	}

	protected void drawBaseLine(String text, PdfBrush brush) 
	throws PdfException
	{
		AffineTransform tmp = null;
		
		float TextPosXLast = 0;

		if (isRotatedText) {
	    	tmp = (AffineTransform)matrix.clone();
	    	matrix.scale(-1, -1);
			addPendingObject(new MatrixOp((AffineTransform)matrix.clone()));
		}

		float rise = TextPosXLast + textRise;

		brush = (PdfBrush)brush.clone();

		if (dashPattern != null)
			setDashPattern(dashPattern, dashPhase);

		PdfPen pen = (PdfPen)pdfPen.clone();
		
		String characterString = "";
		
		String encodedTextStr = pdfViewerFont.getEncodedTextForNonEmbFont(text);
		characterString = new String(encodedTextStr);

		if (pdfViewerFont.javaFontFamilyName.startsWith(PdfCCITTDecodeFilter.decodeText(""))
				|| pdfViewerFont.javaFontFamilyName.startsWith("Symbol")) {
			char s = '\u0000';
			StringBuffer symbolChars = new StringBuffer();
			for (int j = 0; j < characterString.length(); j++) {
				s = characterString.charAt(j);
				if (s > 0xFF) s = 0x97;
				s |= 0xF000;
				symbolChars.append(s);
			}
			characterString = symbolChars.toString();
		}
		
		PdfTextRun run = new PdfTextRun(characterString, pdfViewerFont.fontName, 
				pdfViewerFont.fontType, pdfViewerFont.fontStyle, fontSize, brush, pen, 
				new Point2D.Float(0, -rise), textRenderMode);
		addPendingObject(run);
		if (isRotatedText) {
	    	matrix = (AffineTransform)tmp.clone();
			addPendingObject(new MatrixOp((AffineTransform)matrix.clone()));
		}
	}
	
protected void drawBaseLineUsingFontProcessorFont(String text, PdfBrush brush, float textOffset) 
	throws PdfException, IOException
	{
		AffineTransform tmp = null;

		float TextPosXLast = 0;

		if (isRotatedText) {
	    	tmp = (AffineTransform)matrix.clone();
	    	matrix.scale(-1, -1);
			addPendingObject(new MatrixOp((AffineTransform)matrix.clone()));
		}
		
		float rise = TextPosXLast + textRise;

		brush = (PdfBrush)brush.clone();

		if (dashPattern != null)
			setDashPattern(dashPattern, dashPhase);

		PdfPen pen = (PdfPen)pdfPen.clone();
		Shape rawPathAfterClosure = null;
		
		double d = fontSize > 50 ? fontSize : 50;
		
		double A = pdfViewerFont.fontProcessorFont.getAscent();
		double D = pdfViewerFont.fontProcessorFont.getDescent();
		double U = pdfViewerFont.fontProcessorFont.getUnits_per_em();
		
		String characterString = "";

		boolean fallBack = true;
		
		boolean[] isin = new boolean[1];

		rawPathAfterClosure = getOutlineUsingFontProcessorFont(text, d, U, isin);
		
		fallBack = isin[0];
		
		if (rawPathAfterClosure != null) {
			Shape scaledOutlinePath = null;
			if (TzHorizontalScale == 1.0) {
				scaledOutlinePath = rawPathAfterClosure;
			} else {
				AffineTransform scaleTransformForText = AffineTransform.getScaleInstance(TzHorizontalScale, 1);
				scaledOutlinePath = ((GeneralPath)rawPathAfterClosure).createTransformedShape(scaleTransformForText);
			}
			
			PdfTextRun run = new PdfTextRun(text, scaledOutlinePath, pdfViewerFont.fontName, 
					pdfViewerFont.fontType, pdfViewerFont.fontStyle, fontSize, A, D, U, brush, pen, 
					new Point2D.Float((float)0, -rise), textRenderMode);
		
			AffineTransform cmBeforeGlyphResetting = null; 

			if (pdfViewerFont.encodingType == 5) {
				cmBeforeGlyphResetting = (AffineTransform)matrix.clone();

				AffineTransform cmForGlyphResetting = null;
				
				if (pdfViewerFont.glyphHeightCorrections == null) 
					cmForGlyphResetting = AffineTransform.getTranslateInstance(-(textOffset / 2), fontSize);
				else {
					float[] heightCorrAfterGlyphSubstitution_in_Td_Int_units = null;
					heightCorrAfterGlyphSubstitution_in_Td_Int_units = (float[])pdfViewerFont.glyphHeightCorrections.get(new Integer(text.charAt(0)));
					if (heightCorrAfterGlyphSubstitution_in_Td_Int_units != null) {
						float heightCorrAfterGlyphSubstitution_in_Td_Float_units = (heightCorrAfterGlyphSubstitution_in_Td_Int_units[0] / 1000f) * fontSize;
						float TdLastX_after_substitution = (heightCorrAfterGlyphSubstitution_in_Td_Int_units[1] / 1000f) * fontSize;
						cmForGlyphResetting = AffineTransform.getTranslateInstance(-TdLastX_after_substitution, -heightCorrAfterGlyphSubstitution_in_Td_Float_units);
					} else {
						if (pdfViewerFont.glyphOffset != null) {
							float heightCorrAfterGlyphSubstitution_in_Td_Float_units = pdfViewerFont.glyphOffset[1];
							cmForGlyphResetting = AffineTransform.getTranslateInstance(-(textOffset / 2), -heightCorrAfterGlyphSubstitution_in_Td_Float_units);
						} else {
							cmForGlyphResetting = AffineTransform.getTranslateInstance(-(textOffset / 2), fontSize);
						}
					}
				}
				addPendingObject(new TranslateOp((AffineTransform)cmForGlyphResetting.clone()));
				addPendingObject(run);
				
				matrix = (AffineTransform)cmBeforeGlyphResetting.clone();
				addPendingObject(new MatrixOp((AffineTransform)matrix.clone()));
			} else {
				addPendingObject(run);
			}
		}
		
		if (fallBack) {
			String fontFamilyName = null;
			
			if ((fontFamilyName = getSimilarFont(fontName)) == null || fontFamilyName.trim().equals("")) {
				fontFamilyName = PdfCCITTDecodeFilter.decodeText("");
			}
			Font font = new Font(fontFamilyName, fontStyle, (int)fontSize);
			
			addPendingObject(new FontOp(font));
			
			characterString = new String(text);

			if (font.getFamily().startsWith(CacheFactory.K(""))) {
				char s = '\u0000';
				StringBuffer symbolChars = new StringBuffer();
				for (int j = 0; j < characterString.length(); j ++) {
					s = characterString.charAt(j);
					switch (s) {
					case 0x38 : s = 0x4f; break;
					case 0x34 : s = 0x50; break;
					case 0x6C : s = 0x97; break;
					case 0x48 : s = 0xEA; break;
					case 0x75 : s = 0xAE; break;
					case 0x6E : s = 0xA2; break;
					case 0x76 : s = 0xE4; break;
					case 0x95 : s = 0x97; break;
					} 

					if (s > 0xFF) s = 0x97;
					s |= 0xF000;
					symbolChars.append(s);
				}
				characterString = symbolChars.toString();
			}
			
			PdfTextRun run = new PdfTextRun(characterString, pdfViewerFont.fontName, 
					pdfViewerFont.fontType, pdfViewerFont.fontStyle, fontSize, brush, pen, 
					new Point2D.Float(0, -rise), textRenderMode);

		addPendingObject(run);
		}
		
		if (isRotatedText) {
	    	matrix = (AffineTransform)tmp.clone();
			addPendingObject(new MatrixOp((AffineTransform)matrix.clone()));
		}
	}

	protected void renderTextWithCharSpace(String characters, String operator) 
	throws PdfException, IOException
    {
        String textSource = characters;

        int firstChar = 0;
        PdfFont2 font2 = null;
        
        float spaceWidthRepresenting_Tw;
        float TcCharFactor;

        firstChar = pdfViewerFont.firstChar;

        spaceWidthRepresenting_Tw = wordSpace;
        TcCharFactor = TcCharSpace;

        if (is_cm_after_BT && !operator.equals("'")) {
        	if (pdfViewerFont.encodingType == 5) {
        		AffineTransform newMatrix = AffineTransform.getTranslateInstance(0F, textWidth);
        		matrix.concatenate(newMatrix);
        		addPendingObject(new TranslateOp((AffineTransform)newMatrix.clone()));
        	}
			else {
	    		AffineTransform newMatrix = AffineTransform.getTranslateInstance(textWidth, 0F);
				matrix.concatenate(newMatrix);
        		addPendingObject(new TranslateOp((AffineTransform)newMatrix.clone()));
			}
        	is_cm_after_BT = false;
        }
        
        textWidth = 0.0f;

		float spaceGlyphHeight_1 = TJWidthArray[0];
        float TJ_and_TzAppliedCorr_he_th = 0;
        if (isRotatedText) {
        	TJ_and_TzAppliedCorr_he_th = -spaceGlyphHeight_1 / 1000F * -fontSize;
        } else {
        	TJ_and_TzAppliedCorr_he_th = -spaceGlyphHeight_1 / 1000F * fontSize;
        }        	

        font2 = pdfViewerFont;

        if (font2.encodingType == 5) {
        	AffineTransform newMatrix = AffineTransform.getTranslateInstance(0F, TJ_and_TzAppliedCorr_he_th);
        	matrix.concatenate(newMatrix);
    		addPendingObject(new TranslateOp((AffineTransform)newMatrix.clone()));
        }
		else {
    		AffineTransform newMatrix = AffineTransform.getTranslateInstance(TJ_and_TzAppliedCorr_he_th, 0F);
			matrix.concatenate(newMatrix);
    		addPendingObject(new TranslateOp((AffineTransform)newMatrix.clone()));
		}       
        
		if (characters.equals("")) return;
        
        int unicode;
        for (int i = 0; i < textSource.length(); i++) {

	 		float tc = 0f;
			float tw = 0f;
			String toShow = String.valueOf(textSource.charAt(i));
			String toShowKeyForEmbFont = String.valueOf(textSource.charAt(i));

            // 0xFFFF marks a pure TJ position adjustment without a glyph
            if (textSource.charAt(i) == '\uFFFF') {

        		if (textSource.length() < TJWidthArray.length)
        			tw = TJWidthArray[i + 1];
        		
                float TJ_and_TzAppliedCorr_ht = 0;
                if (isRotatedText) {
                	TJ_and_TzAppliedCorr_ht = (tc - tw) / 1000F * -fontSize;
                } else {
                	TJ_and_TzAppliedCorr_ht = (tc - tw) / 1000F * fontSize;
                }

                if (TzHorizontalScale != 0) {
                	TJ_and_TzAppliedCorr_ht = (TJ_and_TzAppliedCorr_ht * TzHorizontalScale);
                }

                if (font2.encodingType == 5) {
                	AffineTransform newMatrix = AffineTransform.getTranslateInstance(0F, TJ_and_TzAppliedCorr_ht);
                	matrix.concatenate(newMatrix);
            		addPendingObject(new TranslateOp((AffineTransform)newMatrix.clone()));
                }
        		else {
            		AffineTransform newMatrix = AffineTransform.getTranslateInstance(TJ_and_TzAppliedCorr_ht, 0F);
        			matrix.concatenate(newMatrix);
            		addPendingObject(new TranslateOp((AffineTransform)newMatrix.clone()));
        		}
                
                textWidth += TJ_and_TzAppliedCorr_ht;

            }
            else if (textRenderMode != 3) {
	        	if (textSource.length() < TJWidthArray.length)
	        		tw = TJWidthArray[i + 1];

           		if (pdfViewerFont.differences != null)
            		unicode = pdfViewerFont.getResolvedCharCode(toShowKeyForEmbFont.charAt(0));
           		else unicode = toShowKeyForEmbFont.charAt(0);
	
	            float widthInFontMatrixUnit = 0;       	

        		if (pdfViewerFont.fontType == 4) {
        			char c = textSource.charAt(i);
        			if (pdfViewerFont.widths != null && c >= 0 && c < pdfViewerFont.widths.length) {
    					widthInFontMatrixUnit = pdfViewerFont.widths[c];
    					if (widthInFontMatrixUnit == -2.1474836E09F) {
       						widthInFontMatrixUnit = font2.defaultWidth;
    					}
					}
    				else {
						widthInFontMatrixUnit = font2.defaultWidth;
    				}
        		}
        		else if (pdfViewerFont.fontType == 1 
        				&& pdfViewerFont.isEmbedded() == false
        				&& !font2.baseFontName.equalsIgnoreCase(PdfCCITTDecodeFilter.decodeText(""))
        				&& !font2.baseFontName.equalsIgnoreCase("Symbol")
    					&& firstChar == 32 && pdfViewerFont.widths.length == 315) {
        			NonEmbeddedFontMetrics nefm = (NonEmbeddedFontMetrics)pdfViewerFont;
        			int result = nefm.getWidthForForNonEmbChar(textSource.charAt(i));
        			if (result != -1) {
        				widthInFontMatrixUnit = result;
        			}
        			else {
        				if (unicode < 0) 
        					unicode = 129 - Math.abs(unicode) + (127);                	
        				int widthIndex = 0;
                    	if (unicode >= firstChar)
                    		widthIndex = unicode - firstChar;
                   		else
                   			widthIndex = Integer.MAX_VALUE;
                    		
        				if (pdfViewerFont.widths != null && widthIndex < pdfViewerFont.widths.length)
                			widthInFontMatrixUnit = pdfViewerFont.widths[widthIndex];
                    	else
                			widthInFontMatrixUnit = pdfViewerFont.missingWidth;
        			}
        		}
        		else {
        			if (unicode < 0) 
        				unicode = 129 - Math.abs(unicode) + (127);                	
        			int widthIndex = 0;
                	if (unicode >= firstChar)
                		widthIndex = unicode - firstChar;
               		else
               			widthIndex = Integer.MAX_VALUE;
                		
        			if (pdfViewerFont.widths != null && widthIndex < pdfViewerFont.widths.length)
            			widthInFontMatrixUnit = pdfViewerFont.widths[widthIndex];
                	else
            			widthInFontMatrixUnit = pdfViewerFont.missingWidth;
        		}
            	
                float TJ_and_TzAppliedCorr = 0;
                if (isRotatedText) {
                	TJ_and_TzAppliedCorr = (widthInFontMatrixUnit - tw) / 1000F * -fontSize + TcCharFactor;
                } else {
                	TJ_and_TzAppliedCorr = (widthInFontMatrixUnit - tw) / 1000F * fontSize + TcCharFactor;
                }
               	
                if (toShow.equals(CacheFactory.K("")))
                   	TJ_and_TzAppliedCorr += spaceWidthRepresenting_Tw;

                if (TzHorizontalScale != 0) {
                   	TJ_and_TzAppliedCorr = TJ_and_TzAppliedCorr * TzHorizontalScale;
                }

                if (jFont != null) {
            		drawBaseLine(toShow, pdfBrush);
            	}
            	else {
            		if (fontProcessorFont != null) {
            			drawBaseLineUsingFontProcessorFont(toShow, pdfBrush, TJ_and_TzAppliedCorr);
            		}
            	}

               	if (font2.encodingType == 5) {
                   	AffineTransform newMatrix = AffineTransform.getTranslateInstance(0F, TJ_and_TzAppliedCorr);
                   	matrix.concatenate(newMatrix);
               		addPendingObject(new TranslateOp((AffineTransform)newMatrix.clone()));
                }
           		else {
               		AffineTransform newMatrix = AffineTransform.getTranslateInstance(TJ_and_TzAppliedCorr, 0F);
           			matrix.concatenate(newMatrix);
               		addPendingObject(new TranslateOp((AffineTransform)newMatrix.clone()));
           		}
                   
                textWidth += TJ_and_TzAppliedCorr;
            }
        }
    }

	protected PdfArray getArrayByName(PdfDict dict, PdfName name)
	throws IOException, PdfException
	{
		PdfObject value = getObject(dict.getValue(name));
		if (value == null || !(value instanceof PdfArray)) return null;

		return (PdfArray)value;
	}
	
	protected PdfStream getAppearanceStreamByName(PdfDict fieldDict, PdfName appearanceName)
	throws IOException, PdfException
	{
		PdfObject apObj = getObject(fieldDict.getValue(new PdfName("")));
		if (apObj == null || !(apObj instanceof PdfDict)) {
			return null;
		}
		
		PdfObject nAppObj = null;
		PdfObject apApApObj = null;
		if (appearanceName.getString().equals("")) {
			apApApObj = nAppObj = getObject(((PdfDict)apObj).getValue(appearanceName));
		}
		else {
			PdfObject apAppObj = getObject(((PdfDict)apObj).getValue(new PdfName("")));
			if (apAppObj == null || !(apAppObj instanceof PdfDict)) {
				return null;
			}
			nAppObj = getObject(((PdfDict)apAppObj).getValue(appearanceName));
			apApApObj = nAppObj;
		}
		if (nAppObj == null || !(apApApObj instanceof PdfStream)) return null;
		
		return (PdfStream)apApApObj;
	}

	/**
	 * Reports an exception raised during rendering to the error handler.
	 */
	public void sendRenderError(Throwable ex) {
		if (errorHandler != null) {
			errorHandler.onRenderError(renderErrorSender, ex);
		}
	}
	
    public void drawInlineImage(byte[] inlineImageDictStream)
    throws IOException, PdfException
    {
		if (numOfType3StreamsOccurred > 0) {
			numOfBI_InsideType3CharStream ++;
        	if (pdfViewerFont instanceof Type3ViewerFont) {
        		Type3ViewerFont t3 = (Type3ViewerFont)pdfViewerFont;
        		Object glyph;
        		if ((glyph = t3.getCachedImage(currentType3CharCode, numOfBI_InsideType3CharStream - 1)) != null) {
        			PdfImageDecoder decoderStreamBytesToTmp = null;
        			if ((decoderStreamBytesToTmp = (PdfImageDecoder)glyph) != null) {
        				if (decoderStreamBytesToTmp.imageParams.fillFlag) {
		            		Color Pdf = new Color(pdfBrush.fillColor.getRed(), pdfBrush.fillColor.getGreen(),
	            			pdfBrush.fillColor.getBlue(), pdfBrush.fillColor.getAlpha());
			            	addPendingObject(new FillColorOp(Pdf));
        				}
		            	addPendingObject(decoderStreamBytesToTmp);
        				return;
        			}
        		} else if (inlineImageDictStream != null) {
        			PdfObjectParser cp = new PdfObjectParser();
	        		PdfStream imageStream = (PdfStream)cp.readInlineImage(inlineImageDictStream);
        			PdfImageDecoder decoderStreamBytesToTmp = null;
        			if ((decoderStreamBytesToTmp = processInlineImageStream(imageStream)) != null) {
	            		t3.cacheImage(currentType3CharCode, decoderStreamBytesToTmp);
        				if (decoderStreamBytesToTmp.imageParams.fillFlag) {
		            		Color Pdf = new Color(pdfBrush.fillColor.getRed(), pdfBrush.fillColor.getGreen(),
	            			pdfBrush.fillColor.getBlue(), pdfBrush.fillColor.getAlpha());
			            	addPendingObject(new FillColorOp(Pdf));
        				}
		            	addPendingObject(decoderStreamBytesToTmp);
        			}
        		}
        	}
		} else {
	        if (inlineImageDictStream != null) {
	        	PdfObjectParser cp = new PdfObjectParser();
	    		PdfStream imageStream;
	    		imageStream = (PdfStream) cp.readInlineImage(inlineImageDictStream);
	    		drawImageXObject(imageStream, true);
	        }
		}
    }

	public void drawImageXObject(PdfStream imageStream, boolean isInlineImage) throws IOException, PdfException {
		DecoderBuffer	decoderBuffer = new DecoderBuffer(imageStream, isInlineImage, this);

        PdfImageDecoder decoderStreamBytesToTmp = null;
        switch (((int[])decoderBuffer.filterTypes)[((int[])decoderBuffer.filterTypes).length - 1]) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
			if ((decoderStreamBytesToTmp = new IdentityFilter(decoderBuffer)) != null) {
	            addPendingObject(decoderStreamBytesToTmp);
			}
            break;                    
        case 6:
			if ((decoderStreamBytesToTmp = new PdfImageDecoder2(decoderBuffer)) != null) {
				addPendingObject(decoderStreamBytesToTmp);
			}
            break;    
        case 7:
			if ((decoderStreamBytesToTmp = new FlateFilter(decoderBuffer)) != null) {
				addPendingObject(decoderStreamBytesToTmp);
			}
            break;    
            
         case 8:
        	 if ((decoderStreamBytesToTmp = new StencilImageOp(decoderBuffer)) != null) {
			 	addPendingObject(decoderStreamBytesToTmp);
             }   
            break;
            
         case 9:
        	 
 			if ((decoderStreamBytesToTmp = new Jbig2Image(decoderBuffer)) != null) {
 				addPendingObject(decoderStreamBytesToTmp);
 			}
 			break;    

		default: break;
        }
	}

	public void setGraphicsPattern(PdfDict resources, byte[] patternStream, PatternCell patternCell)
	throws IOException, PdfException
	{
		if (resources != null)
			pushToMiscResourceStack(resources);

		pushToPatternCellStack(this.patternCell);
		saveGraphicsState();
		addPendingObject(new PatternStartOp(patternCell, null));

		AffineTransform savedMatrix = (AffineTransform)matrix.clone();
		matrix = new AffineTransform();
		this.patternCell = null;

		if (patternStream != null)
			writeContentStream(patternStream);

		this.patternCell = (PatternCell)popFromPatternCellStack();
		addPendingObject(new ColorKeyRenderer(patternCell));
		matrix = savedMatrix;
		restoreGraphicsState();

		if (resources != null)
			popFromMiscResourceStack();
	}

    public void saveGraphicsState()
    {
        addPendingObject(new GraphicsStateSaver());
        super.saveGraphicsState();
		addPendingObject(new AlphaStateRenderer(0, caBrushValue, CAPenValue));
    }

    public void restoreGraphicsState()
		throws IOException, PdfException
    {
    	addPendingObject(new RestoreStateOp());
        super.restoreGraphicsState();
		addPendingObject(new AlphaStateRenderer(1, caBrushValue, CAPenValue));
    }

    public void clipPath()
    {
		if (generalPath.getCurrentPoint() == null) {
			return;
		}
		super.clipPath();
		if (currPdfViewerClip != null)
			addPendingObject(currPdfViewerClip);
    }
    
    public void updateFromExtGraphicsStateDict(String name) 
    throws IOException, PdfException
    {
        super.updateFromExtGraphicsStateDict(name);
		if (isCAPenValueChanged || iscaBrushValueChanged)
		addPendingObject(new AlphaStateRenderer(2,
				caBrushValue, CAPenValue));
    }

    protected void renderType3Text(String characters, String operator, boolean needsCorrections)
    throws PdfException, IOException
    {
        if (characters.equals(""))
        	return;
        
    	String characterString = characters;

       float toShowWidth = 0f;
       int c = 0;
       float spaceWidthRepresenting_Tw = 0f;
       float TcCharFactor = 0f;
       int firstChar = 0;

   	   firstChar = pdfViewerFont.firstChar;

       Type3ViewerFont font2 = (Type3ViewerFont)pdfViewerFont;
       double[] fontMatrix = font2.getFontMatrix();

       if (needsCorrections) {
           spaceWidthRepresenting_Tw = wordSpace;
           TcCharFactor = TcCharSpace;
       }
       textWidth = 0f;

       beginType3Stream();
       
       saveGraphicsState();

       if (isRotatedText) {
       	updateCM(-1, 0, 0, -1, 0, 0);
       }
       updateCM((float)fontMatrix[0], (float)fontMatrix[1], 
	   				(float)fontMatrix[2], (float)fontMatrix[3], 
	   				(float)fontMatrix[4], (float)fontMatrix[5]);
       
       double[] myMatrix = {fontSize, 0, 0, fontSize, 0, 0};

       if (font2.getResources() != null) {
           pushToMiscResourceStack(font2.getResources());
       }

       updateCM((float)myMatrix[0], (float)myMatrix[1], (float)myMatrix[2], 
	   			(float)myMatrix[3], (float)myMatrix[4], (float)myMatrix[5]);

       float adj;
       float xform;
       for (int i = 0; i < characterString.length(); i++) {
           char charcode = characterString.charAt(i);
           
           setType3CharCode(charcode);
           saveGraphicsState();

   		   byte[] b = font2.getGlyphStream(charcode);
   		   writeContentStream(b);

   		   restoreGraphicsState();

   		   if (needsCorrections && characterString.length() < TJWidthArray.length)
   			   adj = TJWidthArray[i + 1];
   		   else 
   			   adj = 0;
         
           if (charcode >= firstChar)
         	  c = charcode - firstChar;
      	   else
      		  c = Integer.MAX_VALUE;

    	   if (pdfViewerFont.widths != null && c < pdfViewerFont.widths.length) 
    		  toShowWidth = pdfViewerFont.widths[c];
    	   else 
    		  toShowWidth = pdfViewerFont.missingWidth;
           
           if (isRotatedText) {
               xform = (toShowWidth - adj / font2.getGlyphSpaceScale()) * -1 + TcCharFactor * 1000 / font2.getGlyphSpaceScale();
           } else {
               xform = (toShowWidth - adj / font2.getGlyphSpaceScale()) * 1 + TcCharFactor * 1000 / font2.getGlyphSpaceScale();
           }

           if (characterString.charAt(i) == 32)
               xform += spaceWidthRepresenting_Tw * 1000 / font2.getGlyphSpaceScale();

           xform = xform * TzHorizontalScale;

           textWidth += xform;
       
           float[] horizAdj = { 1.0f, 0.0f, 0.0f, 1.0f, xform, 0.0f };

           updateCM(horizAdj[0], horizAdj[1], horizAdj[2], horizAdj[3], horizAdj[4], horizAdj[5]);
       }
       
       setPendingTranslation(textWidth * fontSize, font2.getFontMatrix()[0]);
       restoreGraphicsState();
       
       if (font2.getResources() != null) {
           popFromMiscResourceStack();
       }
       
       endType3Stream();
       
       isTd_used = true;
   }
   
    private void setPendingTranslation(double amount, double FT_a)
    {
    	pendingTranslation = AffineTransform.getTranslateInstance(amount*FT_a, 0);
    }
    
    private void setType3CharCode(int charCode)
	{
		this.currentType3CharCode = charCode;
		numOfBI_InsideType3CharStream = 0;
	}
    
    protected void processTransformation_SingleQuote()
    {
    	float tx = 0f;
    	float ty = textLead;

		AffineTransform newMatrix = AffineTransform.getTranslateInstance(tx, ty);
    	if (lastTd_GState != null)
    		matrix = (AffineTransform)lastTd_GState.clone();
		matrix.concatenate(newMatrix);
    	
    	lastTd_GState = (AffineTransform)matrix.clone(); //for Td
    	FTRmMatrix = (AffineTransform)matrix.clone();
    	addPendingObject(new MatrixOp((AffineTransform)matrix.clone()));
    }
    
	public void fillPathUsingEvenOddRule() {
		super.fillPathUsingEvenOddRule();
		addPendingObject(currPdfViewerShape);
	}
	
	public void strokePath(String path) {	
		super.strokePath(path);
		addPendingObject(currPdfViewerShape);
	}
	
	public void fillStrokePathUsingNonZeroWindingRule() {
		super.fillStrokePathUsingNonZeroWindingRule();
		addPendingObject(currPdfViewerShape);
	}
	
	public void fillStrokePathUsingEvenOddRule() {
		super.fillStrokePathUsingEvenOddRule();
		addPendingObject(currPdfViewerShape);
	}
	
	public void fillPath() {
		super.fillPath();
		addPendingObject(currPdfViewerShape);
	}
	
	public void endText() {
		super.endText();
		addPendingObject(new MatrixOp((AffineTransform)matrix.clone()));
	}

	public void showText(String characters, String operator) 
	throws PdfException, IOException
	{
		String tempCharacterStr = characters;
    	
        if(operator.equals("'"))
        	processTransformation_SingleQuote();

        AffineTransform m = (AffineTransform)matrix.clone();
    	matrix = (AffineTransform)FTRmMatrix.clone();
    	addPendingObject(new MatrixOp((AffineTransform)matrix.clone()));

        characters = getActualtext(tempCharacterStr);
        if (pdfViewerFont.fontType == 3) {
        	boolean needsCorrection = false;
	        if (!operator.equals("") && TcCharSpace == 0 && wordSpace == 0) {
	        	if (operator.equals("") || operator.equals("'")) {
	        		needsCorrection = false;
	        	}
	        }
	        else needsCorrection = true;
	        renderType3Text(characters, operator, needsCorrection);
	        // endType3Stream has advanced FTRmMatrix; only the current matrix is put back
	        matrix = (AffineTransform)m.clone();
	        addPendingObject(new MatrixOp((AffineTransform)matrix.clone()));
	        return;
		}
        
		renderTextWithCharSpace(characters, operator);
        
    	FTRmMatrix = (AffineTransform)matrix.clone();    	//for showText(..)

    	matrix = (AffineTransform)m.clone();
    	
    	addPendingObject(new MatrixOp((AffineTransform)matrix.clone()));    	
	} // End of showText(String, String)
	
	public void drawFormXObject(PdfStream formXObject) 
	throws IOException, PdfException
	{
		if (formXObjectsInProgress.containsKey(formXObject))
			return;
		formXObjectsInProgress.put(formXObject, Boolean.TRUE);
		try {
			PdfDict formXObjDict = formXObject.getDictionary();
			boolean isResourcePused = false;
			
			PdfObject formXObjResources = getObject(formXObjDict.getValue(new PdfName("Resources")));
			if (formXObjResources != null && formXObjResources instanceof PdfDict) {
				isResourcePused = true;
				pushToMiscResourceStack(formXObjResources);	
			}
			decompressStream(formXObject);
			ByteBuffer xObjBuf = formXObject.getBuffer();
			PdfObject xObjMatrix = getObject(formXObjDict.getValue(new PdfName("Matrix")));
			PdfObject xObjBBOXObj = getObject(formXObjDict.getValue(new PdfName("BBox")));

			byte[] xObj = getFormXObjectBytesForRendering(xObjBuf, xObjMatrix, xObjBBOXObj);
			if (xObj != null) 
				writeContentStream(xObj);				
			
			if (isResourcePused) {
				popFromMiscResourceStack();
			}
		}
		finally {
			formXObjectsInProgress.remove(formXObject);
		}
	}

    private void writeContentStream(final byte[] content)
    throws IOException, PdfException
    {
        new ContentStreamWriter(this, content).process();
    }

	protected byte[] getFormXObjectBytesForRendering(ByteBuffer xObjBuf,
	PdfObject xObjMatrix, PdfObject xObjBBOXObj)
	{
        // build the stream including graphics save/restore and matrix op
        byte[] matrix = null;
		if (xObjMatrix != null && xObjMatrix instanceof PdfArray
				&& ((PdfArray)xObjMatrix).getList().size() >= 6) {
			List list = null;
	        String xObjMatrixStr = "";
	        list = ((PdfArray)xObjMatrix).getList();
	        float e = ((PdfNumber)list.get(4)).getFloat();
	        float f = ((PdfNumber)list.get(5)).getFloat();
	        
	        list.set(4, new PdfFloat(e));
	        list.set(5, new PdfFloat(f));
	        if (list.size() > 0) {
		        for (Iterator ritr = list.iterator(); ritr.hasNext();) {
		        	xObjMatrixStr = new StringBuffer().insert(0, xObjMatrixStr).append(ritr.next()).toString();
		        }
		        xObjMatrixStr = new StringBuffer().insert(0, xObjMatrixStr).append(PdfCCITTDecodeFilter.decodeText("")).toString();
	        }
	        matrix = xObjMatrixStr.trim().getBytes();
		}

        int len;
        byte buff[];
        buff = new byte[xObjBuf.limit()];
        xObjBuf.get(buff, 0, xObjBuf.limit());
        len = buff.length;
		ByteArrayOutputStream xObjContents = new ByteArrayOutputStream();	
		xObjContents.write('q');
		xObjContents.write('\u0020');

		if (matrix != null) {
			xObjContents.write('q' & 0x000000FF);
			xObjContents.write('\u0020');
			xObjContents.write(matrix, 0, matrix.length);
			xObjContents.write('\u0020');
			xObjContents.write('\u0020');
			
			xObjContents.write(buff, 0, len);
			xObjContents.write('\u0020');
			
			xObjContents.write('Q');
			xObjContents.write('\u0020');
		}
		else {
			xObjContents.write(buff, 0, len);
			xObjContents.write('\u0020');
		}
		
		xObjContents.write('Q');
		xObjContents.write('\u0020');
        
		return xObjContents.toByteArray();
	}

	public void run() {
		startProcessing();
	}
} // End of class
