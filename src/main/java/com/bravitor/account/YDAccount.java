/*
 * Routes game calls to one of three back ends chosen at run time. The mode integer sdkMode,
 * fetched from the switch endpoint during init, sends each call to the BraviTorSDK singleton (mode
 * 0), to LoginSDKActivity and YdPay (mode 1), or to a mix of both (mode 2). init must run first,
 * because it stores the activity, keys, callback and main-thread handler that every other method
 * reads. Once the mode arrives, a storage permission check either posts message 0 to the handler
 * or requests permission with code 204, and that result returns through
 * onRequestPermissionsResult.
 */
package com.bravitor.account;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.u8.control.ControlModel;
import com.u8.control.PackageUtils;
import com.u8.control.RequestCallback;
import com.u8.control.SignUtils;
import com.u8.sdk.SdkConfig;
import com.bravitor.account.activity.LoginSDKActivity;
import com.bravitor.account.activity.YdPay;
import com.bravitor.account.listener.OnYdPayListener;
import com.bravitor.account.listener.YDAccountCallback;
import com.bravitor.account.listener.YDAccountModel;
import com.bravitor.account.listener.YDAccountSwitchCallback;
import com.bravitor.account.util.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class YDAccount{
	
	private static YDAccount instance;
	/**
	 * One-shot guard for initChannel, read and set only in onRequestPermissionsResult; the
	 * initChannel calls in initMySDK do not touch it.
	 */
	public static boolean isGetPre = false;
	/**
	 * Holds the mode from sdkFlag. It is 0 until the switch reply arrives, so any call made
	 * earlier takes the SDK_CHANNEL path.
	 */
	private int sdkMode = 0;
	public static String ydAppId;
	public static String ydOpenKey;
	public static YDCallBack mYDCallBack;
	public static Activity ydActivity;
	public  String curYdUserId;
	public PackageManager packageManager;
	public String packageName;
	/**
	 * Main-looper handler created in init. Message 0 runs the mode-specific start-up on the main
	 * thread, whichever thread posts it.
	 */
	Handler mhandle;


	private YDAccount() {}
	
	public static YDAccount getInstance() {
		if (instance == null) {
			instance = new YDAccount();
		}

		return instance;
	}

	public void onStart() {
		if(sdkMode == SdkConfig.SDK_CHANNEL){

		}
	}

	public void onStop() {
		if(sdkMode == SdkConfig.SDK_CHANNEL){

		}
	}

	public void onDestroy() {
		if(sdkMode == SdkConfig.SDK_CHANNEL){

		}
	}
	
	public void onNewIntent(Intent intent) {
    	if(sdkMode == SdkConfig.SDK_CHANNEL){

    	}
    }

	public void onRestart() {
		if(sdkMode == SdkConfig.SDK_CHANNEL){

		}
	}

	/**
	 * Every known mode shows the same confirmation dialog; any other sdkMode value does nothing.
	 */
	public void exit() {
		if(sdkMode == SdkConfig.SDK_CHANNEL ||sdkMode == SdkConfig.SDK_CHANNEL_BRAVITOR){
			exitDialog();
		}else if(sdkMode == SdkConfig.SDK_BRAVITOR){
			exitDialog();
		}
	}

	
	public String getChannelInfo() {
		return SdkConfig.CHANNEL;
	}

	/**
	 * In mode 1 the role JSON is saved under role_info and passed to createRole with curYdUserId,
	 * which stays null until a mode-1 login succeeds. Modes 0 and 2 forward it both as user info
	 * and as a create-role event.
	 */
	public void submitExtraData(String userInfo) {
		Log.e("hz","userInfo:"+userInfo);
		if(sdkMode == SdkConfig.SDK_CHANNEL ||sdkMode == SdkConfig.SDK_CHANNEL_BRAVITOR){
			BraviTorSDK.getInstance().submitUserInfor(userInfo);
			BraviTorSDK.getInstance().onEventCreateRole(userInfo);
		}else if(sdkMode == SdkConfig.SDK_BRAVITOR){
			PreferenceUtils.setPrefString("role_info",userInfo);
			YdPay.getInstance().createRole(curYdUserId,userInfo);
		}
	}

	/**
	 * Request code 204 comes from two places: the storage request after the switch reply, and the
	 * phone-state plus storage request in initMySDK. The storage request, and any 204 in mode 0,
	 * resumes start-up by posting message 0, whatever grantResults hold. In modes 1 and 2
	 * initMySDK's request takes the second branch, so start-up does not run again.
	 */
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		Log.e("hz","grantResults = "+grantResults);
		Log.e("hz","requestCode = "+requestCode);
		Log.e("hz","permissions = "+permissions);
		if(sdkMode == SdkConfig.SDK_CHANNEL ||!Arrays.asList(permissions).contains(Manifest.permission.READ_PHONE_STATE)){
			if(requestCode == 204){
				mhandle.sendEmptyMessage(0);
			}
		}else if(sdkMode == SdkConfig.SDK_BRAVITOR ||sdkMode == SdkConfig.SDK_CHANNEL_BRAVITOR) {
			// initMySDK's 204 result initialises the channel once and reports init success
			// without posting message 0.
			if (requestCode == 204) {
				if(!isGetPre) {
					isGetPre = true;
					YdPay.getInstance().initChannel(ydActivity,ydAppId,ydOpenKey);
				}
				if(mYDCallBack != null){
					mYDCallBack.onInitResult("init success");
				}
			}
			// Covers responses that list READ_PHONE_STATE under other request codes. For a 204
			// response the block above has already set isGetPre, so no second initChannel call
			// happens.
			for (int i = 0; i < permissions.length; i++) {
				Log.e("hz",permissions[i]);
				if (permissions[i].equals("android.permission.READ_PHONE_STATE")){
					if(!isGetPre) {
						isGetPre = true;
						Log.e("hz","permissions :"+isGetPre);
						YdPay.getInstance().initChannel(ydActivity,ydAppId,ydOpenKey);
					}
				}
			}
		}
	}
	/**
	 * Sends appID plus URL-encoded json, ext and sign to ACTIONG_SDK_SWITCH. The sign is computed
	 * over the unencoded "{}" and ext, so SdkConfig.initConfig must already have filled the URL.
	 */
	public void getSdkSwitchParam() {
		String ext = BraviTorSDK.getInstance().getExtInfo(ydActivity);
		String content = "{}";
		HashMap<String, String> reqMap = new HashMap<>();
		try {
			//put appID
			reqMap.put("appID", ydAppId);
			//put json
			reqMap.put("json", URLEncoder.encode(content, "UTF-8"));
			//put ext
			reqMap.put("ext", URLEncoder.encode(ext, "UTF-8"));
			//put sign
			reqMap.put("sign", URLEncoder.encode(SignUtils.getSign(ydAppId,content,ext,ydOpenKey), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ControlModel.getInstance().getRequest(SdkConfig.ACTIONG_SDK_SWITCH, PackageUtils.mapToString(reqMap),
				new RequestCallback() {
					@Override
					public void onSuccess(String content) {
						Log.e("hz","SWITCH:"+content);
						try {
							JSONObject contentObj = new JSONObject(content);
							// A reply such as {"sdkFlag":1} sets sdkMode to 1 before the
							// permission check, so a later 204 result is handled for mode 1. A
							// missing sdkFlag throws JSONException, which leaves sdkMode
							// unchanged and reports the reply to the game as an init failure.
							sdkMode = contentObj.getInt("sdkFlag");
							int per = packageManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName);
							// When storage is already granted, start-up continues at once
							// through message 0.
							if (PackageManager.PERMISSION_DENIED == per){
								ActivityCompat.requestPermissions(ydActivity,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										204);
							}else{
								mhandle.sendEmptyMessage(0);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mYDCallBack.onInitResult("init fail:" + content);
						}
					}

					@Override
					public void onFail(String error) {
						mYDCallBack.onInitResult("init fail:" + error);
					}
				});
	}

	public void init(Activity activity,final String appId,String openKey,YDCallBack ydCallBack) {
		ydActivity = activity;
		packageManager = ydActivity.getPackageManager();
		mYDCallBack = ydCallBack;
		ydAppId = appId;
		ydOpenKey = openKey;
		packageName = ydActivity.getPackageName();
		mhandle = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				int code = msg.what;
				if(code == 0){
					// Mode 0 reports success before starting the channel SDK, and mode 1 lets
					// initMySDK report it. Mode 2 does both, so onInitResult can fire twice in
					// that mode.
					if(sdkMode == SdkConfig.SDK_CHANNEL){
						mYDCallBack.onInitResult("init success");
						BraviTorSDK.getInstance().initSDK(ydActivity,mYDCallBack);
					}else if(sdkMode == SdkConfig.SDK_BRAVITOR){
						initMySDK();
						LoginSDKActivity.registerSwitchUserCallback(new YDAccountSwitchCallback() {
							@Override
							public void callback(YDAccountModel curAccountInfo) {
								mYDCallBack.onSwitchAccount();
							}
						});
					}else if(sdkMode == SdkConfig.SDK_CHANNEL_BRAVITOR){
						mYDCallBack.onInitResult("init success");
						BraviTorSDK.getInstance().initSDK(ydActivity,mYDCallBack);
						initMySDK();
						LoginSDKActivity.registerSwitchUserCallback(new YDAccountSwitchCallback() {
							@Override
							public void callback(YDAccountModel curAccountInfo) {
								mYDCallBack.onSwitchAccount();
							}
						});
					}

				}
			}
		};
		getSdkSwitchParam();
	}

	/**
	 * Mode-1 start-up. Without phone-state permission, a device already marked is_device_active
	 * initialises at once; otherwise both permissions are requested with code 204. With the
	 * permission granted, it initialises and reports success, then asks for any missing storage
	 * permission with code 205.
	 */
	public void initMySDK(){
		int per = packageManager.checkPermission(Manifest.permission.READ_PHONE_STATE, packageName);
		if (PackageManager.PERMISSION_DENIED == per){
			// Preferences are initialised here so getPrefBoolean can read the activation flag.
			PreferenceUtils.initPreferenceUtils(ydActivity);
			if(!PreferenceUtils.getPrefBoolean("is_device_active",false)){
				ActivityCompat.requestPermissions(ydActivity,
						new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
						204);
				Log.e("hz","npp:");
			}else{
				YdPay.getInstance().initChannel(ydActivity,ydAppId,ydOpenKey);
				mYDCallBack.onInitResult("init success");
				Log.e("hz","nopp:init");
			}

		}else{
			YdPay.getInstance().initChannel(ydActivity,ydAppId,ydOpenKey);
			mYDCallBack.onInitResult("init success");
			Log.e("hz","hpp:");
			int per_WRITE_EXTERNAL_STORAGE = packageManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName);
			if (PackageManager.PERMISSION_DENIED == per_WRITE_EXTERNAL_STORAGE){
				Log.e("hz","hpp:WRITE_EXTERNAL_STORAGE");
				ActivityCompat.requestPermissions(ydActivity,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						205);
			}

		}

	}

	public void initDataEye(Activity activity, String  dataEyeId){
		Log.e("hz","dataEyeId = "+dataEyeId);
	}

	public void initReYun(Activity activity, String  reYunId){
		Log.e("hz","reYunAppKey: "+reYunId);
	}

	public void initTouTiaoData(Activity activity, int  touTiaoId){
		Log.e("hz","touTiaoId = "+touTiaoId);
	}

	/**
	 * Modes 0 and 2 log in through the channel SDK. Mode 1 opens LoginSDKActivity and turns each
	 * outcome into a JSON string for onLoginResult.
	 */
	public void login(Activity activity) {
		Log.e("hz","login:");
		if(sdkMode == SdkConfig.SDK_CHANNEL ||sdkMode == SdkConfig.SDK_CHANNEL_BRAVITOR){
			BraviTorSDK.getInstance().login();
		}else if(sdkMode == SdkConfig.SDK_BRAVITOR) {
			LoginSDKActivity.login(activity, ydAppId, ydOpenKey, new YDAccountCallback() {
				@Override
				public void onSuccess(int type, YDAccountModel account) {
					// Success JSON has openId fixed to "yd" and channelId set from
					// SdkConfig.CHANNEL. The uid is also kept in curYdUserId for submitExtraData,
					// and if a put fails the fields added so far are still sent.
					JSONObject obj = new JSONObject();
					try {
						obj.put("uid", account.uid);
						obj.put("key", account.accountName);
						obj.put("birthday", account.birthday);
						obj.put("authState", account.authState);
						obj.put("openId", "yd");
						obj.put("channelId", SdkConfig.CHANNEL);
						obj.put("token", account.getToken());
						curYdUserId = account.uid;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mYDCallBack.onLoginResult(obj.toString());
				}

				@Override
				public void onCancel() {
					JSONObject obj = new JSONObject();
					try {
						// Cancellation is reported as code 100, in the same code and msg shape
						// that onError uses.
						obj.put("code", 100);
						obj.put("msg", "cancel login");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mYDCallBack.onLoginResult(obj.toString());
				}

				@Override
				public void onError(int type, final int errorCode, final String errorMsg) {
					JSONObject obj = new JSONObject();
					try {
						obj.put("code", errorCode);
						obj.put("msg", errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mYDCallBack.onLoginResult(obj.toString());
				}

				@Override
				public void onResult(String msg) {
					mYDCallBack.onAuthenticationInfo(msg);
				}
			});
		}
	}

	/**
	 * Only mode 1 has a real-name flow, and its outcome reaches the game only through
	 * onAuthenticationInfo.
	 */
	public void goRealName(Activity activity) {
		if(sdkMode == SdkConfig.SDK_CHANNEL ||sdkMode == SdkConfig.SDK_CHANNEL_BRAVITOR){

		}else if(sdkMode == SdkConfig.SDK_BRAVITOR) {
			LoginSDKActivity.realNameAuthentication(ydActivity, new YDAccountCallback() {
				@Override
				public void onSuccess(int type, YDAccountModel account) {

				}

				@Override
				public void onCancel() {

				}

				@Override
				public void onError(int type, final int errorCode, final String msg) {

				}

				@Override
				public void onResult(final String msg) {
					mYDCallBack.onAuthenticationInfo(msg);
				}
			});
		}
	}

	/**
	 * Results go to whichever back end owns the current mode, so sdkMode must still match the one
	 * that started the activity.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(sdkMode == SdkConfig.SDK_CHANNEL ||sdkMode == SdkConfig.SDK_CHANNEL_BRAVITOR){
			BraviTorSDK.getInstance().onActivityResult(requestCode, resultCode, data);
		}else if(sdkMode == SdkConfig.SDK_BRAVITOR) {
			LoginSDKActivity.gameActivityResult(requestCode, resultCode, data);
		}
	}

	public void onPause(Activity activity) {
		if(sdkMode == SdkConfig.SDK_CHANNEL ||sdkMode == SdkConfig.SDK_CHANNEL_BRAVITOR){

		}else if(sdkMode == SdkConfig.SDK_BRAVITOR) {
			LoginSDKActivity.pause(activity);
		}
	}

	public void onResume(Activity activity) {
		if(sdkMode == SdkConfig.SDK_CHANNEL ||sdkMode == SdkConfig.SDK_CHANNEL_BRAVITOR){

		}else if(sdkMode == SdkConfig.SDK_BRAVITOR) {
			LoginSDKActivity.resume(activity);
		}
	}

	public void logout(Activity activity) {
		if(sdkMode == SdkConfig.SDK_CHANNEL ||sdkMode == SdkConfig.SDK_CHANNEL_BRAVITOR){
			BraviTorSDK.getInstance().loginout();
		}else if(sdkMode == SdkConfig.SDK_BRAVITOR) {
			LoginSDKActivity.logout(activity);
			// A mode-1 logout also fires onSwitchAccount, so the game hears about it as an account
			// switch.
			mYDCallBack.onSwitchAccount();
		}
	}

	/**
	 * Returns false in modes 0 and 2 and for unknown modes; only mode 1 binds.
	 */
	public boolean bindGameUserId(String gameUserId) {
		if(sdkMode == SdkConfig.SDK_CHANNEL ||sdkMode == SdkConfig.SDK_CHANNEL_BRAVITOR){

		}else if(sdkMode == SdkConfig.SDK_BRAVITOR) {
		return LoginSDKActivity.bindGameUserId(gameUserId);
		}
		return false;
	}

	/**
	 * Routing here differs from login: mode 2 pays through YdPay, not the channel SDK. This
	 * overload passes an empty callback URL, and only the message, not the status code, reaches
	 * onPayResult.
	 */
	public void pay(Context ctx, String orderId, String orderName, String userId, String productNo, int price, String userpara, String payTitle) {
		if(sdkMode == SdkConfig.SDK_CHANNEL){
			BraviTorSDK.getInstance().pay(orderId,orderName,userId,productNo,price,userpara);
		}else if(sdkMode == SdkConfig.SDK_BRAVITOR || sdkMode == SdkConfig.SDK_CHANNEL_BRAVITOR){
			YdPay.getInstance().pay(ctx,orderId,orderName,userId,productNo,price,userpara,payTitle,"",new OnYdPayListener() {
				@Override
				public void onPayResult(int statusCode, String message) {
					mYDCallBack.onPayResult(message);
				}
			});
		}
	}

	public void pay(Context ctx, String orderId, String orderName, String userId, String productNo, int price, String userpara, String payTitle,String callbackUrl) {
		if(sdkMode == SdkConfig.SDK_CHANNEL){
			BraviTorSDK.getInstance().pay(orderId,orderName,userId,productNo,price,userpara,callbackUrl);
		}else if(sdkMode == SdkConfig.SDK_BRAVITOR || sdkMode == SdkConfig.SDK_CHANNEL_BRAVITOR){
			YdPay.getInstance().pay(ctx, orderId, orderName, userId, productNo, price,userpara, payTitle,callbackUrl, new OnYdPayListener() {
				@Override
				public void onPayResult(int statusCode, String message) {
					mYDCallBack.onPayResult(message);
				}
			});
		}
	}

	/**
	 * Builds the dialog on the stored ydActivity, so init must have run. Confirming finishes the
	 * activity and then kills the process; the negative button only dismisses the dialog.
	 */
	public void exitDialog(){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ydActivity);
		dialogBuilder.setTitle("是否退出游戏");
		dialogBuilder.setMessage("大佬再玩一会吧 ~~~");
		dialogBuilder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ydActivity.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		dialogBuilder.setNegativeButton("再玩一会", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialogBuilder.create().show();
	}
}
