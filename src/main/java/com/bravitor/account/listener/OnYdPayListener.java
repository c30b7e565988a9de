/*
 * Gets a pay result: the server's status and message, or -1 with the raw text.
 */
package com.bravitor.account.listener;

public interface OnYdPayListener {
	void onPayResult(int statusCode, String message);
}
