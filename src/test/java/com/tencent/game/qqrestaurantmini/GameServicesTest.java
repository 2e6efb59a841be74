/*
 * Robolectric tests for the game's crash mailer, web login screen and audio marker listener. They
 * also expose static helpers that other test classes reuse. crashReport sends one crash through a
 * local GreenMail SMTP server and returns the message. openWebLogin and finishWebLogin drive a
 * login WebView by setting cookies and firing onPageFinished. RecordingTrack logs every AudioTrack
 * call the listener makes.
 */
package com.tencent.game.qqrestaurantmini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.welvaRen.SdkTestSupport;

import jakarta.mail.internet.MimeMessage;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Crash report, web login and audio marker of the game.
 */
@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
	private QQRestaurant activity;

	@Before
	public void setUp() {
		SdkTestSupport.initialize();
		activity = Robolectric.buildActivity(QQRestaurant.class).setup().get();
	}

	/** Mails a crash through handler and gives the report GreenMail received. */
	public static MimeMessage crashReport(Thread.UncaughtExceptionHandler handler) throws Exception {
		// MailSender is pointed at the port GreenMail listens on, so the report stays local.
		MailSender.sPort = MailActivityTest.SMTP_PORT;
		final GreenMail mail = new GreenMail(new ServerSetup(MailSender.sPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
		try {
			// The crash carries a cause, so the report must walk the chain of causes.
			handler.uncaughtException(Thread.currentThread(),
					new RuntimeException("outer", new IllegalStateException("inner")));
			// The report is mailed in the background, so the test waits for exactly one received
			// message.
			SdkTestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return mail.getReceivedMessages().length == 1;
				}
			});
			return mail.getReceivedMessages()[0];
		} finally {
			// The server stops even if the wait fails, so the next test can use the port again.
			mail.stop();
		}
	}

	@Test
	public void aCrashMailsTheWholeCauseChain() throws Exception {
		MimeMessage report = crashReport(new ErrorHandler(activity));

		// For this activity the user part of the subject reads qq0.
		assertEquals("Android " + activity.getScreenVer() + "v1.0.0 QQCrashReport qq0", report.getSubject());
		String body = ((String) report.getContent()).replace("\r\n", "\n");
		assertTrue(body.startsWith("java.lang.RuntimeException: outer"));
		// Each cause follows a "caused by: " line.
		assertTrue(body.contains("caused by: \njava.lang.IllegalStateException: inner"));
	}

	public static WebView openWebLogin(Class<? extends android.app.Activity> screen, String loginUrl) {
		// The login screen loads the url extra it is given.
		Intent intent = new Intent().putExtra("url", loginUrl);
		android.app.Activity login = Robolectric.buildActivity(screen, intent).setup().get();
		return (WebView) login.findViewById(R.id.webView1);
	}

	/** Ends the login on url with the cookie the login server sets, and gives the screen's result. */
	public static Intent finishWebLogin(WebView web, String url) {
		// skey and uin are set on the finished page's URL, where the screen reads its cookie.
		CookieManager.getInstance().setCookie(url, "skey=@k3y");
		CookieManager.getInstance().setCookie(url, "uin=o0010001");
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		android.app.Activity login = (android.app.Activity) web.getContext();
		// A screen that is not finishing has not taken the login, and that case gives null.
		return login.isFinishing() ? shadowOf(login).getResultIntent() : null;
	}

	@Test
	public void webLoginReturnsSkeyAndUinFromTheCookie() {
		WebView web = openWebLogin(WebLogin.class, "http://auth.game.example/test/login.html");
		assertEquals("http://auth.game.example/test/login.html", shadowOf(web).getLastLoadedUrl());

		// A page other than success.html on the same host leaves the login open.
		assertEquals(null, finishWebLogin(web, "http://auth.game.example/test/other.html"));
		Intent result = finishWebLogin(web, "http://auth.game.example/test/success.html");

		assertEquals(1337, shadowOf((android.app.Activity) web.getContext()).getResultCode());
		assertEquals("@k3y", result.getStringExtra("skey"));
		// The cookie value o0010001 comes back without its leading o.
		assertEquals("0010001", result.getStringExtra("uin"));

		// skey set last ends the cookie with no ';'
		web = openWebLogin(WebLogin.class, "http://auth.game.example/test/login.html");
		// Earlier cookies are removed so the old skey cannot satisfy the check.
		CookieManager.getInstance().removeAllCookies(null);
		CookieManager.getInstance().setCookie("http://auth.game.example/test/success.html", "uin=o0010002");
		CookieManager.getInstance().setCookie("http://auth.game.example/test/success.html", "skey=@last");
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://auth.game.example/test/success.html");
		result = shadowOf((android.app.Activity) web.getContext()).getResultIntent();
		assertEquals("@last", result.getStringExtra("skey"));
		assertEquals("0010002", result.getStringExtra("uin"));
	}

	/** A track that records what its listener does with it. */
	public static class RecordingTrack extends AudioTrack {
		public final StringBuilder calls = new StringBuilder();
		/**
		 * The marker position handed back to the listener, which must set the same value again.
		 */
		private int marker = 1000;

		public RecordingTrack() {
			// A small static mono 16-bit track at 8000 Hz, with an 8000-byte buffer, made only so
			// the overrides can be called.
			super(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 8000,
					AudioTrack.MODE_STATIC);
		}

		@Override
		public void pause() {
			// Each override only appends to calls, so no audio is played and the order can be
			// compared as one string.
			calls.append("pause ");
		}

		@Override
		public void stop() {
			calls.append("stop ");
		}

		@Override
		public int setPlaybackHeadPosition(int positionInFrames) {
			calls.append("head ").append(positionInFrames).append(' ');
			return SUCCESS;
		}

		@Override
		public void setPlaybackPositionUpdateListener(OnPlaybackPositionUpdateListener listener, Handler handler) {
			calls.append("listener ");
		}

		@Override
		public int getNotificationMarkerPosition() {
			return marker;
		}

		@Override
		public int setNotificationMarkerPosition(int markerInFrames) {
			calls.append("marker ").append(markerInFrames);
			// The marker is written last with no trailing space, which is why the expected string
			// ends in "1000".
			return SUCCESS;
		}
	}

	@Test
	public void onTheMarkerTheTrackIsRewoundAndMarkedAgain() {
		RecordingTrack track = new RecordingTrack();
		new AudioTrackListener(new Handler(Looper.getMainLooper())).onMarkerReached(track);

		assertEquals("pause stop head 0 listener marker 1000", track.calls.toString());
	}
}
