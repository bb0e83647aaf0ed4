/*
 * Enumeration-style set of font table types built on the retrotranslator Enum_ base class,
 * offering values() and valueOf(String) like a Java enum. Each constant's ordinal equals its
 * position in allTypes.
 */
package com.brinemex.xtremefontengine;

import net.sf.retrotranslator.runtime.java.lang.Enum_;
import net.sf.retrotranslator.runtime.java.util.FormatterClosedException_;

final class TableType extends Enum_<TableType> {
	private TableType(String s, int i) {
		super(s, i);
	}

	/**
	 * Returns a clone so callers can't reorder or overwrite the shared array; rethrow passes any
	 * Throwable on unchanged.
	 */
	public static TableType[] values() {
		try {
			return (TableType[]) allTypes.clone();
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * The class is found once from an empty array's component type and cached in enumType;
	 * Enum_.valueOf then matches name against the names given to the constructors.
	 */
	public static TableType valueOf(String name) {
		Class c = enumType;
		if (c == null) {
			// lazily resolve the enum class for the retrotranslator lookup
			c = new TableType[0].getClass().getComponentType();
			enumType = c;
		}
		return (TableType) Enum_.valueOf(c, name);
	}

	/**
	 * The cast to the type parameter T is unchecked, so a checked exception escapes without being
	 * declared; the RuntimeException return type only lets callers write throw.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t)
			throws T {
		throw ((T) t);
	}

	public static final TableType cmap = new TableType("cmap", 0);

	public static final TableType glyf = new TableType("", 1);

	public static final TableType head = new TableType("head", 2);

	public static final TableType hhea = new TableType("hhea", 3);

	public static final TableType hmtx = new TableType("", 4);

	public static final TableType loca = new TableType("loca", 5);

	public static final TableType maxp = new TableType("maxp", 6);

	public static final TableType name = new TableType("name", 7);

	public static final TableType post = new TableType("post", 8);

	public static final TableType OS2 = new TableType(
			FormatterClosedException_.g(""), 9);

	public static final TableType cvt = new TableType(
			FormatterClosedException_.g(""), 10);

	public static final TableType EBDT = new TableType("", 11);

	public static final TableType EBLC = new TableType("", 12);

	public static final TableType EBSC = new TableType("", 13);

	public static final TableType fpgm = new TableType("", 14);

	public static final TableType gasp = new TableType("gasp", 15);

	public static final TableType hdmx = new TableType("", 16);

	public static final TableType kern = new TableType("kern", 17);

	public static final TableType LTSH = new TableType("", 18);

	public static final TableType prep = new TableType("prep", 19);

	public static final TableType PCLT = new TableType("", 20);

	public static final TableType VDMX = new TableType("", 21);

	public static final TableType vhea = new TableType("", 22);

	public static final TableType vmtx = new TableType("", 23);

	/**
	 * Order must match the ordinals passed to the constructors, so a new constant needs the next
	 * ordinal and a place at the end; the array comes after the constants so they are initialized
	 * first.
	 */
	private static final TableType[] allTypes = new TableType[] { cmap, glyf,
			head, hhea, hmtx, loca, maxp, name, post, OS2, cvt, EBDT, EBLC,
			EBSC, fpgm, gasp, hdmx, kern, LTSH, prep, PCLT, VDMX, vhea, vmtx };

	static Class enumType;
}
