/*
 * Builds the AcroForm entry of a wrapped PDF dictionary from up to three sources: the form read
 * from input (existingForm), the form built for the current document (doc.getAcroFormMap()), and
 * forms queued in doc.acroFormsToMerge from other documents. updateReferences is the entry point.
 * It calls applyForms, which hands off to mergeForms when a merge queue exists, and then remaps
 * indirect references for each value held in objects. Field arrays are joined in source order, and
 * font dictionaries are unioned so that later sources overwrite earlier keys. write serialises
 * only dict, so the merged AcroForm appears in the output only if updateReferences or applyForms
 * ran first.
 */
package com.brinemex.pdfone;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class AcroFormObject
  extends PdfObject
{
  /**
   * Reuses the wrapped dictionary's object number; objects starts empty, so updateReferences does
   * nothing beyond applyForms until values are added to it.
   */
  AcroFormObject(PdfDict dict)
  {
    this.dict = dict;
    setObjectNumber(this.dict.getObjectNumber());
    objects = new HashMap();
  }

  /**
   * Writes only the wrapped dict; the AcroForm entry is present only if applyForms has already
   * stored it there.
   */
  protected int write(PdfWriter writer)
    throws IOException
  {
    return dict.write(writer);
  }

  /**
   * Computed once and cached, so later calls return cachedString even if existingForm changes.
   * With no existing form the cache holds an empty string. With a form, the looked-up value is
   * resolved through the reader and must be a PdfString; if it resolves to null, cachedString
   * stays null and the next call looks it up again.
   */
  String resolveString(PdfStdDocument doc)
    throws IOException, PdfException
  {
    if (cachedString != null)
      return cachedString;

    if (existingForm != null)
    {
      PdfObject obj;
      obj = existingForm.getValue(new PdfName(""));
      obj = doc.reader.resolveObject(obj);

      if (obj != null)
        cachedString = ((PdfString)obj).getString();
    }
    else
      cachedString = "";

    return cachedString;
  }

  /**
   * applyForms must run first so that the final AcroForm sits in dict. After that, each value
   * stored in objects has its indirect references rewritten through doc.updateIndirectRefs; the
   * keys only serve to find the values.
   */
  void updateReferences(PdfStdDocument doc)
    throws IOException, PdfException
  {
    applyForms(doc);
    if (objects.isEmpty())
      return;
    PdfObject acroRef;
    for (Iterator i = objects.keySet().iterator(); i.hasNext(); )
    {
      acroRef = (PdfObject)i.next();
      acroRef = (PdfObject)objects.get(acroRef);
      // Keys mapped to null are skipped rather than passed to updateIndirectRefs.
      if (acroRef == null)
        continue;
      doc.updateIndirectRefs(doc, acroRef, true);
    }

  }

  /**
   * Synchronized together with setDict; write, applyForms and mergeForms read the dict field
   * directly without this lock.
   */
  synchronized PdfDict getDict()
  {
    return dict;
  }

  /**
   * Only edits the form read from input; with no existingForm the call does nothing. The Fields
   * array is resolved once and its list is kept in fields, so repeated removals act on the same
   * list. Matching relies on PdfIndirectReference equality with the given object and generation
   * numbers. List.remove drops only the first match and leaves the list unchanged when nothing
   * matches.
   */
  void removeField(int fieldObjNum, int fieldGenNum, PdfStdDocument doc)
    throws IOException, PdfException
  {
    if (existingForm != null)
    {
      if (fields == null)
      {
        PdfName acroFormFields = new PdfName("Fields");
        PdfArray acroFormFieldsArr = (PdfArray)doc.reader.resolveObject(existingForm.getValue(acroFormFields));
        fields = acroFormFieldsArr.getList();
      }

      fields.remove(new PdfIndirectReference(fieldObjNum, fieldGenNum));
    }
  }

  synchronized void setDict(PdfDict dict)
  {
    this.dict = dict;
  }

  /**
   * Merges existingForm, currentAcroForm and every queued document's form into one AcroForm and
   * stores it in dict. It then clears and nulls doc.acroFormsToMerge, so a later applyForms call
   * no longer takes the merge path.
   */
  private void mergeForms(PdfStdDocument doc, HashMap currentAcroForm)
    throws IOException, PdfException
  {
    ArrayList pdfDocsData = doc.acroFormsToMerge;
    PdfName key;
    // Shortcut for a single queued document with no other form: its AcroForm entries go into a new
    // PdfDict built over a new HashMap and are remapped from that document, with no field or font
    // merging.
    if ((currentAcroForm == null) && (existingForm == null) && (pdfDocsData.size() == 1))
    {
      PdfDocument toMergePdfDoc = (PdfDocument)pdfDocsData.get(0);
      PdfDict acroForm = new PdfDict(new HashMap(toMergePdfDoc.catalog.existingForm.entries));
      doc.updateIndirectRefs(toMergePdfDoc, acroForm, true);
      Map catHash = dict.entries;
      key = new PdfName("AcroForm");
      catHash.put(key, acroForm);
      doc.acroFormsToMerge.clear();
      doc.acroFormsToMerge = null;
      return;
    }

    key = new PdfName("Fields");
    HashMap mergedAcroForm = new HashMap();
    PdfArray acroFormFieldsArr = null;
    PdfArray pdfDocFieldsArr = null;
    List allFormFields;
    if (existingForm != null)
    {
      acroFormFieldsArr = (PdfArray)doc.reader.resolveObject(existingForm.getValue(key));
      doc.updateIndirectRefs(doc, acroFormFieldsArr, true);
    }

    // Field order is the existing fields, then the current form's fields, then each queued
    // document's fields in queue order; duplicate references are kept.
    if (acroFormFieldsArr == null)
      allFormFields = new ArrayList();
    else
      allFormFields = acroFormFieldsArr.getList();
    // The current form must hold a Fields PdfArray here; the cast and getList assume it is
    // present.
    if (currentAcroForm != null)
      allFormFields.addAll(((PdfArray)currentAcroForm.get(key)).getList());
    int n = pdfDocsData.size();
    PdfDocument pdfDoc;
    for (int i = 0; i < n; i++)
    {
      pdfDoc = (PdfDocument)pdfDocsData.get(i);
      // A queued document without a form, or whose form has no Fields array, contributes no
      // fields.
      if (pdfDoc.catalog.existingForm == null)
        continue;
      pdfDocFieldsArr = (PdfArray)pdfDoc.reader.resolveObject(pdfDoc.catalog.existingForm.getValue(key));
      if (pdfDocFieldsArr == null)
        continue;
      // A new PdfArray wraps the list before remapping, so the source document's own array object
      // is not the one handed to updateIndirectRefs.
      pdfDocFieldsArr = new PdfArray(pdfDocFieldsArr.getList());
      doc.updateIndirectRefs(pdfDoc, pdfDocFieldsArr, true);
      allFormFields.addAll(pdfDocFieldsArr.getList());
    }

    acroFormFieldsArr = new PdfArray(allFormFields);
    mergedAcroForm.put(key, acroFormFieldsArr);
    PdfName fontParentKey = new PdfName("");
    PdfName fontName = new PdfName("Font");
    Map fontParentHash = null;
    Map fontHash = null;
    PdfObject acroFormFont;
    PdfDict tmpFontParent;
    PdfDocument fromPdfDoc;
    // The existing font dictionary is replaced in its parent by a new PdfDict over the resolved
    // entries, and the parent is remapped. fontHash is then taken from the dictionary now stored
    // in the parent, so the putAll calls below add to it.
    if (existingForm != null)
    {
      tmpFontParent = (PdfDict)doc.reader.resolveObject(existingForm.getValue(fontParentKey));
      if (tmpFontParent != null)
      {
        fontParentHash = tmpFontParent.getMap();
        acroFormFont = (PdfObject)fontParentHash.get(fontName);
        if (acroFormFont != null)
        {
          PdfDict existingFormFont = (PdfDict)doc.reader.resolveObject(acroFormFont);
          tmpFontParent.entries.put(fontName, new PdfDict(existingFormFont.entries));
          doc.updateIndirectRefs(doc, tmpFontParent, true);
          fontHash = ((PdfDict)fontParentHash.get(fontName)).entries;
        }
      }
    }
    // Fonts from the current form overwrite same-named existing fonts; the casts assume its font
    // parent holds a Font dictionary.
    if (currentAcroForm != null)
    {
      PdfDict currDict = (PdfDict)currentAcroForm.get(new PdfName(""));
      currDict = (PdfDict)currDict.getMap().get(new PdfName("Font"));
      if (fontHash == null)
        fontHash = new HashMap();
      fontHash.putAll(currDict.entries);
    }

    if (fontHash == null)
      fontHash = new HashMap();
    acroFormFont = null;
    PdfDict tmpFontDict = null;
    // Queued documents' fonts are added last and in queue order. A font key defined in the
    // existing form and in two queued documents therefore ends up with the second queued
    // document's value.
    for (int i = 0; i < n; i++)
    {
      fromPdfDoc = (PdfDocument)pdfDocsData.get(i);
      if (fromPdfDoc.catalog.existingForm == null)
        continue;
      tmpFontParent = (PdfDict)fromPdfDoc.reader.resolveObject(fromPdfDoc.catalog.existingForm.getValue(new PdfName("")));
      if (tmpFontParent != null)
      {
        acroFormFont = (PdfObject)tmpFontParent.getMap().get(new PdfName("Font"));
        if (acroFormFont != null)
        {
          tmpFontDict = (PdfDict)fromPdfDoc.reader.resolveObject(acroFormFont);
          tmpFontDict = new PdfDict(tmpFontDict.entries);
          doc.updateIndirectRefs(fromPdfDoc, tmpFontDict, true);
          fontHash.putAll(tmpFontDict.entries);
        }
      }
    }

    // With no existing font parent, a new map holds only the Font entry; otherwise the parent's
    // other entries stay beside the merged Font dictionary.
    if (fontParentHash == null)
    {
      fontParentHash = new HashMap();
      fontParentHash.put(new PdfName("Font"), new PdfDict(fontHash));
    } else
    {
      fontParentHash.put(new PdfName("Font"), new PdfDict(fontHash));
    }
    mergedAcroForm.put(new PdfName(""), new PdfDict(fontParentHash));
    // NeedAppearances falls back in order: current form, then existing form, then the first queued
    // document.
    PdfName needAppearsKey = new PdfName("NeedAppearances");
    PdfObject needAppearsObj = null;
    if (currentAcroForm != null)
      needAppearsObj = (PdfObject)currentAcroForm.get(needAppearsKey);
    if ((needAppearsObj == null) && (existingForm != null))
      needAppearsObj = existingForm.getValue(needAppearsKey);
    if (needAppearsObj == null)
      needAppearsObj = ((PdfDocument)pdfDocsData.get(0)).catalog.existingForm.getValue(needAppearsKey);
    if (needAppearsObj != null)
      mergedAcroForm.put(needAppearsKey, needAppearsObj);
    // Unlike NeedAppearances, only one source is consulted: the current form if present, else the
    // existing form, else the first queued document, with no fallback when that source lacks the
    // key.
    PdfName directKey = new PdfName("");
    PdfObject directObj = null;
    if (currentAcroForm != null)
      directObj = (PdfObject)currentAcroForm.get(directKey);
    else
    if (existingForm != null)
      directObj = existingForm.getValue(directKey);
    else
      directObj = ((PdfDocument)pdfDocsData.get(0)).catalog.existingForm.getValue(directKey);
    if (directObj != null)
      mergedAcroForm.put(directKey, directObj);
    // Each of the next four keys is resolved from the existing form and remapped against doc. The
    // first queued document's value, remapped against that document, is used only when this yields
    // null.
    PdfName firstCopiedKey = new PdfName("");
    PdfObject firstCopiedVal = null;
    if (existingForm != null)
    {
      PdfObject ref = existingForm.getValue(firstCopiedKey);
      firstCopiedVal = doc.reader.resolveObject(ref);
      doc.updateIndirectRefs(doc, firstCopiedVal, true);
    }
    if (firstCopiedVal == null)
    {
      fromPdfDoc = (PdfDocument)pdfDocsData.get(0);
      PdfObject ref = fromPdfDoc.catalog.existingForm.getValue(firstCopiedKey);
      firstCopiedVal = fromPdfDoc.reader.resolveObject(ref);
      doc.updateIndirectRefs(fromPdfDoc, firstCopiedVal, true);
    }
    if (firstCopiedVal != null)
      mergedAcroForm.put(firstCopiedKey, firstCopiedVal);
    PdfName secondCopiedKey = new PdfName(PdfException.decodeString(""));
    PdfObject secondCopiedVal = null;
    if (existingForm != null)
    {
      PdfObject ref = existingForm.getValue(secondCopiedKey);
      secondCopiedVal = doc.reader.resolveObject(ref);
      doc.updateIndirectRefs(doc, secondCopiedVal, true);
    }
    if (secondCopiedVal == null)
    {
      fromPdfDoc = (PdfDocument)pdfDocsData.get(0);
      PdfObject ref = fromPdfDoc.catalog.existingForm.getValue(secondCopiedKey);
      secondCopiedVal = fromPdfDoc.reader.resolveObject(ref);
      doc.updateIndirectRefs(fromPdfDoc, secondCopiedVal, true);
    }
    if (secondCopiedVal != null)
      mergedAcroForm.put(secondCopiedKey, secondCopiedVal);
    PdfName thirdCopiedKey = new PdfName(PdfTable.decodeString(""));
    PdfObject thirdCopiedVal = null;
    if (existingForm != null)
    {
      PdfObject ref = existingForm.getValue(thirdCopiedKey);
      thirdCopiedVal = doc.reader.resolveObject(ref);
      doc.updateIndirectRefs(doc, thirdCopiedVal, true);
    }
    if (thirdCopiedVal == null)
    {
      fromPdfDoc = (PdfDocument)pdfDocsData.get(0);
      PdfObject ref = fromPdfDoc.catalog.existingForm.getValue(thirdCopiedKey);
      thirdCopiedVal = fromPdfDoc.reader.resolveObject(ref);
      doc.updateIndirectRefs(fromPdfDoc, thirdCopiedVal, true);
    }
    if (thirdCopiedVal != null)
      mergedAcroForm.put(thirdCopiedKey, thirdCopiedVal);
    PdfName fourthCopiedKey = new PdfName(PdfException.decodeString(""));
    PdfObject fourthCopiedVal = null;
    if (existingForm != null)
    {
      PdfObject ref = existingForm.getValue(fourthCopiedKey);
      fourthCopiedVal = doc.reader.resolveObject(ref);
      doc.updateIndirectRefs(doc, fourthCopiedVal, true);
    }
    if (fourthCopiedVal == null)
    {
      fromPdfDoc = (PdfDocument)pdfDocsData.get(0);
      PdfObject ref = fromPdfDoc.catalog.existingForm.getValue(fourthCopiedKey);
      fourthCopiedVal = fromPdfDoc.reader.resolveObject(ref);
      doc.updateIndirectRefs(fromPdfDoc, fourthCopiedVal, true);
    }
    if (fourthCopiedVal != null)
      mergedAcroForm.put(fourthCopiedKey, fourthCopiedVal);
    // The queue is emptied only after the merged form is stored, which keeps the one-shot rule
    // described above.
    dict.entries.put(new PdfName("AcroForm"), new PdfDict(mergedAcroForm));
    doc.acroFormsToMerge.clear();
    doc.acroFormsToMerge = null;
  }

  /**
   * Picks how dict's AcroForm entry is filled. A merge queue goes to mergeForms. With no current
   * form, the existing form is remapped and reused as is. With no existing form, the current map
   * is wrapped directly. With neither, dict is left unchanged. Otherwise the two forms are merged
   * below.
   */
  void applyForms(PdfStdDocument doc)
    throws IOException, PdfException
  {
    HashMap appliedAcroForm = doc.getAcroFormMap();
    if (doc.acroFormsToMerge != null)
    {
      mergeForms(doc, appliedAcroForm);
      return;
    }
    if (appliedAcroForm == null)
    {
      if (existingForm != null)
      {
        doc.updateIndirectRefs(doc, existingForm, true);
        dict.entries.put(new PdfName("AcroForm"), existingForm);
      }
      return;
    }
    if (existingForm == null)
    {
      dict.entries.put(new PdfName("AcroForm"), new PdfDict(appliedAcroForm));
      return;
    }
    // Both forms exist: fields are the existing ones followed by the current form's, and the
    // current form's fonts overwrite same-named existing fonts.
    HashMap mergedAcroForm = new HashMap();
    PdfName key = new PdfName("Fields");
    PdfArray acroFormFieldsArr = (PdfArray)doc.reader.resolveObject(existingForm.getValue(key));
    doc.updateIndirectRefs(doc, acroFormFieldsArr, true);
    List allFormFields;
    if (acroFormFieldsArr == null)
      allFormFields = new ArrayList();
    else
      allFormFields = acroFormFieldsArr.getList();
    allFormFields.addAll(((PdfArray)appliedAcroForm.get(key)).getList());
    acroFormFieldsArr = new PdfArray(allFormFields);
    mergedAcroForm.put(key, acroFormFieldsArr);
    PdfName fontParentKey = new PdfName("");
    PdfName fontName = new PdfName("Font");
    PdfDict fontParent = (PdfDict)doc.reader.resolveObject(existingForm.getValue(fontParentKey));
    Map fontParentHash = null;
    Map fontHash = null;
    if (fontParent != null)
    {
      fontParentHash = fontParent.getMap();
      PdfObject acroFormFont = (PdfObject)fontParentHash.get(fontName);
      if (acroFormFont != null)
      {
        PdfDict tmpFontDict = (PdfDict)doc.reader.resolveObject(acroFormFont);
        tmpFontDict = new PdfDict(tmpFontDict.entries);
        fontParent.entries.put(fontName, tmpFontDict);
        doc.updateIndirectRefs(doc, fontParent, true);
        fontHash = ((PdfDict)fontParentHash.get(fontName)).entries;
      }
    }
    PdfDict currDict = (PdfDict)appliedAcroForm.get(new PdfName(""));
    currDict = (PdfDict)currDict.getMap().get(new PdfName("Font"));
    if (fontHash == null)
      fontHash = new HashMap();
    fontHash.putAll(currDict.entries);
    if (fontParent == null)
    {
      fontParentHash = new HashMap();
      fontParentHash.put(new PdfName("Font"), new PdfDict(fontHash));
    } else
    {
      fontParentHash.put(new PdfName("Font"), new PdfDict(fontHash));
    }
    mergedAcroForm.put(new PdfName(""), new PdfDict(fontParentHash));
    PdfName needAppearsKey = new PdfName("NeedAppearances");
    // NeedAppearances comes only from the current form here, with no fallback to the existing form
    // as in mergeForms.
    PdfObject needAppearsObj = (PdfObject)appliedAcroForm.get(needAppearsKey);
    if (needAppearsObj != null)
      mergedAcroForm.put(needAppearsKey, needAppearsObj);
    PdfName directKey = new PdfName("");
    // Stored even when the current form maps this key to null, since a HashMap accepts null
    // values.
    PdfObject directObj = (PdfObject)appliedAcroForm.get(directKey);
    mergedAcroForm.put(directKey, directObj);
    // The remaining four keys come only from the existing form, each resolved and remapped against
    // doc, and are added only when non-null.
    PdfObject firstCopiedVal = null;
    PdfName firstCopiedKey = new PdfName("");
    firstCopiedVal = doc.reader.resolveObject(existingForm.getValue(firstCopiedKey));
    doc.updateIndirectRefs(doc, firstCopiedVal, true);
    if (firstCopiedVal != null)
      mergedAcroForm.put(firstCopiedKey, firstCopiedVal);
    PdfName secondCopiedKey = new PdfName(PdfTable.decodeString(""));
    PdfObject secondCopiedVal = null;
    secondCopiedVal = doc.reader.resolveObject(existingForm.getValue(secondCopiedKey));
    doc.updateIndirectRefs(doc, secondCopiedVal, true);
    if (secondCopiedVal != null)
      mergedAcroForm.put(secondCopiedKey, secondCopiedVal);
    PdfName thirdCopiedKey = new PdfName(PdfException.decodeString(""));
    PdfObject thirdCopiedVal = null;
    thirdCopiedVal = doc.reader.resolveObject(existingForm.getValue(thirdCopiedKey));
    doc.updateIndirectRefs(doc, thirdCopiedVal, true);
    if (thirdCopiedVal != null)
      mergedAcroForm.put(thirdCopiedKey, thirdCopiedVal);
    PdfName fourthCopiedKey = new PdfName(PdfTable.decodeString(""));
    PdfObject fourthCopiedVal = null;
    fourthCopiedVal = doc.reader.resolveObject(existingForm.getValue(fourthCopiedKey));
    doc.updateIndirectRefs(doc, fourthCopiedVal, true);
    if (fourthCopiedVal != null)
      mergedAcroForm.put(fourthCopiedKey, fourthCopiedVal);
    dict.entries.put(new PdfName("AcroForm"), new PdfDict(mergedAcroForm));
  }

  /**
   * Values whose indirect references updateReferences rewrites; keys are used only to look them
   * up.
   */
  HashMap objects;
  /**
   * Used as a name set: each key maps to the PdfNull.DUMMY placeholder, so only key membership
   * carries meaning.
   */
  static HashMap reservedKeys = new HashMap();
  /**
   * Form read from input; null sends applyForms and mergeForms down their no-existing-form paths.
   */
  PdfDict existingForm;
  PdfDict dict;
  /**
   * Filled lazily by removeField from the existing form's Fields array.
   */
  List fields;
  /**
   * Filled by resolveString on first use.
   */
  String cachedString;
  HashMap otherEntries = new HashMap();

  static 
  {
    reservedKeys.put("Pages", PdfNull.DUMMY);
    reservedKeys.put("Outlines", PdfNull.DUMMY);
    reservedKeys.put("Type", PdfNull.DUMMY);
    reservedKeys.put("PageLayout", PdfNull.DUMMY);
    reservedKeys.put("PageMode", PdfNull.DUMMY);
    reservedKeys.put("AcroForm", PdfNull.DUMMY);
  }
}
