package com.brinemex.pdfone;

import com.brinemex.pdfone.fonts.PdfFont;
import com.brinemex.pdfone.graphics.PdfBrush;
import com.brinemex.pdfone.graphics.PdfPen;

import java.awt.Color;
import java.io.IOException;
import java.util.List;

/**
 * <P>Represents a PdfFormComboBox.
 * In a combo box field, a list of options drops down when it is clicked on and selects one option.</P>
 * <HR>
 */
public class PdfFormComboBox extends PdfFormChoice{
	
	/**
	 * <P>Constant for specifying a combo box as "Editable" i.e. a user can choose a value other than the specified values in a combo box.</P>
	 */
	public static final int FLAG_EDITABLE = 0x40000;
	
	/**
	 * <P>Constructs a PdfFormComboBox with the specified rect.</P>
	 * 
	 * @param rect The rect for the combo box.
	 */
	public PdfFormComboBox(PdfRect rect){
		super(0x20000);
		fieldType = 6;
                this.setRect(rect);
	}
	
	PdfFormComboBox(){
		super(0x20000);
		fieldType = 6;
	}
	
	/**
	 * <P>Constructs a PdfFormComboBox with the specified name.</P>
	 * 
	 * @param name The fully qualified field name.
	 */
	public PdfFormComboBox(String name){
		super(name, 0x20000);
		fieldType = 6;
	}
	
	/**
	 * <P>Constructs a PdfFormComboBox with the specified name and field flags.</P>
	 * 
	 * @param name The fully qualified field name.
	 * @param flags The combination of one or more of the PdfFormComboBox flags such as PdfFormComboBox.FLAG_EDITABLE, PdfFormField.FLAG_READ_ONLY, PdfFormField.FLAG_EXPORT etc.
	 */
	public PdfFormComboBox(String name, int flags){
		super(name, flags | 0x20000);
		fieldType = 6;
	}
	
	/**
	 * <P>Constructs a PdfFormComboBox with the specified name, alternate name, mapping name.</P>
	 * 
	 * @param name			The fully qualified field name.
	 * @param alternateName	The alternate field name to be used in place of the actual field name wherever the field is to be identified in the user interface (such as in error messages).
	 * @param mappingName	The mapping name to be used when exporting form field data from the document.
	 */
	public PdfFormComboBox(String name, String alternateName, String mappingName){
		super(name, alternateName, mappingName, 0x20000);
		fieldType = 6;
	}
	
	/**
	 * <P>Constructs a PdfFormComboBox with the specified PdfRect, name.</P>
	 * 
	 * @param rect	The rect for the combo box.
	 * @param name	The fully qualified field name.
	 */
	public PdfFormComboBox(PdfRect rect, String name){
		super(rect, name, 0x20000);
		fieldType = 6;
	}
	
	/**
	 * <P>Constructs a PdfFormComboBox with the specified PdfRect, name and field flags.</P>
	 * 
	 * @param rect		The rect for the combo box.
	 * @param name		The fully qualified field name.
	 * @param flags		The combination of one or more of the PdfFormComboBox flags such as PdfFormComboBox.FLAG_EDITABLE, PdfFormField.FLAG_READ_ONLY, PdfFormField.FLAG_EXPORT etc.
	 */
	public PdfFormComboBox(PdfRect rect, String name, int flags){
		super(rect, name, flags | 0x20000);		
		fieldType = 6;
	}
	
	/**
	 * <P>Constructs a PdfFormComboBox with the specified PdfRect, name, alternate name and mapping name.</P>
	 * 
	 * @param rect			The bounds of the field.
	 * @param name			The fully qualified field name of the field.
	 * @param alternateName		The alternate field name to be used in place of the actual field name wherever the field is to be identified in the user interface such as error messages.
	 * @param mappingName		The mapping name to be used when exporting form field data from the document.
	 */
	public PdfFormComboBox(PdfRect rect, String name, String alternateName, String mappingName){
		super(rect, name, alternateName, mappingName, 0x20000);
		fieldType = 6;
	}
	
	/**
	 * <P>
	 * Constructs a new PdfFormComboBox with the specified PdfRect, name, field border and background colors.
	 * </P>
	 * 
	 * @param rect
	 *            The bounds of the field.
	 * @param name
	 *            The fully qualified field name of the field.
	 * @param borderColor
	 *            The border color of the field.
	 * @param bgColor
	 *            The background color of the field.
	 */
	public PdfFormComboBox(PdfRect rect, String name, Color borderColor, Color bgColor){
		super(rect, name, 0x20000, borderColor, bgColor);
		fieldType = 6;
	}
	
	/**
	 * <P>
	 * Constructs a new PdfFormComboBox with the specified name, field border and background colors.
	 * </P>
	 * 
	 * @param name
	 *            The fully qualified field name of the field.
	 * @param borderColor
	 *            The border color of the field.
	 * @param bgColor
	 *            The background color of the field.
	 */
	public PdfFormComboBox(String name, Color borderColor, Color bgColor){
		super(name, 0x20000, borderColor, bgColor);
		fieldType = 6;
	}
	
	/**
	 * <P>
	 * Constructs a new PdfFormComboBox with the specified PdfRect, name, field flags, border and background colors.
	 * </P>
	 * 
	 * @param rect
	 *            The bounds of the field.
	 * @param name
	 *            The fully qualified field name of the field.
	 * @param flags
	 *            The combination of one or more of the PdfFormComboBox flags such as PdfFormComboBox.FLAG_EDITABLE, PdfFormField.FLAG_READ_ONLY, PdfFormField.FLAG_EXPORT etc.
	 * @param borderColor
	 *            The border color of the field.
	 * @param bgColor
	 *            The background color of the field.
	 */
	public PdfFormComboBox(PdfRect rect, String name, int flags, Color borderColor, Color bgColor ) {
		super(rect, name, flags | 0x20000, borderColor, bgColor);		
		fieldType = 6;
	}
	
	/**
	 * <P>
	 * Constructs a new PdfFormComboBox with the specified name, field flags, border and background colors.
	 * </P>
	 * 
	 * @param name
	 *            The fully qualified field name of the field.
	 * @param flags
	 *            The combination of one or more of the PdfFormComboBox flags such as PdfFormComboBox.FLAG_EDITABLE, PdfFormField.FLAG_READ_ONLY, PdfFormField.FLAG_EXPORT etc.
	 * @param borderColor
	 *            The border color of the field.
	 * @param bgColor
	 *            The background color of the field.
	 */
	public PdfFormComboBox(String name, int flags, Color borderColor, Color bgColor) {
		super(name, flags | 0x20000, borderColor, bgColor);		
		fieldType = 6;
	}
	
	/**
	 * <P>
	 * Constructs a new PdfFormComboBox with the specified name, alternate name, mapping name, field border and background colors.
	 * </P>
	 * 
	 * @param name
	 *            The fully qualified field name of the field.
	 * @param alternateName
	 *            The alternate field name to be used in place of the actual field name wherever the field is to be identified in the user interface such as error messages.
	 * @param mappingName
	 *            The mapping name to be used when exporting form field data from the document.
	 * @param borderColor
	 *            The border color of the field.
	 * @param bgColor
	 *            The background color of the field.
	 */
	public PdfFormComboBox(String name, String alternateName, String mappingName, Color borderColor, Color bgColor) {
		super(name, alternateName, mappingName, 0x20000, borderColor, bgColor);
		fieldType = 6;
	}
	
	/**
	 * <P>
	 * Constructs a new PdfFormComboBox with the specified name, alternate name, mapping name and field flags.
	 * </P>
	 * 
	 * @param name
	 *            The fully qualified field name of the field.
	 * @param alternateName
	 *            The alternate field name to be used in place of the actual field name wherever the field is to be identified in the user interface such as error messages.
	 * @param mappingName
	 *            The mapping name to be used when exporting form field data from the document.
	 * @param flags
	 *            The combination of one or more of the PdfFormComboBox flags such as PdfFormComboBox.FLAG_EDITABLE, PdfFormField.FLAG_READ_ONLY, PdfFormField.FLAG_EXPORT etc.
	 */
	public PdfFormComboBox(String name, String alternateName, String mappingName,  int flags){
		super(name, alternateName, mappingName, flags | 0x20000);
		fieldType = 6;
	}
	
	/**
	 * <P>
	 * Constructs a new PdfFormComboBox with the specified PdfRect, name, alternate name, mapping name, field border and background colors.
	 * </P>
	 * 
	 * @param rect
	 *            The bounds of the field.
	 * @param name
	 *            The fully qualified field name of the field.
	 * @param alternateName
	 *            The alternate field name to be used in place of the actual field name wherever the field is to be identified in the user interface such as error messages.
	 * @param mappingName
	 *            The mapping name to be used when exporting form field data from the document.
	 * @param borderColor
	 *            The border color of the field.
	 * @param bgColor
	 *            The background color of the field.
	 */
	public PdfFormComboBox(PdfRect rect, String name, String alternateName, String mappingName, Color borderColor, Color bgColor){
		super(rect, name, alternateName, mappingName, 0x20000, borderColor, bgColor);
		fieldType = 6;
	}
	
	/**
	 * <P>
	 * Constructs a new PdfFormComboBox with the specified PdfRect, name, alternate name, mapping name and field flags.
	 * </P>
	 * 
	 * @param rect
	 *            The bounds of the field.
	 * @param name
	 *            The fully qualified field name of the field.
	 * @param alternateName
	 *            The alternate field name to be used in place of the actual field name wherever the field is to be identified in the user interface such as error messages.
	 * @param mappingName
	 *            The mapping name to be used when exporting form field data from the document.
	 * @param flags
	 *            The combination of one or more of the PdfFormComboBox flags such as PdfFormComboBox.FLAG_EDITABLE, PdfFormField.FLAG_READ_ONLY, PdfFormField.FLAG_EXPORT etc.
	 */
	public PdfFormComboBox(PdfRect rect, String name, String alternateName, String mappingName,  int flags){
		super(rect, name, alternateName, mappingName, flags | 0x20000);
		fieldType = 6;
	}

	public PdfFormComboBox(PdfRect rect, String name, String alternateName, String mappingName, int flags, Color borderColor, Color bgColor){
		super(rect, name, alternateName, mappingName, flags | 0x20000, borderColor, bgColor);
		fieldType = 6;
	}

	public PdfFormComboBox(String name, String alternateName, String mappingName, int flags, Color borderColor, Color bgColor){
		super(name, alternateName, mappingName, flags | 0x20000, borderColor, bgColor);
		fieldType = 6;
	}
	
	/**
	 * <P>
	 * Sets whether this combo box is an editable combo box.
	 * </P>
	 * 
	 * @param isEditable Set true to mark this combo box as editable, false otherwise.
	 */
	public synchronized void setEditable(boolean isEditable){
		if(isEditable)
			this.fieldFlags = (this.fieldFlags == -1) ? FLAG_EDITABLE : this.fieldFlags | FLAG_EDITABLE;
		else{
			this.fieldFlags = Math.max(0, this.fieldFlags);
			this.fieldFlags &= ~FLAG_EDITABLE;
		}
	}
	/**
	 * <P>
	 * Returns whether this combo box is marked as "editable" or not.
	 * </P>
	 * 
	 * @return true if marked as "editable" else false.
	 */
	public synchronized boolean isEditable(){
		if(this.fieldFlags == -1)
			return false;
		else if((this.fieldFlags & FLAG_EDITABLE) == FLAG_EDITABLE)
			return true;
		else
			return false;
	}
	
	void buildComboBoxAppearance(PdfFormContext context, PdfRect bbox) throws IOException, PdfException {
                String value = getValue();
                if(this.parent == null){
                    if(this.useTextString)
                        fieldDict.entries.put(new PdfName(""), new PdfTextString(value));
                    else
                        fieldDict.entries.put(new PdfName(""), new PdfString(value));
                    
                }else{
                    if(this.useTextString)
                        parent.fieldDict.entries.put(new PdfName(""), new PdfTextString(value));
                    else
                        parent.fieldDict.entries.put(new PdfName(""), new PdfString(value));
                        
                }
		if(normalAppearance == null){
			PdfPen pen = new PdfPen();
			PdfBrush brush = new PdfBrush();

			pen.strokeColor = borderColor;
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

			brush.fillColor = backgroundColor;

			double strokedWidth = pen.width * 2.0;
			double x = pen.width;
			double glyphWidth = Math.max(0, bbox.width - strokedWidth);
			double glyphHeight = Math.max(0, bbox.height - strokedWidth);
			if(this.font == null)
				this.font = PdfFont.create("Arial", 10, 0);
			PdfFont font = this.font;

			if(value.equals("")){
				List values = getDisplayValues();
				value = values.size() == 0 ? "" : (String)values.get(0);
			}
                        if(isAutoAdjustTextHeight()){
                            font.setSize((int) glyphHeight - 1);
                            PdfFont.adjustFontSize(font, bbox, value);
                        }

			normalAppearance = new PdfAppearanceStream(bbox);
			normalAppearance.rotation = getRotationForAppearance(context);
			if(borderColor != null || backgroundColor != null)
				normalAppearance.drawRect(bbox, borderColor == null ? null : pen, backgroundColor == null ? null : brush);

			PdfTextFormatter formatter = new PdfTextFormatter();
			formatter.setWrap(false);
			switch(alignment){
				case 1:
					formatter.setAlignment(4);
					break;
				case 2:
					formatter.setAlignment(2);
					break;
				default:
					formatter.setAlignment(1);
					break;
			}
			double y = (bbox.height - font.getHeight()) / 2.0;
			normalAppearance.inlineText = true;
			normalAppearance.writeText(value, font, new PdfRect(x, y, glyphWidth, glyphHeight), formatter);

		}
	}
	protected void set(PdfFormContext context, PdfStdDocument doc) throws IOException, PdfException {
		double bWidth, bHeight;

                bWidth = PdfMeasurement.convertToPdfUnit(context.measurementUnit, bounds.width);
                bHeight = PdfMeasurement.convertToPdfUnit(context.measurementUnit, bounds.height);

		buildComboBoxAppearance(context, new PdfRect(0, 0, bWidth, bHeight));
		super.set(context, doc);
	}
	public Object clone(){
		return (PdfFormComboBox) super.clone();
	}
	
}
