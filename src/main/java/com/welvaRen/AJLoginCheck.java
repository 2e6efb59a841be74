/*
 * Shows a verification-code image fetched over HTTP, takes the code the user types, and submits it
 * through AJMconnService behind a loading overlay. onCreate picks a layout by orientation, binds
 * the views, reads the image URL from the intent, starts the image task, and wires the listeners
 * and an exit broadcast receiver. Image-task callbacks and socket failures post numeric codes to
 * resultHandler, which hides the spinner or shows a toast on the main thread. The visibility of
 * the loading layout and the progress bar serves as shared busy state that gates refreshing,
 * submitting and editing.
 */
package com.welvaRen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaRen.customItem.AJLoadingView;
import com.welvaRen.http.AJHttpImageTask;
import com.welvaRen.http.AJTask;
import com.welvaRen.http.AJTaskExecutor;
import com.welvaRen.http.AJTaskListener;
import com.welvaRen.network.AJMconnService;
import com.welvaRen.network.AJSocketListener;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

import java.io.IOException;
import java.net.UnknownHostException;

public class AJLoginCheck extends Activity implements AJTaskListener,AJSocketListener{

	/**
	 * Comes from AJConfig, or from AJTools.screenOrient when the config names neither orientation;
	 * onConfigurationChanged compares against it to pin the screen.
	 */
	private String screenOrientTag;
	private ImageView AJLoginCheck_checkImageView;
	private ImageView AJLoginCheck_submitButton;
	private EditText AJLoginCheck_editText;
	private TextView AJLoginCheck_showTextview;
	private TextView AJLoginCheck_clickShowTextView;
	private ProgressBar AJLoginCheck_progressBar;
	/**
	 * Stays null when the intent has no extras, and is passed to AJHttpImageTask as it is.
	 */
	private String imageUrl;
	
	/**
	 * Its visibility is the login-in-progress flag read by every click and touch listener.
	 */
	protected LinearLayout aj_LoginCheck_loadingLayout;
	/**
	 * Built once by showLoading and then reused on later calls.
	 */
	private View aj_Login_loadingView;
	
	private ExitListenerReceiver exitre;
	
	/**
	 * Makes the appear animation play only on the first onResume that finds the service open.
	 */
	private boolean m_isFirstAppear = true;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenOrientTag =AJConfig.GetInstance().getOrientation();

		// The equals calls throw NullPointerException if getOrientation returns null.
		if(screenOrientTag.equals("portrait"))
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			this.setContentView(AJTools.reflectResouce(
					AJGlobalInfo.game_R_className, "layout", "aj_login_checkimage_portrait"));
		}else if(screenOrientTag.equals("landscape"))
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			this.setContentView(AJTools.reflectResouce(
					AJGlobalInfo.game_R_className, "layout", "aj_login_checkimage_landscape"));
		}else
		{
			// In this fallback no orientation is requested, so the layout follows whatever shape
			// the screen has now.
			screenOrientTag = AJTools.screenOrient(this);
			if(screenOrientTag.equals("portrait"))
			{
				this.setContentView(AJTools.reflectResouce(
						AJGlobalInfo.game_R_className, "layout", "aj_login_checkimage_portrait"));
			}else if(screenOrientTag.equals("landscape"))
			{
				this.setContentView(AJTools.reflectResouce(
						AJGlobalInfo.game_R_className, "layout", "aj_login_checkimage_landscape"));
			}
		}
	
		
		// Views must be bound before networkForImage shows the progress bar, and getData must run
		// before it so that imageUrl is set.
		findViewById();
		getData();
		networkForImage();
		setListener();
		regListener();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// If the device turns away from the orientation stored in screenOrientTag, the stored one
		// is requested again; for example, landscape with a tag of portrait forces portrait.
		if (newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			//横屏
			if(this.screenOrientTag.equals("portrait"))
			{
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		else
		{
			//竖屏
			if(this.screenOrientTag.equals("landscape"))
			{
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Every resume clears a login overlay left over from an earlier submit, which unblocks the
		// inputs.
		closeLoading();
		AJGlobalInfo.currentActivity = this;
		// When the connection service is not open, control goes back to AppleJuice's login view
		// instead of staying on this screen.
		if (AJMconnService.GetInstance().IsOpen())
		{
			if(m_isFirstAppear)//首次显示
			{
				m_isFirstAppear = false;
				PlayAppearAnimation();
			}
			
		}else
		{
			AppleJuice.GetInstance().ShowLoginView();
		}
	}
	/**
	 * Fades the mask in and slides the login layout down from 300 px above its place, each over
	 * 400 ms; a view that the layout lacks is skipped.
	 */
	private void PlayAppearAnimation()
	{
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(400);
		alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		View maskView = findViewById(AJTools.GetIDByName("aj_loginVerifycode_maskView"));
		if (maskView!=null)
		{
			maskView.startAnimation(alphaAnimation);
		}
		
		
		View loginLayout = findViewById(AJTools.GetIDByName("aj_logincheck_loginLinearLayout"));
		if (loginLayout!=null)
		{
			TranslateAnimation translateAnimation = new TranslateAnimation(0.0f,0.0f,-300.0f,0.0f);
			translateAnimation.setDuration(400);
			translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
			loginLayout.startAnimation(translateAnimation);
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		AppleJuice.GetInstance().CheckApplicationActive();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// exitre is null only if onCreate ended before regListener ran.
		if (exitre != null) {
			unregisterReceiver(exitre);
		}
	}
	/**
	 * Takes no arguments, so it does not clash with Activity.findViewById(int). The two text views
	 * are dereferenced without a null check, so the layout must contain those ids.
	 */
	private void findViewById() {
		AJLoginCheck_showTextview = (TextView)findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_logincheck_showText"));
		//展示加载图层
		aj_LoginCheck_loadingLayout = (LinearLayout)findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_logincheck_loadinglayout"));
		
		AJLoginCheck_showTextview.setText(AJGlobalInfo.loginCheckShow);
		AJLoginCheck_clickShowTextView = (TextView)findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_logincheck_checkText"));
		AJLoginCheck_clickShowTextView.setText(AJGlobalInfo.loginCheckClickShow);
		AJLoginCheck_checkImageView = (ImageView)findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_logincheck_checkImageView"));
		
		AJLoginCheck_editText = (EditText)findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_logincheck_checkEditText"));
		AJLoginCheck_progressBar = (ProgressBar)findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_logincheck_progressBar"));
		
		AJLoginCheck_submitButton = (ImageView)findViewById(AJTools.reflectResouce(
				AJGlobalInfo.game_R_className, "id", "aj_login_loginImage"));
	}
	private void getData()
	{
		Bundle extras = getIntent().getExtras();
		if(extras!=null)
		{
			imageUrl = extras.getString("IMAGEURL");
		}
	}
	/**
	 * The visible progress bar marks an image request in flight, and it stays visible until
	 * taskCompleted or resultHandler hides it.
	 */
	private void networkForImage()
	{
		AJLoginCheck_progressBar.setVisibility(View.VISIBLE);
	
		AJHttpImageTask task = new AJHttpImageTask(this, imageUrl);
		
		// The executor is stored globally and created only once, so later refreshes reuse it.
		if(null == AJGlobalInfo.taskExecutor)
		{
			AJGlobalInfo.taskExecutor = new AJTaskExecutor(this);
		}
		AJGlobalInfo.taskExecutor.execute(task);
	}
	private void setListener()
	{
		if(AJLoginCheck_checkImageView!=null)
		{
			AJLoginCheck_checkImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 // A tap refreshes the image only when no image request is pending and no
					 // login is in progress, which prevents overlapping downloads.
					 if (AJLoginCheck_progressBar.getVisibility() != ProgressBar.VISIBLE
							 &&
								 aj_LoginCheck_loadingLayout.getVisibility()!=View.VISIBLE) {
						 networkForImage();
					 }
				}
			});
		}
		if(AJLoginCheck_submitButton!=null)
		{
			AJLoginCheck_submitButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (aj_LoginCheck_loadingLayout.getVisibility() !=View.VISIBLE)
					{
						String userInputStr = AJLoginCheck_editText.getText()
								.toString().trim();
						// Input that is empty after trimming triggers a short prompt toast and
						// nothing is sent.
						if(userInputStr!=null && (!userInputStr.equals("")))
						{
							// showLoading follows the send, so further submits stay blocked until
							// closeLoading runs.
							AJMconnService.GetInstance().AuthWithVerifyCode(userInputStr);
							showLoading();
							
						}else {
							AJTools.makeText(AJLoginCheck.this,
									"请输入验证码", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
		//当loading时屏蔽输入框
		AJLoginCheck_editText.setOnTouchListener(new View.OnTouchListener() {
            // Returning true consumes the touch while the overlay shows, so the field cannot be
            // focused or edited.
            public boolean onTouch(View v, MotionEvent e) {
                return aj_LoginCheck_loadingLayout.getVisibility() == View.VISIBLE;
            }
        });
	}
	@Override
	public void taskCompleted(AJTask<?> task, final Object obj) {
		Message msg = new Message();

		if (obj!=null)
		{
			// The cast throws ClassCastException if the task returns anything other than a Bitmap.
			final Bitmap bitmap = (Bitmap)obj;
			runOnUiThread( 
				new Runnable() { 
				public void run() { 
					AJLoginCheck_progressBar.setVisibility(View.GONE);
					AJLoginCheck_checkImageView.setImageBitmap(bitmap);
				} 
			}); 
			
		}else {
			msg.what = 2002;
			this.resultHandler.sendMessage(msg);
		}
	}

	@Override
	public void taskFailed(AJTask<?> task, boolean status, final Throwable ex) {
		Message msg = new Message();
		// UnknownHostException is a subclass of IOException, so it must be tested first. Any other
		// throwable leaves what at 0, and in every case the handler only hides the spinner.
		if (ex instanceof UnknownHostException) {
			msg.what = 0;
		} else if (ex instanceof IOException) {
			msg.what = 1;
		}
		
		this.resultHandler.sendMessage(msg);
	}
	/**
	 * Codes: 2002 and a failed image load (0, 1) hide the spinner, 2001 and 2000 show toasts, and
	 * any other code is ignored.
	 */
	private Handler resultHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			// The handler is created as a field initializer, so it runs its messages on the thread
			// that built the activity.
			switch (msg.what) 
			{
			
			case 0:
			case 1:
			case 2002:
				AJLoginCheck_progressBar.setVisibility(View.GONE);
				break;
			
			case 2001:{
				Toast.makeText(AJLoginCheck.this,"数据获取失败", Toast.LENGTH_SHORT).show();
				break;
			}
			case 2000:{
				Toast.makeText(AJLoginCheck.this,"网络连接错误", Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			
		}	
	}
	
	};

	@Override
	public void SocketCompleted(byte[] result) {
		
	}

	@Override
	public void SocketFailed(Throwable ex) {
		Message msg = new Message();
		// When nothing matches, what stays 0 and the handler only hides the image spinner.
		if (ex instanceof UnknownHostException) 
		{
			// This check is ordered before the IOException branch for the same subclass reason as
			// in taskFailed.
			msg.what = 2000;
		} 
		else if (ex instanceof IOException) 
		{
			msg.what = 2001;
		}
		
		this.resultHandler.sendMessage(msg);
	}
	private void showLoading()
	{
		// The loading view is added to the layout only once, and later calls only make the layout
		// visible again.
		if(null == aj_Login_loadingView)
		{
			AJLoadingView loadingView = new AJLoadingView(this,"平台登录中...");
			aj_Login_loadingView = loadingView.getView();	
			this.aj_LoginCheck_loadingLayout.addView(aj_Login_loadingView);
		}
		this.aj_LoginCheck_loadingLayout.setVisibility(View.VISIBLE);
		// An alpha of 100 out of 255 gives a semi-transparent black backdrop while the login runs.
		aj_LoginCheck_loadingLayout.setBackgroundColor(Color.argb(100, 0, 0, 0));
	}
	public void closeLoading() 
	{
		// INVISIBLE keeps the layout's space, and the background alpha of 0 makes it fully
		// transparent.
		this.aj_LoginCheck_loadingLayout.setVisibility(View.INVISIBLE);
		aj_LoginCheck_loadingLayout.setBackgroundColor(Color.argb(0, 0, 255, 0));
	}
	
	public	void	regListener()
	{
		exitre = new ExitListenerReceiver();
		IntentFilter intentfilter = new IntentFilter();
		// Any broadcast whose action is the package name plus ".ExitListenerReceiver" finishes
		// this activity.
		intentfilter.addAction(this.getPackageName() + "." + "ExitListenerReceiver");
		// The platform package name is filled in only when it is still unset, so an existing value
		// is kept.
		if(AJGlobalInfo.platformPackageName==null)
		{
			AJGlobalInfo.platformPackageName = this.getPackageName();
		}
		this.registerReceiver(exitre, intentfilter);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back cancels the login through the service and skips super.onKeyDown.
			AJMconnService.GetInstance().HandleLoginCancelled();
			return false;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * Registered in regListener and unregistered in onDestroy; on receipt it finishes the Activity
	 * passed in as its context.
	 */
	class ExitListenerReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			((Activity)context).finish();
		}
		
	}
}
