package com.rentalor.enumeration;

import java.io.Serializable;
import java.util.EnumMap;

/**
 * Maps each enum key to a String value. A key that was never set gives "".
 */
public class EnumHashValue<E extends Enum<E>> implements Serializable {
	private static final long serialVersionUID = 1L;

	private EnumMap<E, String> mValues;

	public EnumHashValue(Class<E> elements) {
		mValues = new EnumMap<E, String>(elements);
	}

	public String getValue(E key) {
		String value = mValues.get(key);
		return value == null ? "" : value;
	}

	public void setValue(E key, String value) {
		mValues.put(key, value);
	}
}
