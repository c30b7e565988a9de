/*
 * Connects a game to the JoloSDK login and payment screens and to a backend reached through
 * ControlModel, and keeps one shared instance that holds the current activity and the user state.
 * initSDK must run first: it stores the callback and the activity, activates the device once per
 * install using a flag in preferences, and then starts JoloSDK. A login result that comes back
 * through onActivityResult is checked by the backend, then sent on by reportLogin, whose reply
 * fills the yd fields, goes to the game callback and is saved in the local account list. pay saves
 * the order details in preferences under the game order id, places an order with the backend, and
 * when that succeeds reads the details back to start the JoloSDK payment. Role events are saved
 * and posted, and later orders copy the zone and role ids from the saved role data.
 */
package com.bravitor.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jolo.sdk.JoloSDK;
import com.u8.control.ControlModel;
import com.u8.control.MutilChannelPackageUtils;
import com.u8.control.PackageUtils;
import com.u8.control.PreferenceUtils;
import com.u8.control.RequestCallback;
import com.u8.control.SignUtils;
import com.u8.sdk.SdkConfig;
import com.bravitor.account.util.UserInfoUtils;
import com.bravitor.account.util.security.MD5Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BraviTorSDK {
	/**
	 * Created on the first getInstance call; every later call returns the same object.
	 */
	private static BraviTorSDK instance = null;

	/**
	 * Holds null until activeDevice runs. It is the context for preferences, JoloSDK calls, ext
	 * info and toasts.
	 */
	private Activity activity;
	private String notifyUrl = "";

	/**
	 * Filled from the reportLogin reply and empty strings before that. placeOrder, getExtInfo and
	 * the one-argument onEventCreateRole send ydUid; onEventCreateRole sends ydOpenId.
	 */
	private String ydUid = "";
	private String ydUserName = "";
	private String ydOpenId = "";
	/**
	 * Set from the login intent in toAccount before the backend checks it, then sent by
	 * placeOrder, payHtc and reportLogin.
	 */
	private String session = "";
	private String HTCUserName = "";
	private String HTCUserId = "";
	/**
	 * Product number from the latest pay call. payHtc reads it from this field, not from the order
	 * response.
	 */
	private String cpProductNo = "";
	private String adId = "";
	/**
	 * Base ext JSON, built by deviceActive or on first use by getExtInfo. getExtInfo adds fields
	 * to a parsed copy, so this string keeps its base form.
	 */
	public String extInfo;
	public Handler handler = null;

	//SDK回调
	public YDCallBack mYDCallBack;

	private BraviTorSDK() {
		// 构造方法私有化，封装使用者
	}

	// 单例模式
	public static BraviTorSDK getInstance() {
		if (instance == null) {
			instance = new BraviTorSDK();
		}
		return instance;
	}

	/**
	 * 初始化SDK
	 * 
	 * @param mactivity
	 *            游戏主Activity
	 */
	public void initSDK(Activity mactivity, YDCallBack ydCallBack) {
		mYDCallBack = ydCallBack;
		activeDevice(mactivity);
		// Passes the activity field, not the parameter, and only activeDevice sets that field, so
		// activeDevice must run first.
		JoloSDK.initJoloSDK(activity, SdkConfig.CP_GAME_CODE);
	}

	/**
	 * 初始化存储，设备未激活时激活（YdPay.initChannel也用）
	 */
	public void activeDevice(Activity mactivity) {
		activity = mactivity;
		// Must come before the flag read below and before any other PreferenceUtils call in this
		// class.
		PreferenceUtils.initPreferenceUtils(activity);
		boolean hasActived = PreferenceUtils.getPrefBoolean("is_device_active", false);
		// Only deviceActive's onSuccess writes the flag, so a failed request leaves it false and
		// activation is tried again on the next call.
		if (!hasActived) {
			deviceActive();
		}
	}


	private void deviceActive() {
		// Caches the base ext string so that getExtInfo does not rebuild it.
		extInfo = PackageUtils.buildExt(activity);
		String content = "{}";
		HashMap params = new HashMap();
		try {
			params.put("appID", YDAccount.ydAppId);
			params.put("json", URLEncoder.encode(content, "UTF-8"));
			params.put("ext", URLEncoder.encode(extInfo, "UTF-8"));
			// The sign covers the raw app id, body and ext plus the open key, while the map holds
			// URL-encoded copies of the body and ext.
			params.put("sign", URLEncoder.encode(
					SignUtils.getSign(YDAccount.ydAppId, content, extInfo, YDAccount.ydOpenKey), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ControlModel.getInstance().getRequest(SdkConfig.ACTIONG_DEVICE_ACTIVE, PackageUtils.mapToString(params),
				new RequestCallback() {

					@Override
					public void onSuccess(String content) {
						PreferenceUtils.setPrefBoolean("is_device_active", true);
						Log.e("hz", "content:" + content);
					}

					@Override
					public void onFail(String error) {
					}
				});
	}


    /**
     * The game activity must forward its results here. Code 102 is read as a login result, 103 as
     * a payment result that is only logged, and 109 tells the callback to switch account and then
     * log out, in that order. Other codes are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String resultOrder;
		String resultSign;
		switch (requestCode) {
			case 102:// 调用Activity App联运登录结束
			{
				toAccount(resultCode, data);
				break;
			}
			case 103:// 调用Activity App联运支付结束
			{
				if (data != null) {
					resultOrder = data.getStringExtra("pay_resp_order");
					resultSign = data.getStringExtra("pay_resp_sign");
					Log.e("hz", "resultOrder = " + resultOrder);
					Log.e("hz", "resultSign = " + resultSign);
				}
				break;
			}
			case 109:
				mYDCallBack.onSwitchAccount();
				mYDCallBack.onLogout();

				break;
			default:
				break;

		}
	}

	// 登录结果
	public void toAccount(int resultCode, Intent data) {
		Log.e("hz", "resultCode = " + resultCode);
		// Any other result code, or a missing intent, ends here without calling the game callback.
		if (resultCode == Activity.RESULT_OK && data != null) {
			// These fields are set before the backend check, so they keep the new values even if
			// the check fails.
			HTCUserName = data.getStringExtra("user_name");
			HTCUserId = data.getStringExtra("user_id");
			session = data.getStringExtra("user_session");
			String accountSign = data.getStringExtra("game_signature");
			String account = data.getStringExtra("signature_string");

			Log.e("hz", "HTCUserName = " + HTCUserName);
			Log.e("hz", "HTCUserId = " + HTCUserId);
			Log.e("hz", "accountSign = " + accountSign);
			Log.e("hz", "account = " + account);
			HashMap params = new HashMap();
			// URLEncoder.encode throws NullPointerException on null, so a missing signature extra
			// skips the entries after it, and the request still goes out with the rest.
			try {
				params.put("appCode", URLEncoder.encode(SdkConfig.CP_GAME_CODE, "UTF-8"));
				params.put("accountSign", URLEncoder.encode(accountSign, "UTF-8"));
				params.put("account", URLEncoder.encode(account, "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			ControlModel.getInstance().getRequest(SdkConfig.ACTIONG_GET_ACCOUNT, PackageUtils.mapToString(params),
					new RequestCallback() {
						@Override
						public void onSuccess(String content) {
							try {
								Log.e("hz", "content = " + content);
								JSONObject contentObj = new JSONObject(content);
								boolean signResult = contentObj.getBoolean("result");
								// Only a reply with result true goes on to reportLogin. false, bad
								// JSON or onFail stop the login with nothing but a log line.
								if (signResult) {
									reportLogin();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFail(String error) {
							Log.e("hz", "error = " + error);
						}
					});
		}
	}



	/**
	 * 支付
	 *
	 * @param orderId
	 *            游戏订单号
	 * @param orderName
	 *            游戏订单名字
	 * @param userId
	 *            游戏用户Id
	 * @param productNo
	 *            计费商品编号 ；
	 * @param money
	 *            商品金额
	 * @param reParams
	 *            保留参数，随订单提交
	 */
	public void pay(String orderId, String orderName, String userId, String productNo, int money, String reParams) {
		// The price, name and reserved params are saved as JSON under the game order id.
		// getPayOrderId reads them back by the reply's cpOrderNo. Example: orderId "A1", money 600
		// and orderName "Gems" store {"price":600,"orderName":"Gems","reservedParams":...} under
		// "A1".
		cpProductNo = productNo;
		JSONObject jsonContent = new JSONObject();
		try {
			jsonContent.put("price", money);
			jsonContent.put("orderName", orderName);
			jsonContent.put("reservedParams", reParams);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String content = jsonContent.toString();
		PreferenceUtils.setPrefString(orderId, content);
		Log.e("hz", "orderId:" + orderId + "   " + content);
		getPayOrderId(orderId, orderName, userId, productNo, money, reParams);
	}

	/**
	 * 支付，多了回调url
	 *
	 * @param orderId
	 *            游戏订单号
	 * @param orderName
	 *            游戏订单名字
	 * @param userId
	 *            游戏用户Id
	 * @param productNo
	 *            计费商品编号 ；
	 * @param money
	 *            商品金额
	 * @param reParams
	 *            保留参数，随订单提交
	 * @param cpcallbackUrl
	 *            通知游戏支付结果的地址
	 */
	public void pay(String orderId, String orderName, String userId, String productNo, int money, String reParams,
			String cpcallbackUrl) {
		// Same as the six-argument pay, but it also sets callbackUrl. The six-argument form sends
		// whatever value an earlier call left there, or the empty string at first.
		cpProductNo = productNo;
		JSONObject jsonContent = new JSONObject();
		try {
			jsonContent.put("price", money);
			jsonContent.put("orderName", orderName);
			jsonContent.put("reservedParams", reParams);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		callbackUrl = cpcallbackUrl;
		String content = jsonContent.toString();
		PreferenceUtils.setPrefString(orderId, content);
		Log.e("hz", "orderId:" + orderId + "   " + content);
		getPayOrderId(orderId, orderName, userId, productNo, money, reParams);
	}

	private void getPayOrderId(String orderId, String orderName, String userId, String productNo, int money,
			String reParams) {
		// A null payTitle makes putOpt leave that key out of the order.
		placeOrder(orderId, orderName, userId, productNo, money, reParams, null, callbackUrl,
				new RequestCallback() {
					@Override
					public void onSuccess(String content) {
						try {
							// notifyUrl, orderNo and cpOrderNo are read from the top level and
							// sign from orderData. A missing key, or no saved details for
							// cpOrderNo (the empty default fails to parse), throws here, and the
							// payment is not started.
							JSONObject contentObj = new JSONObject(content);
							// This local, not the field of the same name, is what goes to payHtc.
							String notifyUrl = contentObj.getString("notifyUrl");
							String orderNo = contentObj.getString("orderNo");

							JSONObject orderData = contentObj.getJSONObject("orderData");
							String cpOrderNo = contentObj.getString("cpOrderNo");
							String sign = orderData.getString("sign");

							String payContent = PreferenceUtils.getPrefString(cpOrderNo, "");
							JSONObject payObj = new JSONObject(payContent);
							int price = payObj.getInt("price");
							String orderName = payObj.getString("orderName");
							String reservedParams = payObj.getString("reservedParams");

							payHtc(sign, orderNo, price, orderName, notifyUrl);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFail(String error) {
					}
				});
	}

	/**
	 * 向ACTIONG_GETORDER下单，payTitle为空时不提交（YdPay.pay也用）
	 */
	public void placeOrder(String orderId, String orderName, String userId, String productNo, int money,
			String reParams, String payTitle, String callbackUrl, RequestCallback callback) {
		DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		Calendar calendar = Calendar.getInstance();
		String time = df.format(calendar.getTime());
		// The order JSON sends amount as a string. The zone and role ids come from role_info,
		// which onEventCreateRole saves, so orders placed before any role event carry neither.
		JSONObject jsonContent = new JSONObject();
		try {
			jsonContent.put("orderNo", orderId);
			jsonContent.put("openUserId", HTCUserId);
			jsonContent.put("nickName", HTCUserName);
			jsonContent.put("productNo", productNo);
			jsonContent.put("amount", "" + money);
			jsonContent.put("simpleCode", SdkConfig.CHANNEL);
			jsonContent.put("reservedParams", reParams);
			jsonContent.put("uid", ydUid);
			jsonContent.put("callbackUrl", callbackUrl);
			jsonContent.put("productName", orderName);
			jsonContent.put("productDes", orderName);
			jsonContent.put("sessionId", session);
			jsonContent.put("gameName", SdkConfig.GAME_NAME);
			jsonContent.put("appCode", SdkConfig.CP_GAME_CODE);
			jsonContent.putOpt("payTitle", payTitle);

			String userInfo = PreferenceUtils.getPrefString("role_info", "");
			if (!TextUtils.isEmpty(userInfo)) {

				JSONObject contentObj = new JSONObject(userInfo);

				if (contentObj.has("zoneid")) {
					// getInt throws if zoneid is not numeric. The handler below then skips roleId,
					// and the request is still sent with the fields already added.
					jsonContent.put("zoneId", contentObj.getInt("zoneid"));
					Log.e("hz", "submitOrder zoneId:" + contentObj.getInt("zoneid"));
				}
				if (contentObj.has("roleid")) {
					jsonContent.put("roleId", contentObj.getString("roleid"));
					Log.e("hz", "submitOrder roleId:" + contentObj.getString("roleid"));
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// getExtInfo adds the current user id and channel to the base ext.
		String ext = getExtInfo(activity);
		String content = jsonContent.toString();
		HashMap params = new HashMap();
		try {
			params.put("appID", YDAccount.ydAppId);
			params.put("json", URLEncoder.encode(content, "UTF-8"));
			params.put("ext", URLEncoder.encode(ext, "UTF-8"));
			// Signed over the raw content and ext, as in deviceActive; the map holds the encoded
			// forms.
			params.put("sign", URLEncoder.encode(SignUtils.getSign(YDAccount.ydAppId, content, ext, YDAccount.ydOpenKey),
					"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ControlModel.getInstance().getRequest(SdkConfig.ACTIONG_GETORDER, PackageUtils.mapToString(params), callback);
	}

	private void payHtc(String sign, String orderNo, int price, String orderName, String notifyUrl) {
		// LinkedHashMap keeps insertion order, so Gson writes the keys in exactly this order. The
		// backend sign is passed on to startPay unchanged.
		Map<String, Object> jsObj = new LinkedHashMap<String, Object>();

		jsObj.put("game_name", SdkConfig.GAME_NAME);
		jsObj.put("game_code", SdkConfig.CP_GAME_CODE);
		jsObj.put("game_order_id", orderNo);
		jsObj.put("product_id", cpProductNo);

		jsObj.put("product_name", orderName);
		jsObj.put("product_des", orderName);
		jsObj.put("amount", "" + price);
		jsObj.put("notify_url", notifyUrl);
		jsObj.put("user_code", HTCUserId);
		jsObj.put("session_id", session);

		
		Gson gson = new Gson();
		String content = gson.toJson(jsObj);

		JoloSDK.startPay(activity, content, sign);
	}

	/**
	 * 退出登录
	 */
	public void loginout() {
		// Only JoloSDK is logged out; the cached user and session fields keep their values.
		JoloSDK.logout(activity);
	}
	/**
	 * 提交角色信息
	 */
	public void submitUserInfor(String userExtraData) {
	}

	

	/**
	 * 登录
	 */
	public void login() {
		// The result comes back through onActivityResult, where request code 102 is handled as a
		// login.
		JoloSDK.login(activity);
	}

	/**
	 * Builds the parameters, signs them while nickName is URL-encoded once, then encodes nickName
	 * a second time for sending. Example: "a b" is signed as "a+b" and sent as "a%2Bb". If an
	 * exception is thrown, content stays empty and the request is still made.
	 */
	private void reportLogin() {
		String content = "";
		HashMap params = new HashMap();
		try {
			params.put("appID", YDAccount.ydAppId);
			params.put("ext", getExtInfo(activity));

			params.put("nickName", URLEncoder.encode(HTCUserName, "UTF-8"));
			params.put("simpleCode", SdkConfig.CHANNEL);
			params.put("openUserId", HTCUserId);
			params.put("channelId", MutilChannelPackageUtils.getChannelFromMeta());

			String sign = URLEncoder
					.encode(SignUtils.getSign16(PackageUtils.mapToString(params), YDAccount.ydOpenKey));
			String nickName = URLEncoder.encode(params.get("nickName").toString(), "UTF-8");
			params.put("nickName", nickName);
			content = PackageUtils.mapToString(params) + "&" + "sign" + "=" + sign;
		} catch (Exception e) {
			e.printStackTrace();
		}
		ControlModel.getInstance().toLogin(SdkConfig.ACTIONG_REPORTLOGIN, content, new RequestCallback() {
			@Override
			public void onSuccess(String content) {
				Log.e("hz", "content:" + content);
				try {

					// A missing key among uid, userName, openId, authState, birthday, age or token
					// throws before the callback, so the game gets no login result, although some
					// yd fields may already be set. userName is passed to the game under "key".
					JSONObject contentObj = new JSONObject(content);
					ydUid = contentObj.getString("uid");
					ydUserName = contentObj.getString("userName");
					ydOpenId = contentObj.getString("openId");

					String authState = contentObj.getString("authState");
					String birthday = contentObj.getString("birthday");
					String age = contentObj.getString("age");

					String token = contentObj.getString("token");
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("uid", ydUid);
					jsonObject.put("key", ydUserName);
					jsonObject.put("openId", ydOpenId);
					jsonObject.put("authState", authState);
					jsonObject.put("birthday", birthday);
					jsonObject.put("age", age);
					jsonObject.put("token", token);
					jsonObject.put("channelId", SdkConfig.CHANNEL);

					// LoginResult加入uid加入openId信息
					mYDCallBack.onLoginResult(jsonObject.toString());
					// Runs after the game callback, so the account list is saved only once the
					// callback returns.
					saveUserInfoInLogin(contentObj);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String error) {
				try {
					// The error text is expected to be JSON with statusCode and message. Any other
					// text is only logged, and no toast is shown.
					JSONObject contentObj = new JSONObject(error);
					int errorCode = contentObj.getInt("statusCode");
					String message = contentObj.getString("message");
					Toast.makeText(activity, "登录异常 错误码:" + errorCode + "  " + "错误信息:" + message, Toast.LENGTH_LONG).show();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Merges this login into the account list stored as JSON keyed by uid, saves the record as
	 * cur_account, and writes the whole list to a file.
	 */
	private void saveUserInfoInLogin(JSONObject loginBackInfo) {
		try {
			String userName = loginBackInfo.optString("userName");
			String token = loginBackInfo.optString("token");
			String uid = loginBackInfo.optString("uid");
			String openId = loginBackInfo.optString("openId");

			String caller = "quickRegist";
			String accountList = com.bravitor.account.util.PreferenceUtils.getPrefString("account_password", "{}");
			JSONObject userListJson = new JSONObject(accountList);

			JSONObject userInfo = userListJson.optJSONObject(uid);
			// The password is the last six characters of userName, for example "player123456"
			// gives "123456", and is stored as MD5. userName must have at least six characters, or
			// substring throws an exception that the JSONException handler does not catch.
			String password = userName.substring((userName.length()) - 6);
			long systemTime = System.currentTimeMillis();
			// A new uid gets a full record with isQR 1, caller quickRegist and an empty tel. A
			// known uid keeps its password, and only userName, token and loginTime are updated.
			if (userInfo == null) {
				JSONObject newUserJson = new JSONObject();
				newUserJson.put("passwd", MD5Utils.md5(password));
				newUserJson.put("tel", "");
				newUserJson.put("token", token);

				newUserJson.put("userName", userName);
				newUserJson.put("uid", uid);
				newUserJson.put("loginTime", systemTime);
				newUserJson.put("isQR", 1);
				newUserJson.put("caller", caller);

				userListJson.put(uid, newUserJson);
				PreferenceUtils.setPrefString("cur_account", newUserJson.toString());
				PreferenceUtils.setPrefJsonNoWriteOver("account_password", uid, newUserJson);

			} else {
				userInfo.put("userName", userName);
				userInfo.put("token", token);

				userInfo.put("loginTime", systemTime);

				userListJson.put(uid, userInfo);
				PreferenceUtils.setPrefString("cur_account", userInfo.toString());
				PreferenceUtils.setPrefJsonNoWriteOver("account_password", uid, userInfo);

			}

			UserInfoUtils.writeTxtToFile(userListJson.toString(), UserInfoUtils.getUserInfoPath(activity), "y_uid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call returns a new string: the base ext with YDAccountUserId, empty before login, and
	 * channelId added. If the base is not valid JSON, the base is returned unchanged.
	 */
	public String getExtInfo(Context ctx) {

		String channelId = SdkConfig.CHANNEL;
		if (TextUtils.isEmpty(extInfo)) {
			extInfo = PackageUtils.buildExt(ctx);
		}
		try {
			JSONObject extInfoObject = new JSONObject(extInfo);
			extInfoObject.put("YDAccountUserId", ydUid);
			extInfoObject.put("channelId", channelId);
			Log.e("hz", "channelId = " + channelId);
			return extInfoObject.toString();
		} catch (JSONException e) {
			Log.e("hz", "getExtInfo parse ext info error!");
		}
		return extInfo;
	}

	public void onEventCreateRole(String userInfo) {
		// Uses the uid from the last reportLogin, which is empty before login.
		onEventCreateRole(ydUid, userInfo);
	}

	/**
	 * 上报角色，uid为有点账号（YdPay.createRole也用）
	 */
	public void onEventCreateRole(String uid, String userInfo) {
		// Saved before the type check, so even an unknown type updates the role data that
		// placeOrder reads.
		PreferenceUtils.setPrefString("role_info", userInfo);
		try {
			int actionType = 1;
			JSONObject contentObj = new JSONObject(userInfo);
			String type = contentObj.getString("type");
			// createRole and "2" map to 1, enterServer and "1" to 0, levelUp and "3" to 2. Any
			// other type returns without a request. The starting value 1 is replaced in every
			// branch that does not return.
			if (type.equals("createRole")) {
				actionType = 1;
			} else if (type.equals("enterServer")) {
				actionType = 0;
			} else if (type.equals("levelUp")) {
				actionType = 2;
			} else if (type.equals("1")) {
				actionType = 0;
			} else if (type.equals("2")) {
				actionType = 1;
			} else if (type.equals("3")) {
				actionType = 2;
			} else {
				return;
			}
			String gendertype = contentObj.getString("gender");
			int gender = 0;
			// 男 maps to 1, 女 to 2, and any other value to 0.
			if (gendertype.equals("男")) {
				gender = 1;
			} else if (gendertype.equals("女")) {
				gender = 2;
			}

			HashMap params = new HashMap();
			params.put("actionType", actionType);
			params.put("appID", YDAccount.ydAppId);
			params.put("openId", ydOpenId);
			params.put("uid", uid);
			// gender, zoneid, zonename, roleid, rolename, rolelevel, vip and power are all
			// required. A missing or mistyped one is caught below, only logged, and no request is
			// sent.
			params.put("zoneId", contentObj.getInt("zoneid"));
			params.put("zoneName", contentObj.getString("zonename"));
			params.put("roleId", contentObj.getString("roleid"));
			params.put("roleName", contentObj.getString("rolename"));

			params.put("roleLevel", contentObj.getInt("rolelevel"));
			params.put("vipLevel", contentObj.getInt("vip"));

			params.put("gender", gender);
			params.put("powerValue", contentObj.getLong("power"));

			// A supplied rolecreatetime is always sent. Without it, only a createRole event
			// (actionType 1) gets the current time, and other events leave the key out.
			if (contentObj.has("rolecreatetime")) {
				params.put("createRoleTimestamp", contentObj.getLong("rolecreatetime"));
			} else {
				if (actionType == 1) {
					params.put("createRoleTimestamp", System.currentTimeMillis());
				}

			}

			params.put("channelId",
					MutilChannelPackageUtils.getChannelFromMeta() + MutilChannelPackageUtils.getChannelFromMeta(activity));
			params.put("ext", getExtInfo(activity));

			// As in reportLogin, the sign covers zoneName and roleName before they are URL-encoded
			// a second time for sending, so this order of steps must be kept.
			String sign = URLEncoder.encode(SignUtils.getSign16(PackageUtils.mapToString(params), YDAccount.ydOpenKey));
			String zoneName = URLEncoder.encode(params.get("zoneName").toString(), "UTF-8");
			params.put("zoneName", zoneName);

			String roleName = URLEncoder.encode(params.get("roleName").toString(), "UTF-8");
			params.put("roleName", roleName);

			Log.e("hz", "CREATE_ROLE:" + PackageUtils.mapToString(params));
			ControlModel.getInstance().getRequest(SdkConfig.ACTIONG_CREATE_ROLE,
					PackageUtils.mapToString(params) + "&" + "sign" + "=" + sign, new RequestCallback() {

						@Override
						public void onSuccess(String content) {
							Log.e("hz", "content:" + content);

						}

						@Override
						public void onFail(String error) {
						}

					});

		} catch (Exception e) {
			Log.e("hz", "createRole error!");
		}

	}

	/**
	 * Set only by the seven-argument pay and read by getPayOrderId for each order.
	 */
	private String callbackUrl = "";

}
