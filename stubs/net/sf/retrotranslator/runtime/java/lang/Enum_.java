// Replaces net.sf.retrotranslator.runtime.java.lang.Enum_ (retrotranslator runtime), the base class of the
// back-translated enums EncodingType, FontType and TableType: the called members only.
package net.sf.retrotranslator.runtime.java.lang;

import java.util.HashMap;
import java.util.Map;

public abstract class Enum_<E extends Enum_<E>> {
	// constants by enum class and name; the first constant of a name wins, as in a search in ordinal order
	private static final Map<Class<?>, Map<String, Enum_<?>>> constants = new HashMap<Class<?>, Map<String, Enum_<?>>>();

	private final String name;
	private final int ordinal;

	protected Enum_(String name, int ordinal) {
		this.name = name;
		this.ordinal = ordinal;
		synchronized (constants) {
			constants.computeIfAbsent(getClass(), k -> new HashMap<String, Enum_<?>>()).putIfAbsent(name, this);
		}
	}

	public final int ordinal() {
		return ordinal;
	}

	public String toString() {
		return name;
	}

	public static <T extends Enum_<T>> T valueOf(Class<T> enumType, String name) {
		if (name == null)
			throw new NullPointerException("Name is null");
		try {
			Class.forName(enumType.getName(), true, enumType.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
		Enum_<?> e;
		synchronized (constants) {
			Map<String, Enum_<?>> byName = constants.get(enumType);
			e = byName == null ? null : byName.get(name);
		}
		if (e == null)
			throw new IllegalArgumentException("No enum constant " + enumType.getName() + "." + name);
		return enumType.cast(e);
	}
}
