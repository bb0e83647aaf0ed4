package com.brinemex.pdfone.fdf;

import com.brinemex.pdfone.PdfArray;
import com.brinemex.pdfone.PdfDict;
import com.brinemex.pdfone.PdfDocument;
import com.brinemex.pdfone.PdfException;
import com.brinemex.pdfone.PdfFormCheckBox;
import com.brinemex.pdfone.PdfFormComboBox;
import com.brinemex.pdfone.PdfFormField;
import com.brinemex.pdfone.PdfFormListBox;
import com.brinemex.pdfone.PdfFormRadioButton;
import com.brinemex.pdfone.PdfIndirectReference;
import com.brinemex.pdfone.PdfName;
import com.brinemex.pdfone.PdfObject;
import com.brinemex.pdfone.PdfReader;
import com.brinemex.pdfone.PdfRenderingOptions;
import com.brinemex.pdfone.PdfString;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
* FdfParser.java
* <P>
* Class FdfParser implements functionality used to extract information from a FDF document.
*/

public class FdfParser {

    PdfReader reader;

/**
* Retrieves form field values from a FDF document and sets the values to the AcroForm fields in an associated PDF document
* @param valDict dictionary containing field values 
* @param frmfld acroform field to which the field value is being set
*/

    public void setValue(PdfDict valDict, PdfFormField frmfld) throws IOException, PdfException{
        FdfParser f = null;

        if(valDict.getMap().containsKey(new PdfName("Kids"))){
            PdfArray kids = null;
            PdfObject val =(PdfObject) valDict.getMap().get(new PdfName("Kids"));
            if(val instanceof PdfIndirectReference){
                kids = (PdfArray) reader.dereferObjectFDF(((PdfIndirectReference)val).getObjectNumber());
                f = this;
            }
            else{
                kids = (PdfArray)val;
                f = this;
            }
            f.processList((ArrayList)kids.getList(),(ArrayList)frmfld.getChildList());
        }
        else{
            int i,j;
            String strVal;
            PdfObject object = (PdfObject)valDict.getMap().get(new PdfName(""));

            switch (frmfld.getType()) {

                case 4:
                    strVal = "";
                    if (object instanceof PdfString){
                        strVal = ((PdfString)object).getString();
                    }
                    else if(object instanceof PdfName){
                        strVal = ((PdfName)object).getString();
                    }
                    PdfFormCheckBox chkFormField = (PdfFormCheckBox)frmfld;
                    if(object!=null){
                        if(strVal.equalsIgnoreCase("Off")){
                            chkFormField.setState(0);
                            break;
                        }
                        else{
                            chkFormField.setState(1);
                            break;
                        }
                    }
                    else {
                        break;
                    }

                case 3:
                    strVal = "";
                    if (object instanceof PdfString){
                        strVal = ((PdfString)object).getString();
                    }
                    else if(object instanceof PdfName){
                        strVal = ((PdfName)object).getString();
                    }
                    PdfFormRadioButton rdbtnFormField = (PdfFormRadioButton)frmfld;
                    if(object!=null){
                        if(strVal.equalsIgnoreCase("Off")){
                            rdbtnFormField.setState(0);
                            break;
                        }
                        else{
                            rdbtnFormField.setState(1);
                            break;
                        }
                    }
                    else {
                        break;
                    }

                case 2:
                    PdfString strOut = (PdfString) object;
                    if(strOut !=null){
                        frmfld.setValue(strOut.getString());
                        break;
                    }
                    else {
                        break;
                    }

                case 5:
                    PdfFormListBox lstFormField = (PdfFormListBox)frmfld;
                    PdfString pdfOut = new PdfString("");
                    if(object instanceof PdfString){
                        pdfOut = (PdfString)object;
                        lstFormField.setValue(pdfOut.getString());
                        break;
                    }
                    else if(object instanceof PdfArray){
                        List strArr = new ArrayList();
                        for(i = 0,j = ((PdfArray)object).getList().size(); i < j; i++ )
                            strArr.add(((PdfString)((PdfArray)object).getList().get(i)).getString());
                        lstFormField.setValues(strArr);
                        break;
                    }
                    else{
                        break;
                    }

                case 6:
                    PdfFormComboBox comboFormField = (PdfFormComboBox)frmfld;
                    if(object instanceof PdfString){
                        pdfOut = (PdfString)object;
                        comboFormField.setValue(pdfOut.getString());
                        break;
                    }
                    else if(object instanceof PdfArray){
                        if((((PdfArray)object).getList().size() < 1)){
                            break;
                        }
                        else{
                            pdfOut = (PdfString)((PdfArray)object).getList().get(0);
                            comboFormField.setValue(pdfOut.getString());
                            break;
                        }
                    }
                    else {
                        break;
                    }

                default:
                    break;
            }
        }
    }

/**
* Retrieves field values from a FDF document and sets the values to the AcroForm fields in an associated PDF document
* @param arrFDFList <I>array</I> of dictionaries containing field information  
* @param formList <I>array</I> of AcroForm fields in the associated PDF document
*/

    public void processList(ArrayList arrFDFList , ArrayList formList) throws PdfException, IOException{
        int j;
        PdfString pdfOut;
        PdfObject obj;
        if(formList == null){
            return;
        }
        for(int i=0;i<arrFDFList.size();i++){
            PdfDict pdfDict = null;
            obj = (PdfObject)arrFDFList.get(i);
            if(obj instanceof PdfIndirectReference){
                pdfDict = (PdfDict)reader.dereferObjectFDF(((PdfIndirectReference)obj).getObjectNumber());
            }
            else{
                pdfDict = (PdfDict)obj;
            }
            pdfOut = (PdfString)(PdfObject)pdfDict.getMap().get(new PdfName(""));
            PdfFormField frmfld=null;
            if (pdfOut != null) {
                String name = pdfOut.getString();
                for (j = 0; j < formList.size(); j++) {
                    frmfld = null;
                    frmfld = (PdfFormField) formList.get(j);
                    if ((frmfld.getName()).equalsIgnoreCase(name)) {
                        break;
                    }
                    frmfld = null;
                }
                if (frmfld != null) {
                    setValue(pdfDict, frmfld);
                }
            }
        }
    }

/**
 * Reads form field values from the FDF document and sets the values to the AcroForm fields in an associated PDF document
* @param pdfDoc PDF document with which the FDF document is associated  
* @param fieldList <I>array</I> of AcroForm fields in the associated PDF document
 */

    public void readFieldValues(PdfDocument pdfDoc, ArrayList fieldList)throws PdfException, IOException{
        PdfDict fdfRoot,fdfDict;
        PdfArray fdfFields;
        PdfObject obj;
        if(fieldList == null) return;
        fdfRoot =(PdfDict)readRootDict(0);
        fdfDict = null;
        PdfIndirectReference fieldRef = null;
        obj = (PdfObject)fdfRoot.getMap().get(new PdfName(PdfRenderingOptions.decodeString("")));
        if(obj instanceof PdfIndirectReference)
            fieldRef=(PdfIndirectReference)obj;
        if (fieldRef != null){
            fdfDict = (PdfDict)reader.dereferObjectFDF(fieldRef.getObjectNumber());
        }
        else{
            fdfDict = (PdfDict)obj;
        }
        fdfFields = null;
        obj = (PdfObject)((PdfDict)fdfDict).getMap().get(new PdfName("Fields"));
        if(obj instanceof PdfIndirectReference){
            fdfFields = (PdfArray)reader.dereferObjectFDF(((PdfIndirectReference)obj).getObjectNumber());
        }
        else{
            fdfFields = (PdfArray)obj;
        }
        ArrayList arrFDFList = (ArrayList)fdfFields.getList();
        processList(arrFDFList, fieldList);
        return;
    }


/**
 * Decodes a string by XOR-ing its characters, from the last one backwards,
 * alternately with two fixed keys.
 * @param str encoded string
 * @return decoded string
 */
    public static String xorDecode(String str){
        int strLen = str.length();
        char[] arrOut = new char[strLen];
        int i;

        int k2 = (3 ^ 5) << 4 ^ (3 << 2 ^ 1);
        int kp = 4 << 4;

        i = strLen-1;

        char cIn;
        while( i >= 0 ){
            cIn = str.charAt(i);
            i--;
            arrOut[i+1]  = (char)(cIn ^ kp);

            if( i < 0 ){
                break;
            }

            cIn = str.charAt(i);
            i--;
            arrOut[i+1]  = (char)(cIn ^ k2);
        }
        return new String(arrOut);

    }


/**
* Reads the root dictionary and returns a PdfObject containing the root dictionary
* @param refNum unused
*/

    public PdfObject readRootDict(int refNum)throws IOException, PdfException{
        PdfDict theDict = reader.parseTrailerFdf(0);
        PdfObject obj = (PdfObject)theDict.getMap().get(new PdfName("Root"));
        int objNo = ((PdfIndirectReference)obj).getObjectNumber();
        return reader.dereferObjectFDF(objNo);
    }


/**
 * Constructor returns a parser object to parse the FDF document specified in the input File object
 * @param fdffile File object containing the FDF document
 */
	public FdfParser(File fdffile)throws IOException, PdfException{
		this.reader = PdfReader.fileReaderFDF(fdffile);
	}

    public static String decodeString(String s) {
        return s;
    }
}
