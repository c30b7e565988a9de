/*
 * Runs ExampleGame under Robolectric against the running stand-in account server and does only
 * the host's part: the channel's answer to its login screen, or typing on the own account screen
 * and pressing its button. Not a test: see the README for the command.
 */
package demo;

import static com.bravitor.account.GameHost.answer;
import static com.bravitor.account.GameHost.answerChannel;
import static com.bravitor.account.GameHost.channelLogin;
import static com.bravitor.account.GameHost.close;
import static com.bravitor.account.GameHost.openScreen;
import static com.bravitor.account.GameHost.press;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.bravitor.account.YDAccount;
import com.bravitor.account.activity.LoginSDKActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RunExample {

	@Test
	public void run() {
		ShadowLog.stream = System.out;
		ExampleGame game = Robolectric.buildActivity(ExampleGame.class).setup().get();
		answer("onInitResult");
		YDAccount.getInstance().login(game);
		if (shadowOf(game).peekNextStartedActivityForResult().requestCode == LoginSDKActivity.REQUEST_LOGIN) {
			LoginSDKActivity screen = openScreen(game);
			press(screen, "player01", "secret");
			close(game, screen);
		} else {
			answerChannel(game, Activity.RESULT_OK, channelLogin("10086"));
		}
		answer("onLoginResult");
	}
}
