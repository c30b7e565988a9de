/*
 * Called with the account that the switch button has just logged out.
 */
package com.bravitor.account.listener;

public interface YDAccountSwitchCallback {
	void callback(YDAccountModel curAccountInfo);
}
