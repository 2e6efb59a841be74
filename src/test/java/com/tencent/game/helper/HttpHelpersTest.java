/*
 * Robolectric tests for the game's download and image code, backed by a stub file server and a
 * recording native Engine stub. The requests run off the main thread, so the tests poll with
 * SdkTestSupport.waitFor until the engine sees a call or an HttpData length reaches 1. They then
 * check the converted bytes, the decoded pixels, the saved files, and the fun-card overlay added
 * to the game's frame layout.
 */
package com.tencent.game.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.game.qqrestaurantmini.QQRestaurant;
import com.welvaRen.AJLogin;
import com.welvaRen.SdkTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.engine.Engine;
import stubs.servers.FileServer;

/**
 * The activity page download, both HTTP helpers, the image helpers and the fun-card view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HttpHelpersTest {
	private FileServer server;
	private QQRestaurant game;
	private byte[] icon;

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.initialize();
		server = new FileServer(80, 1000000);
		// The real app icon is served, so decoded sizes and saved bytes can be checked against a
		// known PNG.
		icon = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
		server.files.put("/data/level.bin", "level data".getBytes());
		server.files.put("/img/icon.png", icon);
		game = Robolectric.buildActivity(QQRestaurant.class).setup().get();
	}

	@After
	public void tearDown() {
		server.close();
	}

	/**
	 * Waits until the Engine stub has recorded exactly this call string, since downloads report
	 * back asynchronously.
	 */
	private static void engineGot(final String call) throws Exception {
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Engine.calls().contains(call);
			}
		});
	}

	@Test
	public void anActivityPageIsSavedAndTheEngineTold() throws Exception {
		server.files.put("/activity/page.html", "<html>sale</html>".getBytes());
		File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.html");

		ActivityHttpRequestHelper.getInstance().requestHttpData("http://downloads.example/activity/page.html",
				saved.getPath(), 3);
		// A page that was saved finishes with request id 3 and status 1.
		engineGot("nativeDownloadFinish 3 1");
		assertEquals("<html>sale</html>", new String(Files.readAllBytes(saved.toPath())));

		ActivityHttpRequestHelper.getInstance().requestHttpData("http://downloads.example/activity/gone.html",
				saved.getPath(), 4);
		// A path the server does not have finishes with status 2 for request id 4.
		engineGot("nativeDownloadFinish 4 2");
	}

	/**
	 * Polls until the given length reads 1, which these tests take as the fetch having arrived.
	 */
	private static void arrived(final Callable<Integer> length) throws Exception {
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return length.call() == 1;
			}
		});
	}

	@Test
	public void theGameFetchesDataAndImages() throws Exception {
		final com.tencent.game.qqrestaurantmini.HttpRequestHelper helper =
				com.tencent.game.qqrestaurantmini.HttpRequestHelper.getInstance();
		final com.tencent.game.qqrestaurantmini.HttpRequestHelper.HttpData data =
				helper.requestHttpData("http://downloads.example/data/level.bin");
		arrived(new Callable<Integer>() {
			public Integer call() {
				return data.length;
			}
		});
		helper.transToBin(data);
		assertArrayEquals("level data".getBytes(), data.byteData);

		final com.tencent.game.qqrestaurantmini.HttpRequestHelper.HttpData image =
				helper.requestHttpData("http://downloads.example/img/icon.png");
		arrived(new Callable<Integer>() {
			public Integer call() {
				return image.length;
			}
		});
		helper.transToImage(image);
		// The icon is 48 by 48, so the pixel array holds 48 * 48 = 2304 ints, one per pixel.
		assertEquals(48, image.w);
		assertEquals(48 * 48, image.data.length);
		assertEquals(0xffe06020, image.data[0]);
		helper.closeHttpData(image);
		// Closing empties the pixel array rather than leaving it null.
		assertEquals(0, image.data.length);
	}

	@Test
	public void theOtherVersionSavesWhatItFetches() throws Exception {
		final HttpRequestHelper helper = HttpRequestHelper.getInstance();
		final HttpRequestHelper.HttpData data = helper.requestHttpData("http://downloads.example/img/icon.png");
		arrived(new Callable<Integer>() {
			public Integer call() {
				return data.length;
			}
		});
		File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "icon.png");
		// The fetched bytes are written out unchanged, so they match the file on disk byte for
		// byte.
		helper.saveToFile(data, saved.getPath());
		assertArrayEquals(icon, Files.readAllBytes(saved.toPath()));

		final HttpRequestHelper.HttpData bin = helper.requestHttpData("http://downloads.example/data/level.bin");
		arrived(new Callable<Integer>() {
			public Integer call() {
				return bin.length;
			}
		});
		helper.transToBin(bin);
		assertArrayEquals("level data".getBytes(), bin.byteData);

		HttpRequestHelper.HttpData missing = helper.requestHttpData("http://downloads.example/img/none.png");
		// A missing file never reaches length 1, so a fixed wait stands in for polling.
		Thread.sleep(300);
		helper.transToImage(missing);
		// Converting a failed fetch does not throw and leaves its length at 0.
		assertEquals(0, missing.length);
	}

	@Test
	public void imageHelpersMakeClipFrameMergeAndSave() {
		HttpRequestHelper helper = HttpRequestHelper.getInstance();
		// Pixels are laid out row by row, so index 3 of a 2x2 image is (1,1), which is blue.
		Bitmap red = helper.ImageCreate(new int[] {Color.RED, Color.RED, Color.RED, Color.BLUE}, 2, 2);
		assertEquals(Color.BLUE, red.getPixel(1, 1));
		assertEquals(4, helper.GetImageWidth(helper.ResizeImage(red, 4, 6)));
		assertEquals(6, helper.GetImageHeight(helper.ResizeImage(red, 4, 6)));
		assertEquals(0, helper.GetImageWidth(null));
		// Clipping 1x1 at (1,1) keeps only the blue pixel.
		assertEquals(Color.BLUE, helper.ClipImage(red, 1, 1, 1, 1).getPixel(0, 0));

		// A 1-pixel frame grows 2 pixels to 4: the corner is white and the old (1,1) moves to
		// (2,2).
		Bitmap framed = helper.DrawFrameOnBmp(red, 1);
		assertEquals(4, framed.getWidth());
		assertEquals(Color.WHITE, framed.getPixel(0, 0));
		assertEquals(Color.BLUE, framed.getPixel(2, 2));

		// new int[16] is a fully transparent 4x4 canvas.
		Bitmap canvas = helper.ImageCreate(new int[16], 4, 4);
		// Placing the 2x2 image at (2,2) puts its blue (1,1) at (3,3).
		assertTrue(helper.MergeImage(canvas, red, 2, 2));
		assertEquals(Color.BLUE, canvas.getPixel(3, 3));
		assertTrue(helper.MergeImageText(canvas, "1", 0, 3, 4));

		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "red.png");
		assertTrue(helper.SaveImage(red, file.getPath()));
		assertEquals(Color.BLUE, helper.GetImage(file.getPath()).getPixel(1, 1));
		// An unreadable path gives null, not an exception.
		assertNull(helper.GetImage(file.getPath() + ".none"));

		// The input rows are red then blue.
		helper.shotScreenToPng(file.getPath(), new int[] {Color.RED, Color.RED, Color.BLUE, Color.BLUE}, 2, 2, 2, 2);
		Bitmap shot = BitmapFactory.decodeFile(file.getPath());
		// In the saved PNG the rows come out reversed, so blue is on top and red at row 1.
		assertEquals(Color.BLUE, shot.getPixel(0, 0));
		assertEquals(Color.RED, shot.getPixel(0, 1));
	}

	@Test
	@Config(qualifiers = "w470dp-h320dp")
	public void theFunCardSharesOrGoesBack() {
		ViewGroup frame = game.mFrameLayout;
		int before = frame.getChildCount();
		HttpRequestHelper helper = HttpRequestHelper.getInstance();
		Bitmap card = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);

		helper.show(card);
		// A second of looper time lets the overlay's posted work run before its children are
		// counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// show adds two views to the frame, and the first of them holds the back button at index
		// 1.
		assertEquals(before + 2, frame.getChildCount());
		View back = ((ViewGroup) frame.getChildAt(before)).getChildAt(1);
		int[] at = new int[2];
		back.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			// A real down and up at the button's window position are dispatched through the root
			// view, so hit testing is exercised, not just the click listener.
			back.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + 10, at[1] + 10, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, frame.getChildCount());

		helper.show(card);
		shadowOf(Looper.getMainLooper()).idle();
		((ViewGroup) frame.getChildAt(before)).getChildAt(0).performClick();
		assertEquals(before, frame.getChildCount());
		assertEquals(AJLogin.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
