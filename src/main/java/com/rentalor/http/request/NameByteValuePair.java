package com.rentalor.http.request;

/**
 * An upload part: a name and its bytes.
 */
public class NameByteValuePair {
	private final String mName;
	private final byte[] mValue;

	public NameByteValuePair(String name, byte[] value) {
		mName = name;
		mValue = value;
	}

	public String getName() {
		return mName;
	}

	public byte[] getValue() {
		return mValue;
	}
}
