/*
 * Stand-in for the channel's sign-in and billing SDK, which can't be had here. It keeps what
 * initJoloSDK is given and opens the channel's screens for result under the request codes that
 * BraviTorSDK.onActivityResult reads (102 login, 109 switch and logout, 103 pay); whoever hosts
 * the game answers those screens. Nothing in it marks a payment paid.
 */
package com.jolo.sdk;

import android.app.Activity;
import android.content.Intent;

public class JoloSDK {
	public static String gameCode;

	public static void initJoloSDK(Activity activity, String code) {
		gameCode = code;
	}

	public static void login(Activity activity) {
		open(activity, "LOGIN", 102);
	}

	public static void logout(Activity activity) {
		open(activity, "LOGOUT", 109);
	}

	public static void startPay(Activity activity, String content, String sign) {
		Intent intent = screen("PAY").putExtra("content", content).putExtra("sign", sign);
		activity.startActivityForResult(intent, 103);
	}

	private static void open(Activity activity, String name, int requestCode) {
		activity.startActivityForResult(screen(name), requestCode);
	}

	private static Intent screen(String name) {
		return new Intent("com.jolo.sdk." + name).putExtra("game_code", gameCode);
	}
}
