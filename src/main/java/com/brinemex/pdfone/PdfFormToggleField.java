package com.brinemex.pdfone;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A button field that is either on (state 1) or off (state 0): check boxes
 * and radio buttons. The on state takes the name <code>onStateName</code>,
 * by default the name of the field, which is also the value the field
 * exports; the off state is named Off.
 */
public abstract class PdfFormToggleField extends PdfFormField {

	int state;
	/* the appearance dictionary (AP) of a field read from a file: N, D and R entries */
	Map appearanceStates = new HashMap();
	PdfName onStateName;
	boolean nameSet;
	String normalCaption;
	/* appearance streams made for the states, by state */
	HashMap generatedAppearance;

	PdfFormToggleField(int type) {
		this(type, 0);
	}

	PdfFormToggleField(int type, int flags) {
		super(type, null, null, null, null, flags, null, null);
	}

	PdfFormToggleField(int type, String name, int flags) {
		super(type, null, name, null, null, flags, null, null);
	}

	PdfFormToggleField(int type, PdfRect rect, String name, int flags) {
		super(type, rect, name, null, null, flags, null, null);
	}

	PdfFormToggleField(int type, String name, String alternateName, String mappingName, int flags) {
		super(type, null, name, alternateName, mappingName, flags, null, null);
	}

	PdfFormToggleField(int type, PdfRect rect, String name, String alternateName, String mappingName, int flags) {
		super(type, rect, name, alternateName, mappingName, flags, null, null);
	}

	PdfFormToggleField(int type, String name, int flags, Color borderColor, Color backgroundColor) {
		super(type, null, name, null, null, flags, borderColor, backgroundColor);
	}

	PdfFormToggleField(int type, PdfRect rect, String name, int flags, Color borderColor, Color backgroundColor) {
		super(type, rect, name, null, null, flags, borderColor, backgroundColor);
	}

	PdfFormToggleField(int type, String name, String alternateName, String mappingName, int flags,
			Color borderColor, Color backgroundColor) {
		super(type, null, name, alternateName, mappingName, flags, borderColor, backgroundColor);
	}

	PdfFormToggleField(int type, PdfRect rect, String name, String alternateName, String mappingName, int flags,
			Color borderColor, Color backgroundColor) {
		super(type, rect, name, alternateName, mappingName, flags, borderColor, backgroundColor);
	}

	public synchronized int getState() {
		return state;
	}

	public synchronized void setState(int state) {
		this.state = state;
	}

	/* the value the field exports when on */
	public synchronized String getValue() {
		// Null when no value was set, even though onName then still gives a name.
		return onStateName == null ? null : onStateName.getString();
	}

	public synchronized void setValue(String value) {
		// Null and "" both clear the value, so onName falls back to the field name.
		onStateName = value == null || value.equals("") ? null : new PdfName(value);
	}

	PdfName onName() {
		// With no value and field name "agree" the on state is /agree; with no name either it is
		// /Yes.
		return onStateName != null ? onStateName : new PdfName(getName() == null ? "Yes" : getName());
	}

	/* keeps the appearance made for a state (1 on, 0 off) */
	void addNormalAppearance(PdfAppearanceStream appearance, int forState) {
		if (generatedAppearance == null)
			generatedAppearance = new HashMap();
		generatedAppearance.put(new Integer(forState), appearance);
	}

	/**
	 * Takes the on state name from the appearances of a field read from a
	 * file under the key (N, D or R); false if there are none.
	 */
	boolean tryLoadState(PdfFormContext context, PdfName key) throws IOException, PdfException {
		PdfObject o = (PdfObject) appearanceStates.get(key);
		// The entry may be an indirect reference; it is resolved only when the document the field
		// came from is known.
		if (o != null && context.originDoc != null)
			o = context.originDoc.reader.resolveObject(o);
		if (!(o instanceof PdfDict))
			return false;
		// The first key other than Off is taken as the on state, and state is 1 only when AS names
		// it; a dictionary holding only Off gives false.
		for (Iterator i = ((PdfDict) o).getMap().keySet().iterator(); i.hasNext();) {
			PdfName name = (PdfName) i.next();
			if (!name.getString().equals("Off")) {
				onStateName = name;
				state = name.equals(fieldDict.getValue(new PdfName("AS"))) ? 1 : 0;
				return true;
			}
		}
		return false;
	}

	void loadFieldDict(PdfDict dict, PdfFormContext context) throws IOException, PdfException {
		super.loadFieldDict(dict, context);
		PdfObject ap = dict.getValue(new PdfName("AP"));
		if (ap != null && context.originDoc != null)
			ap = context.originDoc.reader.resolveObject(ap);
		// A new map, so changes here do not reach the dictionary that was read; a missing or
		// non-dictionary AP gives an empty one.
		appearanceStates = ap instanceof PdfDict ? new HashMap(((PdfDict) ap).getMap()) : new HashMap();
	}

	/* numbers the appearances made for the states and puts them in the field dictionary */
	void applyAppearance(PdfStdDocument doc) throws IOException, PdfException {
		// A field in fieldMode 2 ignores generated appearances and keeps the AP it was read with,
		// whose references are moved into doc instead.
		if (generatedAppearance != null && fieldMode != 2) {
			HashMap n = new HashMap();
			for (Iterator i = generatedAppearance.keySet().iterator(); i.hasNext();) {
				Integer s = (Integer) i.next();
				PdfAppearanceStream as = (PdfAppearanceStream) generatedAppearance.get(s);
				as.set(doc);
				// State 1 goes under the on name, every other state under Off.
				n.put(s.intValue() == 1 ? onName() : new PdfName("Off"), new PdfIndirectReference(as.getObjectNumber(), 0));
			}
			HashMap ap = new HashMap();
			ap.put(new PdfName("N"), new PdfDict(n));
			fieldDict.getMap().put(new PdfName("AP"), new PdfDict(ap));
		} else if (fieldMode == 2 && formContext != null && formContext.originDoc != null) {
			doc.updateIndirectRefs(formContext.originDoc, fieldDict.getValue(new PdfName("AP")), true);
		}
		// Runs after AP is replaced, so AS names one of its states.
		refreshAppearance(doc);
	}

	/*
	 * The appearance state and the value of the field by its state. A field read from a file
	 * whose on state was not found in its appearances keeps the entries it was read with.
	 */
	void refreshAppearance(PdfStdDocument doc) throws IOException, PdfException {
		if (fieldMode == 2 && onStateName == null)
			return;
		PdfName name = state == 1 ? onName() : new PdfName("Off");
		fieldDict.getMap().put(new PdfName("AS"), name);
		// V follows AS, so a field that is off exports Off.
		fieldDict.getMap().put(new PdfName("V"), name);
	}

	void updateAppearance(PdfStdDocument doc) throws IOException, PdfException {
		refreshAppearance(doc);
	}

	protected void set(PdfFormContext context, PdfStdDocument doc) throws IOException, PdfException {
		super.set(context, doc);
		if (normalCaption != null) {
			// A copy, so adding CA leaves the map prepareMKDict returned unchanged.
			HashMap mk = new HashMap(prepareMKDict(context));
			mk.put(new PdfName("CA"), new PdfString(normalCaption));
			fieldDict.getMap().put(new PdfName("MK"), new PdfDict(mk));
		}
	}

	void write(PdfStdDocument doc) throws IOException, PdfException {
		// The generated appearances are written only in the case where applyAppearance referenced
		// them, i.e. outside fieldMode 2.
		for (Iterator i = generatedAppearance == null || fieldMode == 2 ? null
				: generatedAppearance.values().iterator(); i != null && i.hasNext();)
			writeObject(doc, (PdfObject) i.next());
		super.write(doc);
	}

	public Object clone() {
		PdfFormToggleField f = (PdfFormToggleField) super.clone();
		// The maps are copied so the clone can change its appearances without touching the
		// original; the streams in them are shared.
		f.appearanceStates = new HashMap(appearanceStates);
		f.generatedAppearance = generatedAppearance == null ? null : new HashMap(generatedAppearance);
		return f;
	}
}
