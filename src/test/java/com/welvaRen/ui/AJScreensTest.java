/*
 * Tests how AppleJuiceService and the rank, honor and invite services choose and start SDK
 * screens, and how those screens behave once open. Launch results are read from the intents
 * Robolectric records, summarised by launched as class name, flags and app id. AJGlobalInfo keeps
 * the stack of SDK screens: the game's delegate should hear one appear when the first screen opens
 * and one disappear when the last one closes, and FinishAllActivities empties the stack with or
 * without its bottom screen.
 */
package com.welvaRen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.tencent.game.qqrestaurantmini.R;
import com.welvaRen.AJAutoLogin;
import com.welvaRen.AJLogin;
import com.welvaRen.AppleJuice;
import com.welvaRen.SdkTestSupport;
import com.welvaRen.api.AJHonorService;
import com.welvaRen.api.AJInviteService;
import com.welvaRen.api.AJRankService;
import com.welvaRen.api.AppleJuiceService;
import com.welvaRen.api.IAppleJuiceCallBack;
import com.welvaRen.tools.AJGlobalInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AJScreensTest {
	private AppleJuice aj;

	@Before
	public void setUp() {
		SdkTestSupport.initialize();
		aj = AppleJuice.GetInstance();
		// The game name is what the home page shows and what the service launchers pass as
		// appName.
		aj.m_gameName = "QQ餐厅";
	}

	private void connected() {
		aj.SetAuthState(AppleJuice.AJAuthState.AJAuthStateAuthorized);
		aj.SetLoginState(AppleJuice.AJLoginState.AJLoginStateConnected);
	}

	private static Intent started() {
		// Returns null once no further activity was started, which the back test relies on.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * For example, a rank launch from the main view gives com.welvaRen.ui.AJRankActivity withHome
	 * 2110977; getShortClassName keeps the package here because these screens sit outside the
	 * application's package.
	 */
	private static String launched(Intent intent) {
		String page = intent.getBooleanExtra("singlePage", false) ? " single" : "";
		String home = intent.getBooleanExtra("WithHomePage", false) ? " withHome" : "";
		String request = intent.getBooleanExtra("request", false) ? " request" : "";
		return intent.getComponent().getShortClassName() + page + home + request + " " + intent.getLongExtra("appID", 0);
	}

	@Test
	public void eachLaunchOptionOpensItsScreenWhenConnected() {
		connected();
		AppleJuiceService.LaunchMainView();
		// The plain main view opens the home page with the request flag and app id 0; an option
		// opens that screen with the home page beneath, while each service's own launcher opens it
		// as a single page.
		assertEquals("com.welvaRen.ui.AJHomePage request 0", launched(started()));
		AppleJuiceService.LaunchMainView(AppleJuiceService.AJLaunchViewOption.AJRankView);
		assertEquals("com.welvaRen.ui.AJRankActivity withHome 2110977", launched(started()));
		AppleJuiceService.LaunchMainView(AppleJuiceService.AJLaunchViewOption.AJHonorView);
		assertEquals("com.welvaRen.ui.AJHonorActivity withHome 2110977", launched(started()));
		AppleJuiceService.LaunchMainView(AppleJuiceService.AJLaunchViewOption.AJInviteView);
		assertEquals("com.welvaRen.ui.AJInvitateFriends withHome 2110977", launched(started()));

		AJRankService.LaunchRankView();
		Intent rank = started();
		assertEquals("com.welvaRen.ui.AJRankActivity single 2110977", launched(rank));
		assertEquals("QQ餐厅", rank.getStringExtra("appName"));
		AJHonorService.LaunchHonorView();
		assertEquals("com.welvaRen.ui.AJHonorActivity single 2110977", launched(started()));
		AJInviteService.LaunchInviteView();
		assertEquals("com.welvaRen.ui.AJInvitateFriends single 2110977", launched(started()));
		// Being already connected, no sign-in step is needed, so m_launchUI stays false.
		assertFalse(aj.m_launchUI);
	}

	@Test
	public void withoutConnectionTheMainViewTakesTheSignInStep() {
		AppleJuiceService.LaunchMainView();
		assertEquals(AJLogin.class.getName(), started().getComponent().getClassName());
		// Without a connection the main view opens the login form and sets m_launchUI.
		assertTrue(aj.m_launchUI);

		// Authorized but still connecting, with no auth view, starts AJAutoLogin and records the
		// rank option as AJMainViewAndRank.
		aj.HasAuthView(false);
		aj.SetAuthState(AppleJuice.AJAuthState.AJAuthStateAuthorized);
		aj.SetLoginState(AppleJuice.AJLoginState.AJLoginStateConnecting);
		AppleJuiceService.LaunchMainView(AppleJuiceService.AJLaunchViewOption.AJRankView);
		assertEquals(AJAutoLogin.class.getName(), started().getComponent().getClassName());
		assertEquals(AppleJuice.AJLaunchRootViewOption.AJMainViewAndRank, aj.m_launchOption);
	}

	@Test
	public void screensShowWhatTheSdkHolds() {
		aj.m_account = "player@mail.example";
		AJHomePage home = Robolectric.buildActivity(AJHomePage.class).setup().get();
		// The home page shows m_account and the game name; the rank screen takes its app name and
		// id from the intent instead.
		assertEquals("player@mail.example",
				((TextView) home.findViewById(R.id.aj_mainPersonItem_nameTextView)).getText().toString());
		assertEquals("QQ餐厅", ((TextView) home.findViewById(R.id.aj_mainGameItem_gameNameTextView)).getText().toString());

		Intent intent = new Intent().putExtra("appID", 5L).putExtra("appName", "Other Game");
		AJRankActivity rank = Robolectric.buildActivity(AJRankActivity.class, intent).setup().get();
		assertEquals("Other Game", ((TextView) rank.findViewById(R.id.aj_rank_gameName)).getText().toString());
		assertEquals(5L, rank.m_appID);
	}

	@Test
	public void backFromAScreenWithTheHomePageBeneathGoesHome() {
		AJHonorActivity single = Robolectric.buildActivity(AJHonorActivity.class,
				new Intent().putExtra("singlePage", true)).setup().get();
		// A single page closes on back without starting anything, while a screen opened above the
		// home page starts the home page again when cancelled.
		single.onBackPressed();
		assertTrue(single.isFinishing());
		assertNull(started());

		AJInvitateFriends invite = Robolectric.buildActivity(AJInvitateFriends.class,
				new Intent().putExtra("WithHomePage", true)).setup().get();
		invite.findViewById(R.id.aj_invitateFriends_cancelButton).performClick();
		assertTrue(invite.isFinishing());
		assertEquals(AJHomePage.class.getName(), started().getComponent().getClassName());
	}

	/**
	 * Records delegate callbacks in order, so the tests can check each was sent once.
	 */
	private final StringBuilder told = new StringBuilder();

	private void listen() {
		AppleJuiceService.SetDelegate(new IAppleJuiceCallBack() {
			public void AppleJuiceActivityWillAppear() {
				told.append("appear ");
			}

			public void AppleJuiceActivityWillDisappear() {
				told.append("disappear ");
			}

			public void AppleJuiceLogout() {
			}
		});
	}

	@Test
	public void theScreenStackTellsTheGameWhenTheSdkShowsAndGoes() {
		listen();
		ActivityController<AJHomePage> home = Robolectric.buildActivity(AJHomePage.class).setup();
		ActivityController<AJHonorActivity> honor = Robolectric.buildActivity(AJHonorActivity.class).setup();
		assertTrue(AppleJuiceService.IsMainViewDisplaying());
		// The top of the stack is the most recently created screen.
		assertSame(honor.get(), AJGlobalInfo.currentActivity);

		// Closing the honor screen leaves the home page open, so no disappear is reported until
		// the home page goes too; two screens opening gave only one appear.
		honor.pause().stop().destroy();
		assertEquals("appear ", told.toString());
		home.pause().stop().destroy();
		assertEquals("appear disappear ", told.toString());
		assertFalse(AppleJuiceService.IsMainViewDisplaying());
	}

	@Test
	public void closingAllScreensAtOnceTellsTheGameOnce() {
		listen();
		ActivityController<AJRankActivity> rank = Robolectric.buildActivity(AJRankActivity.class).setup();
		ActivityController<AJHomePage> home = Robolectric.buildActivity(AJHomePage.class).setup();
		// Finishing everything and then destroying both screens still produces a single appear and
		// a single disappear.
		AJGlobalInfo.FinishAllActivities(false);
		home.pause().stop().destroy();
		rank.pause().stop().destroy();
		assertEquals("appear disappear ", told.toString());
		assertFalse(AppleJuiceService.IsMainViewDisplaying());
	}

	@Test
	public void finishAllActivitiesKeepsTheBottomOneWhenAsked() {
		AJHomePage bottom = Robolectric.buildActivity(AJHomePage.class).setup().get();
		AJHonorActivity middle = Robolectric.buildActivity(AJHonorActivity.class).setup().get();
		AJInvitateFriends top = Robolectric.buildActivity(AJInvitateFriends.class).setup().get();

		// With true the bottom screen is kept and m_lastActivity stays null; with false it is
		// finished too, remembered in m_lastActivity, and the pushed list ends empty.
		AJGlobalInfo.FinishAllActivities(true);
		assertTrue(top.isFinishing() && middle.isFinishing());
		assertFalse(bottom.isFinishing());
		assertNull(AJGlobalInfo.m_lastActivity);

		AJGlobalInfo.FinishAllActivities(false);
		assertTrue(bottom.isFinishing());
		assertSame(bottom, AJGlobalInfo.m_lastActivity);
		assertTrue(AJGlobalInfo.m_pushedActivities.isEmpty());
	}
}
