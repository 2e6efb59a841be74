package com.tencent.game.qqrestaurantmini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvaRen.AJConfig;
import com.welvaRen.AJLogin;
import com.welvaRen.AppleJuice;
import com.welvaRen.SdkTestSupport;
import com.welvaRen.service.AJLogReportService;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.engine.Engine;

/**
 * Drives the game activity through Robolectric and checks how it starts, what engine calls its
 * lifecycle makes, the sign-in relaunch and quit dialogs, the views the engine toggles, the name
 * editor, feedback and browser intents, and the missing SD card path. Each test gets a freshly
 * set-up activity after SdkTestSupport.initialize resets the SDK singletons. Most view changes are
 * posted to the main looper, so the tests call idle before asserting.
 */
@RunWith(RobolectricTestRunner.class)
public class QQRestaurantTest {
	/**
	 * Kept so tests can drive the lifecycle (pause, resume, destroy) of the same activity
	 * instance.
	 */
	private ActivityController<QQRestaurant> controller;
	private QQRestaurant activity;

	@Before
	public void setUp() {
		SdkTestSupport.initialize();
		// setup() runs create, start and resume, so the activity is already in the foreground when
		// a test begins.
		controller = Robolectric.buildActivity(QQRestaurant.class).setup();
		activity = controller.get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Presses a button of the most recent AlertDialog and then idles the looper, so any work the
	 * button's listener posts has run before the caller asserts.
	 */
	private static void click(int which) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(which).performClick();
		idle();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees the next start only
	 * once; it returns null when nothing was started.
	 */
	private static String startedActivity() {
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return started == null ? null : started.getComponent().getClassName();
	}

	@Test
	public void startShowsTheGameAndInitialisesTheSdk() {
		View gl = activity.findViewById(R.id.glsurfaceview);
		assertTrue(gl instanceof DemoGLSurfaceView);
		assertEquals(View.VISIBLE, gl.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());

		// Creating the activity configures the SDK with version 1.0.0 and game ID 2110977, which
		// the sign-in calls in the other tests also use.
		assertEquals("1.0.0", AJConfig.GetInstance().GetVersion());
		assertEquals(2110977L, AppleJuice.GetInstance().m_gameID);
		assertTrue(new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.tencent.game.QQRestaurant/.nomedia").exists());
		// Starting the activity also starts the log report service; the first started service
		// recorded is that one.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AJLogReportService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void lifeCycleReachesTheEngine() {
		// Each lifecycle step must reach the Engine class as exactly one call, in order, with
		// destroy ending in nativeDone; Engine.calls() records them.
		controller.pause().stop().restart().resume().pause().stop().destroy();

		assertEquals(Arrays.asList("nativePause", "nativeStop", "nativeStart", "nativeResume", "nativePause",
				"nativeStop", "nativeDone"), Engine.calls());
	}

	@Test
	public void resumingAfterTheSignInRelaunchesIt() {
		// Marking the sign-in as in progress makes the next resume start AJLogin again instead of
		// showing the game.
		activity.setInAJ(true);
		controller.pause().resume();
		idle();

		assertEquals(AJLogin.class.getName(), startedActivity());
	}

	@Test
	public void resumingAfterACancelledSignInAsksToQuit() {
		activity.setInAJ(true);
		// With the quit flag also set, the resume shows a dialog and starts nothing until the user
		// answers, hence the null check.
		activity.setQuitFromAJ(true);
		controller.pause().resume();
		idle();
		assertNull(startedActivity());

		// The negative answer goes back to sign-in: AJLogin is started and the activity keeps
		// running.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(AJLogin.class.getName(), startedActivity());
		assertFalse(activity.isFinishing());

		// After HasAuthView(false), a resume again goes straight to AJLogin with no dialog in
		// between.
		AppleJuice.GetInstance().HasAuthView(false);
		controller.pause().resume();
		idle();
		assertEquals(AJLogin.class.getName(), startedActivity());
	}

	@Test
	public void backAsksBeforeQuitting() {
		// onKeyDown returns true, so the back key is consumed and only the dialog's answer decides
		// whether the activity finishes.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void engineShowsAndHidesTheIndicatorAndTheResumeView() {
		// These calls are posted to the main thread, so their effects are visible only after idle.
		activity.showActivityIndicator();
		idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progressbar).getVisibility());
		activity.hideActivityIndicator();
		idle();
		assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());

		activity.showResumeView();
		// The resume view's bar shows the value passed in, here 40.
		activity.updateResumeProgress(40);
		idle();
		assertEquals(40, ((ProgressBar) activity.findViewById(R.id.progress_widget)).getProgress());
		activity.removeResumeView();
		idle();
		// removeResumeView takes the layout out of the hierarchy, so findViewById returns null
		// rather than a hidden view.
		assertNull(activity.findViewById(R.id.qqrest_resume_layout_root));
	}

	@Test
	public void theNameEditorGivesTheNameToTheEngine() {
		// The editor opens with the current name filled in; Yes passes the edited text to the
		// engine and removes the editor layout.
		activity.showEditText("name", "Old Inn");
		idle();
		TextView edit = (TextView) activity.findViewById(R.id.edittext_edit);
		assertEquals("Old Inn", edit.getText().toString());
		edit.setText("New Inn");
		activity.findViewById(R.id.edittext_btnYes).performClick();
		idle();
		assertEquals("New Inn", Engine.restaurantName);
		assertNull(activity.findViewById(R.id.qqrest_edittext_allRelativelayout));

		// Back also removes the editor, but the engine keeps the previous name, so "Kept" never
		// reaches Engine.restaurantName.
		activity.showEditText("name", "Kept");
		idle();
		activity.findViewById(R.id.edittext_btnBack).performClick();
		idle();
		assertEquals("New Inn", Engine.restaurantName);
		assertNull(activity.findViewById(R.id.qqrest_edittext_allRelativelayout));
	}

	@Test
	public void feedbackOpensWithVersionUinAndScreen() {
		activity.callMailIntent("1.0.0", "10001");
		// Advances the looper clock by 200 ms, so the mail screen start, which is posted with a
		// delay no longer than that, has run before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("1.0.0", started.getStringExtra("ver"));
		assertEquals("10001", started.getStringExtra("uin"));
		// The screen extra is whatever getScreenVer returns on this device, so the test compares
		// against the method rather than a fixed size.
		assertEquals(activity.getScreenVer(), started.getStringExtra("scr"));
	}

	@Test
	public void aWebUrlOpensInTheBrowser() {
		// With the default package manager any intent can start, and the first open is recorded as
		// a VIEW intent carrying the URL.
		activity.openWebUrl("http://downloads.example/news.html");

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://downloads.example/news.html", started.getDataString());

		// a device without that built-in browser opens the link in the one it has
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "org.example.browser.Main";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("http://downloads.example/news.html")), browser);
		// Once activities are checked and only the registered ResolveInfo handles the URL, the
		// start carries no component: it is an implicit VIEW intent that this browser resolves.
		activity.openWebUrl("http://downloads.example/news.html");
		started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNull(started.getComponent());
		assertEquals("http://downloads.example/news.html", started.getDataString());
	}

	@Test
	public void withoutSdCardTheGameQuits() {
		// isSDCardAvailable follows the external storage state: mounted gives true and removed
		// gives false.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(activity.isSDCardAvailable());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(activity.isSDCardAvailable());

		// The no-card dialog has to be answered with its positive button before the activity
		// finishes.
		activity.confirmQuitNoSDCard();
		idle();
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}
}
