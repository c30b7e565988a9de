/*
 * Builds the sorted query text that requests and signatures use, and a JSON ext holding the
 * package name, device model and OS release.
 */
package com.u8.control;

import android.content.Context;
import android.os.Build;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageUtils {

	/**
	 * 按key排序拼成k=v&k=v，值原样写入（调用方先编码）
	 */
	public static String mapToString(Map<String, ?> map) {
		StringBuilder sb = new StringBuilder();
		// TreeMap orders entries by key, so the same entries always give the same text to sign:
		// {b=2, a=1} becomes "a=1&b=2", and a null value is written as "null".
		for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(map).entrySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=").append(entry.getValue());
		}
		return sb.toString();
	}

	/**
	 * 设备和包信息，JSON字符串
	 */
	public static String buildExt(Context context) {
		JSONObject ext = new JSONObject();
		try {
			ext.put("packageName", context.getPackageName());
			ext.put("model", Build.MODEL);
			ext.put("osVersion", Build.VERSION.RELEASE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ext.toString();
	}
}
