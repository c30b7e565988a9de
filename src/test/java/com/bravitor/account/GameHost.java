package com.bravitor.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bravitor.account.activity.LoginSDKActivity;
import com.bravitor.account.util.security.MD5Utils;
import com.u8.sdk.SdkConfig;

import demo.ExampleGame;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import server.AccountServer;

/**
 * The host's part for the tests and the example: the stand-in server, the game, and the answers
 * that the channel's screens and a user give.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {
	static AccountServer server;

	/** Starts ExampleGame, which configures and inits the library, with the server handing out sdkFlag. */
	static ExampleGame start(int sdkFlag) throws Exception {
		SdkConfig.initConfig(RuntimeEnvironment.getApplication());
		if (server == null) {
			server = new AccountServer(URI.create(SdkConfig.URL_LOGIN).getPort(), sdkFlag);
		}
		server.sdkFlag = sdkFlag;
		server.received.clear();
		return Robolectric.buildActivity(ExampleGame.class).setup().get();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		server = null;
	}

	/** What the server received on that action's path, oldest first. */
	static List<Map<String, String>> sent(String action) {
		synchronized (server.received) {
			return server.received.stream().filter(p -> p.get("path").endsWith("/" + action)).collect(Collectors.toList());
		}
	}

	/** The app no longer holds permission: Robolectric grants every permission that it requests. */
	static void deny(String permission) {
		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		info.requestedPermissions[Arrays.asList(info.requestedPermissions).indexOf(permission)] = "";
	}

	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** How often the game's callback printed name. */
	static long count(String name) {
		return ShadowLog.getLogsForTag("hz").stream().filter(l -> l.msg.startsWith(name + ": ")).count();
	}

	/** The latest answer that the game's callback printed for name, waiting for the first. */
	public static String answer(String name) {
		waitFor(() -> count(name) > 0);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("hz");
		for (int i = logs.size() - 1; ; i--) {
			if (logs.get(i).msg.startsWith(name + ": ")) {
				return logs.get(i).msg.substring(name.length() + 2);
			}
		}
	}

	/** What the channel's login screen hands back for a user, signed as the channel signs. */
	public static Intent channelLogin(String userId) {
		String account = "{\"user_id\":\"" + userId + "\"}";
		return new Intent().putExtra("user_name", "player").putExtra("user_id", userId).putExtra("user_session", "s1")
				.putExtra("signature_string", account).putExtra("game_signature", MD5Utils.md5(account));
	}

	/** The channel's screen that the game opened last answers; returns what it was opened with. */
	public static ShadowActivity.IntentForResult answerChannel(Activity game, int resultCode, Intent data) {
		ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
		shadowOf(game).receiveResult(request.intent, resultCode, data);
		return request;
	}

	/** Opens the own account screen that the game asked for. */
	public static LoginSDKActivity openScreen(Activity game) {
		return Robolectric.buildActivity(LoginSDKActivity.class, shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
	}

	/** A user types both fields and presses the button. */
	public static void press(LoginSDKActivity screen, String first, String second) {
		ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText(first);
		((EditText) form.getChildAt(1)).setText(second);
		form.getChildAt(2).performClick();
	}

	/** Once the screen ends, its result reaches the game. */
	public static void close(Activity game, LoginSDKActivity screen) {
		waitFor(screen::isFinishing);
		shadowOf(game).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	static String role(String type) {
		return "{\"type\":\"" + type + "\",\"gender\":\"女\",\"zoneid\":1,\"zonename\":\"一区\",\"roleid\":\"r1\","
				+ "\"rolename\":\"勇者\",\"rolelevel\":3,\"vip\":0,\"power\":100}";
	}
}
