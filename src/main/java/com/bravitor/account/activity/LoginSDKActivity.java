/*
 * Runs an account screen that either logs in with account and password or submits name and ID
 * number, and reports the outcome to a YDAccountCallback. The static methods login and
 * realNameAuthentication store the callback and start this activity for result. submit posts a
 * signed form through ControlModel, saves the answer as the current account and finishes with a
 * code and message. The game must then pass its onActivityResult on to gameActivityResult, which
 * turns that result into one callback call. The static fields are shared by every instance and
 * call, and resume and pause show and hide a switch-account button on the game's activity.
 */
package com.bravitor.account.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bravitor.account.BraviTorSDK;
import com.bravitor.account.listener.YDAccountCallback;
import com.bravitor.account.listener.YDAccountModel;
import com.bravitor.account.listener.YDAccountSwitchCallback;
import com.bravitor.account.util.PreferenceUtils;
import com.bravitor.account.util.security.MD5Utils;
import com.u8.control.ControlModel;
import com.u8.control.PackageUtils;
import com.u8.control.RequestCallback;
import com.u8.control.SignUtils;
import com.u8.sdk.SdkConfig;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 有点账号界面：登录，或实名认证（extra realName）。界面在代码里搭建，结果经游戏的
 * onActivityResult回到gameActivityResult。当前账号保存在account_password和cur_account里。
 */
public class LoginSDKActivity extends Activity {
	/**
	 * Request codes for the two modes; gameActivityResult ignores results with any other code.
	 */
	public static final int REQUEST_LOGIN = 2001;
	public static final int REQUEST_REAL_NAME = 2002;
	/**
	 * Only the latest callback is kept, so starting a second screen before the first answers sends
	 * the first result to the new callback too.
	 */
	private static YDAccountCallback accountCallback;
	private static YDAccountSwitchCallback switchCallback;
	/**
	 * Holds the server's login answer, or null before login and after logout; a real-name answer
	 * adds authState, birthday and age into it.
	 */
	private static JSONObject curAccount;
	/**
	 * Tied to the activity it was added to; resume builds a new one when it is called with another
	 * activity.
	 */
	private static Button switchButton;
	/**
	 * Set only by login; submit reads it for the appID entry and the signing key.
	 */
	private static String ydAppId;
	private static String ydOpenKey;

	private boolean realName;
	private EditText firstEdit;
	private EditText secondEdit;

	public static void login(Activity activity, String appId, String openKey, YDAccountCallback callback) {
		ydAppId = appId;
		ydOpenKey = openKey;
		accountCallback = callback;
		activity.startActivityForResult(new Intent(activity, LoginSDKActivity.class), REQUEST_LOGIN);
	}

	public static void realNameAuthentication(Activity activity, YDAccountCallback callback) {
		accountCallback = callback;
		activity.startActivityForResult(new Intent(activity, LoginSDKActivity.class).putExtra("realName", true), REQUEST_REAL_NAME);
	}

	/**
	 * 把界面的结果交给回调：登录成功、失败（code和msg）或取消；实名认证给出msg
	 */
	public static void gameActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode != REQUEST_LOGIN && requestCode != REQUEST_REAL_NAME) || accountCallback == null) {
			return;
		}
		// finishWith always attaches an intent, so null data means the screen ended without a
		// server answer, for example by Back, and counts as a cancel.
		if (data == null) {
			accountCallback.onCancel();
		} else if (requestCode == REQUEST_REAL_NAME) {
			// A real-name result hands over only the message, whatever the result code.
			accountCallback.onResult(data.getStringExtra("msg"));
		} else if (resultCode == RESULT_OK) {
			// submit replaced curAccount with the login answer just before the screen finished, so
			// the model reflects that answer.
			accountCallback.onSuccess(requestCode, new YDAccountModel(curAccount));
		} else {
			// Failures carry the server's statusCode, or -1 when the answer was not JSON.
			accountCallback.onError(requestCode, data.getIntExtra("code", -1), data.getStringExtra("msg"));
		}
	}

	/**
	 * Adds gameUserId to the current account and saves it; returns false when nobody is logged in
	 * or saving throws.
	 */
	public static boolean bindGameUserId(String gameUserId) {
		if (curAccount == null) {
			return false;
		}
		try {
			curAccount.put("gameUserId", gameUserId);
			saveAccount();
			return true;
		} catch (JSONException e) {
			Log.e("hz", "bindGameUserId error:" + e);
			return false;
		}
	}

	public static void logout(Activity activity) {
		curAccount = null;
		// Clearing both the field and cur_account ends the session in memory and in storage.
		PreferenceUtils.setPrefString("cur_account", "");
		pause(activity);
	}

	public static void registerSwitchUserCallback(YDAccountSwitchCallback callback) {
		switchCallback = callback;
	}

	public static void pause(Activity activity) {
		if (switchButton != null) {
			switchButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 已登录时在游戏界面上显示切换账号按钮，点击后结束当前账号并通知切换回调
	 */
	public static void resume(final Activity activity) {
		if (curAccount == null) {
			return;
		}
		// A view belongs to one activity, so the button is rebuilt whenever resume gets a
		// different activity than the one it was built on.
		if (switchButton == null || switchButton.getContext() != activity) {
			switchButton = new Button(activity);
			switchButton.setText("切换账号");
			switchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The model is taken before logout clears curAccount, so the switch callback
					// receives the account being left.
					YDAccountModel account = new YDAccountModel(curAccount);
					logout(activity);
					if (switchCallback != null) {
						switchCallback.callback(account);
					}
				}
			});
			activity.addContentView(switchButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
		}
		switchButton.setVisibility(View.VISIBLE);
	}

	/**
	 * cur_account holds the current account, and account_password maps each uid to its latest
	 * account, so logging in u1 and then u2 stores {"u1":{…},"u2":{…}}. Throws when the account
	 * has no uid.
	 */
	private static void saveAccount() throws JSONException {
		PreferenceUtils.setPrefString("cur_account", curAccount.toString());
		PreferenceUtils.setPrefJsonNoWriteOver("account_password", curAccount.getString("uid"), curAccount);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		realName = getIntent().getBooleanExtra("realName", false);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		firstEdit = new EditText(this);
		firstEdit.setHint(realName ? "姓名" : "账号");
		secondEdit = new EditText(this);
		secondEdit.setHint(realName ? "身份证号" : "密码");
		if (!realName) {
			// Only the password is masked; the ID number stays visible.
			secondEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		Button button = new Button(this);
		button.setText(realName ? "实名认证" : "登录");
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		layout.addView(firstEdit);
		layout.addView(secondEdit);
		layout.addView(button);
		setContentView(layout);
	}

	private void submit() {
		String first = firstEdit.getText().toString().trim();
		String second = secondEdit.getText().toString().trim();
		// Both trimmed fields must be non-empty; otherwise a toast asks for them and nothing is
		// sent.
		if (TextUtils.isEmpty(first) || TextUtils.isEmpty(second)) {
			Toast.makeText(this, realName ? "请输入姓名和身份证号" : "请输入账号和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> params = new HashMap<>();
		try {
			params.put("appID", ydAppId);
			params.put("ext", URLEncoder.encode(BraviTorSDK.getInstance().getExtInfo(this), "UTF-8"));
			if (realName) {
				// Without a logged-in account, the uid goes out as an empty string.
				params.put("uid", curAccount == null ? "" : curAccount.getString("uid"));
				params.put("name", URLEncoder.encode(first, "UTF-8"));
				params.put("idCard", second);
			} else {
				params.put("account", URLEncoder.encode(first, "UTF-8"));
				// The password is sent as its lowercase MD5 hex, never as typed.
				params.put("passwd", MD5Utils.md5(second));
			}
		} catch (Exception e) {
			Log.e("hz", "submit error:" + e);
		}
		// mapToString sorts the keys, so the signature covers the exact text sent. getSign16 takes
		// characters 8 to 23 of md5(query + ydOpenKey), and the result is appended as sign.
		String query = PackageUtils.mapToString(params);
		ControlModel.getInstance().toLogin(realName ? SdkConfig.ACTIONG_REAL_NAME : SdkConfig.ACTIONG_ACCOUNT_LOGIN,
				query + "&sign=" + SignUtils.getSign16(query, ydOpenKey), new RequestCallback() {
					@Override
					public void onSuccess(String content) {
						try {
							JSONObject contentObj = new JSONObject(content);
							if (realName) {
								curAccount.put("authState", contentObj.getString("authState"));
								curAccount.put("birthday", contentObj.getString("birthday"));
								curAccount.put("age", contentObj.getString("age"));
							} else {
								// A login answer replaces the whole account, which drops fields
								// set earlier, such as gameUserId.
								curAccount = contentObj;
							}
							// Saving happens before finishing, and the caller gets code 200 with
							// the raw answer.
							saveAccount();
							finishWith(RESULT_OK, 200, content);
						} catch (JSONException e) {
							// A non-JSON answer, or one missing a needed field, ends as a cancel
							// with code -1; for login, gameActivityResult reports this as an
							// error.
							finishWith(RESULT_CANCELED, -1, content);
						}
					}

					@Override
					public void onFail(String error) {
						JSONObject contentObj;
						try {
							contentObj = new JSONObject(error);
						} catch (JSONException e) {
							contentObj = new JSONObject();
						}
						// The error body is read as JSON for statusCode and message; a plain-text
						// body gives -1 and the text itself.
						finishWith(RESULT_CANCELED, contentObj.optInt("statusCode", -1), contentObj.optString("message", error));
					}
				});
	}

	private void finishWith(int resultCode, int code, String msg) {
		// gameActivityResult reads code and msg back from these extras.
		setResult(resultCode, new Intent().putExtra("code", code).putExtra("msg", msg));
		finish();
	}
}
