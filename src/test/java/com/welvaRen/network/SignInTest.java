/*
 * Drives sign-in end to end through the real login screens against stub file, auth and platform
 * servers on ports 80, 8001 and 8002, plus a config server on 8000 where a test needs one. Each
 * test opens screens from the intents the SDK starts, types into their fields and clicks, then
 * polls AppleJuice until the login state is connected or an expected toast appears. Between them
 * the tests cover password, email and saved-ticket sign-in, the verification-code screen,
 * cancelling, bad input, a redirecting front server, ticket renewal and falling back to a fetched
 * config.
 */
package com.welvaRen.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tencent.game.qqrestaurantmini.QQRestaurant;
import com.tencent.game.qqrestaurantmini.R;
import com.welvaRen.AJAutoLogin;
import com.welvaRen.AJLogin;
import com.welvaRen.AJLoginCheck;
import com.welvaRen.AppleJuice;
import com.welvaRen.SdkTestSupport;
import com.welvaRen.api.AJAuthService;
import com.welvaRen.api.AppleJuiceService;
import com.welvaRen.db.AJSQLLite;
import com.welvaRen.ui.AJHomePage;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.servers.AuthServer;
import stubs.servers.ConfigServer;
import stubs.servers.FileServer;
import stubs.servers.PlatformServer;
import stubs.servers.TcpServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private FileServer files;
	private AuthServer auth;
	private PlatformServer platform;
	private QQRestaurant game;

	@Before
	public void setUp() throws Exception {
		files = new FileServer(80, 1000000);
		// Account 10001 also answers to an email address; 10002 is the account the
		// verification-code test signs in with.
		auth = new AuthServer(8001, files, 3000).addAccount(10001, "chef@mail.example", "pass", false)
				.addAccount(10002, null, "secret", true);
		platform = new PlatformServer(8002, auth, java.util.Collections.<Long>emptySet());
		SdkTestSupport.initialize();
		// The game's activity is what LaunchAJ is called on and what reports the uin and whether
		// the player is still in the SDK screens.
		game = Robolectric.buildActivity(QQRestaurant.class).setup().get();
	}

	@After
	public void tearDown() throws Exception {
		files.close();
		auth.close();
		platform.close();
	}

	private static <T extends Activity> T opened(Class<T> screen) {
		// getNextStartedActivity removes the intent it returns, so successive calls walk through
		// the screens in the order they were started.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Building the screen from that intent passes along the extras the SDK put on it.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static AJLogin signIn(String account, String password) {
		AJLogin login = opened(AJLogin.class);
		type(login, R.id.aj_login_edit_account, account);
		type(login, R.id.aj_login_edit_password, password);
		login.findViewById(R.id.aj_login_loginImage).performClick();
		return login;
	}

	private static void waitUntilConnected() throws Exception {
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppleJuice.GetInstance().GetLoginState() == AppleJuice.AJLoginState.AJLoginStateConnected;
			}
		});
	}

	private static void waitForToast(final String text) throws Exception {
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void anAccountSignsInAndLogsInToThePlatform() throws Exception {
		game.LaunchAJ(0);
		// Idling runs the main looper's queued work so the login screen has been started before it
		// is looked for.
		shadowOf(Looper.getMainLooper()).idle();
		AJLogin login = signIn("10001", "pass");
		waitUntilConnected();

		// Once connected, the game sees the uin and is no longer in the SDK, the login screen
		// finishes and automatic sign-in is available.
		assertEquals("10001", game.getUin());
		assertFalse(game.isInAJ());
		assertTrue(login.isFinishing());
		assertEquals(AppleJuice.AJAuthState.AJAuthStateAuthorized, AppleJuice.GetInstance().GetAuthState());
		assertTrue(AppleJuice.GetInstance().CanAutoAuth());

		// another install signs in as another device
		final String device = auth.lastDevice;
		// Clearing the AJConfig preferences is what the test expects to make the next sign-in
		// report a new device to the auth server, which the wait below checks.
		RuntimeEnvironment.getApplication().getSharedPreferences("AJConfig", 0).edit().clear().commit();
		AppleJuiceService.Logout(true);
		AJAuthService.LaunchAuthView(true, 2110977L, false);
		signIn("10001", "pass");
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !device.equals(auth.lastDevice);
			}
		});
	}

	@Test
	public void anEmailAccountSignsInAndItsChoicesAreStored() throws Exception {
		AJAuthService.LaunchAuthView(true, 2110977L, false);
		AJLogin login = opened(AJLogin.class);
		// Clicks on the auto-login and remember-password toggles; the reloaded record shows both
		// choices end up off.
		login.findViewById(R.id.aj_login_autoLoginImage).performClick();
		login.findViewById(R.id.aj_login_rememberPassImage).performClick();
		type(login, R.id.aj_login_edit_account, "chef@mail.example");
		type(login, R.id.aj_login_edit_password, "pass");
		login.findViewById(R.id.aj_login_loginImage).performClick();
		waitUntilConnected();
		// Signing in by email still resolves to uin 10001.
		assertEquals(10001, AppleJuice.GetInstance().m_Uin);

		// Re-initialising and loading reads back what the sign-in saved.
		SdkTestSupport.initialize();
		AJSQLLite.LoadUserInfo();
		AppleJuice stored = AppleJuice.GetInstance();
		assertEquals("chef@mail.example", stored.m_account);
		assertFalse(stored.m_authAuth);
		assertFalse(stored.m_savePassword);
		assertFalse(stored.CanAutoAuth());
	}

	@Test
	public void savedTicketsSignInBehindTheLoggingInScreen() throws Exception {
		AJAuthService.LaunchAuthView(true, 2110977L, false);
		// The first sign-in saves tickets; after re-initialising, the auth view opens AJAutoLogin
		// instead of the login form and connects with no typing.
		signIn("10001", "pass");
		waitUntilConnected();

		SdkTestSupport.initialize();
		AJAuthService.LaunchAuthView(true, 2110977L, false);
		AJAutoLogin waiting = opened(AJAutoLogin.class);
		waitUntilConnected();
		assertEquals(10001, AppleJuice.GetInstance().m_Uin);
		assertTrue(waiting.isFinishing());
	}

	@Test
	public void aMarkedAccountAnswersTheVerificationCode() throws Exception {
		AJAuthService.LaunchAuthView(true, 2110977L, false);
		signIn("10002", "secret");
		// The marked account is not connected straight away; the SDK starts another screen
		// instead, which must be AJLoginCheck.
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		final AJLoginCheck check = opened(AJLoginCheck.class);
		final ImageView image = (ImageView) check.findViewById(R.id.aj_logincheck_checkImageView);
		// Clicks wait until the verification image has loaded, so each attempt below is made
		// against a shown code.
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return image.getDrawable() != null;
			}
		});

		// An empty code is caught on the screen itself with a toast; a wrong one comes back later
		// as a different toast once the reply arrives.
		check.findViewById(R.id.aj_login_loginImage).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		type(check, R.id.aj_logincheck_checkEditText, "wrong");
		check.findViewById(R.id.aj_login_loginImage).performClick();
		waitForToast("输入验证码有误，请重试");

		// codeShownTo gives the code the stub issued for that account, so this attempt succeeds.
		type(check, R.id.aj_logincheck_checkEditText, auth.codeShownTo(10002));
		check.findViewById(R.id.aj_login_loginImage).performClick();
		waitUntilConnected();
		assertEquals(10002, AppleJuice.GetInstance().m_Uin);
		assertTrue(check.isFinishing());
	}

	@Test
	public void aVerificationImageThatFailsToLoadStopsItsSpinner() throws Exception {
		// The image at this address cannot be loaded in the test, so the spinner has to be hidden
		// on failure as well.
		Intent intent = new Intent().putExtra("IMAGEURL", "http://downloads.example/verify/none.png");
		final AJLoginCheck check = Robolectric.buildActivity(AJLoginCheck.class, intent).setup().get();
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return check.findViewById(R.id.aj_logincheck_progressBar).getVisibility() == View.GONE;
			}
		});
	}

	/** On a device the receiver hears the broadcast with the screen that registered it as its context. */
	@Test
	public void theExitBroadcastClosesTheVerificationScreen() {
		Intent intent = new Intent().putExtra("IMAGEURL", "http://downloads.example/verify/none.png");
		AJLoginCheck check = Robolectric.buildActivity(AJLoginCheck.class, intent).create().get();
		// The action is the app package name plus .ExitListenerReceiver; every receiver registered
		// for it is called directly with the screen as context.
		Intent exit = new Intent(RuntimeEnvironment.getApplication().getPackageName() + ".ExitListenerReceiver");
		for (android.content.BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(exit)) {
			receiver.onReceive(check, exit);
		}
		assertTrue(check.isFinishing());
	}

	@Test
	public void backCancelsTheSignIn() {
		game.LaunchAJ(0);
		shadowOf(Looper.getMainLooper()).idle();
		AJLogin login = opened(AJLogin.class);
		// Back on the login screen finishes it, tells the game the player quit the SDK and leaves
		// the auth state at none.
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		assertTrue(login.isFinishing());
		assertTrue(game.isQuitFromAJ());
		assertEquals(AppleJuice.AJAuthState.AJAuthStateNone, AppleJuice.GetInstance().GetAuthState());
	}

	@Test
	public void emptyFieldsAndAWrongPasswordStayOnTheLoginScreen() throws Exception {
		AJAuthService.LaunchAuthView(true, 2110977L, false);
		AJLogin login = signIn("10001", "");
		// An empty password is refused locally with a toast, and AJMconnService is never opened.
		assertEquals("请输入帐号和密码", ShadowToast.getTextOfLatestToast());
		assertFalse(AJMconnService.GetInstance().IsOpen());

		type(login, R.id.aj_login_edit_password, "nope");
		login.findViewById(R.id.aj_login_loginImage).performClick();
		// A wrong password comes back as the WRONG_PASSWORD description; the screen stays open
		// with its loading layout hidden again.
		waitForToast(AJErrorNo.sGetErrorDescription(AJErrorNo.AJ_ERROR_WRONG_PASSWORD));
		assertFalse(login.isFinishing());
		assertEquals(android.view.View.INVISIBLE, login.findViewById(R.id.aj_login_loadinglayout).getVisibility());
		assertEquals(AppleJuice.AJAuthState.AJAuthStateNone, AppleJuice.GetInstance().GetAuthState());
	}

	@Test
	public void aFrontServerRedirectsTheSignIn() throws Exception {
		// The accounts move to port 9001 and a front server on 8001 only redirects, so reaching
		// the connected state shows the client followed the redirect.
		auth.close();
		TcpServer moved = auth.alsoListenOn(9001);
		AuthServer front = AuthServer.redirectTo(8001, 9001);
		try {
			AJAuthService.LaunchAuthView(true, 2110977L, false);
			signIn("10001", "pass");
			waitUntilConnected();
		} finally {
			front.close();
			moved.close();
		}
	}

	@Test
	public void expiredTicketsAreRenewedBeforeTheScreenOpens() throws Exception {
		AJAuthService.LaunchAuthView(true, 2110977L, false);
		signIn("10001", "pass");
		waitUntilConnected();
		// After logging out, the 3.1-second pause lets the saved tickets expire, so LaunchMainView
		// has to renew them and reconnect before it starts AJHomePage.
		AJTconndService.GetInstance().LogOut();
		Thread.sleep(3100);

		AppleJuiceService.LaunchMainView();
		waitUntilConnected();
		assertEquals(AJHomePage.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFetchedConfigNamingTheSameHostEndsTheSignIn() throws Exception {
		// With no auth server, the fetched config names the same host and port that just failed,
		// so there is nothing new to try and the sign-in ends with the config-failed message.
		auth.close();
		ConfigServer config = new ConfigServer(8000, "<root><gameID>2110977</gameID><authHost>auth.aj.example</authHost>"
				+ "<authPort>8001</authPort></root>");
		try {
			AJAuthService.LaunchAuthView(true, 2110977L, false);
			signIn("10001", "pass");
			waitForToast(AJErrorNo.sGetErrorDescription(AJErrorNo.AJ_ERROR_CONFIG_FAILED));
			assertEquals(AppleJuice.AJAuthState.AJAuthStateNone, AppleJuice.GetInstance().GetAuthState());
		} finally {
			config.close();
		}
	}

	@Test
	public void aRefusedSignInFetchesTheConfigAndTriesTheNewHost() throws Exception {
		AJAuthService.LaunchAuthView(true, 2110977L, false);
		signIn("10001", "pass");
		waitUntilConnected();
		// The first sign-in stores tickets; then the auth server moves to 9001 and the config
		// server advertises that port.
		auth.close();
		TcpServer moved = auth.alsoListenOn(9001);
		ConfigServer config = new ConfigServer(8000, "<root><gameID>2110977</gameID><configVersion>2</configVersion>"
				+ "<authHost>auth.aj.example</authHost><authPort>9001</authPort><loginHost>login.aj.example</loginHost>"
				+ "<loginPort>8002</loginPort></root>");
		try {
			SdkTestSupport.initialize();
			AJAuthService.LaunchAuthView(true, 2110977L, false);
			// The automatic sign-in is refused at 8001, fetches the config and retries on 9001,
			// which the stored auth port confirms.
			waitUntilConnected();
			assertEquals(9001, com.welvaRen.AJDynamicConfig.GetInstance().GetAuthPort());
		} finally {
			config.close();
			moved.close();
		}
	}
}
