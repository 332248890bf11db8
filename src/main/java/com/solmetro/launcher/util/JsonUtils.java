/*
 * Serializes org.json objects and arrays into indented JSON text, passing selected keys and values
 * through Logger.escape. objectToJson and arrayToJson start at depth 0 and turn JSONException into
 * null. The indented variants, valueToJson and keyValueToJson recurse into one another, passing
 * the depth along so nested containers line up. Keys starting with "sip:" or shaped like an e-mail
 * are escaped, as are values under reserved or e-mail keys.
 */
package com.solmetro.launcher.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * Keys whose values keyValueToJson escapes, looked up through reservedKeySet.
	 */
	static final String[] RESERVED_KEYS = {
			"X-Good-GD-AuthToken", "X-Good-GNP-Token", "token", "id",
	        "message", "sipaddress",
			"Account",
			"SearchKey", "icon",
			"Contacts", "presence",
			"secondarypresence", "userid",
			"Photo", "iconChKey",
			"chKey", "lastModifiedTime",
			"senderId", "marker", "image",
			"DisplayName", "GivenName",
			"Surname", "WeddingAnniversary",
			"SyncMarker", "URL", "uri" };

	/**
	 * Built lazily on the first lookup from RESERVED_KEYS.
	 */
	private static Set<String> reservedKeySet;

	private static String valueToJson(Object value, int tabNum) throws JSONException {
		String result;
		if (value instanceof JSONObject) {
			result = objectToJsonIndented((JSONObject) value, tabNum);
		} else if (value instanceof JSONArray) {
			result = arrayToJsonIndented((JSONArray) value, tabNum);
		} else {
			String jsonValue = value.toString();
			if (value instanceof String) {
				// Array elements have no key, so only the value itself is checked for a sip prefix
				// or e-mail form.
				jsonValue = encodeSipAddress(jsonValue);
			}
			result = JSONObject.quote(jsonValue);
		}
		return result;
	}

	private static String encodeSipAddress(String addr) {
		if (addr.startsWith("sip") || MiscUtils.isEmail(addr)) {
			addr = Logger.escape(addr);
		}
		return addr;
	}

	private static String keyValueToJson(String key, Object value, int tabNum) throws JSONException {
		String result;
		boolean isEmail = MiscUtils.isEmail(key);
		String escapedKey;
		if (key.startsWith("sip:") || isEmail) {
			escapedKey = Logger.escape(key);
		} else {
			escapedKey = key;
		}

		String jsonValue;
		if (value instanceof JSONObject) {
			jsonValue = objectToJsonIndented((JSONObject) value, tabNum);
		} else if (value instanceof JSONArray) {
			jsonValue = arrayToJsonIndented((JSONArray) value, tabNum);
		} else {
			String valueStr = value.toString();
			String escapedValue;
			// values of listed keys and of e-mail keys are escaped
			boolean reserved = !isNotReservedKey(key.trim());
			if (reserved || isEmail) {
				escapedValue = Logger.escape(valueStr);
			} else {
				escapedValue = valueStr;
			}
			jsonValue = JSONObject.quote(escapedValue);

		}
		// The key is quoted after any escaping, so the output is "key":value with no space after
		// the colon.
		result = new StringBuilder(JSONObject.quote(escapedKey)).append(":").append(jsonValue).toString();

		return result;
	}

	public static String arrayToJson(JSONArray jArray) {
		String json = null;
		try {
			json = arrayToJsonIndented(jArray, 0);
		} catch (JSONException e) {
			json = null;
		}
		return json;
	}

	private static String arrayToJsonIndented(JSONArray jArray, int tabNum) throws JSONException {
		String result = null;
		if (jArray == null) {
			result = null;
		} else {
			if (jArray.length() == 0) {
				result = "[]";
			} else {
				String jsonValue;
				// A single element stays on one line as "[value]", and its nested content keeps
				// the current depth instead of depth plus one.
				if (jArray.length() == 1) {
					Object value = jArray.get(0);
					jsonValue = valueToJson(value, tabNum);
					result = "[" + jsonValue + "]";
				} else {
					List<String> array = new ArrayList<String>(jArray.length());
					for (int i = 0, size = jArray.length(); i < size; i++) {
						Object value = jArray.get(i);
						jsonValue = valueToJson(value, tabNum + 1);
						array.add(jsonValue);
					}
					// new char[n] holds n NUL chars, each replaced by two spaces, so depth 2 gives
					// four spaces for the closing bracket and six for the elements.
					String tab = new String(new char[tabNum]).replace("\0", "  ");
					String tabPlusOne = new String(new char[tabNum + 1]).replace("\0", "  ");
					result = "[\n" + tabPlusOne + TextUtils.join(",\n" + tabPlusOne, array) + "\n" + tab + "]";
				}
			}
		}
		return result;
	}

	public static String objectToJson(JSONObject json) {
		String JsonStr;
		try {
			JsonStr = objectToJsonIndented(json, 0);
		} catch (JSONException e) {
			JsonStr = null;
		}
		return JsonStr;
	}

	public static String objectToJsonIndented(JSONObject json, int tabNum) throws JSONException {
		String result = null;
		// A null object returns null rather than throwing, and an empty one prints as "{}".
		if (json == null) {
			result = null;
		} else {
			if (json.length() == 0) {
				result = "{}";
			} else {
				String jsonValue;
				String key;
				if (json.length() == 1) {
					Iterator<String> keys = json.keys();
					key = keys.next();
					Object value = json.get(key);
					jsonValue = keyValueToJson(key, value, tabNum);
					result = "{" + jsonValue + "}";
				} else {
					List<String> array = new ArrayList<String>(json.length());
					Iterator<String> keys = json.keys();
					// Entries appear in the order that json.keys() yields them.
					while (keys.hasNext()) {
						key = keys.next();
						Object value = json.get(key);
						jsonValue = keyValueToJson(key, value, tabNum + 1);
						array.add(jsonValue);
					}
					String tab = new String(new char[tabNum]).replace("\0", "  ");
					String tabPlusOne = new String(new char[tabNum + 1]).replace("\0", "  ");
					result = "{\n" + tabPlusOne + TextUtils.join(",\n" + tabPlusOne, array) + "\n" + tab + "}";
				}
			}
		}
		return result;
	}

	private static boolean isNotReservedKey(String key) {

		if (reservedKeySet == null) {
			reservedKeySet = new HashSet<String>();
			for (String aKey : RESERVED_KEYS) {
				reservedKeySet.add(aKey);
				// Both the listed spelling and its Locale.US lower-case form are stored, so
				// "displayname" matches but "DISPLAYNAME" does not.
				reservedKeySet.add(aKey.toLowerCase(Locale.US));
			}
		}
		return !reservedKeySet.contains(key);
	}

}
