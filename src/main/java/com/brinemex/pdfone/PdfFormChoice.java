package com.brinemex.pdfone;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A field with a list of options: list boxes and combo boxes. An option is a
 * String, or a list of its export value and the text shown for it.
 */
public abstract class PdfFormChoice extends PdfFormField {

	/**
	 * Bit 22 of the field flags, counted from 1.
	 */
	static final int FLAG_MULTISELECT = 0x200000;

	List displayValues = new ArrayList();
	/* indices of the selected options, as PdfInteger */
	List<PdfInteger> selectedIndexList = new ArrayList<PdfInteger>();
	int topIndex;
	/* a value that is none of the options (typed in an editable combo box) */
	String value = "";

	PdfFormChoice(int flags) {
		super(5, null, null, null, null, flags, null, null);
	}

	PdfFormChoice(String name, int flags) {
		super(5, null, name, null, null, flags, null, null);
	}

	PdfFormChoice(PdfRect rect, String name, int flags) {
		super(5, rect, name, null, null, flags, null, null);
	}

	PdfFormChoice(String name, String alternateName, String mappingName, int flags) {
		super(5, null, name, alternateName, mappingName, flags, null, null);
	}

	PdfFormChoice(PdfRect rect, String name, String alternateName, String mappingName, int flags) {
		super(5, rect, name, alternateName, mappingName, flags, null, null);
	}

	PdfFormChoice(String name, int flags, Color borderColor, Color backgroundColor) {
		super(5, null, name, null, null, flags, borderColor, backgroundColor);
	}

	PdfFormChoice(PdfRect rect, String name, int flags, Color borderColor, Color backgroundColor) {
		super(5, rect, name, null, null, flags, borderColor, backgroundColor);
	}

	PdfFormChoice(String name, String alternateName, String mappingName, int flags, Color borderColor,
			Color backgroundColor) {
		super(5, null, name, alternateName, mappingName, flags, borderColor, backgroundColor);
	}

	PdfFormChoice(PdfRect rect, String name, String alternateName, String mappingName, int flags,
			Color borderColor, Color backgroundColor) {
		super(5, rect, name, alternateName, mappingName, flags, borderColor, backgroundColor);
	}

	synchronized List getDisplayValues() {
		return displayValues;
	}

	synchronized List<PdfInteger> getSelectedIndexList() {
		return selectedIndexList;
	}

	private static String exportValue(Object option) {
		// For an option pair, element 0 is the export value.
		return option instanceof List ? (String) ((List) option).get(0) : (String) option;
	}

	private int indexOf(String v) {
		for (int i = 0; i < displayValues.size(); i++) {
			Object o = displayValues.get(i);
			// Matches either the export value or the shown text, and the first match wins; with
			// options "a" and ["b", "Bee"], indexOf("Bee") returns 1. v must not be null.
			if (v.equals(exportValue(o)) || (o instanceof List && ((List) o).size() > 1 && v.equals(((List) o).get(1))))
				return i;
		}
		return -1;
	}

	public synchronized String getValue() {
		if (!selectedIndexList.isEmpty()) {
			// Only the first selected index counts; an index past the end of the options falls
			// back to value.
			int i = selectedIndexList.get(0).getInt();
			if (i < displayValues.size())
				return exportValue(displayValues.get(i));
		}
		return value;
	}

	public synchronized void setValue(String v) {
		selectedIndexList.clear();
		int i = v == null ? -1 : indexOf(v);
		if (i >= 0)
			selectedIndexList.add(new PdfInteger(i));
		// value is kept only when v matches no option; for example, setValue("x") with no "x"
		// option leaves no selection and value "x". A null v clears both.
		value = i >= 0 || v == null ? "" : v;
	}

	public synchronized void setValues(List values) {
		selectedIndexList.clear();
		value = "";
		// Strings that match no option are dropped, and any typed value is cleared.
		for (int j = 0; values != null && j < values.size(); j++) {
			int i = indexOf((String) values.get(j));
			if (i >= 0 && !selectedIndexList.contains(new PdfInteger(i)))
				selectedIndexList.add(new PdfInteger(i));
		}
	}

	public synchronized List getSelectedValues() {
		List l = new ArrayList();
		for (int j = 0; j < selectedIndexList.size(); j++) {
			int i = selectedIndexList.get(j).getInt();
			if (i < displayValues.size())
				l.add(exportValue(displayValues.get(i)));
		}
		return l;
	}

	public synchronized void setMultiselect(boolean setting) {
		// Sets or clears only the multiselect bit and keeps the other flags.
		fieldFlags = setting ? fieldFlags | FLAG_MULTISELECT : fieldFlags & ~FLAG_MULTISELECT;
	}

	public synchronized void removeItems(String[] forRemoval) {
		// The selection is saved by value, because removing options shifts the indices. With
		// options a, b and c and c selected at index 2, removing a moves c to index 1, and
		// setValues finds it there.
		List selected = getSelectedValues();
		String typed = value;
		for (int j = 0; forRemoval != null && j < forRemoval.length; j++) {
			int i;
			// Removes every option that matches each string, not only the first.
			while ((i = indexOf(forRemoval[j])) >= 0)
				displayValues.remove(i);
		}
		setValues(selected);
		// setValues clears the typed value, so it is put back here.
		value = typed;
	}

	void loadFieldDict(PdfDict dict, PdfFormContext context) throws IOException, PdfException {
		super.loadFieldDict(dict, context);
		// Resetting the list keeps a repeated load from appending to the old options.
		displayValues = new ArrayList();
		PdfObject o = getEntry("Opt");
		for (int i = 0; o instanceof PdfArray && i < ((PdfArray) o).getList().size(); i++) {
			Object opt = ((PdfArray) o).getList().get(i);
			if (opt instanceof PdfArray) {
				List pair = new ArrayList();
				for (int j = 0; j < ((PdfArray) opt).getList().size(); j++)
					pair.add(((PdfString) ((PdfArray) opt).getList().get(j)).getString());
				displayValues.add(pair);
			} else if (opt instanceof PdfString)
				displayValues.add(((PdfString) opt).getString());
		}
		selectedIndexList = new ArrayList<PdfInteger>();
		o = getEntry("I");
		for (int i = 0; o instanceof PdfArray && i < ((PdfArray) o).getList().size(); i++)
			selectedIndexList.add(new PdfInteger(((PdfNumber) ((PdfArray) o).getList().get(i)).getInt()));
		o = getEntry("V");
		if (selectedIndexList.isEmpty() && o instanceof PdfString)
			setValue(((PdfString) o).getString());
		else if (selectedIndexList.isEmpty() && o instanceof PdfArray) {
			List values = new ArrayList();
			for (int i = 0; i < ((PdfArray) o).getList().size(); i++)
				values.add(((PdfString) ((PdfArray) o).getList().get(i)).getString());
			setValues(values);
		}
		// TI is taken only when it is a number.
		if ((o = getEntry("TI")) instanceof PdfNumber)
			topIndex = ((PdfNumber) o).getInt();
	}

	private PdfString pdfString(String s) {
		// useTextString chooses between text strings and plain strings for everything this field
		// writes.
		return useTextString ? new PdfTextString(s) : new PdfString(s);
	}

	protected void set(PdfFormContext context, PdfStdDocument doc) throws IOException, PdfException {
		setAppearance(normalAppearance, doc);
		HashMap map = (HashMap) fieldDict.getMap();
		List opt = new ArrayList();
		for (int i = 0; i < displayValues.size(); i++) {
			Object o = displayValues.get(i);
			if (o instanceof List) {
				List pair = new ArrayList();
				for (int j = 0; j < ((List) o).size(); j++)
					pair.add(pdfString((String) ((List) o).get(j)));
				opt.add(new PdfArray(pair));
			} else
				opt.add(pdfString((String) o));
		}
		map.put(new PdfName("Opt"), new PdfArray(opt));
		List selected = getSelectedValues();
		// V becomes an array only when more than one option is selected; otherwise it is the first
		// selection or the typed value.
		if (selected.size() > 1) {
			List v = new ArrayList();
			for (int i = 0; i < selected.size(); i++)
				v.add(pdfString((String) selected.get(i)));
			map.put(new PdfName("V"), new PdfArray(v));
		} else
			map.put(new PdfName("V"), pdfString(getValue()));
		// The index list is copied, so the written array does not share the field's list.
		map.put(new PdfName("I"), new PdfArray(new ArrayList(selectedIndexList)));
		super.set(context, doc);
	}

	public Object clone() {
		PdfFormChoice f = (PdfFormChoice) super.clone();
		// The clone gets its own lists, but the option pairs inside them are shared with the
		// original.
		f.displayValues = new ArrayList(displayValues);
		f.selectedIndexList = new ArrayList<PdfInteger>(selectedIndexList);
		return f;
	}
}
