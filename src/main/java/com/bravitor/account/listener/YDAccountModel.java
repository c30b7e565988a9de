/*
 * Copies uid, userName, birthday, authState and token from one login answer. optString turns
 * absent fields into empty strings, and the token can only be read through getToken.
 */
package com.bravitor.account.listener;

import org.json.JSONObject;

/**
 * 有点账号，取自登录服务器的应答
 */
public class YDAccountModel {
	public String uid;
	public String accountName;
	public String birthday;
	public String authState;
	private String token;

	public YDAccountModel(JSONObject account) {
		uid = account.optString("uid");
		accountName = account.optString("userName");
		birthday = account.optString("birthday");
		authState = account.optString("authState");
		token = account.optString("token");
	}

	public String getToken() {
		return token;
	}
}
