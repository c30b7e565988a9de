/*
 * Reads values fixed at packaging time from three places: a key=value assets file, the application
 * meta-data YD_CHANNEL, and a META-INF/yd_channel resource on the class path. Each returns "" when
 * the value is absent, and a caught failure is logged under hz before returning "".
 */
package com.u8.control;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * 分包信息：assets里的配置文件，打包时写入的渠道号
 */
public class MutilChannelPackageUtils {

	/**
	 * 读assets下fileName里key=value的行，没有该key时返回""
	 */
	public static String getConfigInfo(Context context, String fileName, String key) {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				int index = line.indexOf('=');
				// index > 0 skips lines with no '=' or that start with it. The first matching key
				// wins and both sides are trimmed, so " channel = HTC " gives "HTC".
				if (index > 0 && line.substring(0, index).trim().equals(key)) {
					return line.substring(index + 1).trim();
				}
			}
		} catch (Exception e) {
			Log.e("hz", "getConfigInfo error:" + e);
		}
		return "";
	}

	// 打包时写入application的meta-data YD_CHANNEL
	public static String getChannelFromMeta(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("YD_CHANNEL") != null) {
				// get returns an Object, so the concatenation also turns a number into text, for
				// example an integer 7 into "7".
				return "" + info.metaData.get("YD_CHANNEL");
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("hz", "getChannelFromMeta error:" + e);
		}
		return "";
	}

	// 打包时写入META-INF/yd_channel
	public static String getChannelFromMeta() {
		try (InputStream in = MutilChannelPackageUtils.class.getClassLoader().getResourceAsStream("META-INF/yd_channel")) {
			// Trimmed so that a trailing newline in the resource does not become part of the
			// channel.
			return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
		} catch (Exception e) {
			Log.e("hz", "getChannelFromMeta error:" + e);
		}
		return "";
	}
}
