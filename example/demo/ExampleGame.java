/*
 * A game's main activity, as a game calls the library: the config, init with a callback that
 * prints each answer, and the activity events forwarded to YDAccount. RunExample runs it.
 */
package demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bravitor.account.YDAccount;
import com.bravitor.account.YDCallBack;
import com.u8.sdk.SdkConfig;

/**
 * A game's main activity that sets up the library in onCreate and passes each activity event on to
 * the YDAccount singleton, always after calling super.
 */
public class ExampleGame extends Activity {
	public static final String APP_ID = "1001";
	public static final String OPEN_KEY = "demoOpenKey";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The configuration is set up before YDAccount init is called.
		SdkConfig.initConfig(this);
		// Each callback logs under tag hz as the callback name, a colon and a space, then the
		// value. GameHost.count and answer find answers by exactly that prefix, so changing the
		// format breaks them.
		YDAccount.getInstance().init(this, APP_ID, OPEN_KEY, new YDCallBack() {
			@Override
			public void onInitResult(String msg) {
				Log.e("hz", "onInitResult: " + msg);
			}

			@Override
			public void onLoginResult(String result) {
				Log.e("hz", "onLoginResult: " + result);
			}

			@Override
			public void onPayResult(String msg) {
				Log.e("hz", "onPayResult: " + msg);
			}

			@Override
			public void onAuthenticationInfo(String msg) {
				Log.e("hz", "onAuthenticationInfo: " + msg);
			}

			@Override
			public void onSwitchAccount() {
				Log.e("hz", "onSwitchAccount: ");
			}

			@Override
			public void onLogout() {
				Log.e("hz", "onLogout: ");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on unfiltered; ChannelModeTest's login, pay and logout flows
		// deliver the channel screens' answers through here.
		YDAccount.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The storage-permission test answers request code 204 through this method, which lets
		// init continue.
		YDAccount.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onPause() {
		super.onPause();
		YDAccount.getInstance().onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		YDAccount.getInstance().onResume(this);
	}
}
