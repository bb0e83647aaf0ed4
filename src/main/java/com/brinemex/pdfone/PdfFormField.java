package com.brinemex.pdfone;

import com.brinemex.pdfone.fonts.PdfFont;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A field of an interactive form. The field and its widget annotation share
 * one dictionary (<code>fieldDict</code>), which the field fills when the page
 * it is on is written. Types: 1 push button, 2 text, 3 radio button, 4 check
 * box, 5 list box, 6 combo box, 7 signature. <code>fieldMode</code> is 2 for a
 * field read from a file. The bounds are given from the top left corner of the
 * page in the measurement unit of the page.
 */
public abstract class PdfFormField implements Cloneable {

	/* PDF field types by the type numbers above */
	private static final String[] FIELD_TYPES = { null, "Btn", "Tx", "Btn", "Btn", "Ch", "Ch", "Sig" };

	int fieldType;
	int fieldFlags;
	String fieldName, alternateName, mappingName;
	PdfRect bounds;
	/* the Rect entry of a field read from a file */
	PdfArray rect;
	Color borderColor, backgroundColor;
	double borderWidth = 1;
	/* 0 solid, 1 dashed, 2 beveled, 3 inset, 4 underline */
	int borderStyle;
	int[] dashPattern;
	int rotation;
	/* 0 left, 1 centre, 2 right */
	int alignment;
	PdfFont font;
	String defaultAppearance;
	boolean useTextString;
	boolean autoAdjustTextHeight;
	PdfFormField parent;
	List kids = new ArrayList();
	PdfDict fieldDict;
	PdfFormContext formContext;
	int fieldMode = 1;
	boolean deleted;
	PdfAppearanceStream normalAppearance, downAppearance, rolloverAppearance;

	PdfFormField() {
		fieldDict = new PdfDict(new HashMap());
	}

	PdfFormField(int type, PdfRect rect, String name, String alternateName, String mappingName, int flags,
			Color borderColor, Color backgroundColor) {
		this();
		fieldType = type;
		if (rect != null)
			setRect(rect);
		fieldName = name;
		this.alternateName = alternateName;
		this.mappingName = mappingName;
		fieldFlags = flags;
		this.borderColor = borderColor;
		this.backgroundColor = backgroundColor;
	}

	public int getType() {
		return fieldType;
	}

	public synchronized String getName() {
		return fieldName;
	}

	public synchronized void setName(String name) {
		fieldName = name;
	}

	/* the V entry of the field, for fields that keep no value of their own */
	public synchronized String getValue() {
		PdfObject v = fieldDict.getValue(new PdfName("V"));
		if (v instanceof PdfString)
			return ((PdfString) v).getString();
		// A name value, as used by button states, is returned as its string.
		return v instanceof PdfName ? ((PdfName) v).getString() : null;
	}

	public synchronized void setValue(String value) {
		fieldDict.setValue(new PdfName("V"), useTextString ? new PdfTextString(value) : new PdfString(value));
	}

	public synchronized List getChildList() {
		return kids;
	}

	public synchronized void setRect(PdfRect rect) {
		// A copy is kept, so later changes to the caller's rectangle do not move the field.
		bounds = (PdfRect) rect.clone();
	}

	public synchronized void setFlags(int flags) {
		fieldFlags = flags;
	}

	public synchronized void setBackgroundColor(Color color) {
		backgroundColor = color;
	}

	public synchronized void setFont(PdfFont font) {
		this.font = font;
	}

	public synchronized void setNormalAppearance(PdfAppearanceStream appearance) {
		normalAppearance = appearance;
	}

	int[] getDashPattern() {
		return dashPattern;
	}

	boolean isAutoAdjustTextHeight() {
		return autoAdjustTextHeight;
	}

	boolean isDeleted() {
		return deleted;
	}

	/* the rotation the appearance streams are drawn with: that of the field */
	int getRotationForAppearance(PdfFormContext context) {
		// Java's % keeps the sign of the left operand, so the extra +360 brings any rotation into
		// 0..359, e.g. -90 gives 270 and 450 gives 90.
		return ((rotation % 360) + 360) % 360;
	}

	/* the appearance characteristics (MK) entries */
	HashMap prepareMKDict(PdfFormContext context) {
		HashMap mk = new HashMap();
		if (borderColor != null)
			mk.put(new PdfName("BC"), colorArray(borderColor));
		if (backgroundColor != null)
			mk.put(new PdfName("BG"), colorArray(backgroundColor));
		if (rotation != 0)
			mk.put(new PdfName("R"), new PdfInteger(getRotationForAppearance(context)));
		return mk;
	}

	private static PdfArray colorArray(Color c) {
		return new PdfArray(new double[] { c.getRed() / 255.0, c.getGreen() / 255.0, c.getBlue() / 255.0 });
	}

	/* the rectangle of the field on the page of the context, in PDF coordinates */
	PdfArray pdfRect(PdfFormContext context) {
		if (bounds == null)
			return rect != null ? rect : new PdfArray(new double[] { 0, 0, 0, 0 });
		int unit = context.measurementUnit;
		double x = PdfMeasurement.convertToPdfUnit(unit, bounds.x) + context.negOffsetX;
		// PDF coordinates grow upward from the bottom left, so the top edge is measured down from
		// the page height. With zero offsets, page height 792, y 72 and height 20 give the
		// rectangle 0..700..720.
		double top = context.pageHeight - PdfMeasurement.convertToPdfUnit(unit, bounds.y) - context.negOffsetY;
		return new PdfArray(new double[] { x, top - PdfMeasurement.convertToPdfUnit(unit, bounds.height),
				x + PdfMeasurement.convertToPdfUnit(unit, bounds.width), top });
	}

	/* puts the entries of the field and of its widget annotation in the field dictionary */
	void updateFieldDict(PdfFormContext context) {
		Map map = fieldDict.getMap();
		// A field read from a file keeps its own widget entries; only the names, flags, DA and AP
		// below are rewritten for it.
		if (fieldMode != 2) {
			map.put(new PdfName("Type"), new PdfName("Annot"));
			map.put(new PdfName("Subtype"), new PdfName("Widget"));
			map.put(new PdfName("F"), new PdfInteger(4));
			rect = pdfRect(context);
			map.put(new PdfName("Rect"), rect);
			// Type 0 or a number outside the table gets no FT.
			if (fieldType > 0 && fieldType < FIELD_TYPES.length)
				map.put(new PdfName("FT"), new PdfName(FIELD_TYPES[fieldType]));
			HashMap bs = new HashMap();
			bs.put(new PdfName("W"), new PdfFloat((float) borderWidth));
			// Style numbers of 5 and up wrap around, e.g. 5 gives solid.
			bs.put(new PdfName("S"), new PdfName(new String[] { "S", "D", "B", "I", "U" }[borderStyle % 5]));
			// The dash array is written only for the dashed style.
			if (borderStyle == 1 && dashPattern != null)
				bs.put(new PdfName("D"), new PdfArray(dashPattern));
			map.put(new PdfName("BS"), new PdfDict(bs));
			map.put(new PdfName("MK"), new PdfDict(prepareMKDict(context)));
		}
		// P is set only for new fields on a page that has a dictionary.
		if (fieldMode != 2 && context != null && context.dict != null)
			map.put(new PdfName("P"), new PdfIndirectReference(context.dict.getObjectNumber(), 0));
		if (fieldName != null)
			map.put(new PdfName("T"), new PdfTextString(fieldName));
		if (alternateName != null)
			map.put(new PdfName("TU"), new PdfTextString(alternateName));
		if (mappingName != null)
			map.put(new PdfName("TM"), new PdfTextString(mappingName));
		// A zero value removes Ff, so flags from a loaded dictionary do not stay.
		if (fieldFlags > 0)
			map.put(new PdfName("Ff"), new PdfInteger(fieldFlags));
		else
			map.remove(new PdfName("Ff"));
		if (font != null) {
			// The text is drawn in the font and size given, with fill gray 0 (black).
			defaultAppearance = "/" + font.getPDFName() + " " + font.getSize() + " Tf 0 g";
			map.put(new PdfName("DA"), new PdfString(defaultAppearance));
		}
		// AP is written only when the normal appearance has been numbered; without it, the down
		// and rollover appearances are not referenced either.
		if (normalAppearance != null && normalAppearance.getObjectNumber() > 0) {
			HashMap ap = new HashMap();
			ap.put(new PdfName("N"), new PdfIndirectReference(normalAppearance.getObjectNumber(), 0));
			if (downAppearance != null && downAppearance.getObjectNumber() > 0)
				ap.put(new PdfName("D"), new PdfIndirectReference(downAppearance.getObjectNumber(), 0));
			if (rolloverAppearance != null && rolloverAppearance.getObjectNumber() > 0)
				ap.put(new PdfName("R"), new PdfIndirectReference(rolloverAppearance.getObjectNumber(), 0));
			map.put(new PdfName("AP"), new PdfDict(ap));
		}
	}

	/* numbers an appearance stream for the document being written */
	static void setAppearance(PdfAppearanceStream appearance, PdfStdDocument doc) throws IOException, PdfException {
		if (appearance != null)
			appearance.set(doc);
	}

	/**
	 * Prepares the field for the document being written with the page of the
	 * context: fills its dictionary and gives it its object number. The
	 * appearance streams are numbered by the field types before.
	 */
	protected void set(PdfFormContext context, PdfStdDocument doc) throws IOException, PdfException {
		formContext = context;
		updateFieldDict(context);
		// References inside the loaded dictionary are renumbered into the new document first, so
		// they point to objects that will be written there.
		if (fieldMode == 2 && context.originDoc != null)
			doc.updateIndirectRefs(context.originDoc, fieldDict, true);
		// A field read from a file takes the number mapped from its old one, so the Annots and
		// Kids entries that refer to it still match; other fields take the next free number.
		if (fieldMode == 2 && fieldDict.originalObjNo != 0)
			fieldDict.setObjectNumber(doc.getNewObjNo(context.originDoc != null ? context.originDoc : doc,
					fieldDict.originalObjNo));
		else
			fieldDict.setObjectNumber(doc.objectRun++);
	}

	/* an entry of the field dictionary, resolved in the document the field was read from */
	PdfObject getEntry(String key) throws IOException, PdfException {
		PdfObject o = fieldDict.getValue(new PdfName(key));
		// Entries can be indirect references; they are resolved only when there is a document to
		// resolve them in.
		if (o != null && formContext != null && formContext.originDoc != null)
			o = formContext.originDoc.reader.resolveObject(o);
		return o;
	}

	private static Color toColor(PdfObject o) {
		// Only three-part (RGB) arrays become a color; gray or CMYK arrays give null.
		if (!(o instanceof PdfArray) || ((PdfArray) o).getList().size() != 3)
			return null;
		List l = ((PdfArray) o).getList();
		return new Color(((PdfNumber) l.get(0)).getFloat(), ((PdfNumber) l.get(1)).getFloat(),
				((PdfNumber) l.get(2)).getFloat());
	}

	/* takes the entries of a field read from a file */
	void loadFieldDict(PdfDict dict, PdfFormContext context) throws IOException, PdfException {
		fieldDict = dict;
		fieldMode = 2;
		formContext = context;
		PdfObject o;
		if ((o = getEntry("T")) instanceof PdfString)
			fieldName = ((PdfString) o).getString();
		if ((o = getEntry("TU")) instanceof PdfString)
			alternateName = ((PdfString) o).getString();
		if ((o = getEntry("TM")) instanceof PdfString)
			mappingName = ((PdfString) o).getString();
		if ((o = getEntry("Ff")) instanceof PdfNumber)
			fieldFlags = ((PdfNumber) o).getInt();
		if ((o = getEntry("Rect")) instanceof PdfArray)
			rect = (PdfArray) o;
		if ((o = getEntry("DA")) instanceof PdfString)
			defaultAppearance = ((PdfString) o).getString();
		if ((o = getEntry("MK")) instanceof PdfDict) {
			PdfReader r = context.originDoc != null ? context.originDoc.reader : null;
			PdfDict mk = (PdfDict) o;
			borderColor = toColor(r == null ? mk.getValue(new PdfName("BC")) : r.resolveObject(mk.getValue(new PdfName("BC"))));
			backgroundColor = toColor(r == null ? mk.getValue(new PdfName("BG")) : r.resolveObject(mk.getValue(new PdfName("BG"))));
			if (mk.getValue(new PdfName("R")) instanceof PdfNumber)
				rotation = ((PdfNumber) mk.getValue(new PdfName("R"))).getInt();
		}
		if ((o = getEntry("BS")) instanceof PdfDict && ((PdfDict) o).getValue(new PdfName("W")) instanceof PdfNumber)
			borderWidth = ((PdfNumber) ((PdfDict) o).getValue(new PdfName("W"))).getVal();
	}

	/* brings the appearance up to date with the value before the field is written */
	void updateAppearance(PdfStdDocument doc) throws IOException, PdfException {
	}

	static void writeObject(PdfStdDocument doc, PdfObject obj) throws IOException, PdfException {
		// Objects that were never numbered are skipped, so set must run before write.
		if (obj == null || obj.getObjectNumber() <= 0)
			return;
		if (obj instanceof PdfStream)
			doc.encodedData = com.brinemex.pdfone.filters.PdfFilter.encode((PdfStream) obj, doc.encodedData,
					doc.compressStreams, doc.compressionLevel);
		// The offset is taken before the object is written, so it points to the start of the
		// object.
		doc.offset[obj.getObjectNumber()] = doc.bytesWritten;
		doc.bytesWritten += doc.writer.writeIndirectObject(obj);
	}

	/* writes the appearance streams and the field dictionary */
	void write(PdfStdDocument doc) throws IOException, PdfException {
		writeObject(doc, normalAppearance);
		writeObject(doc, downAppearance);
		writeObject(doc, rolloverAppearance);
		writeObject(doc, fieldDict);
	}

	/* an entry of the dictionary or of its parents (FT and Ff are inherited) */
	private static PdfObject inherited(PdfReader r, PdfDict d, PdfName key) throws IOException, PdfException {
		// The depth limit stops the climb on a Parent chain that loops.
		for (int depth = 0; d != null && depth < 32; depth++) {
			PdfObject o = r.resolveObject(d.getValue(key));
			if (o != null)
				return o;
			PdfObject p = r.resolveObject(d.getValue(new PdfName("Parent")));
			d = p instanceof PdfDict ? (PdfDict) p : null;
		}
		return null;
	}

	/* a field of the type of a field dictionary: its FT entry and flags */
	private static PdfFormField create(String type, int flags) {
		if (type.equals("Tx"))
			return new PdfFormTextField();
		if (type.equals("Btn"))
			return (flags & 0x10000) != 0 ? new PdfFormPushButton()
					: (flags & 0x8000) != 0 ? (PdfFormField) new PdfFormRadioButton() : new PdfFormCheckBox();
		if (type.equals("Ch"))
			return (flags & 0x20000) != 0 ? (PdfFormField) new PdfFormComboBox() : new PdfFormListBox();
		if (type.equals("Sig"))
			return new PdfFormSignatureField();
		// An unknown FT gives null, and the widget is then skipped.
		return null;
	}

	/**
	 * Reads the fields of the widget annotations of a page read from a file.
	 * A widget without a name belongs to the first parent that has one.
	 */
	static ArrayList readFields(PdfFormContext page) throws IOException, PdfException {
		ArrayList fields = new ArrayList();
		// Only pages in state 2 with annotations and a source document yield fields.
		if (page.state != 2 || page.rAnnotList == null || page.originDoc == null)
			return fields;
		PdfReader r = page.originDoc.reader;
		ArrayList dicts = new ArrayList();
		for (int i = 0; i < page.rAnnotList.size(); i++) {
			PdfObject o = r.resolveObject((PdfObject) page.rAnnotList.get(i));
			if (!(o instanceof PdfDict) || !new PdfName("Widget").equals(((PdfDict) o).getValue(new PdfName("Subtype"))))
				continue;
			PdfDict d = (PdfDict) o;
			// The climb stops at the first dictionary with a T entry, or at the last one reached
			// when the chain breaks.
			for (int depth = 0; d.getValue(new PdfName("T")) == null && depth < 32; depth++) {
				PdfObject p = r.resolveObject(d.getValue(new PdfName("Parent")));
				if (!(p instanceof PdfDict))
					break;
				d = (PdfDict) p;
			}
			// Widgets that share one named parent yield that parent once; dictionaries are
			// compared by identity.
			boolean seen = false;
			for (int j = 0; j < dicts.size(); j++)
				seen |= dicts.get(j) == d;
			PdfObject type = inherited(r, d, new PdfName("FT"));
			PdfObject flags = inherited(r, d, new PdfName("Ff"));
			PdfFormField f = seen || !(type instanceof PdfName) ? null
					: create(((PdfName) type).getString(), flags instanceof PdfNumber ? ((PdfNumber) flags).getInt() : 0);
			if (f == null)
				continue;
			f.loadFieldDict(d, page);
			dicts.add(d);
			fields.add(f);
		}
		return fields;
	}

	/**
	 * Prepares the fields of the page for the document being written; the
	 * new ones are added to the annotations of the page.
	 */
	static void setFields(PdfFormContext page, PdfStdDocument doc, List fields) throws IOException, PdfException {
		ArrayList refs = new ArrayList();
		for (int i = 0; fields != null && i < fields.size(); i++) {
			PdfFormField f = (PdfFormField) fields.get(i);
			if (f.isDeleted())
				continue;
			f.set(page, doc);
			// Only new fields are added to Annots; fields read from the file are already listed
			// there.
			if (f.fieldMode != 2)
				refs.add(new PdfIndirectReference(f.fieldDict.getObjectNumber(), 0));
		}
		if (refs.isEmpty())
			return;
		Map map = page.dict.getMap();
		PdfObject annots = (PdfObject) map.get(new PdfName("Annots"));
		if (annots != null && page.originDoc != null)
			annots = page.originDoc.reader.resolveObject(annots);
		// The existing entries are copied into a new list, so the array read from the file is not
		// changed, and the new references go after them.
		ArrayList list = annots instanceof PdfArray ? new ArrayList(((PdfArray) annots).getList()) : new ArrayList();
		list.addAll(refs);
		map.put(new PdfName("Annots"), new PdfArray(list));
	}

	static void writeFields(PdfStdDocument doc, List fields) throws IOException, PdfException {
		for (int i = 0; fields != null && i < fields.size(); i++) {
			PdfFormField f = (PdfFormField) fields.get(i);
			if (!f.isDeleted())
				f.write(doc);
		}
	}

	public Object clone() {
		try {
			PdfFormField f = (PdfFormField) super.clone();
			// The clone gets its own dictionary and bounds and a new kids list, but the children,
			// colors, font, dash pattern and appearance streams stay shared.
			f.fieldDict = (PdfDict) fieldDict.clone();
			f.bounds = bounds == null ? null : (PdfRect) bounds.clone();
			f.kids = new ArrayList(kids);
			return f;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
