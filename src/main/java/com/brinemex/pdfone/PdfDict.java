/*
 * A PDF dictionary wraps one map that is reachable through three fields. The constructor and clone
 * always point all three fields at the same map. write emits the entries between << and >> in the
 * map's iteration order and skips null values.
 */
package com.brinemex.pdfone;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * A PDF dictionary: a map from PdfName keys to PdfObject values.
 */
public class PdfDict extends PdfObject {

	/* the library reaches the same map under these three names */
	Map map;
	Map entries;
	Map dictMap;

	public PdfDict(Map map) {
		// All three names must always refer to one map; pointing one of them elsewhere would let
		// the names diverge.
		this.map = this.entries = this.dictMap = map;
		objType = 3;
	}

	public Map getMap() {
		return map;
	}

	public PdfObject getValue(PdfName key) {
		return (PdfObject) map.get(key);
	}

	public void setValue(PdfName key, PdfObject value) {
		map.put(key, value);
	}

	/**
	 * Copies the dictionary together with its values.
	 */
	public Object clone() {
		PdfDict copy = (PdfDict) super.clone();
		// Keeps the map type, Hashtable or HashMap, in the copy; other map types become a HashMap.
		Map m = (map instanceof Hashtable) ? (Map) new Hashtable() : (Map) new HashMap();
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			Object v = e.getValue();
			// Values that are PdfObjects are cloned, and keys are shared.
			m.put(e.getKey(), (v instanceof PdfObject) ? ((PdfObject) v).clone() : v);
		}
		// Repoints all three names together, so the copy gets its own map.
		copy.map = copy.entries = copy.dictMap = m;
		return copy;
	}

	protected int write(PdfWriter writer) throws IOException {
		DataOutputStream dos = writer.getDataOutputStream();
		// Counts the 4 bytes of << and >>, and then adds what each key and value reports.
		int length = 4;
		dos.writeBytes("<<");
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			if (e.getValue() == null)
				continue;
			// Keys are written as PdfObjects, so every key must be one.
			length += ((PdfObject) e.getKey()).write(writer);
			length += ((PdfObject) e.getValue()).write(writer);
		}
		dos.writeBytes(">>");
		return length;
	}
}
