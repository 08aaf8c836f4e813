/*
 * Holds small, middle and big avatar strings. Each starts empty and each setter turns null into an
 * empty string, so the getters never return null.
 */
package com.torbelio.android.microtrip.bean;

public class UserAvatar {

	private String small = "";
	private String middle = "";
	private String big = "";

	public String getSmall() {
		return small;
	}

	public void setSmall(String small) {
		this.small = small == null ? "" : small;
	}

	public String getMiddle() {
		return middle;
	}

	public void setMiddle(String middle) {
		this.middle = middle == null ? "" : middle;
	}

	public String getBig() {
		return big;
	}

	public void setBig(String big) {
		this.big = big == null ? "" : big;
	}

}
