/*
 * Orders trip photos by ascending getOrderTime, so a photo with time 100 sorts before one with
 * 200; equal times return 0, leaving their order to whatever sort uses this comparator.
 */
package com.torbelio.android.microtrip.helper;

import com.torbelio.android.microtrip.bean.TripPhoto;

import java.io.Serializable;
import java.util.Comparator;

public class TripPhotoListComparator implements Comparator<TripPhoto>,Serializable{

	private static final long serialVersionUID = -8534904591014051376L;

	@Override
	public int compare(TripPhoto tripphoto1, TripPhoto tripPhoto2) {
		if (tripphoto1.getOrderTime() < tripPhoto2.getOrderTime()) {
			return -1;
		} else if (tripphoto1.getOrderTime() > tripPhoto2.getOrderTime()) {
			return 1;
		} else {
			return 0;
		}
	}

}
