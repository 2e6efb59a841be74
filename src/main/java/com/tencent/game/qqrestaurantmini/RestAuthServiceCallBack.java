/*
 * Receives login outcomes for one QQRestaurant. On success it passes the sigInfo bytes and uin to
 * native SetSkeyUin and clears the activity's in-login flag; on cancel it sets the quit flag that
 * onResume turns into a quit prompt.
 */
package com.tencent.game.qqrestaurantmini;

import android.util.Log;

import com.welvaRen.api.IAuthServiceCallBack;

import java.util.HashMap;

class RestAuthServiceCallBack implements IAuthServiceCallBack {
	private QQRestaurant mActivity;
	public RestAuthServiceCallBack(QQRestaurant activity)
	{
		mActivity = activity;
	}
	public void AuthServiceSuccess(long uin, HashMap info) {

			byte[] sigInfo = (byte[]) (info.get("sigInfo"));
			Log.d("=====", "Log Success QQ : " + String.valueOf(uin) + "   "
					+ Integer.toString(sigInfo.length) + "    " + info.get("appID"));
			SetSkeyUin(sigInfo, String.valueOf(uin));
			mActivity.setInAJ(false);

	}

	public void AuthServiceCancelled() {
		Log.d("AJ", "AuthServiceCancelled()");
		mActivity.setQuitFromAJ(true);
	}

	public void LoginServiceSuccess() {

	}

	private native void SetSkeyUin(byte[] sigInfo, String uin);
}
