/*
 * Signs as the lowercase MD5 hex of the joined parts; getSign16 keeps characters 8 to 23 of the
 * 32.
 */
package com.u8.control;

import com.bravitor.account.util.security.MD5Utils;

public class SignUtils {

	public static String getSign(String appId, String content, String ext, String openKey) {
		return MD5Utils.md5(appId + content + ext + openKey);
	}

	// 16位签名：32位MD5的中间16位
	public static String getSign16(String text, String key) {
		return MD5Utils.md5(text + key).substring(8, 24);
	}
}
