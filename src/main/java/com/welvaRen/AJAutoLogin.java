/*
 * Shows a full-screen loading indicator while platform login or authentication runs, and closes
 * itself once none of the in-progress states of AppleJuice hold. onCreate lays out the screen,
 * applies the orientation from AJConfig, picks the loading text from the intent extras and then
 * builds the indicator. onResume registers the activity as AJGlobalInfo.currentActivity, and the
 * back key cancels whichever login path is still pending.
 */
package com.welvaRen;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.welvaRen.customItem.AJLoadingView;
import com.welvaRen.network.AJMconnService;
import com.welvaRen.network.AJTconndService;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

public class AJAutoLogin extends Activity {
	private View aj_AutoLogin_loadingView;
	private LinearLayout aj_Login_loadingLayout;
	/**
	 * Read from the "showTextFlag" extra; only the value 1 selects the alternative text.
	 */
	private int showTextFlag;
	private String showText;
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout id is resolved by name from the game's R class, so the layout must exist in
		// the host app's resources.
		this.setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_login_autologin")); 
		String orientation=AJConfig.GetInstance().getOrientation();
		// Any other value leaves the orientation unchanged, including null when aj_config has no
		// authViewOrientation element.
		if("portrait".equals(orientation)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else if("landscape".equals(orientation)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// The default text is set first so that getData can replace it, and both must run before
		// showLoading, which reads showText.
		showText="平台登录中...";
		getData();
		findViewById();
        showLoading();
	}
	
	private void getData() {
		Bundle bParam =this.getIntent().getExtras();
		if(bParam!=null) {
			// getInt yields 0 when the key is absent, which keeps the default text.
			showTextFlag=bParam.getInt("showTextFlag");
			if(showTextFlag==1) {
				showText="身份验证中...";
			}
		}
	}
	public void onResume() {
		super.onResume();
		// Finishes when no auth, login or blog-check step is in progress, for example when the
		// activity is resumed after the flow has already ended.
		if(AppleJuice.GetInstance().GetAuthState()!=AppleJuice.AJAuthState.AJAuthStateAuthoring
				&&AppleJuice.GetInstance().GetAuthState()!=AppleJuice.AJAuthState.AJAuthStateReauthoring
				&&AppleJuice.GetInstance().GetLoginState()!=AppleJuice.AJLoginState.AJLoginStateConnecting
				&&AppleJuice.GetInstance().GetBlogStatus()!=AppleJuice.AJBlogStatus.AJBlogCheck) {
			Log.w("AJAutoLogin", "AJAutoLogin has already been closed");
			this.finish();
		}
		else {
			AJGlobalInfo.currentActivity=this;
		}
	}
	public void onStop() {
		super.onStop();
		AppleJuice.GetInstance().CheckApplicationActive();
	}
	private void findViewById()
	{
		aj_Login_loadingLayout=(LinearLayout)findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_autologin_loadinglayout"));
	}
	private void showLoading() 
	{
		// Builds the indicator only once; later calls just make the layout visible again.
		if(aj_AutoLogin_loadingView==null) {
			aj_AutoLogin_loadingView=new AJLoadingView(this,showText).getView();
			aj_Login_loadingLayout.addView(aj_AutoLogin_loadingView);	
		}
		aj_Login_loadingLayout.setVisibility(View.VISIBLE); 
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			// While still connecting, cancellation goes to AJTconndService; otherwise any state
			// short of authorized goes to AJMconnService.
			if(AppleJuice.GetInstance().GetLoginState()==AppleJuice.AJLoginState.AJLoginStateConnecting) {
				AJTconndService.GetInstance().HandleLoginCancelled();
			}
			else if(AppleJuice.GetInstance().GetAuthState()!=AppleJuice.AJAuthState.AJAuthStateAuthorized) {
				AJMconnService.GetInstance().HandleLoginCancelled();
			}
		}
	    // The key is always passed on, so back keeps its default handling after the cancel.
	    return super.onKeyDown(keyCode, event);
	}
}
