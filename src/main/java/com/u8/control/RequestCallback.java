/*
 * Receives a response body; ControlModel calls exactly one of these methods per request.
 */
package com.u8.control;

public interface RequestCallback {
	void onSuccess(String content);

	void onFail(String error);
}
