/*
 * Tests the feedback screen end to end against a local GreenMail SMTP server that each test starts
 * and stops. The shared send helper types the text, confirms the dialog and then polls until a
 * condition holds. The tests check the mailed subject and body, the result toast, the progress
 * dialog and the back button. setUp must point MailSender at the same port that GreenMail listens
 * on, or no message arrives.
 */
package com.tencent.game.qqrestaurantmini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.welvaRen.SdkTestSupport;

import jakarta.mail.internet.MimeMessage;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Feedback screens of both versions, mailing to GreenMail.
 */
@RunWith(RobolectricTestRunner.class)
public class MailActivityTest {
	/**
	 * MailSender.sPort and the GreenMail server setup both read this value, so the activity
	 * delivers to the in-process server.
	 */
	public static final int SMTP_PORT = 3025;
	private GreenMail mail;

	@Before
	public void setUp() {
		SdkTestSupport.initialize();
		// This is set before any activity is built, so every send in a test uses the GreenMail
		// port.
		MailSender.sPort = SMTP_PORT;
		mail = new GreenMail(new ServerSetup(SMTP_PORT, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.start();
	}

	@After
	public void tearDown() {
		mail.stop();
	}

	/**
	 * Sets the feedback text, clicks send and idles the main looper so the confirmation
	 * AlertDialog exists. It then presses that dialog's positive button and polls with waitFor
	 * until done returns true, because the mail goes out off the main thread.
	 */
	public static void send(Activity activity, String text, Callable<Boolean> done) throws Exception {
		((EditText) activity.findViewById(R.id.feedback_edit)).setText(text);
		activity.findViewById(R.id.feedback_btnSend).performClick();
		// Without this idle, getLatestDialog may not yet return the confirmation dialog, and the
		// click would hit nothing or an earlier dialog.
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SdkTestSupport.waitFor(done);
	}

	/**
	 * A toast is shown whether sending succeeds or fails, so the same condition serves both the
	 * success and the failure test.
	 */
	public static Callable<Boolean> toastShown() {
		return new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		};
	}

	@Test
	public void feedbackIsMailedWithVersionUinAndScreen() throws Exception {
		Intent intent = new Intent().putExtra("ver", "1.0.0").putExtra("uin", "10001").putExtra("scr", "800x480");
		MailActivity activity = Robolectric.buildActivity(MailActivity.class, intent).setup().get();

		send(activity, "more tables please", toastShown());

		MimeMessage[] received = mail.getReceivedMessages();
		assertEquals(1, received.length);
		// The subject is built from the scr, ver and uin extras, so changing any extra changes
		// this expected string.
		assertEquals("Android 800x480 v1.0.0 QQRestReport 10001", received[0].getSubject());
		assertEquals("more tables please", ((String) received[0].getContent()).trim());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// The latest dialog here is the progress dialog shown during the send; it must be hidden
		// once the result toast is up.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertFalse(progress.isShowing());

		activity.findViewById(R.id.feedback_btnBack).performClick();
		assertTrue(activity.isFinishing());
	}

	/** Two sends post their progress messages to handler (both versions number them alike): none stays showing. */
	public static void twoSendsLeaveNoProgressShowing(Handler handler) {
		// Two shows followed by two hides: if a second show replaced the first dialog without
		// dismissing it, that first dialog would stay showing and fail the loop below.
		for (int what : new int[] {MailActivity.MSG_SHOWPROGRESS, MailActivity.MSG_SHOWPROGRESS,
				MailActivity.MSG_HIDEPROGRESS, MailActivity.MSG_HIDEPROGRESS}) {
			handler.sendEmptyMessage(what);
		}
		shadowOf(Looper.getMainLooper()).idle();

		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void aSecondSendLeavesNoProgressShowing() {
		Intent intent = new Intent().putExtra("ver", "1.0.0").putExtra("uin", "1").putExtra("scr", "1x1");
		twoSendsLeaveNoProgressShowing(Robolectric.buildActivity(MailActivity.class, intent).setup().get().mHandler);
	}

	@Test
	public void aFailedSendSaysSo() throws Exception {
		// With the server stopped the SMTP connection fails, so the activity must report the
		// failure text rather than success.
		mail.stop();
		Intent intent = new Intent().putExtra("ver", "1.0.0").putExtra("uin", "1").putExtra("scr", "1x1");
		MailActivity activity = Robolectric.buildActivity(MailActivity.class, intent).setup().get();

		send(activity, "lost", toastShown());

		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		// Restarted so that tearDown stops a running server, as it does in the other tests.
		mail.start();
	}
}
