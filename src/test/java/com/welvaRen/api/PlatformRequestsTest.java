/*
 * Tests honour, rank, withdraw and microblog requests against local auth, platform and file
 * servers after a real sign-in. Every service delegate is a single Heard that records each
 * callback name and its info map in order, and the tests wait on its count. Results come back on
 * socket threads, so every check after a request goes through SdkTestSupport.waitFor, which turns
 * the main looper until the awaited callback, toast or started activity appears. The share screens
 * are built by hand once their start is seen, and they are driven through their views.
 */
package com.welvaRen.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.tencent.game.qqrestaurantmini.HttpRequestHelper;
import com.tencent.game.qqrestaurantmini.QQRestaurant;
import com.tencent.game.qqrestaurantmini.R;
import com.welvaRen.AppleJuice;
import com.welvaRen.SdkTestSupport;
import com.welvaRen.blog.AJBlogEditShare;
import com.welvaRen.blog.AJBlogImagePreview;
import com.welvaRen.blog.AJBlogNoEditShare;
import com.welvaRen.db.AJWithdrawSqlite;
import com.welvaRen.network.AJMconnService;
import com.welvaRen.network.AJTconndService;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJImageTools;
import com.welvaRen.ui.AJRankActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubs.servers.AuthServer;
import stubs.servers.FileServer;
import stubs.servers.PlatformServer;

/**
 * Native graphics mode gives real bitmap pixels and JPEG encoding, which the pixel and chunk-size
 * assertions depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlatformRequestsTest {
	/** Hears every service's delegate calls, as "method" and its info. */
	static class Heard implements IHonorServiceCallBack, IRankServiceCallBack, IWithdrawServiceCallBack {
		/**
		 * Both lists grow together, so index i of calls and index i of infos come from the same
		 * callback.
		 */
		final List<String> calls = new ArrayList<String>();
		final List<HashMap<String, Object>> infos = new ArrayList<HashMap<String, Object>>();

		void heard(String call, HashMap<String, Object> info) {
			calls.add(call);
			infos.add(info);
		}

		/**
		 * Throws when nothing has been heard yet; a null result means the last callback was given
		 * null info.
		 */
		HashMap<String, Object> last() {
			return infos.get(infos.size() - 1);
		}

		public void ReportHonorSuccess(HashMap<String, Object> info) { heard("ReportHonorSuccess", info); }
		public void ReportHonorFailed(HashMap<String, Object> info) { heard("ReportHonorFailed", info); }
		public void ReportScoreSuccess(HashMap<String, Object> info) { heard("ReportScoreSuccess", info); }
		public void ReportScoreFailed(HashMap<String, Object> info) { heard("ReportScoreFailed", info); }
		public void GetRankSuccess(HashMap<String, Object> info) { heard("GetRankSuccess", info); }
		public void GetRankFailed(HashMap<String, Object> info) { heard("GetRankFailed", info); }
		public void QueryBalanceSuccess(HashMap<String, Object> info) { heard("QueryBalanceSuccess", info); }
		public void QueryBalanceFailed(HashMap<String, Object> info) { heard("QueryBalanceFailed", info); }
		public void WithdrawBalanceSuccess(HashMap<String, Object> info) { heard("WithdrawBalanceSuccess", info); }
		public void WithdrawBalanceFailed(HashMap<String, Object> info) { heard("WithdrawBalanceFailed", info); }
		public void ConfirmWithdrawSuccess(HashMap<String, Object> info) { heard("ConfirmWithdrawSuccess", info); }
		public void ConfirmWithdrawFailed(HashMap<String, Object> info) { heard("ConfirmWithdrawFailed", info); }
	}

	private FileServer files;
	private AuthServer auth;
	private PlatformServer platform;
	private final Heard heard = new Heard();

	@Before
	public void setUp() throws Exception {
		// Servers start before initialize; the platform accepts honour events 1 and 2, so event 3
		// is reported back as failed.
		files = new FileServer(80, 1000000);
		// The auth server holds one account, 10001 with password "pass", which signIn uses.
		auth = new AuthServer(8001, files, 60000).addAccount(10001, null, "pass", false);
		platform = new PlatformServer(8002, auth, new java.util.HashSet<Long>(Arrays.asList(1L, 2L)));
		SdkTestSupport.initialize();
		AJHonorService.SetDelegate(heard);
		AJRankService.SetDelegate(heard);
		AJWithdrawService.SetDelegate(heard);
	}

	@After
	public void tearDown() throws Exception {
		files.close();
		auth.close();
		platform.close();
	}

	/**
	 * Opens the auth view for game 2110977, signs in as account 10001 and polls until the login
	 * state is connected; every request test needs this first.
	 */
	private static void signIn() throws Exception {
		AJAuthService.LaunchAuthView(true, 2110977L, false);
		AJMconnService.GetInstance().AuthWithAccount("10001", "pass");
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppleJuice.GetInstance().GetLoginState() == AppleJuice.AJLoginState.AJLoginStateConnected;
			}
		});
	}

	private void waitForCalls(final int count) throws Exception {
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return heard.calls.size() >= count;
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

	/**
	 * Each poll takes one started intent, so any other starts before the wanted screen are
	 * discarded. Robolectric only records the intent, so a fresh instance of the screen is built
	 * and set up here.
	 */
	private static <T extends Activity> T opened(final Class<T> screen) throws Exception {
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next != null && next.getComponent().getClassName().equals(screen.getName());
			}
		});
		return Robolectric.buildActivity(screen).setup().get();
	}

	@Test
	public void honorsAreReportedWithTheirExtraData() throws Exception {
		signIn();
		// Event 1 is known and event 3 is not, so one success call carries both lists, and the
		// extra data comes back as a Long.
		AJHonorService.ReportHonor(new long[] {1, 3}, 77);
		waitForCalls(1);

		assertEquals("ReportHonorSuccess", heard.calls.get(0));
		assertArrayEquals(new long[] {1}, (long[]) heard.last().get("sucEvents"));
		assertArrayEquals(new long[] {3}, (long[]) heard.last().get("FailedEvents"));
		assertEquals(77L, heard.last().get("extraData"));

		// One event over MAX_HONOR_COUNT fails at once with null info, before any request goes
		// out, which is why there is no wait here.
		AJHonorService.ReportHonor(new long[AJHonorService.MAX_HONOR_COUNT + 1], 1);
		assertEquals("ReportHonorFailed", heard.calls.get(1));
		assertNull(heard.last());
	}

	@Test
	public void scoresAreReportedAndTheRanksComeBack() throws Exception {
		signIn();
		AJRankService.ReportScore(10001, 5, 300, 8);
		AJRankService.ReportScore(10001, 6, 400, 9);
		// The three callbacks come back in request order, and the rank map holds the values 300
		// and 400 from the two reports.
		AJRankService.GetRank(10001, 10);
		waitForCalls(3);

		assertEquals(Arrays.asList("ReportScoreSuccess", "ReportScoreSuccess", "GetRankSuccess"), heard.calls);
		assertEquals(8L, heard.infos.get(0).get("extraData"));
		HashMap<Long, Integer> ranks = new HashMap<Long, Integer>();
		ranks.put(5L, 300);
		ranks.put(6L, 400);
		assertEquals(ranks, heard.last().get("rankValue"));
		assertEquals(10L, heard.last().get("extraData"));

		AJRankActivity screen = Robolectric.buildActivity(AJRankActivity.class,
				new Intent().putExtra("appID", 2110977L)).setup().get();
		// The list fills in asynchronously, so the test waits until row 1 exists before reading
		// its views.
		final ListAdapter rows = ((android.widget.ListView) screen.findViewById(133313571)).getAdapter();
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getItem(1) != null;
			}
		});
		View row = rows.getView(1, null, null);
		assertEquals("6", ((TextView) row.findViewById(R.id.aj_rank_cell_order)).getText().toString());
		assertEquals("400", ((TextView) row.findViewById(R.id.aj_rank_cell_score)).getText().toString());
	}

	@Test
	public void aPaidBalanceIsWithdrawnAndItsBillForgotten() throws Exception {
		signIn();
		AJWithdrawService.QueryBalance();
		waitForCalls(1);
		// A new account's balance is 0.
		assertEquals(0L, heard.last().get("balance"));

		platform.setBalance(10001, 500);
		AJWithdrawService.WithdrawBalance();
		waitForCalls(2);
		assertEquals("WithdrawBalanceSuccess", heard.calls.get(1));
		String billNo = (String) heard.last().get("billNo");
		assertEquals(500L, heard.last().get("money"));

		// The bill is stored locally as soon as confirmation is requested, before any reply, and
		// is removed once the confirmation succeeds; LoadBills then returns null rather than an
		// empty list.
		AJWithdrawService.ConfirmWithdraw(billNo, 500);
		assertEquals(billNo, AJWithdrawSqlite.GetInstance().LoadBills().get(0).m_billNo);
		waitForCalls(3);
		assertEquals("ConfirmWithdrawSuccess", heard.calls.get(2));
		assertNull(AJWithdrawSqlite.GetInstance().LoadBills());
		assertEquals(0, platform.balanceOf(10001));
	}

	@Test
	public void failedWithdrawStepsAreToldAndAnUnconfirmedBillIsKept() throws Exception {
		signIn();
		// With a zero balance the withdraw step fails.
		AJWithdrawService.WithdrawBalance();
		waitForCalls(1);
		assertEquals("WithdrawBalanceFailed", heard.calls.get(0));

		// An unknown bill is refused with errno 1, and it stays stored so that it can be confirmed
		// later.
		AJWithdrawService.ConfirmWithdraw("B9", 5);
		waitForCalls(2);
		assertEquals("ConfirmWithdrawFailed", heard.calls.get(1));
		assertEquals(1, heard.last().get("errno"));
		assertEquals("B9", AJWithdrawSqlite.GetInstance().LoadBills().get(0).m_billNo);

		// After the connection is closed and opened again, the next withdraw reports
		// QueryBalanceFailed instead of WithdrawBalanceFailed.
		AJTconndService.GetInstance().Close();
		AJTconndService.GetInstance().Open("login.aj.example", 8002);
		AJWithdrawService.WithdrawBalance();
		waitForCalls(3);
		assertEquals("QueryBalanceFailed", heard.calls.get(2));
	}

	/** A noisy picture, whose JPEG takes several chunks. */
	private static Bitmap picture(int width, int height) {
		// The seed is fixed, so the picture and its JPEG size are the same on every run; every
		// pixel is fully opaque.
		int[] pixels = new int[width * height];
		java.util.Random random = new java.util.Random(7);
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = 0xff000000 | random.nextInt(0x1000000);
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * The button is pressed with a down and an up touch event at the same point, rather than
	 * performClick.
	 */
	private static void send(Activity share) {
		Button submit = findSubmit(share.getWindow().getDecorView());
		long now = SystemClock.uptimeMillis();
		submit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		submit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/**
	 * Depth-first search from view for the first Button whose text is the submit label; returns
	 * null when there is none.
	 */
	private static Button findSubmit(View view) {
		if (view instanceof Button && "发布".contentEquals(((Button) view).getText())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = findSubmit(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void aScreenshotIsUploadedInChunksAndPosted() throws Exception {
		signIn();
		platform.openBlog(10001);
		AJMicroblogService.LaunchMicroblogView(1, picture(120, 160), "my restaurant", "#QQ餐厅#");
		AJBlogNoEditShare share = opened(AJBlogNoEditShare.class);
		assertEquals("my restaurant",
				((TextView) share.findViewById(R.id.aj_blogShare_blogContent_tv)).getText().toString());

		send(share);
		waitForToast("发送成功");

		// The upload is compared with the JPEG the SDK saved under the game ID, byte for byte.
		byte[] jpeg = Files.readAllBytes(new File(AJImageTools.BLOGICONPATH, "2110977.jpeg").toPath());
		assertEquals("my restaurant", platform.posts.get(0)[0]);
		assertArrayEquals(jpeg, (byte[]) platform.posts.get(0)[1]);
		int chunk = AJGlobalInfo.BLOGIMAGEUPLOADSIZE;
		List<Integer> expected = new ArrayList<Integer>();
		// Expected sizes are full chunks followed by the remainder: with a 4096-byte chunk, a
		// 10000-byte JPEG gives 4096, 4096 and 1808.
		for (int left = jpeg.length; left > 0; left -= chunk) {
			expected.add(Math.min(chunk, left));
		}
		// This guards that the picture really needs more than one chunk, so a single-chunk upload
		// cannot pass.
		assertTrue(expected.size() > 1);
		assertEquals(expected, platform.chunks);
	}

	@Test
	public void theGamesScreenshotIsSharedWithEditableText() throws Exception {
		signIn();
		platform.openBlog(10001);
		QQRestaurant game = Robolectric.buildActivity(QQRestaurant.class).setup().get();
		int red = Color.RED;
		int blue = Color.BLUE;
		// The rows come out flipped vertically: the first row (red) ends up at y 1 and the second
		// row (blue) at y 0.
		HttpRequestHelper.getInstance().shotScreenToBmp(new int[] {red, red, blue, blue}, 2, 2);
		AJBlogEditShare share = opened(AJBlogEditShare.class);
		assertEquals(blue, AJBlogImagePreview.m_screenShotBitmap.getPixel(0, 0));
		assertEquals(red, AJBlogImagePreview.m_screenShotBitmap.getPixel(0, 1));

		TextView content = (TextView) share.findViewById(R.id.aj_blogShare_blogContent_tv);
		char[] tooLong = new char[200];
		Arrays.fill(tooLong, 'x');
		content.setText(new String(tooLong));
		// Text over 140 characters is cut to 140.
		assertEquals(140, content.getText().length());
		// Tapping the thumbnail opens the preview, which shows the same bitmap object.
		share.findViewById(R.id.aj_blogShare_screenShotNarrowImage).performClick();
		Intent preview = shadowOf(share).getNextStartedActivity();
		assertEquals(AJBlogImagePreview.class.getName(), preview.getComponent().getClassName());
		AJBlogImagePreview shown = Robolectric.buildActivity(AJBlogImagePreview.class, preview).setup().get();
		assertEquals(AJBlogImagePreview.m_screenShotBitmap,
				((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) shown
						.findViewById(R.id.aj_blogShare_screenShotImage)).getDrawable()).getBitmap());

		content.setText("edited");
		send(share);
		waitForToast("发送成功");
		assertEquals("edited", platform.posts.get(0)[0]);
		// Finishes the game activity built for this test.
		game.finish();
	}

	/**
	 * Reads the bitmap behind the share screen's thumbnail; sizes are compared as "WxH" strings so
	 * a failure shows both sides.
	 */
	private static void thumbnailIs(Activity share, int width, int height) {
		Bitmap thumbnail = ((android.graphics.drawable.BitmapDrawable) share
				.findViewById(R.id.aj_blogShare_screenShotNarrowImage).getBackground()).getBitmap();
		assertEquals(width + "x" + height, thumbnail.getWidth() + "x" + thumbnail.getHeight());
	}

	@Test
	public void aLandscapePictureOfAnySizeGetsARotatedThumbnail() throws Exception {
		signIn();
		platform.openBlog(10001);
		Robolectric.buildActivity(QQRestaurant.class).setup();
		com.tencent.game.helper.HttpRequestHelper funCard = com.tencent.game.helper.HttpRequestHelper.getInstance();
		// In both cases the thumbnail has the picture's width and height swapped: 200x120 gives
		// 120x200, and 470x320 gives 320x470.
		funCard.show(picture(200, 120));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		funCard.ClickEnterWeibo();
		thumbnailIs(opened(AJBlogEditShare.class), 120, 200);

		AJMicroblogService.LaunchMicroblogView(1, picture(470, 320), "screen", "");
		thumbnailIs(opened(AJBlogNoEditShare.class), 320, 470);
	}

	@Test
	public void aClosedBlogIsToldAndAnOpenOneListens() throws Exception {
		signIn();
		// Before openBlog the account has no blog, so launching the view shows the not-opened
		// toast; after it opens, the listened IDs are recorded for account 10001.
		AJMicroblogService.LaunchMicroblogView(1, picture(30, 40), "text", "");
		waitForToast("对不起，您需要开通微博功能");

		platform.openBlog(10001);
		AJMicroblogService.AddListenMicroblog(new long[] {20001, 20002});
		waitForToast("收听成功!");
		assertEquals(Arrays.asList(20001L, 20002L), platform.listens.get(10001L));
	}
}
