package com.rentalor.http.request;

/**
 * An upload part: a name and the path of the file to send.
 */
public class NameUriValuePair {
	private final String mName;
	private final String mValue;

	public NameUriValuePair(String name, String uri) {
		mName = name;
		mValue = uri;
	}

	public String getName() {
		return mName;
	}

	public String getValue() {
		return mValue;
	}
}
