/*
 * Singleton that hands device activation, role reports and orders to BraviTorSDK; pay turns the
 * server's answer into exactly one OnYdPayListener call.
 */
package com.bravitor.account.activity;

import android.app.Activity;
import android.content.Context;

import com.bravitor.account.BraviTorSDK;
import com.bravitor.account.listener.OnYdPayListener;
import com.u8.control.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有点支付：设备激活、角色上报和下单，请求与渠道共用BraviTorSDK
 */
public class YdPay {
	private static YdPay instance;

	private YdPay() {
	}

	public static YdPay getInstance() {
		if (instance == null) {
			instance = new YdPay();
		}
		return instance;
	}

	public void initChannel(Activity activity, String appId, String openKey) {
		BraviTorSDK.getInstance().activeDevice(activity);
	}

	public void createRole(String uid, String userInfo) {
		BraviTorSDK.getInstance().onEventCreateRole(uid, userInfo);
	}

	/**
	 * 下单，把服务器的statusCode和message交给listener，失败时也一样
	 */
	public void pay(Context ctx, String orderId, String orderName, String userId, String productNo, int price,
			String userpara, String payTitle, String callbackUrl, final OnYdPayListener listener) {
		// Success and failure bodies go through the same parsing, so the listener can tell them
		// apart only by statusCode.
		BraviTorSDK.getInstance().placeOrder(orderId, orderName, userId, productNo, price, userpara, payTitle, callbackUrl,
				new RequestCallback() {
					@Override
					public void onSuccess(String content) {
						answer(content, listener);
					}

					@Override
					public void onFail(String error) {
						answer(error, listener);
					}
				});
	}

	/**
	 * Expects statusCode and message in the JSON, so {"statusCode":200,"message":"ok"} gives (200,
	 * "ok"). A missing field or non-JSON text gives -1 with the raw text.
	 */
	private void answer(String content, OnYdPayListener listener) {
		try {
			JSONObject contentObj = new JSONObject(content);
			listener.onPayResult(contentObj.getInt("statusCode"), contentObj.getString("message"));
		} catch (JSONException e) {
			listener.onPayResult(-1, content);
		}
	}
}
