package com.brinemex.pdfone.fdf;

import com.brinemex.pdfone.PdfArray;
import com.brinemex.pdfone.PdfBoundingRect;
import com.brinemex.pdfone.PdfDict;
import com.brinemex.pdfone.PdfDocument;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfFormCheckBox;
import com.brinemex.pdfone.PdfFormField;
import com.brinemex.pdfone.PdfFormListBox;
import com.brinemex.pdfone.PdfFormPushButton;
import com.brinemex.pdfone.PdfFormRadioButton;
import com.brinemex.pdfone.PdfFormTextField;
import com.brinemex.pdfone.PdfName;
import com.brinemex.pdfone.PdfNull;
import com.brinemex.pdfone.PdfObject;
import com.brinemex.pdfone.PdfString;
import com.brinemex.pdfone.PdfTextString;
import com.brinemex.pdfone.Usable;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * FdfDocument.java
 * <P>
 * Class FdfDocument is used to create a FDF document.
 */

public class FdfDocument implements Usable {
	
	private int nextObjectNumber; 
	private ArrayList fieldList;
	private PdfDict catalog;
	private FdfWriter writer;


/**
 * Constructor opens a FDF document associated with the specified input FdfWriter object
 * @param writer FdfWriter object associated with the FDF document
 */
	public FdfDocument(FdfWriter writer) throws PdfException{
		if(writer == null) throw new PdfException(PdfBoundingRect.decodeString(""));
		this.writer = writer;
		nextObjectNumber = 1;
	}

/**
 * Adds a dictionary for the specified field, including its kids, to the given list
 * @param field  form field to add
 * @param arrayOut list that receives the field dictionary
 * @param pdfDoc PdfDocument object from which the field was extracted
 */
	protected void processFields(PdfFormField field, ArrayList arrayOut, PdfDocument pdfDoc){
		
		HashMap hmap = new HashMap();
		PdfDict fieldDict = new PdfDict(hmap);
		
		int size;
		int j;
		PdfFormField kid;

		arrayOut.add(fieldDict);
		
		if (!(field.getChildList().isEmpty()) && field.getChildList().get(0) != field){
			ArrayList kidsArray = new ArrayList();
			PdfArray kids = new PdfArray(kidsArray);
			if(field.getName()!=null)
				hmap.put(new PdfName(""), new PdfTextString(field.getName()));
			hmap.put(new PdfName("Kids"),kids);
			size = field.getChildList().size();
			for(j=0;j<size;j++){
				kid=(PdfFormField)field.getChildList().get(j);
				if (kid != field){
					processFields((PdfFormField)field.getChildList().get(j),(ArrayList)kids.getList(),pdfDoc);
				}

			}
		}
		else {
			if(field.getName()!=null)
			hmap.put(new PdfName(""), new PdfTextString(field.getName()));
			
			hmap.put(new PdfName(""), fieldValueObject(field));
			
		}

	}

/**
 * Attach field values with the FDF document by adding the fields to an <I>array</I> entry in an FDF document
 * @param fieldsList  <I>array</I> of PdfFormField objects, which define the field values
 * @param pdfDoc PdfDocument object from which the array of PdfFormField was extracted using PdfDocument.getFormFields()
 */

	public void set(ArrayList fieldsList, PdfDocument pdfDoc){	
		PdfFormField field;
		int size;
		int i;
		
		if (fieldList==null){
			fieldList = new ArrayList();
		}
		
		for(size = fieldsList.size(), i = 0; i < size; i++){
			field=(PdfFormField)fieldsList.get(i);
			if(!(field instanceof PdfFormPushButton)){
				processFields(field,fieldList,pdfDoc);
			}
		}
		
		HashMap hmap1 = new HashMap();
		catalog = new PdfDict(hmap1);
		hmap1.put(new PdfName("Version"), new PdfString(pdfDoc.getVersion()));
		HashMap hmap2 = new HashMap();
		hmap2.put(new PdfName("Fields"),new PdfArray(fieldList));
		PdfDict dictDictFDF = new PdfDict(hmap2);
		hmap1.put(new PdfName(FdfParser.xorDecode("")),dictDictFDF);
	
		catalog.setObjectNumber(nextObjectNumber++);
	}

	

/**
 * Write form field values to the specified output file
 */
	public void write() throws IOException {
		DataOutputStream dos = writer.getOutputStream();
		dos.writeBytes(PdfBoundingRect.decodeString("")); 
		dos.writeBytes("");
		writer.writeIndirectObject(catalog);
		dos.writeBytes(FdfParser.xorDecode(""));
		dos.writeBytes(PdfBoundingRect.decodeString("")+catalog.getObjectNumber()+FdfParser.xorDecode("")); 
		dos.writeBytes("\r\n");
		dos.writeBytes("%%EOF");
		dos.flush();
	}

	private PdfObject fieldValueObject(PdfFormField field){
		
		switch (field.getType()){
			
			case 2:
				return new PdfString(((PdfFormTextField)field).getValue());

			case 4:
				if (((PdfFormCheckBox)field).getState() == 1){
					if((((PdfFormCheckBox)field).getValue()== null)|| (((PdfFormCheckBox)field).getValue().equals(""))){
						return new PdfName(((PdfFormCheckBox)field).getName());
					}
					else{
					return new PdfName(((PdfFormCheckBox)field).getValue());					
					}
				}
				else{
					return new PdfName("Off");
				}
			
			case 3:
				if (((PdfFormRadioButton)field).getState() == 1){
					
				return new PdfName(((PdfFormRadioButton)field).getName());
				}
				else{
					return new PdfName("Off");
				}
			
			case 5:
				if((((PdfFormListBox)field).getSelectedValues() == null)){
					return new PdfString(field.getValue());	
				}
				else if((((PdfFormListBox)field).getSelectedValues().size() < 1)){
					return new PdfString(field.getValue());
				}
				else{
					int j;
					ArrayList strValues = (ArrayList)((PdfFormListBox)field).getSelectedValues();
					ArrayList array = new ArrayList();
					for(j=0;j<strValues.size();j++){
						array.add(new PdfString((String)strValues.get(j),false));
					}
					return new PdfArray(array);
				}
				
			case 6:
				return new PdfString(field.getValue());
				
			default:
				return new PdfNull();
		}



	}
}
