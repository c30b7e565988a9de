/*
 * Gets account screen results: success or error with the request code, a cancel, or a real-name
 * message.
 */
package com.bravitor.account.listener;

public interface YDAccountCallback {
	void onSuccess(int type, YDAccountModel account);

	void onCancel();

	void onError(int type, int errorCode, String errorMsg);

	void onResult(String msg);
}
