package com.rentalor.util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON getters that never throw: a missing or unreadable value gives "", 0, 0L, false or an empty
 * array. Strings are coerced ("1397702904" is a long, "0"/"1" a boolean); JSON null gives "null".
 */
public class JsonParser {

	public static String getStringFromJson(JSONObject json, String key) {
		try {
			return json.getString(key);
		} catch (Exception e) {
			return "";
		}
	}

	public static int getIntegerFromJson(JSONObject json, String key) {
		try {
			return json.getInt(key);
		} catch (Exception e) {
			return 0;
		}
	}

	public static long getLongFromJson(JSONObject json, String key) {
		try {
			return json.getLong(key);
		} catch (Exception e) {
			return 0L;
		}
	}

	public static boolean getBoolFromJson(JSONObject json, String key) {
		try {
			Object value = json.get(key);
			if (value instanceof Boolean) {
				return (Boolean) value;
			}
			String text = value.toString();
			return "true".equalsIgnoreCase(text) || Double.parseDouble(text) != 0;
		} catch (Exception e) {
			return false;
		}
	}

	public static JSONArray getJsonArrayFromJson(JSONObject json, String key) {
		JSONArray array = json.optJSONArray(key);
		return array == null ? new JSONArray() : array;
	}
}
