/*
 * Plain serializable record of one app entry, with every attribute held as a public string field
 * that callers set and read directly.
 */
package com.torbelio.android.microtrip.bean;

import java.io.Serializable;

public class App implements Serializable {

	private static final long serialVersionUID = -8023434863438794737L;

	public String	id;
	public String	title;
	public String	subName;
	public String	osType;
	public String	thumb;
	public String	appVersion;
	public String	packageName;
	public String	relation;
	public String	appstoreUrl;
	

}
