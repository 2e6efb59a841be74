/*
 * Robolectric tests for the ResDownload screen, which fetches a versioned asset zip, shows its
 * size, downloads it with pause, resume, cancel and restart from a partial file, and extracts it.
 * Each test serves a zip from the stub server, opens the screen through its first dialog, then
 * waits on the screen's own UI state: the update button text, the progress bar, console text and
 * the enter-game button. Downloads run in the background, so state is polled and file sizes are
 * sampled twice to prove a stop.
 */
package com.tencent.game.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.game.qqrestaurantmini.R;
import com.welvaRen.SdkTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.servers.FileServer;

@RunWith(RobolectricTestRunner.class)
public class ResDownloadTest {
	static final String PACKAGE = "com.tencent.game.qqrestaurantmini";
	/**
	 * The path carries the package name and version 7, the same values open() passes in, so the
	 * screen requests this exact file.
	 */
	static final String ZIP_PATH = "/restaurant/android_data_down/assets_" + PACKAGE + "_v7.zip";
	private FileServer server;
	private ResDownload screen;
	/**
	 * Random bytes do not compress, so the zip stays around 100 KB. That is large enough to pause
	 * or cancel part way through; seed 1 makes the bytes the same on every run.
	 */
	private final byte[] big = new byte[100000];

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.initialize();
		// Downloading needs mounted external storage; one test removes it later.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = new FileServer(80, 80000);
		new Random(1).nextBytes(big);
	}

	@After
	public void tearDown() {
		server.close();
	}

	static byte[] zip(String name, byte[] data, String name2, byte[] data2) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.putNextEntry(new ZipEntry(name2));
		zip.write(data2);
		zip.close();
		return bytes.toByteArray();
	}

	/**
	 * The first dialog has to be confirmed before the screen looks up the remote file size.
	 */
	private void open() {
		Intent intent = new Intent().putExtra("packageName", PACKAGE).putExtra("versionCode", "7");
		screen = Robolectric.buildActivity(ResDownload.class, intent).setup().get();
		clickDialog(DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Idling the main looper lets anything the button posted run before the test checks state.
	 */
	private static void clickDialog(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Button button(int id) {
		return (Button) screen.findViewById(id);
	}

	private String console() {
		return ((TextView) screen.findViewById(R.id.tv_contents)).getText().toString();
	}

	private void waitFor(Callable<Boolean> done) throws Exception {
		SdkTestSupport.waitFor(done);
	}

	/**
	 * The update button shows btnUpdateNow only once the remote size is known.
	 */
	private Callable<Boolean> sizeKnown() {
		return new Callable<Boolean>() {
			public Boolean call() {
				return screen.getString(R.string.btnUpdateNow).contentEquals(button(R.id.btn_update_now).getText());
			}
		};
	}

	private Callable<Boolean> consoleHas(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return console().contains(text);
			}
		};
	}

	/**
	 * Enter game is enabled only after a successful extraction.
	 */
	private Callable<Boolean> extracted() {
		return new Callable<Boolean>() {
			public Boolean call() {
				return button(R.id.btn_enter_game).isEnabled();
			}
		};
	}

	private File downloaded() {
		// The directory and filename are joined as plain strings.
		return new File(screen.getDownloadDir() + screen.getDownloadFilename());
	}

	@Test
	public void aWholeDownloadPausesResumesAndIsExtracted() throws Exception {
		final byte[] zip = zip("data/a.txt", "hello".getBytes(), "b.bin", big);
		server.files.put(ZIP_PATH, zip);
		open();
		waitFor(sizeKnown());
		// The progress bar's maximum is set to the zip's byte length.
		assertEquals(zip.length, ((ProgressBar) screen.findViewById(R.id.progressBar1)).getMax());

		button(R.id.btn_update_now).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ProgressBar) screen.findViewById(R.id.progressBar1)).getProgress() > 0;
			}
		});
		button(R.id.btn_pause_resume).performClick();
		assertEquals(screen.getString(R.string.btnResumeDownload), button(R.id.btn_pause_resume).getText().toString());
		Thread.sleep(300);
		long paused = downloaded().length();
		Thread.sleep(300);
		// Two samples 300 ms apart that match show the paused download has stopped writing.
		assertEquals(paused, downloaded().length());
		assertTrue(paused < zip.length);

		button(R.id.btn_pause_resume).performClick();
		waitFor(extracted());
		// After resuming, the file equals the served zip exactly, with no bytes lost or repeated.
		assertArrayEquals(zip, Files.readAllBytes(downloaded().toPath()));
		assertEquals("hello", new String(Files.readAllBytes(new File(screen.getExtractDir(), "data/a.txt").toPath())));
		assertArrayEquals(big, Files.readAllBytes(new File(screen.getExtractDir(), "b.bin").toPath()));

		button(R.id.btn_enter_game).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aStoppedDownloadResumesFromItsPartialFile() throws Exception {
		byte[] zip = downloadFromPart();
		assertArrayEquals(zip, Files.readAllBytes(downloaded().toPath()));
	}

	@Test
	public void aServerWithoutRangesSendsTheWholeFileAgain() throws Exception {
		// The server then ignores ranges and sends the whole file, yet the result must still match
		// the zip exactly.
		server.ranges = false;
		byte[] zip = downloadFromPart();
		assertArrayEquals(zip, Files.readAllBytes(downloaded().toPath()));
	}

	private byte[] downloadFromPart() throws Exception {
		byte[] zip = zip("a.txt", "resumed".getBytes(), "b.bin", big);
		server.files.put(ZIP_PATH, zip);
		open();
		waitFor(sizeKnown());
		int part = 30000;
		// The first 30000 bytes are saved by hand as if an earlier download had stopped there.
		Files.write(downloaded().toPath(), java.util.Arrays.copyOf(zip, part));
		RandomAccessFile record = new RandomAccessFile(downloaded().getPath() + ".txt", "rws");
		// The sidecar .txt file records the byte count as a padded UTF string.
		record.writeUTF(part + "          ");
		record.close();

		// Asking for the size again finds the partial file, and the screen offers to resume
		// through a dialog with a negative button.
		screen.getRemoteFileSize();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null
						&& ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE) != null
						&& ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// Accepting the resume starts the progress at the 30000 bytes already on disk.
		assertEquals(part, ((ProgressBar) screen.findViewById(R.id.progressBar1)).getProgress());
		button(R.id.btn_update_now).performClick();
		waitFor(extracted());
		return zip;
	}

	@Test
	public void aZipEntryOutsideTheFolderIsRefused() throws Exception {
		// The second entry climbs out of the extract folder.
		server.files.put(ZIP_PATH, zip("ok.txt", "ok".getBytes(), "../escaped.txt", "x".getBytes()));
		open();
		waitFor(sizeKnown());
		button(R.id.btn_update_now).performClick();
		waitFor(consoleHas("解压错误"));

		// Nothing is written beside the extract folder, and the game cannot be entered.
		assertFalse(new File(new File(screen.getExtractDir()).getParentFile(), "escaped.txt").exists());
		assertFalse(button(R.id.btn_enter_game).isEnabled());
	}

	@Test
	public void aMissingFileOrSizeStopsBeforeTheDownload() throws Exception {
		open();
		// With no file on the server, the console shows the 404 and the size never becomes known.
		waitFor(consoleHas("404"));
		assertFalse(sizeKnown().call());

		// A file served this way still leaves the size unknown, so nothing is downloaded.
		server.streamed.put(ZIP_PATH, "made on the fly".getBytes());
		screen.getRemoteFileSize();
		// The sleep lets the background query finish, and idle runs the UI update it posted.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(sizeKnown().call());
		assertFalse(downloaded().exists());
	}

	private static String prompt() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void withoutNetworkOrStorageItSaysSo() throws Exception {
		server.files.put(ZIP_PATH, zip("a.txt", "a".getBytes(), "b.bin", big));
		open();
		waitFor(sizeKnown());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		button(R.id.btn_update_now).performClick();
		// With storage removed, a click gives a prompt and starts no download.
		assertEquals(screen.getString(R.string.noExternalStorage), prompt());

		android.net.ConnectivityManager network = (android.net.ConnectivityManager) screen
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// A null active network is the no-network case, checked after storage.
		shadowOf(network).setActiveNetworkInfo(null);
		button(R.id.btn_update_now).performClick();
		assertEquals(screen.getString(R.string.noNetwrokPrompt), prompt());
		assertFalse(downloaded().exists());
	}

	@Test
	public void aCancelledDownloadGoesBackToTheStart() throws Exception {
		server.files.put(ZIP_PATH, zip("a.txt", "a".getBytes(), "b.bin", big));
		open();
		waitFor(sizeKnown());
		button(R.id.btn_update_now).performClick();
		// Starting a download swaps in the second button row.
		assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.linearLayoutButton2).getVisibility());

		button(R.id.btn_cancel).performClick();
		assertEquals(android.view.View.GONE, screen.findViewById(R.id.linearLayoutButton2).getVisibility());
		assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.linearLayoutButton1).getVisibility());
		Thread.sleep(300);
		long stopped = downloaded().length();
		Thread.sleep(300);
		assertEquals(stopped, downloaded().length());
		// The stopped file stays shorter than the random payload, so the cancel came mid-download.
		assertTrue(stopped < big.length);
	}

	@Test
	public void backWhileDownloadingAsksAndWebDownloadOpensTheBrowser() throws Exception {
		server.files.put(ZIP_PATH, zip("a.txt", "a".getBytes(), "b.bin", big));
		open();
		waitFor(sizeKnown());
		button(R.id.btn_down_web).performClick();
		assertEquals(screen.getString(R.string.urlDownloadRes),
				shadowOf(screen).getNextStartedActivity().getDataString());

		button(R.id.btn_update_now).performClick();
		android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK);
		// Back during a download is handled and asks first. The negative button keeps the screen;
		// the positive button finishes it.
		assertTrue(screen.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, back));
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(screen.isFinishing());
		screen.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, back);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
	}
}
