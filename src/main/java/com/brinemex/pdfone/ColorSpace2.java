/*
 * Describes a PDF color space, taken from a bare name or an array form, by filling shared fields
 * with a component count, a numeric type code (colorSpaceType) and a base color code (colorCode).
 * The two-argument constructor sorts plain device names, and processCIEbasedColorspace sends array
 * forms either to ICC handling or to DeviceN/Separation objects kept in alternateSpace.
 * getFunction and getFunctions resolve function objects through baseDevice into RangeMapper
 * instances and set functionType, which getAltImageBytes later reads along with colorSpaceType to
 * convert sample bytes. validateColor collects colorant names into rgbList or cmykList, and
 * translateValidColorsData uses those lists to widen packed samples into 3- or 4-byte pixels. Any
 * method that resolves objects needs baseDevice, which only the two-argument constructor sets.
 */
package com.brinemex.pdfone;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class ColorSpace2 {
    String name = null;
    int numComponents; // number of components
    /**
     * Values seen here are 20 to 22 from an ICC alternate name, 7 to 9 from an ICC component
     * count, and 10 to 12 from validateColor.
     */
    int colorCode; // color code of the base color space
    /**
     * getFunction returns its result without storing it in this field, and getAltImageBytes casts
     * this field according to functionType, so the two must agree.
     */
    RangeMapper function;
    /**
     * -1 means no function type has been read; 0, 2 and 3 select the sampled,
     * AlternateColorProvider and stitching paths in getFunction.
     */
    int functionType = -1;
    boolean indexedTranslated = false;
    /**
     * Raw lists of colorant name strings appended by validateColor; a non-null rgbList takes
     * precedence over cmykList in translateValidColorsData.
     */
    protected ArrayList rgbList;
    protected ArrayList cmykList;
    /**
     * True only when the most recent validateColor call matched a known name without clashing with
     * the group already recorded in colorCode.
     */
    protected boolean validColors = false;

    /**
     * Set to 1 to 3 by the name constructor, 4 to 6 by setBaseColorspaceName, 61 for DeviceN and
     * 62 for Separation; getAltImageBytes acts only on 23 and 25, which no method here assigns.
     */
    int colorSpaceType; // Type of colorspace.
    ColorSpace2 baseSpace;
    /**
     * Resolves indirect references; it stays null with the int and no-argument constructors, so
     * resolving methods then throw NullPointerException.
     */
    protected PdfContentStreamRenderer baseDevice;
    ColorSpace2 alternateSpace;
    /**
     * Filled by getAlternateColorSpaceName when the referenced color space object is a stream.
     */
    PdfStream stream;
    int highIndex; // highest index of an indexed color space

    int status;
    /**
     * The cast requires an array form and the name is matched case-insensitively; if the first
     * element is not a PdfName, no field changes.
     */
    protected void processCIEbasedColorspace(PdfObject cs, boolean setBaseColorspace) throws IOException, PdfException{
        PdfArray a = (PdfArray) cs;
        cs = a;
        if(a.getList().get(0) instanceof PdfName){
            if(((PdfName)a.getList().get(0)).getString().equalsIgnoreCase("ICCBased")){
                // The whole array is passed on, because the ICC stream reference sits in its
                // second element.
                processICCBasedColorSpace((PdfArray) cs, setBaseColorspace);
            }
            else if(((PdfName)a.getList().get(0)).getString().equalsIgnoreCase("DeviceN")){
                // DeviceN and Separation are built as separate objects in alternateSpace, so
                // numComponents on this object stays unchanged.
                colorSpaceType = 61;
                alternateSpace = new DeviceNColorSpace(cs, baseDevice) ;
            }
            else if(((PdfName)a.getList().get(0)).getString().equalsIgnoreCase("Separation")){
                colorSpaceType = 62;
                alternateSpace =  new SeparationColorSpace2(cs, baseDevice);
            }
            else if(((PdfName)a.getList().get(0)).getString().equalsIgnoreCase("")){
                // Only these two branches depend on setBaseColorspace; setBaseColorspaceName
                // checks the same flag again.
                if(setBaseColorspace)
                    setBaseColorspaceName("DeviceGray", setBaseColorspace);
            }
            else if(((PdfName)a.getList().get(0)).getString().equalsIgnoreCase("")){
                if(setBaseColorspace)
                    setBaseColorspaceName("DeviceRGB", setBaseColorspace);
            }
        }
    }
    /**
     * Acts only when the second element is an indirect reference to a stream. For example, an
     * entry count n = 3 with no alternate entry gives numComponents 3 and colorCode 8, and then
     * setBaseColorspaceName makes colorSpaceType 5.
     */
    protected void processICCBasedColorSpace(PdfArray cs, boolean setBaseColorspace) throws PdfException, IOException{
        String s = null;
        if(cs.getList().get(1) instanceof PdfIndirectReference){
            PdfObject dict = baseDevice.getObject((PdfObject) cs.getList().get(1));
            if(dict instanceof PdfStream){
                PdfStream s1 = (PdfStream) dict;
                // The lookups below build fresh PdfName keys, so they rely on PdfName equality and
                // hashing to find the HashMap entries.
                HashMap<PdfName, PdfObject> table = (HashMap<PdfName, PdfObject>) s1.streamDict.entries;
                if(table.containsKey(new PdfName(PdfCell.decode("")))){
                    PdfObject alternate = table.get(new PdfName(PdfTextFormatter.decode("")));
                    // The alternate may be a direct name or an indirect reference to one; any
                    // other type leaves s null, so no field changes.
                    if(alternate instanceof  PdfName){
                        s = ((PdfName) table.get(new PdfName(PdfCell.decode("")))).getString();
                    }
                    else if(alternate instanceof PdfIndirectReference)
                        s = ((PdfName) baseDevice.getObject(alternate)).getString();
                    if("DeviceRGB".equals(s)){
                        numComponents=3;
                        colorCode=21;
                    }
                    else if("DeviceCMYK".equals(s)){
                        numComponents=4;
                        colorCode=22;
                    }
                    else if("DeviceGray".equals(s)){
                        numComponents=1;
                        colorCode=20;
                    }
                }
                else if(!table.containsKey(new PdfName(PdfTextFormatter.decode(""))) && table.containsKey(new PdfName(""))){
                    // The cast throws ClassCastException for a non-integer value; counts other
                    // than 1, 3 or 4 leave s null.
                    int n = ((PdfInteger) table.get(new PdfName(""))).getInt();
                    if(n == 1){
                        numComponents = 1;
                        s = "DeviceGray";
                        colorCode=7;
                    }
                    else if(n == 3){
                        numComponents = 3;
                        s = "DeviceRGB";
                        colorCode=8;
                    }
                    else if(n == 4){
                        numComponents = 4;
                        s = "DeviceCMYK";
                        colorCode=9;
                    }
                }
            }
            // Runs even when the object was not a stream; a null s makes setBaseColorspaceName a
            // no-op.
            if(setBaseColorspace)
                setBaseColorspaceName(s, setBaseColorspace);
        }
    }
    /**
     * Returns the name itself, the only element of a one-element array, or, for a two-element
     * array, an entry of the dictionary or stream referenced by the second element, or else the
     * first element when the second is direct. Other shapes return null.
     */
    protected PdfName getAlternateColorSpaceName(PdfObject cs) throws IOException, PdfException{
        PdfName csName = null;
        if(cs instanceof PdfName){
            csName = (PdfName) cs;
        }
        else if(cs instanceof PdfArray){
            PdfArray a = (PdfArray) cs;
            // The element is cast without a check, so a non-name element throws
            // ClassCastException.
            if(a.getList().size() == 1)
                csName = (PdfName) a.getList().get(0);
            else if(a.getList().size() == 2){

                if(a.getList().get(1) instanceof PdfIndirectReference){
                    PdfObject csDict = baseDevice.getObject((PdfObject) a.getList().get(1));
                    if(csDict instanceof PdfDict){
                        if(((PdfDict) csDict).entries.containsKey(new PdfName(PdfCell.decode("")))){
                            csName = (PdfName) ((PdfDict) csDict).entries.get(new PdfName(PdfTextFormatter.decode("")));
                        }
                    }
                    else if(csDict instanceof PdfStream){
                        // Side effect: keeps the stream in the field so later code can reach its
                        // data.
                        stream = (PdfStream) csDict;
                        if(stream.streamDict.entries.containsKey(new PdfName(PdfCell.decode("")))){
                            csName = (PdfName) stream.streamDict.entries.get(new PdfName(PdfTextFormatter.decode("")));
                        }
                    }
                }
                else if(a.getList().get(0) instanceof PdfName){
                    csName = (PdfName) a.getList().get(0);
                }
            }
        }
        return csName;
    }

    protected void setIndexedTranslated(boolean translation){
        indexedTranslated = translation;
    }
    /**
     * Returns -1 when the entry is absent. The local variable shadows the field, so only
     * getFunction updates the stored type.
     */
    protected int getFunctionType(PdfDict dict){
        int functionType = -1;
        if(dict.entries.containsKey(new PdfName(PdfCell.decode("")))){
            functionType = ((PdfInteger) dict.entries.get(new PdfName(PdfTextFormatter.decode("")))).getInt();
        }
        return functionType;
    }
    protected boolean isIndexedDataTranslated(){
        return indexedTranslated;
    }

    /**
     * Sets only the type code; baseDevice stays null.
     */
    ColorSpace2(int type){
        colorSpaceType =  type;
    }
    /**
     * A non-name argument or an unrecognized name leaves numComponents and colorSpaceType at 0.
     */
    ColorSpace2(Object colorSpaceName, PdfContentStreamRenderer baseDevice) throws IOException, PdfException{
        this.baseDevice = baseDevice;
        if(colorSpaceName != null && colorSpaceName instanceof PdfName){
            String csName = ((PdfName) colorSpaceName).getString();
            if(csName.equals("DeviceGray") || csName.equals("")){
                numComponents =1;
                colorSpaceType = 1;
            }
            else if(csName.equals("DeviceRGB") || csName.equals(PdfCell.decode(""))){
                numComponents = 3;
                colorSpaceType = 2;
            }
            else if(csName.equals("DeviceCMYK") || csName.equals(PdfTextFormatter.decode(""))){
                numComponents = 4;
                colorSpaceType = 3;
            }
        }
    }
    /**
     * Delegates only for functionType 0 or 2 combined with colorSpaceType 23 or 25; otherwise the
     * same input array is returned unchanged. function must be the matching subclass or the cast
     * throws ClassCastException.
     */
    protected byte[] getAltImageBytes(byte[] indexedData){
        byte[] altImageData = indexedData;
        if(functionType == 0){
            if(colorSpaceType == 23)
                altImageData = ((SampledFunction) function).getAltImageBytes(indexedData);
            else if(colorSpaceType == 25)
                altImageData = ((SampledFunction) function).getAltImageBytes(indexedData);
        }
        else if (functionType == 2){
            if(colorSpaceType == 23)
                altImageData = ((AlternateColorProvider) function).getAltImageBytes(indexedData);
            else if(colorSpaceType == 25)
                altImageData = ((AlternateColorProvider) function).getAltImageBytes(indexedData);
        }
        return altImageData;
    }
    // Expands packed colorant samples into full RGB or CMYK pixels.
    protected byte[] translateValidColorsData(byte[] data){
        // Null input gives null. The result is also null when neither list is set or when the
        // conversion throws.
        if(data == null){
            return null;
        }
        else{
            byte[] imageData = null;
            if(rgbList != null){
                // Each flag marks one channel whose name appears in the list, compared
                // case-insensitively.
                boolean red = false;
                boolean green = false;
                boolean blue = false;
                for(int i = 0; i < rgbList.size(); i++){
                    if(rgbList.get(i).toString().equalsIgnoreCase(PdfCell.decode("")))
                        red = true;
                    if(rgbList.get(i).toString().equalsIgnoreCase(PdfTextFormatter.decode("")))
                        green = true;
                    if(rgbList.get(i).toString().equalsIgnoreCase(PdfCell.decode("")))
                        blue = true;
                }
                try{
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    // Channels with no flag are never written, so they stay 0 in every output
                    // pixel.
                    byte b1[] = {0, 0, 0};
                    int j = 0;
                    // Each pass reads one byte per flagged channel and writes 3 bytes. With red
                    // and blue flagged, input {10,20,30,40} becomes {10,0,20,30,0,40}. If the
                    // length is not a multiple of the flagged count, the index exception is caught
                    // and null is returned.
                    for(int i= 0; i < data.length; i = j){
                        if(red){
                            b1[0] = data[j];
                            j++;
                        }
                        if(green){
                            b1[1] = data[j];
                            j++;
                        }
                        if(blue){
                            b1[2] = data[j];
                            j++;
                        }
                        buffer.write(b1, 0, 3);
                    }
                    imageData = buffer.toByteArray();
                    buffer.close();
                }catch(Exception e){
                }
                return imageData;
            }
            else if(cmykList != null){
                boolean red = false;
                boolean green = false;
                boolean blue = false;
                boolean black = false;
                // The else-if chain lets each name set at most one flag.
                for(int i = 0; i < cmykList.size(); i++){
                    if(cmykList.get(i).toString().equalsIgnoreCase(PdfTextFormatter.decode("")))
                        red = true;
                    else if(cmykList.get(i).toString().equalsIgnoreCase(PdfCell.decode("")))
                        green = true;
                    else if(cmykList.get(i).toString().equalsIgnoreCase(PdfTextFormatter.decode("")))
                        blue = true;
                    else if(cmykList.get(i).toString().equalsIgnoreCase(PdfCell.decode("")))
                        black = true;
                }
                try{
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    // The fourth byte defaults to 1 when black is not flagged. With only black
                    // flagged, input {200} becomes {0,0,0,200}.
                    byte b1[] = {0, 0,0 ,1};
                    int j = 0;
                    for(int i= 0; i < data.length; i = j){
                        if(red){
                            b1[0] = data[j];
                            j++;
                        }
                        if(green){
                            b1[1] = data[j];
                            j++;
                        }
                        if(blue){
                            b1[2] = data[j];
                            j++;
                        }
                        if(black){
                            b1[3] = data[j];
                            j++;
                        }
                        buffer.write(b1, 0, 4);
                    }
                    imageData = buffer.toByteArray();
                    buffer.close();
                }catch(Exception e){}
                return imageData;
            }
        }
    // Reached only when both lists are null.
    return null;
    }
    /**
     * A null name, a false flag or an unrecognized name leaves the fields unchanged; matches set
     * 5, 6 or 4 with 3, 4 or 1 components.
     */
    protected void setBaseColorspaceName(String csName, boolean setBaseColorspace){
        if(csName != null && setBaseColorspace){
            if(csName.equals("DeviceRGB") || csName.equals(PdfTextFormatter.decode(""))){
                numComponents = 3;
                colorSpaceType = 5;
            }
            else if(csName.equals("DeviceCMYK") || csName.equals(PdfCell.decode(""))){
                numComponents = 4;
                colorSpaceType = 6;
            }
            else if(csName.equals("DeviceGray") || csName.equals("")){
                numComponents = 1;
                colorSpaceType = 4;
            }
        }
    }

    /**
     * Resolves obj first. Only a stream of type 0, or a dictionary of type 2 or 3, yields a
     * mapper; any other combination returns null but still updates functionType.
     */
    protected RangeMapper getFunction(PdfObject obj) throws PdfException, IOException{
        obj = baseDevice.getObject(obj);
        RangeMapper function = null;
        if(obj instanceof PdfStream){
            PdfStream s = (PdfStream) obj;
            functionType = getFunctionType(s.streamDict);
            if(functionType == 0){
                 function  = new SampledFunction(s);
            }
        }
        else if (obj instanceof PdfDict){
            PdfDict dict = (PdfDict) obj;
            functionType = getFunctionType(dict);
            if(functionType == 2)
                 function = new AlternateColorProvider(dict);
            else if(functionType == 3){
                function = new StitchingFunction(dict, getFunctions(dict));
                // getFunctions calls getFunction for each sub-function, which overwrites the
                // field. For a stitch over two type-2 functions the field would be left at 2, so
                // it is restored to 3 here.
                functionType = 3;
            }
        }
        return function;
    }

    /**
     * Leaves every field at its default, including a null baseDevice.
     */
    ColorSpace2(){

    }
    /**
     * Returns null when the entry is missing or does not resolve to an array; otherwise the result
     * has the array's length, and unsupported sub-functions become null slots.
     */
    protected RangeMapper[] getFunctions(PdfDict dict)throws PdfException, IOException{
        RangeMapper[] functions = null;
        if(dict.entries.containsKey(new PdfName(PdfTextFormatter.decode("")))){
            PdfObject obj = (PdfObject) dict.entries.get(new PdfName(PdfCell.decode("")));
            PdfObject functionsArray = baseDevice.getObject(obj);
            PdfArray functionArray = null;
            // A value that still resolves to a reference is resolved a second time before it is
            // used as an array.
            if(functionsArray instanceof PdfIndirectReference){
                functionArray = (PdfArray) baseDevice.getObject(functionsArray);
            }
            else if(functionsArray instanceof PdfArray)
                functionArray = (PdfArray) functionsArray;
            if(functionArray != null){
                functions = new RangeMapper[functionArray.getList().size()];
                for(int i = 0; i < functionArray.getList().size(); ){
                    functions[i] = getFunction((PdfObject) functionArray.getList().get(i));
                    i++;
                }
            }
        }
        return functions;
    }

    /**
     * Sorts the name into one of three groups: colorCode 12 with 1 component, 11 with 3, or 10
     * with 4. A name from a different group than the one already recorded gives validColors false
     * and records nothing; an unknown name also gives false.
     */
    protected void validateColor(PdfName csName){
        if(csName.getString().equalsIgnoreCase(PdfTextFormatter.decode(""))){
            // Codes 7 to 9 and 20 to 22 from ICC handling do not clash and are overwritten. A
            // repeat of the same group is accepted and appended again.
            if(colorCode == 11 || colorCode == 10){
                validColors = false;
                return;
            }
            else{
                numComponents = 1;
                colorCode = 12;
                validColors = true;
                if(rgbList == null){
                    rgbList = new ArrayList();
                }
                // Names are not deduplicated; each accepted call adds another entry, which adds
                // another channel flag check in translateValidColorsData.
                rgbList.add(csName.getString());
                return;
            }
        }
        else if(csName.getString().equalsIgnoreCase(PdfCell.decode("")) || csName.getString().equalsIgnoreCase(PdfTextFormatter.decode("")) || csName.getString().equalsIgnoreCase(PdfCell.decode(""))){
            if(colorCode == 12 || colorCode == 10){
                validColors = false;
                return;
            }
            else{
                numComponents = 3;
                colorCode = 11;
                validColors = true;
                if(rgbList == null){
                    rgbList = new ArrayList();
                }
                rgbList.add(csName.getString());
                return;
            }
        }
        else if(csName.getString().equalsIgnoreCase(PdfTextFormatter.decode("")) || csName.getString().equalsIgnoreCase(PdfCell.decode("")) || csName.getString().equalsIgnoreCase(PdfTextFormatter.decode(""))|| csName.getString().equalsIgnoreCase(PdfCell.decode(""))){
            if(colorCode == 12 || colorCode == 11){
                validColors = false;
                return;
            }
            else {
                numComponents = 4;
                colorCode = 10;
                validColors = true;
                if(cmykList == null)
                    cmykList = new ArrayList();
                // Only the four-name group goes to cmykList, which translateValidColorsData uses
                // only when rgbList is null.
                cmykList.add(csName.getString());
                return;
            }
        }
        else{
            validColors  =false;
        }
    }

}
