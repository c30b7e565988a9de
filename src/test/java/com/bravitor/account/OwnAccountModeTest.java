/*
 * Drives the SDK through the demo game in the two modes: start-up with and without phone-state
 * permission, the own login and real-name screens, the floating account button, role reporting and
 * payment. Each test starts the game with a mode flag and reads the init answer before calling
 * further SDK methods. Some state outlives a single start: preferences such as cur_account,
 * role_info and is_device_active, and static fields such as YDAccount.isGetPre and
 * JoloSDK.gameCode. Tests therefore reset the static fields they depend on before asserting on
 * them.
 */
package com.bravitor.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bravitor.account.activity.LoginSDKActivity;
import com.bravitor.account.util.PreferenceUtils;
import com.jolo.sdk.JoloSDK;

import demo.ExampleGame;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** sdkFlag 1: the own account screen and YdPay; sdkFlag 2: both back ends. */
public class OwnAccountModeTest extends GameHost {

	/** Logs in on the own account screen as a user would; returns the login result. */
	private static JSONObject login(Activity game, String password) throws Exception {
		// Order matters here: the screen is looked for only after login(game) asked for it, and
		// the result is read only after close hands control back to the game.
		YDAccount.getInstance().login(game);
		LoginSDKActivity screen = openScreen(game);
		press(screen, "player01", password);
		close(game, screen);
		return new JSONObject(answer("onLoginResult"));
	}

	@Test
	public void startUpWithPhoneStateInitsAndActivates() throws Exception {
		start(1);
		assertEquals("init success", answer("onInitResult"));
		// Activation is checked with waitFor because deviceActive is not asserted at once, and the
		// count shows init was answered once, not again after activation.
		waitFor(() -> sent("deviceActive").size() == 1);
		assertEquals(1, count("onInitResult"));
	}

	@Test
	public void startUpWithoutPhoneStateAsksUnlessActivated() throws Exception {
		// isGetPre is a static field, so it is set here rather than left as an earlier test set
		// it.
		YDAccount.isGetPre = false;
		deny(Manifest.permission.READ_PHONE_STATE);
		ExampleGame game = start(1);
		waitFor(() -> shadowOf(game).getLastRequestedPermission() != null);
		// assertArrayEquals also checks order, so both permissions must be requested together and
		// in this order.
		String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		assertArrayEquals(asked, shadowOf(game).getLastRequestedPermission().requestedPermissions);
		assertEquals(0, count("onInitResult"));
		// 204 is the request code the SDK asked with, and 0 is PERMISSION_GRANTED for both
		// entries.
		game.onRequestPermissionsResult(204, asked, new int[] {0, 0});
		assertEquals("init success", answer("onInitResult"));
		waitFor(() -> PreferenceUtils.getPrefBoolean("is_device_active", false));
		// Phone state is still denied, but the device is already marked active, so the second
		// start answers init without requesting permissions.
		ExampleGame again = start(1);
		waitFor(() -> count("onInitResult") == 2);
		assertNull(shadowOf(again).getLastRequestedPermission());
	}

	@Test
	public void loginSucceedsCancelsAndIsRefused() throws Exception {
		ExampleGame game = start(1);
		answer("onInitResult");
		YDAccount.getInstance().login(game);
		LoginSDKActivity screen = openScreen(game);
		// An empty account gives the toast and leaves the screen open instead of finishing it.
		press(screen, "", "secret");
		assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		// Backing out of the screen reports code 100 rather than an account.
		screen.onBackPressed();
		close(game, screen);
		assertEquals(100, new JSONObject(answer("onLoginResult")).getInt("code"));
		JSONObject account = login(game, "secret");
		assertEquals("yd", account.getString("openId"));
		assertEquals(account.getString("uid"), new JSONObject(PreferenceUtils.getPrefString("cur_account", "")).getString("uid"));
		// The same account, player01, was first accepted with "secret", so "wrong" is refused with
		// code 400.
		JSONObject refused = login(game, "wrong");
		assertEquals(400, refused.getInt("code"));
		assertEquals("wrong password", refused.getString("msg"));
	}

	@Test
	public void bindRealNameAndLogout() throws Exception {
		ExampleGame game = start(1);
		answer("onInitResult");
		login(game, "secret");
		// Binding a game user id succeeds only while an account is logged in, and it is refused
		// after logout below.
		assertTrue(YDAccount.getInstance().bindGameUserId("g7"));
		YDAccount.getInstance().goRealName(game);
		LoginSDKActivity form = openScreen(game);
		// The 18-character id card passes the real-name check, and its characters 7 to 14 give the
		// birthday 19900307.
		press(form, "张三", "110105199003071234");
		close(game, form);
		assertEquals("19900307", new JSONObject(answer("onAuthenticationInfo")).getString("birthday"));
		JSONObject saved = new JSONObject(PreferenceUtils.getPrefString("cur_account", ""));
		assertEquals("1", saved.getString("authState"));
		assertEquals("g7", saved.getString("gameUserId"));
		YDAccount.getInstance().goRealName(game);
		form = openScreen(game);
		// "1234" is not 17 digits followed by a digit or X, so the request is refused.
		press(form, "张三", "1234");
		close(game, form);
		assertEquals("real name refused", answer("onAuthenticationInfo"));
		YDAccount.getInstance().logout(game);
		assertEquals(1, count("onSwitchAccount"));
		assertFalse(YDAccount.getInstance().bindGameUserId("g7"));
	}

	@Test
	public void accountButtonShowsOnResumeHidesOnPauseAndSwitches() throws Exception {
		// The switch callback is registered through a static method, so it is cleared before the
		// button is checked.
		LoginSDKActivity.registerSwitchUserCallback(null);
		deny(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ExampleGame game = start(1);
		waitFor(() -> shadowOf(game).getLastRequestedPermission() != null);
		// -1 is PERMISSION_DENIED, yet init is still answered after a storage refusal.
		game.onRequestPermissionsResult(204, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {-1});
		answer("onInitResult");
		login(game, "secret");
		YDAccount.getInstance().onResume(game);
		ViewGroup content = game.findViewById(android.R.id.content);
		// The button is taken to be the view added last to the content layout.
		View button = content.getChildAt(content.getChildCount() - 1);
		assertEquals(View.VISIBLE, button.getVisibility());
		YDAccount.getInstance().onPause(game);
		assertEquals(View.GONE, button.getVisibility());
		YDAccount.getInstance().onResume(game);
		// Clicking the button acts like a logout: it reports onSwitchAccount once and unbinds the
		// account.
		button.performClick();
		assertEquals(1, count("onSwitchAccount"));
		assertFalse(YDAccount.getInstance().bindGameUserId("g7"));
	}

	@Test
	public void roleDataIsSavedAndReportedWithOwnUid() throws Exception {
		ExampleGame game = start(1);
		answer("onInitResult");
		String uid = login(game, "secret").getString("uid");
		// The role string is stored verbatim, and the createRole report carries the uid returned
		// at login.
		YDAccount.getInstance().submitExtraData(role("createRole"));
		assertEquals(role("createRole"), PreferenceUtils.getPrefString("role_info", ""));
		waitFor(() -> sent("createRole").size() == 1);
		assertEquals(uid, sent("createRole").get(0).get("uid"));
	}

	@Test
	public void payAnswersOrderStateAndRefusal() throws Exception {
		ExampleGame game = start(1);
		answer("onInitResult");
		// An order is answered with a not-paid message, and the last argument travels as payTitle
		// in the order json.
		YDAccount.getInstance().pay(game, "o1", "gems", "g1", "p1", 600, "extra", "Gems");
		assertTrue(answer("onPayResult").endsWith("is not paid"));
		assertEquals("Gems", new JSONObject(sent("getOrder").get(0).get("json")).getString("payTitle"));
		// An empty order number does not match the orderNo pattern, which needs at least one
		// character, so the order is refused; its answer comes later, hence the wait.
		YDAccount.getInstance().pay(game, "", "gems", "g1", "p1", 600, "extra", "Gems", "http://game/notify");
		waitFor(() -> count("onPayResult") == 2);
		assertEquals("orderNo missing", answer("onPayResult"));
	}

	@Test
	public void mixedModeStartsBothLogsInThroughChannelAndPaysThroughYdPay() throws Exception {
		// gameCode is static, so it is cleared to prove that this start set it.
		JoloSDK.gameCode = null;
		ExampleGame game = start(2);
		// Each back end answers init, giving two answers.
		waitFor(() -> count("onInitResult") == 2);
		assertEquals("demo001", JoloSDK.gameCode);
		YDAccount.getInstance().login(game);
		// Login goes through the channel screen under request code 102, and openId is the channel
		// user.
		assertEquals(102, answerChannel(game, Activity.RESULT_OK, channelLogin("u2")).requestCode);
		assertEquals("u2", new JSONObject(answer("onLoginResult")).getString("openId"));
		YDAccount.getInstance().pay(game, "o3", "gems", "g1", "p1", 600, "extra", "Gems");
		assertTrue(answer("onPayResult").endsWith("is not paid"));
		// Payment goes through YdPay, so no channel pay screen is started.
		assertNull(shadowOf(game).peekNextStartedActivityForResult());
	}

	@Test
	public void mixedModeWithoutPhoneStateStartsOnceWhenAsked() throws Exception {
		deny(Manifest.permission.READ_PHONE_STATE);
		ExampleGame game = start(2);
		waitFor(() -> shadowOf(game).getLastRequestedPermission() != null);
		// gameCode is cleared after the request but before the answer, so it staying null shows
		// that the channel is not initialised again once permissions are refused.
		JoloSDK.gameCode = null;
		game.onRequestPermissionsResult(204, shadowOf(game).getLastRequestedPermission().requestedPermissions, new int[] {-1, -1});
		waitFor(() -> count("onInitResult") == 2);
		// Idling the main looper runs any posted work, so a late second start would show up in the
		// asserts below.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(JoloSDK.gameCode);
		assertEquals(2, count("onInitResult"));
	}
}
