/*
 * Holds process-wide settings as static fields. It has the three mode constants that YDAccount
 * compares with the switch reply's sdkFlag, and endpoint URLs that initConfig fills from the
 * ydConfig file. Until initConfig runs, every URL and game field stays an empty string.
 */
package com.u8.sdk;

import android.content.Context;

import com.u8.control.MutilChannelPackageUtils;

public class SdkConfig {
	
	public static String CHANNEL = "HTC";//分包渠道号
	/**
	 * Mode values 0, 1 and 2 must match the integers returned as sdkFlag. YDAccount's sdkMode
	 * starts at 0, so SDK_CHANNEL is in effect until that reply arrives.
	 */
	public static int SDK_CHANNEL = 0;//渠道
	public static int SDK_BRAVITOR = 1;//有点
	public static int SDK_CHANNEL_BRAVITOR = 2;//渠道和有点同时上线
	public static String URL_PAY = "";//支付地址
	public static String URL_LOGIN = "";//登录地址
	public static String ACTIONG_DEVICE_ACTIVE = "";//设备激活地址
	public static String ACTIONG_GETORDER = "";//获取订单号
	public static String ACTIONG_CREATE_ROLE = "";//创建角色
	public static String ACTIONG_GET_ACCOUNT = "";//获取手游用户信息
	public static String ACTIONG_FAIL_LOGIN = "";//登录失败
	public static String ACTIONG_REPORTLOGIN = "";//上报登录
	public static String ACTIONG_SDK_SWITCH = "";//SDK切换
	public static String ACTIONG_ACCOUNT_LOGIN = "";//有点账号登录
	public static String ACTIONG_REAL_NAME = "";//实名认证
	public static String GAME_NAME = "";//游戏名称
	public static String CP_GAME_CODE = "";//CP的游戏代码

	public static String FILE_NAME = "ydConfig";//Config配置文件名称

	/**
	 * Each action URL is its base URL with the configured path appended, so URL_PAY and URL_LOGIN
	 * must be read first. Only ACTIONG_GETORDER is built on URL_PAY; for example, base "A" plus
	 * path "B" gives "AB".
	 */
	public static void initConfig(Context context){
		URL_PAY = MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "URL_PAY");
		URL_LOGIN = MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "URL_LOGIN");
		ACTIONG_DEVICE_ACTIVE = URL_LOGIN+MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "ACTIONG_DEVICE_ACTIVE");
		ACTIONG_GETORDER = URL_PAY+MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "ACTIONG_GETORDER");
		ACTIONG_CREATE_ROLE = URL_LOGIN+MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "ACTIONG_CREATE_ROLE");
		ACTIONG_REPORTLOGIN = URL_LOGIN+MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "ACTIONG_REPORTLOGIN");
		ACTIONG_FAIL_LOGIN = URL_LOGIN+MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "ACTIONG_FAIL_LOGIN");
		ACTIONG_GET_ACCOUNT = URL_LOGIN+MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "ACTIONG_GET_ACCOUNT");
		ACTIONG_SDK_SWITCH = URL_LOGIN+MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "ACTIONG_SDK_SWITCH");
		ACTIONG_ACCOUNT_LOGIN = URL_LOGIN+MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "ACTIONG_ACCOUNT_LOGIN");
		ACTIONG_REAL_NAME = URL_LOGIN+MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "ACTIONG_REAL_NAME");
		GAME_NAME = MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "GAME_NAME");
		CP_GAME_CODE = MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "CP_GAME_CODE");
	}
}
