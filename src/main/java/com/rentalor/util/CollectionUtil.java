/*
 * Treats a missing collection like an empty one, so callers need no separate null check.
 */
package com.rentalor.util;

import java.util.Collection;

public class CollectionUtil {

	/**
	 * 是否为null或空
	 */
	public static boolean isEmpty(Collection<?> list) {
		if (list == null || list.isEmpty()) {
			return true;
		}
		return false;
	}
}
