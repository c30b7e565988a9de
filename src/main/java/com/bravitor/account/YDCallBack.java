/*
 * Game-side callbacks: four deliver a result string, while switch and logout carry nothing.
 */
package com.bravitor.account;

/**
 * 游戏实现并传给YDAccount.init的回调
 */
public interface YDCallBack {
	void onInitResult(String msg);

	void onLoginResult(String result);

	void onPayResult(String msg);

	void onAuthenticationInfo(String msg);

	void onSwitchAccount();

	void onLogout();
}
