/*
 * Robolectric tests for a started QQRestaurant game. They cover mailing feedback and crash reports
 * to a local GreenMail SMTP server, ending the process when a crash cannot be mailed, the web
 * login result, and the audio marker handling. Most checks go through shared helpers in
 * GameServicesTest and MailActivityTest, so the expected mail subject and body formats live here.
 */
package com.tencent.game.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.tencent.game.qqrestaurantmini.GameServicesTest;
import com.tencent.game.qqrestaurantmini.MailActivityTest;
import com.tencent.game.qqrestaurantmini.MailSender;
import com.tencent.game.qqrestaurantmini.QQRestaurant;
import com.welvaRen.SdkTestSupport;

import jakarta.mail.internet.MimeMessage;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * Feedback, crash report, web login and audio marker of the other version.
 */
@RunWith(RobolectricTestRunner.class)
public class HelperGameServicesTest {
	private QQRestaurant game;

	@Before
	public void setUp() {
		SdkTestSupport.initialize();
		// The built game supplies getDeviceSpecShort and getScreenVer, which the mail checks
		// compare against.
		game = Robolectric.buildActivity(QQRestaurant.class).setup().get();
	}

	@Test
	public void feedbackIsMailedWithTheDeviceSpec() throws Exception {
		MailSender.sPort = MailActivityTest.SMTP_PORT;
		// GreenMail listens on the same port MailSender was just pointed at, so the message is
		// caught locally.
		GreenMail mail = new GreenMail(new ServerSetup(MailSender.sPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		try {
			// The subject is built from these extras. For example, scr 800x480, ver 1.0.0 and uin
			// 10001 give "Android 800x480 v1.0.0 QQRestReport 10001".
			Intent intent = new Intent().putExtra("ver", "1.0.0").putExtra("uin", "10001").putExtra("scr", "800x480")
					.putExtra("deviceSpec", game.getDeviceSpecShort());
			MailActivity activity = Robolectric.buildActivity(MailActivity.class, intent).setup().get();

			MailActivityTest.send(activity, "hello", MailActivityTest.toastShown());

			MimeMessage sent = mail.getReceivedMessages()[0];
			assertEquals("Android 800x480 v1.0.0 QQRestReport 10001", sent.getSubject());
			// The body is the typed text followed by the device spec; trim removes line endings
			// added in transport.
			assertEquals("hello " + game.getDeviceSpecShort(), ((String) sent.getContent()).trim());
			assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		} finally {
			mail.stop();
		}
	}

	@Test
	public void aCrashIsMailedWithTheDeviceSpec() throws Exception {
		MimeMessage report = GameServicesTest.crashReport(new ErrorHandler(game));

		// Here getScreenVer is followed directly by "v1.0.0" with no space, and the user part
		// reads uin0.
		assertEquals("Android " + game.getScreenVer() + "v1.0.0 QQCrashReport uin0", report.getSubject());
		String body = ((String) report.getContent()).replace("\r\n", "\n");
		assertTrue(body.startsWith("java.lang.RuntimeException: outer"));
		assertTrue(body.contains("caused by: \njava.lang.IllegalStateException: inner"));
		// The device spec ends the crash body, after the stack trace and its causes.
		assertTrue(body.trim().endsWith(game.getDeviceSpecShort()));
	}

	@Test
	public void aSecondSendLeavesNoProgressShowing() {
		Intent intent = new Intent().putExtra("ver", "1.0.0");
		// Only the activity's handler is handed over; the shared helper drives two sends through
		// it.
		MailActivityTest.twoSendsLeaveNoProgressShowing(Robolectric.buildActivity(MailActivity.class, intent).setup().get().mHandler);
	}

	@Test
	public void aCrashThatCannotBeMailedStillEndsTheProcess() throws Exception {
		// The port is set but no GreenMail is started, so the send fails. The test then waits for
		// the process to be killed anyway.
		MailSender.sPort = MailActivityTest.SMTP_PORT;
		new ErrorHandler(game).uncaughtException(Thread.currentThread(), new RuntimeException("lost"));

		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowProcess.wasKilled(android.os.Process.myPid());
			}
		});
	}

	@Test
	public void webLoginReturnsSkeyAndUinFromTheCookie() {
		WebView web = GameServicesTest.openWebLogin(WebLogin.class, "http://login.app.example/test/login.html");

		// A page on a different host than the login URL gives no result, because the login screen
		// is not finishing.
		assertEquals(null, GameServicesTest.finishWebLogin(web, "http://auth.game.example/test/success.html"));
		Intent result = GameServicesTest.finishWebLogin(web, "http://login.app.example/test/success.html");

		// 1337 is the result code the login screen sets on success.
		assertEquals(1337, shadowOf((android.app.Activity) web.getContext()).getResultCode());
		assertEquals("@k3y", result.getStringExtra("skey"));
		// The cookie holds o0010001; the result drops the leading o.
		assertEquals("0010001", result.getStringExtra("uin"));
	}

	@Test
	public void onTheMarkerTheTrackIsRewoundAndMarkedAgain() {
		GameServicesTest.RecordingTrack track = new GameServicesTest.RecordingTrack();
		new AudioTrackListener(new Handler(Looper.getMainLooper())).onMarkerReached(track);

		// The order is checked as well as the calls: pause, stop, rewind to frame 0, re-register
		// the listener, then set the marker again to the 1000 the track reported.
		assertEquals("pause stop head 0 listener marker 1000", track.calls.toString());
	}
}
