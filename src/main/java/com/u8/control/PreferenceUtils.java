/*
 * Static access to one private SharedPreferences file named yd_account. initPreferenceUtils must
 * run first, because every other method uses the field it sets. Writes use apply, which updates
 * memory at once and saves to disk in the background.
 */
package com.u8.control;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceUtils {
	private static SharedPreferences preferences;

	public static void initPreferenceUtils(Context context) {
		preferences = context.getSharedPreferences("yd_account", Context.MODE_PRIVATE);
	}

	public static boolean getPrefBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public static void setPrefBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).apply();
	}

	public static String getPrefString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public static void setPrefString(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	/**
	 * 把jsonKey写入key下保存的JSON对象，保留其余条目
	 */
	public static void setPrefJsonNoWriteOver(String key, String jsonKey, JSONObject value) throws JSONException {
		// A stored {"u1":{…}} plus jsonKey u2 gives both entries. An existing jsonKey is replaced,
		// and with nothing stored it starts from {}.
		JSONObject json = new JSONObject(getPrefString(key, "{}"));
		json.put(jsonKey, value);
		setPrefString(key, json.toString());
	}
}
