/*
 * Sends each HTTP request on its own new thread and posts the outcome back to the main looper, so
 * callbacks run where views may be touched. Only status 200 reaches onSuccess. Other statuses pass
 * the body to onFail, and a thrown exception becomes a JSON body with statusCode -1 and the
 * exception text. getRequest escapes its parameters, while toLogin posts its body unchanged.
 */
package com.u8.control;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求：在子线程里访问服务器，回调在主线程执行
 */
public class ControlModel {
	private static ControlModel instance;

	public static ControlModel getInstance() {
		if (instance == null) {
			instance = new ControlModel();
		}
		return instance;
	}

	// GET url?params
	public void getRequest(String url, String params, RequestCallback callback) {
		request(url + "?" + escape(params), null, callback);
	}

	// 按URL规则转义参数里不能出现在URL中的字符（如未编码的ext），%等保持原样
	private static String escape(String text) {
		StringBuilder sb = new StringBuilder();
		for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
			// Bytes outside visible ASCII, and the listed characters, become %XX. UTF-8 bytes
			// above 0x7F are negative as Java bytes, so they fail b > ' ' and are masked to
			// 0..255. A space becomes %20 and é becomes %C3%A9, while % stays as it is, so
			// already-encoded values are not encoded twice.
			sb.append(b > ' ' && b < 127 && "\"<>\\^`{|}".indexOf(b) < 0 ? String.valueOf((char) b) : String.format("%%%02X", b & 0xff));
		}
		return sb.toString();
	}

	// POST，content为表单内容
	public void toLogin(String url, String content, RequestCallback callback) {
		request(url, content, callback);
	}

	private void request(final String url, final String body, final RequestCallback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code;
				String text;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					if (body != null) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						try (OutputStream out = conn.getOutputStream()) {
							out.write(body.getBytes(StandardCharsets.UTF_8));
						}
					}
					code = conn.getResponseCode();
					// For statuses of 400 and up, the body is on the error stream.
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
				} catch (Exception e) {
					code = -1;
					text = new JSONObject(Map.of("statusCode", -1, "message", "" + e)).toString();
				}
				// Any other status, even 201 or 204, goes to onFail.
				final boolean ok = code == 200;
				final String result = text;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							callback.onSuccess(result);
						} else {
							callback.onFail(result);
						}
					}
				});
			}
		}).start();
	}
}
