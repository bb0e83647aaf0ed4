package com.brinemex.pdfone;

import com.brinemex.pdfone.filters.PdfCCITTDecodeFilter;
import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;
import com.brinemex.pdfone.readers.TtcReader;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <P>Represents a PdfFormCheckBox.
 * A check box field displays either a checked or an unchecked state.</P>
 * <HR>
 */
public class PdfFormCheckBox extends PdfFormToggleField
{

	/**
	 * <P>Constructs a PdfFormCheckBox with the specified PdfRect.</P>
         * 
	 * @param rect The bounds of the field.	
	 */
	public PdfFormCheckBox(PdfRect rect){
		super(4, 0);
                this.setRect(rect);
	}
        
        /*
         * Gets the Normal caption string  
         */
        public String getNormalCaption() {
            return normalCaption;
        }
	
        /**
         * <P>Sets the Normal caption string.</P>
         * 
         * @param normal A caption string for the Normal appearance stream
         */
        public void setNormalCaption(String normal) {
            normalCaption = normal;
        }
        
        /**
         * <P>
         * Sets the Down appearance of this check box.
         * <p>
         * 
         * @param appearanceStream
         */
        public void setDownAppearance(PdfAppearanceStream appearanceStream){
			
        }
        
         /**
         * <P>Gets the Rollover appearance of this check box.</P>
         * 
         * @return	The Rollover appearance stream
         */
        public PdfAppearanceStream getRolloverAppearance(){
            return rolloverAppearance;
        }
        
          /**
         * <P>
         * Sets the Normal appearance of this check box.
         * <p>
         * 
         * @param appearanceStream
         */
        public void setNormalAppearance(PdfAppearanceStream appearanceStream){
			
        }
        
        /**
         * <P>Sets the Rollover appearance of this check box.</P>
         * 
         * @param appearance The Rollover appearance stream
         */
        public void setRolloverAppearance(PdfAppearanceStream appearance){           
            rolloverAppearance = appearance;
        }
        
         /**
         * <P>Gets the Normal appearance of this check box.</P>
         * 
         * @return	The Normal appearance stream
         */
        public PdfAppearanceStream getNormalAppearance(){
            return normalAppearance;
        }
        
        /**
         * <P>Gets the Down appearance of this check box.</P>
         * 
         * @return The Down appearance stream
         */
        public PdfAppearanceStream getDownAppearance(){
            return downAppearance;
        }

	PdfFormCheckBox(){
		super(4);
	}
	
	/**
	 * <P>Constructs a PdfFormCheckBox with the specified PdfRect and name.</P>
	 * 
	 * @param rect	The bounds of the field.
	 * @param name	The fully qualified field name of the field.
	 */
	public PdfFormCheckBox(PdfRect rect, String name){
		super(4, rect, name, 0);
	}

	/**
	 * <P>Constructs a PdfFormCheckBox with the specified PdfRect, name and field flags.</P>
	 * 
	 * @param rect	The bounds of the field.
	 * @param name	The fully qualified field name of the field.
	 * @param flags	The combination of one or more of PdfFormField flags such as PdfFormField.FLAG_READ_ONLY, PdfFormField.FLAG_EXPORT etc.
	 * @see PdfFormField
	 */
	public PdfFormCheckBox(PdfRect rect, String name, int flags){
		super(4, rect, name, flags | 0);
	}


	/**
	 * <P>Constructs a PdfFormCheckBox with the specified name.</P>
	 * 
	 * @param name	The fully qualified field name of the field.
	 */
	public PdfFormCheckBox(String name){
		super(4, name, 0);
	}

	/**
	 * <P>Constructs a PdfFormCheckBox with the specified name and field flags.</P>
	 * 
	 * @param name	The fully qualified field name of the field.
	 * @param flags	The combination of one or more of PdfFormField flags such as PdfFormField.FLAG_READ_ONLY, PdfFormField.FLAG_EXPORT etc.
	 * @see PdfFormField
	 */
	public PdfFormCheckBox(String name, int flags){
		super(4, name, flags | 0);
	}
	
	/**
	 * <P>Constructs a PdfFormCheckBox with the name and the field border and background colors.</P>
	 * 
	 * @param name			The fully qualified field name of the field.
	 * @param borderColor	The border color of the field.
	 * @param bgColor		The background color of the field.
	 */
	public PdfFormCheckBox(String name, Color borderColor, Color bgColor){
		super(4, name, 0, borderColor, bgColor);
	}

	/**
	 * <P>Constructs a PdfFormCheckBox with the PdfRect, name, the field border and background colors.</P>
	 * 
	 * @param rect			The bounds of the field.
	 * @param name			The fully qualified field name of the field.
	 * @param borderColor	The border color of the field.
	 * @param bgColor		The background color of the field.
	 */
	public PdfFormCheckBox(PdfRect rect, String name, Color borderColor, Color bgColor){
		super(4, rect, name, 0, borderColor, bgColor);
	}

	/**
	 * <P>Constructs a PdfFormCheckBox with the specified name, alternate name, mapping name and the field border and background colors.</P>
	 * 
	 * @param name				The fully qualified field name of the field.
	 * @param alternateName		The alternate field name to be used in place of the actual field name wherever the field is to be identified in the user interface such as error messages.
	 * @param mappingName		The mapping name to be used when exporting form field data from the document.
	 * @param borderColor		The border color of the field.
	 * @param backgroundColor	The background color of the field.
	 */
	public PdfFormCheckBox(String name, String alternateName, String mappingName, Color borderColor, Color backgroundColor){
		super(4, name, alternateName, mappingName, 0, borderColor, backgroundColor);
	}
	
	/**
	 * <P>Constructs a PdfFormCheckBox with the specified PdfRect, name, alternate name, mapping name and the field border and background colors.</P>
	 * 
	 * @param rect					The bounds of the field.
	 * @param name					The fully qualified field name of the field.
	 * @param alternateName			The alternate field name to be used in place of the actual field name wherever the field is to be identified in the user interface such as error messages.
	 * @param mappingName			The mapping name to be used when exporting form field data from the document.
	 * @param borderColor			The border color of the field.
	 * @param backgroundColor		The background color of the field.
	 */
	public PdfFormCheckBox(PdfRect rect, String name, String alternateName, String mappingName, Color borderColor, Color backgroundColor){
		super(4, rect, name, alternateName, mappingName, 0, borderColor, backgroundColor);
	}

	/**
	 * <P>Constructs a PdfFormCheckBox with the specified PdfRect, name and the field border and background colors.</P>
	 * 
	 * @param rect			The bounds of the field.
	 * @param name			The fully qualified field name of the field.
	 * @param flags			The combination of one or more of PdfFormField flags such as PdfFormField.FLAG_READ_ONLY, PdfFormField.FLAG_EXPORT etc.
	 * @param borderColor	The border color of the field.
	 * @param bgColor		The background color of the field.
	 */
	public PdfFormCheckBox(PdfRect rect, String name, int flags, Color borderColor, Color bgColor ) {
		super(4, rect, name, flags | 0, borderColor, bgColor);		
	}

	public PdfFormCheckBox(String name, String alternateName, String mappingName, int flags, Color borderColor, Color backgroundColor){
		super(4, name, alternateName, mappingName, flags | 0, borderColor, backgroundColor);
	}

	public PdfFormCheckBox(String name, String alternateName, String mappingName){
		super(4, name, alternateName, mappingName, 0);
	}

	public PdfFormCheckBox(String name, String alternateName, String mappingName, int flags){
		super(4, name, alternateName, mappingName, flags | 0);
	}

	public PdfFormCheckBox(String name, int flags, Color borderColor, Color bgColor) {
		super(4, name, flags | 0, borderColor, bgColor);		
	}

	public PdfFormCheckBox(PdfRect rect, String name, String alternateName, String mappingName){
		super(4, rect, name, alternateName, mappingName, 0);
	}

	public PdfFormCheckBox(PdfRect rect, String name, String alternateName, String mappingName, int flags, Color borderColor, Color backgroundColor){
		super(4, rect, name, alternateName, mappingName, flags | 0, borderColor, backgroundColor);
	}

	/*
	 * Sets the state on this check box and on every sibling check box
	 * sharing its value (or, when no value is set, its name).
	 */
	public synchronized void setState(int appearanceState){
		if(parent != null && this instanceof PdfFormCheckBox){
			int count = parent.kids.size();
			for(int index = 0; index < count; index++){
				PdfFormField field = (PdfFormField)parent.kids.get(index);
				if(field instanceof PdfFormCheckBox){
					PdfFormCheckBox box = (PdfFormCheckBox)field;
					String boxValue = box.getValue();
					String value = getValue();
					if(boxValue != null){
						if(boxValue.equals(value))
							box.state = appearanceState;
					}else if(box.getName().equals(getName())){
						box.state = appearanceState;
					}
				}
			}
			return;
		}
		state = appearanceState;
	}

	void loadFieldDict(PdfDict dict, PdfFormContext context) throws IOException, PdfException {
		super.loadFieldDict(dict, context);
		if(!appearanceStates.isEmpty()){
			PdfName[] names = {new PdfName(""), new PdfName(""), new PdfName("")};
			int i = 0;
			// try each candidate name until one is accepted
			while(!tryLoadState(context, names[i++]) && i <= 2) {}
		}
	}

	void updateAppearance(PdfStdDocument doc) throws IOException, PdfException {
		refreshAppearance(doc);
	}

	/*
	 * Builds the checked (1) and unchecked (0) normal appearances.
	 */
	void buildCheckBoxAppearance(PdfFormContext context, PdfRect bbox) throws IOException, PdfException {
		if(generatedAppearance == null){
			PdfPen pen = new PdfPen();
			PdfBrush brush = new PdfBrush();
			if(borderColor != null)
				pen.strokeColor = new Color(borderColor.getRed(), borderColor.getGreen(), borderColor.getBlue(), borderColor.getAlpha());
			pen.width = Math.max(1.0, borderWidth);
			if(borderStyle == 1)
			{
				int[] pattern = getDashPattern();
				if (pattern == null)
					pattern = new int[]{3, 2, 0};
				pen.dashLength = pattern[0];
				pen.dashGap = pattern[1];
				pen.dashPhase = pattern.length < 3 ? 0.0 : (double)pattern[2];
			}
			if(rotation == 90 || rotation == 270){
				double temp = bbox.width;
				bbox.width = bbox.height;
				bbox.height = temp;
			}
			if(backgroundColor != null)
				brush.fillColor = new Color(backgroundColor.getRed(), backgroundColor.getGreen(), backgroundColor.getBlue(), backgroundColor.getAlpha());

			PdfPoint center = new PdfPoint(bbox.width / 2.0, bbox.height / 2.0);
			double size = Math.min(bbox.width, bbox.height) / 2.0 - pen.width;
			PdfFont font = PdfFont.create(TtcReader.resolveString(""), (int) size, 0);
			this.font = font;

			PdfAppearanceStream onStream = new PdfAppearanceStream(bbox);
			onStream.rotation = getRotationForAppearance(context);
			onStream.inlineText = true;
			if(borderColor != null || backgroundColor != null)
				onStream.drawRect(bbox, borderColor == null ? null : pen, backgroundColor == null ? null : brush);

			double width = font.getWidth('4', 1);
			double height = font.getHeight();
			PdfBrush brushCopy = (PdfBrush) brush.clone();
			onStream.writeText(PdfCCITTDecodeFilter.resolveString(""), font,
					new PdfRect(center.x - width / 2.0, center.y - height / 1.6, width, height), new PdfTextFormatter());
			addNormalAppearance(onStream, 1);

			PdfAppearanceStream offStream = new PdfAppearanceStream(bbox);
			offStream.rotation = getRotationForAppearance(context);
			offStream.inlineText = true;
			if(borderColor != null || backgroundColor != null)
				offStream.drawRect(bbox, borderColor == null ? null : pen, backgroundColor == null ? null : brushCopy);
			addNormalAppearance(offStream, 0);
		}
	}

	public Object clone(){
		return (PdfFormCheckBox) super.clone();
	}
            
    public synchronized List getChildList(){
            List list = new ArrayList();
            list.add(this);
            return list;
    }
    
    protected void set(PdfFormContext context, PdfStdDocument doc) throws IOException, PdfException {
        if(this.fieldMode != 2) {
            double bWidth, bHeight;
            bWidth = PdfMeasurement.convertToPdfUnit(context.measurementUnit, bounds.width);
            bHeight = PdfMeasurement.convertToPdfUnit(context.measurementUnit, bounds.height);
            this.buildCheckBoxAppearance(context, new PdfRect(0, 0, bWidth, bHeight));
        }
        applyAppearance(doc);
        super.set(context, doc);
    }
}
