/*
 * Opens the authorization view when run, after the constructor has registered the callback
 * delegate; reLaunch 0 opens it fresh, any other value reopens it, and the activity is then marked
 * as inside that view.
 */
package com.tencent.game.qqrestaurantmini;

import android.util.Log;

import com.welvaRen.api.AJAuthService;

/**
 * 创建授权界面
 */
class OpenAuthView implements Runnable
{
	private QQRestaurant mActivity;
	private int          reLaunch;
	
	public OpenAuthView(QQRestaurant act, int relaunch)
	{
		Log.d("=====", "OpenAuthView");
		mActivity = act;
		reLaunch = relaunch;
		//初始化授权回调
		AJAuthService.SetDelegate(new RestAuthServiceCallBack(mActivity));
	}
	
	public void run()
	{
		if (reLaunch == 0)
		{
			Log.d("=====", "LaunchAuthView");
			AJAuthService.LaunchAuthView(true, 2110977L, false);
		}
		else
		{
			Log.d("=====", "ReLaunchAuthView");
			AJAuthService.RelaunchAuthView();
		}
		mActivity.setInAJ(true);
	}
	
}
