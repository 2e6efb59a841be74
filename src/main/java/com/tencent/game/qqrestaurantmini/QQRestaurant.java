/*
 * Runs the game's native code inside one activity. It loads the native library, builds a frame
 * layout holding a GL surface and a progress bar, and passes lifecycle events to the native side.
 * Native code calls the public methods from its own thread; each only posts a message to mHandler,
 * whose switch on the main thread does the view work, so overlays are added to and removed from
 * mFrameLayout in send order. Three flags track the AppleJuiceService login flow;
 * RestAuthServiceCallBack sets some of them, and onResume reads them to relaunch the login view or
 * show a quit prompt.
 */
package com.tencent.game.qqrestaurantmini;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.game.helper.ActivityHttpRequestHelper;
import com.welvaRen.api.AJInviteService;
import com.welvaRen.api.AJLogService;
import com.welvaRen.api.AppleJuiceService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class QQRestaurant extends Activity {

	private VideoSurfaceView mVideoView;
	public FrameLayout mFrameLayout;
	private GLSurfaceView mGLView;
	private ProgressBar mProgressBar;
	private View mResumeView;
	private ProgressBar mResumeProgressBar;
	private View mEditTextView;
	/**
	 * Both flags start true so the first onStart and onResume after onCreate skip their native
	 * calls; each flag is cleared there and every later call goes through.
	 */
	private boolean bFirstLaunchResume = true;
	private boolean bFirstLaunchStart = true;

	private static final int MSG_SHOWINDICATOR = 0;
	private static final int MSG_HIDEINDICATOR = 1;
	private static final int MSG_INFLATE = 2;
	public static final int MSG_QUIT_PROMPT_AJ = 3;
	private static final int MSG_LOGO_DONE = 4;
	private static final int MSG_START_FEEDBACK = 5;
	private static final int MSG_SHOW_RESUME_VIEW = 6;
	private static final int MSG_REMOVE_RESUME_VIEW = 7;
	private static final int MSG_UPDATE_RESUME_PROGRESS = 8;
	private static final int MSG_CONFIRM_QUIT_NOSDCARD = 9;
	private static final int MSG_EDITTEXT_ENTER = 10;
	private static final int MSG_EDITTEXT_RETURN = 11;
	// applejuice related
	private boolean bIsInAJ = false;
	/**
	 * Set when the login is cancelled; onResume consumes it once, clearing it before it posts the
	 * quit prompt.
	 */
	private boolean bQuitFromAJ = false;
	// to mark whether we are in prompt for AJ
	private boolean bIsInQuitFromAJPrompt = false;

	static {
		// Loaded in the static initializer so every native method below is bound before the class
		// is first used.
		System.loadLibrary("qqrestaurant");
	}

	// Setup
	protected void onCreate(Bundle savedInstanceState) {		
		Log.d("=====", "****************************************");
		Log.d("=====", "*                                      *");
		Log.d("=====", "*          QQ Restaurant Start         *");
		Log.d("=====", "*                                      *");
		Log.d("=====", "****************************************");

		DisplayMetrics dm = getResources().getDisplayMetrics();
		Log.d("=====", "Screen size : " + dm.widthPixels + " " + dm.heightPixels);

		Log.d("=====", "set uncaught exception handler");
		// Installed before super.onCreate so exceptions from the rest of setup, on any thread,
		// reach ErrorHandler.
		Thread.setDefaultUncaughtExceptionHandler(new ErrorHandler(this));

		super.onCreate(savedInstanceState);

		// set handler to receive messages from background thread
		mHandler = new Handler() {
			// Runs on the thread that created the Handler, which is the main thread in onCreate,
			// so every case may touch views; cases run one at a time in the order the messages
			// were sent.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SHOWINDICATOR:
					_showActivityIndicator();
					break;
				case MSG_HIDEINDICATOR:
					_hideActivityIndicator();
					break;
				case MSG_INFLATE:
					mFrameLayout = (FrameLayout) getLayoutInflater().inflate(R.layout.qqrest_main, null);
					break;
				case MSG_QUIT_PROMPT_AJ:
					Log.d("QQRest", "QUIT PROMPT AJ");
					// Cannot be cancelled, so the user must choose: yes finishes the activity, and
					// no clears the prompt flag so onResume may relaunch again, then reopens the
					// login view at once.
					AlertDialog.Builder adb = new AlertDialog.Builder(QQRestaurant.this);
					adb.setCancelable(false);
					adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					adb.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Log.d("AJ", "LaunchAJ(1)");
							setInQuitFromAJPrompt(false);
							LaunchAJ(1);
						}
					});
					adb.setTitle(R.string.quit_prompt);
					adb.show();
					break;
				case MSG_LOGO_DONE:
					mFrameLayout.removeView(mVideoView);
					mVideoView = null;
					mGLView.setVisibility(View.VISIBLE);
					break;
				case MSG_START_FEEDBACK:
					Intent intent = new Intent(QQRestaurant.this, MailActivity.class);
					Bundle b = new Bundle();
					// obj is the two-element array built by callMailIntent: index 0 is the version
					// and index 1 the uin.
					String[] veruin = (String[]) msg.obj;
					b.putString("ver", veruin[0]);
					b.putString("uin", veruin[1]);
					// get screen version
					b.putString("scr", getScreenVer());
					intent.putExtras(b);
					startActivity(intent);
					break;
				case MSG_SHOW_RESUME_VIEW:
					// Inflating with mFrameLayout as root attaches the resume layout on top; its
					// root and progress bar are stored so MSG_REMOVE_RESUME_VIEW and
					// MSG_UPDATE_RESUME_PROGRESS can reach them.
					getLayoutInflater().inflate(R.layout.qqrest_resume, mFrameLayout);
					mResumeView = mFrameLayout.findViewById(R.id.qqrest_resume_layout_root);
					mResumeProgressBar = (ProgressBar) mFrameLayout.findViewById(R.id.progress_widget);
					break;
				case MSG_REMOVE_RESUME_VIEW:
					mFrameLayout.removeView(mResumeView);
					mResumeView = null;
					mResumeProgressBar = null;
					break;
				case MSG_UPDATE_RESUME_PROGRESS:
					// Progress can arrive before the view is shown or after it is removed, while
					// the field is null; such updates are dropped.
					if (mResumeProgressBar != null) {
						mResumeProgressBar.setProgress(msg.arg1);
					}
					break;
				case MSG_CONFIRM_QUIT_NOSDCARD:
					AlertDialog.Builder adb1 = new AlertDialog.Builder(QQRestaurant.this);
					adb1.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					adb1.setTitle(R.string.quit_prompt_nosdcard);
					adb1.show();
					break;
				case MSG_EDITTEXT_ENTER:
					// obj carries the default text and the data bundle carries the "title" string,
					// both set by showEditText.
					getLayoutInflater().inflate(R.layout.qqrest_edittext, mFrameLayout);
					mEditTextView = mFrameLayout.findViewById(R.id.qqrest_edittext_allRelativelayout);
					Button btnYes = (Button) mEditTextView.findViewById(R.id.edittext_btnYes);
					Button btnBack = (Button) mEditTextView.findViewById(R.id.edittext_btnBack);

					String content = (String) msg.obj;
					TextView tv = (TextView) mEditTextView.findViewById(R.id.edittext_edit);
					tv.setText(content.toString());
					((TextView) mEditTextView.findViewById(R.id.edittext_title)).setText(msg.getData().getString("title"));

					btnYes.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Here we should retrived the data and pass it to
							// NDK.
							retrivedEditText();
							// Removal is posted as MSG_EDITTEXT_RETURN rather than done here, so
							// it runs after this click handler returns.
							removeEditText();
						}
					});

					btnBack.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Back drops the panel without calling setRestaurantName.
							removeEditText();
						}
					});
					break;
				case MSG_EDITTEXT_RETURN:
					// Clearing the field makes a later retrivedEditText return without doing
					// anything.
					mFrameLayout.removeView(mEditTextView);
					mEditTextView = null;
					break;
				}
			}
		};

		// inflate the views into the frame layout
		setContentView(R.layout.qqrest_main);

		// get pointer to interested views
		mFrameLayout = (FrameLayout) findViewById(R.id.framelayout);
		mGLView = (DemoGLSurfaceView) findViewById(R.id.glsurfaceview);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);

		// Must follow the findViewById calls; the spinner starts hidden until native code asks for
		// it.
		_hideActivityIndicator();

		// Init applejuice
		AppleJuiceService.Initialize(getApplicationContext());

		NvAPKFileHelper.getInstance().setContext(this);
		HttpRequestHelper.getInstance().setActivity(this);
		com.tencent.game.helper.HttpRequestHelper.getInstance().setActivity(this);
		ActivityHttpRequestHelper.getInstance().setActivity(this);
		// mkdirs also creates any missing parent folders, and nothing happens if the folder
		// already exists.
		File file = new File("/sdcard/QQRest");
		if (!file.exists()) {
			file.mkdirs();
		}

		// BEG: add for device id
		TelephonyManager tm;
		tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		String deviceid = tm.getDeviceId();
		Log.d("device id", deviceid + "");
		// END: add for device id

		/**
		 * Only the external cache is deleted, and only once (on first run).
		 */

		File cacheDir = this.getCacheDir();
		// firstRun is a marker directory in the internal cache; when it is missing this is treated
		// as a first run, and because the system may clear that cache, the block can run again
		// later.
		File firstRun = new File(cacheDir.getAbsolutePath() + "/firstRun");

		if (!firstRun.exists()) {
			firstRun.mkdirs();

			File sdcard = Environment.getExternalStorageDirectory();
			File extDir = new File(sdcard.getAbsolutePath() + "/Android/data/com.tencent.game.QQRestaurant/cache");

			// Empties the external cache folder; deleteAll keeps extDir itself.
			deleteAll(extDir);

			/* add .nomedia to make Android cannot scan it. */
			try {
				File nomedia = new File(sdcard.getAbsolutePath() + "/Android/data/com.tencent.game.QQRestaurant/.nomedia");
				// Makes sure the folder exists before the empty .nomedia file is created; failures
				// are only printed.
				nomedia.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(nomedia);

				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	/*
	 * delete All file, but not delete dir f [in] f to delete
	 */
	public static void deleteAll(File f) {

		// A plain file, or a path listFiles cannot list, such as a missing one, is deleted
		// directly. Example: for A holding x and B/y, deleteAll(A) deletes x, empties B and
		// deletes B, leaving A present but empty.
		if (f.isFile() || f.listFiles() == null) {
			f.delete();
			return;
		}

		File[] files = f.listFiles();
		for (File file : files) {
			deleteAll(file);
			// Runs after the child's own contents are cleared, so an emptied directory can be
			// removed; for a file already deleted it just returns false.
			file.delete();
		}

		return;
	}
	
	/**
	 * After the first start, each restart resumes the GL view and then calls nativeStart, undoing
	 * onStop's nativeStop and mGLView.onPause in reverse order.
	 */
	protected void onStart()
	{
		super.onStart();
		Log.d("INT", "onStart()");
		if (bFirstLaunchStart)
		{
			bFirstLaunchStart = false;
		}
		else
		{
			mGLView.onResume();
			nativeStart();
		}
	}

	/**
	 * Example: a cancel sets bQuitFromAJ; the next resume clears it, sets the prompt flag and
	 * posts MSG_QUIT_PROMPT_AJ, and further resumes while the dialog is open call neither branch.
	 */
	protected void onResume() 
	{
		super.onResume();
		Log.d("INT", "onResume()");
		if (bFirstLaunchResume)
		{
			bFirstLaunchResume = false;
		}
		else
		{
			nativeResume();
			if (isInAJ())
			{
				Log.d("=================", "onResume!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				if (isQuitFromAJ())
				{
					setQuitFromAJ(false);
					setInQuitFromAJPrompt(true);
					mHandler.sendEmptyMessage(MSG_QUIT_PROMPT_AJ);
				}
				else if (!isInQuitFromAJPrompt())
				{
					Log.d("AJ", "LaunchAJ(1)");
					LaunchAJ(1);
				}
			}
		}
	}

	protected void onPause() 
	{
		super.onPause();
		Log.d("INT", "onPause()");
		// Unlike start and resume, nativePause runs on every pause, including the first.
		nativePause();
	}

	protected void onStop() 
	{
		super.onStop();
		Log.d("INT", "onStop()");
		nativeStop();
		mGLView.onPause();
	}

	protected void onDestroy()
	{
		super.onDestroy();
		Log.d("INT", "onDestroy() isFinish: " + isFinishing());
		nativeDone();
		AppleJuiceService.StopService();

		// Ending the process after native shutdown means the native library and static state start
		// fresh on the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void onLowMemory()
	{
		Log.d("MEM", "onLowMemory()");
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

	}

	/**
	 * Can be called from any thread; OpenAuthView runs on the main thread, and re is passed
	 * through unchanged.
	 */
	public void LaunchAJ(int re) {
		Log.d("QQ", "SetWebView");
		runOnUiThread(new OpenAuthView(this, re));
	}

	public void LogOutAJ()
	{
		AppleJuiceService.Logout(false);
	}

	public void LaunchInviteView()
	{
		AJInviteService.LaunchInviteView();
	}
	
	public void setInAJ(boolean in)
	{
		bIsInAJ = in;
	}

	public boolean isInAJ()
	{
		return bIsInAJ;
	}

	public void setQuitFromAJ(boolean quit)
	{
		bQuitFromAJ = quit;
	}

	public boolean isQuitFromAJ()
	{
		return bQuitFromAJ;
	}
	
	public void setInQuitFromAJPrompt(boolean in)
	{
		bIsInQuitFromAJPrompt = in;
	}
	
	public boolean isInQuitFromAJPrompt()
	{
		return bIsInQuitFromAJPrompt;
	}

	/**
	 * Only the back key is consumed, by returning true; it shows a cancelable dialog whose no
	 * button just closes it. Every other key returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{    
		boolean rtnCode = false;

		// the OS wants to quit, you can cancel this by "return true" here  
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Log.d("QQRest", "QUIT PROMPT");

			AlertDialog.Builder adb = new AlertDialog.Builder(QQRestaurant.this);
			adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					finish();
				}
			});
			adb.setNegativeButton(R.string.no, null);					
			adb.setTitle(R.string.quit_prompt);
			adb.show();

			rtnCode = true;
		}

		return rtnCode; 
	}


	/*
	 * JNI Functions
	 */
	// Life cycle functions
	private native void nativeResume();
	private native void nativePause();
	private native void nativeDone();
	private native void nativeStart();
	private native void nativeStop();

	// Functions called from java but implementation in C++
	public native String getVersion();
	public native String getScreenVer();
	public native String getUin();

	public native void setRestaurantName(String restaurantName);

	/*
	 * Functions called from C++ but implementation in java
	 */

	// Use handler to prevent C++ thread block while processing those functions.
	// Handler for posting UI messages from other threads
	public Handler mHandler;

	/**
	 * Entry points for native code on its own thread: each only posts a message and returns at
	 * once.
	 */
	public void showResumeView() {
		Log.d("Resume", "showResumeView()");
		mHandler.sendEmptyMessage(MSG_SHOW_RESUME_VIEW);
	}

	public void removeResumeView() {
		Log.d("Resume", "removeResumeView()");
		mHandler.sendEmptyMessage(MSG_REMOVE_RESUME_VIEW);
	}

	/**
	 * The value travels in arg1 and is passed as is to setProgress.
	 */
	public void updateResumeProgress(int progress) {
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_UPDATE_RESUME_PROGRESS;
		msg.arg1 = progress;
		mHandler.sendMessage(msg);
	}

	public void showActivityIndicator() {
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_SHOWINDICATOR;
		mHandler.sendMessage(msg);
	}

	public void hideActivityIndicator() {
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_HIDEINDICATOR;
		mHandler.sendMessage(msg);
	}

	private void _showActivityIndicator() {
		Log.d("INDICATOR", "INDICATOR show");
		// Keeps the spinner above the GL view and any overlays added after it.
		mFrameLayout.bringChildToFront(mProgressBar);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	private void _hideActivityIndicator() {
		Log.d("INDICATOR", "INDICATOR hide");
		mProgressBar.setVisibility(View.GONE);
	}

	/**
	 * The feedback activity starts about 200 ms later through a delayed message, with the screen
	 * version from getScreenVer added when it is handled.
	 */
	public void callMailIntent(String ver, String uin) {
		String[] veruin = { ver, uin };
		Message msg = mHandler.obtainMessage(MSG_START_FEEDBACK, veruin);
		mHandler.sendMessageDelayed(msg, 200);
	}

	/**
	 * The title goes into the message's data bundle and the default text into obj; the panel is
	 * built only when the message is handled.
	 */
	public void showEditText(String titleStr, String defaultStr) {
		Message msg = mHandler.obtainMessage(MSG_EDITTEXT_ENTER, defaultStr);
		msg.getData().putString("title", titleStr);
		mHandler.sendMessage(msg);
	}

	public void removeEditText() {
		mHandler.sendEmptyMessage(MSG_EDITTEXT_RETURN);
	}
	
	/**
	 * Returns at once after the panel is gone; otherwise the entered text is passed to native code
	 * through setRestaurantName.
	 */
	private void retrivedEditText() {
		if (mFrameLayout == null || mEditTextView == null) {
			return;
		}

		TextView tv;
		tv = (TextView) mEditTextView.findViewById(R.id.edittext_title);
		String titleStr = tv.getText().toString();
		tv = (TextView) mEditTextView.findViewById(R.id.edittext_edit);
		String content = tv.getText().toString();

		setRestaurantName(content);
	}

	/**
	 * First tries the stock browser activity by explicit class. If that is not installed, the
	 * component is cleared and the same view intent is sent again so the system picks a handler.
	 */
	public void openWebUrl(String url) {
		Intent it = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url)); 
		it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");  
		try {
			startActivity(it);
		} catch (ActivityNotFoundException e) {
			startActivity(it.setComponent(null));
		}
	}

	public void printNetLog(String log) {
		try {
			// Each line is logged as its own start, add and end sequence under one request id; any
			// exception is printed and goes no further.
			long reqId = AJLogService.StartLog(1, 1001, 10002);
			AJLogService.AddString(log, reqId);
			AJLogService.EndLog(reqId);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true only for MEDIA_MOUNTED; a read-only card counts as unavailable because both
	 * flags must be true.
	 */
	public boolean isSDCardAvailable()
	{
	    boolean   mExternalStorageAvailable   =   false;  
	    boolean   mExternalStorageWriteable   =   false;  
	    String   state   =   Environment.getExternalStorageState();  
	  
	    if   ( Environment.MEDIA_MOUNTED.equals(state))   {  
	    //     We   can   read   and   write   the   media  
	        mExternalStorageAvailable   =   mExternalStorageWriteable   =   true;  
	    }   else   if   (   Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))   {  
	    //     We   can   only   read   the   media  
	        mExternalStorageAvailable   =   true;  
	        mExternalStorageWriteable   =   false;  
	    }   else   {  
	    //     Something   else   is   wrong.   It   may   be   one   of   many   other   states,   but   all   we   need  
	    //           to   know   is   we   can   neither   read   nor   write  
	        mExternalStorageAvailable   =   mExternalStorageWriteable   =   false;  
	    }
	    
	    return mExternalStorageAvailable && mExternalStorageWriteable;
	}
	
	public String getDeviceSpecShort()
	{
		// Result has the form "model:<MODEL> sdk:<SDK_INT> os:<RELEASE>".
		return "model:" + Build.MODEL + " sdk:" + Build.VERSION.SDK_INT + " os:" + Build.VERSION.RELEASE;
	}

	/**
	 * Posted so native code can call this from any thread; the dialog's only button finishes the
	 * activity.
	 */
	public void confirmQuitNoSDCard()
	{
		Log.d("QQRest", "confirmQuitNoSDCard");  
		mHandler.sendEmptyMessage(MSG_CONFIRM_QUIT_NOSDCARD);
	}
}
