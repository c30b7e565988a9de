/*
 * Drives ExampleGame against AccountServer with sdkFlag 0 and checks what reaches the game's
 * callback, the server, preferences, files and the screens opened for result. Callback answers are
 * read back from the hz log through GameHost helpers. Server requests are read through sent, which
 * only sees requests made since the last start. Requests run on worker threads, so checks that
 * depend on them go through waitFor, which idles the main looper until the condition holds or ten
 * seconds pass.
 */
package com.bravitor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;

import com.bravitor.account.util.PreferenceUtils;
import com.bravitor.account.util.UserInfoUtils;
import com.bravitor.account.util.security.MD5Utils;
import com.jolo.sdk.JoloSDK;
import com.u8.sdk.SdkConfig;

import demo.ExampleGame;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** sdkFlag 0: every job through BraviTorSDK and the channel SDK. */
public class ChannelModeTest extends GameHost {

	@Test
	public void startUpSignsSwitchActivatesOnceAndStartsChannel() throws Exception {
		start(0);
		assertEquals("init success", answer("onInitResult"));
		Map<String, String> switchRequest = sent("sdkSwitch").get(0);
		// The switch request is signed like SignUtils.getSign with content {}: md5(appId + "{}" +
		// ext + openKey).
		assertEquals(MD5Utils.md5(ExampleGame.APP_ID + "{}" + switchRequest.get("ext") + ExampleGame.OPEN_KEY), switchRequest.get("sign"));
		// Activation is confirmed through the stored flag before requests are counted, because the
		// request runs in the background.
		waitFor(() -> PreferenceUtils.getPrefBoolean("is_device_active", false));
		assertEquals(1, sent("deviceActive").size());
		assertEquals("demo001", JoloSDK.gameCode);
		// A second start clears the server's record, and with the flag already stored, no
		// activation request is sent.
		start(0);
		waitFor(() -> count("onInitResult") == 2);
		assertTrue(sent("deviceActive").isEmpty());
		// Appending to the action path makes the server answer 404, so the repeated switch request
		// reports init fail with the raw error body.
		SdkConfig.ACTIONG_SDK_SWITCH += "Missing";
		YDAccount.getInstance().getSdkSwitchParam();
		waitFor(() -> count("onInitResult") == 3);
		assertEquals("init fail:{\"statusCode\":404,\"message\":\"no such path\"}", answer("onInitResult"));
	}

	@Test
	public void startUpWaitsForStoragePermission() throws Exception {
		// Without this, Robolectric would grant the permission at once and the game would never
		// ask for it.
		deny(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ExampleGame game = start(0);
		waitFor(() -> shadowOf(game).getLastRequestedPermission() != null);
		assertEquals(204, shadowOf(game).getLastRequestedPermission().requestCode);
		// Init holds back its answer until the permission result arrives.
		assertEquals(0, count("onInitResult"));
		// Even a denied answer lets init go on and report success.
		game.onRequestPermissionsResult(204, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("init success", answer("onInitResult"));
	}

	@Test
	public void loginReportsAndSavesAccount() throws Exception {
		ExampleGame game = start(0);
		answer("onInitResult");
		YDAccount.getInstance().login(game);
		// The channel login screen opens with request code 102, and answering it with a channel
		// login leads to onLoginResult.
		assertEquals(102, answerChannel(game, Activity.RESULT_OK, channelLogin("u1")).requestCode);
		JSONObject result = new JSONObject(answer("onLoginResult"));
		assertEquals("u1", result.getString("openId"));
		assertEquals("HTC", result.getString("channelId"));
		String uid = result.getString("uid");
		// The account is stored under the same uid in three places: cur_account, the
		// account_password map and the y_uid file in the yd folder.
		assertEquals(uid, new JSONObject(PreferenceUtils.getPrefString("cur_account", "")).getString("uid"));
		assertTrue(new JSONObject(PreferenceUtils.getPrefString("account_password", "")).has(uid));
		File file = new File(UserInfoUtils.getUserInfoPath(game), "y_uid");
		assertTrue(new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")).has(uid));
	}

	@Test
	public void refusedLoginReportShowsToast() throws Exception {
		ExampleGame game = start(0);
		answer("onInitResult");
		YDAccount.getInstance().login(game);
		// An empty user id makes the server refuse with 400; the game shows only a toast with the
		// code and message, and no login callback.
		answerChannel(game, Activity.RESULT_OK, channelLogin(""));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("登录异常 错误码:400  错误信息:openUserId missing", ShadowToast.getTextOfLatestToast());
		assertEquals(0, count("onLoginResult"));
	}

	@Test
	public void payBothOverloadsOpenChannelPay() throws Exception {
		ExampleGame game = start(0);
		answer("onInitResult");
		YDAccount.getInstance().pay(game, "o1", "gems", "g1", "p1", 600, "extra", "Gems");
		waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult pay = shadowOf(game).getNextStartedActivityForResult();
		// The channel pay screen opens with 103. The amount arrives as the string "600", and the
		// sign is the md5 of the content's game_order_id followed by o1.
		assertEquals(103, pay.requestCode);
		JSONObject content = new JSONObject(pay.intent.getStringExtra("content"));
		assertEquals("600", content.getString("amount"));
		assertEquals("p1", content.getString("product_id"));
		assertEquals(MD5Utils.md5(content.getString("game_order_id") + "o1"), pay.intent.getStringExtra("sign"));
		// The canceled answer ends the first payment before the overload with a callback URL is
		// tried.
		shadowOf(game).receiveResult(pay.intent, Activity.RESULT_CANCELED, null);
		YDAccount.getInstance().pay(game, "o2", "gems", "g1", "p1", 600, "extra", "Gems", "http://game/notify");
		waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
		// The second getOrder request carries the callback URL inside its json field.
		assertEquals("http://game/notify", new JSONObject(sent("getOrder").get(1).get("json")).getString("callbackUrl"));
	}

	@Test
	public void roleDataMapsTypeAndGenderAndSkipsUnknownType() throws Exception {
		start(0);
		answer("onInitResult");
		YDAccount.getInstance().submitExtraData(role("levelUp"));
		waitFor(() -> sent("createRole").size() == 1);
		// levelUp maps to actionType 2, and the gender 女 maps to "2".
		assertEquals("2", sent("createRole").get(0).get("actionType"));
		assertEquals("2", sent("createRole").get(0).get("gender"));
		YDAccount.getInstance().submitExtraData(role("quit"));
		YDAccount.getInstance().submitExtraData(role("1"));
		waitFor(() -> sent("createRole").size() == 2);
		// Only one more request is awaited after the two further reports, and it carries
		// actionType 0.
		assertEquals("0", sent("createRole").get(1).get("actionType"));
	}

	@Test
	public void logoutAnswerSwitchesAndLogsOut() throws Exception {
		ExampleGame game = start(0);
		answer("onInitResult");
		YDAccount.getInstance().logout(game);
		// The channel's logout screen opens with 109, and its OK answer yields one onSwitchAccount
		// and one onLogout.
		assertEquals(109, answerChannel(game, Activity.RESULT_OK, null).requestCode);
		assertEquals(1, count("onSwitchAccount"));
		assertEquals(1, count("onLogout"));
	}

	@Test
	public void exitConfirmFinishesAndOtherButtonOnlyCloses() throws Exception {
		ExampleGame game = start(0);
		answer("onInitResult");
		YDAccount.getInstance().exit();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the work the click posted before the dialog state is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(game.isFinishing());
		YDAccount.getInstance().exit();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the positive button finishes the game and kills the process.
		assertTrue(game.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void channelInfoAndAnalyticsStart() throws Exception {
		ExampleGame game = start(0);
		// getChannelInfo gives HTC, the same channelId that login answers carry.
		assertEquals("HTC", YDAccount.getInstance().getChannelInfo());
		YDAccount.getInstance().initDataEye(game, "d1");
		YDAccount.getInstance().initReYun(game, "r1");
		YDAccount.getInstance().initTouTiaoData(game, 7);
		// Each analytics init logs its id under hz, and the regex matches exactly those three
		// lines.
		assertEquals(3, ShadowLog.getLogsForTag("hz").stream()
				.filter(l -> l.msg.matches("(dataEyeId = d1|reYunAppKey: r1|touTiaoId = 7)")).count());
	}
}
