/*
 * Takes the results of an auth service and passes them on to native code and to the owning
 * activity. On success it reads the "stSig" and "stWebSig" byte arrays from the info map and sends
 * them, with the account number as a string, to the native SetSkeyUin. Cancelling sets the
 * activity's quit flag instead. The other callbacks do nothing.
 */
package com.tencent.game.helper;

import android.util.Log;

import com.tencent.game.qqrestaurantmini.QQRestaurant;
import com.welvaRen.api.IAuthServiceCallBack;

import java.util.HashMap;

class RestAuthServiceCallBack implements IAuthServiceCallBack {
	private QQRestaurant mActivity;
	public RestAuthServiceCallBack(QQRestaurant activity) {
		mActivity = activity;
	}

	public void ExchangeSigFailed(HashMap<String, Object> info) {
	}
	
	public void ExchangeSigSuccess(HashMap<String, Object> info) {
		
	}
	public void RefreshVerifyCodeResult(HashMap<String, Object> info) {
		
	}
	
	@Override
	public void AuthServiceSuccess(long qq, HashMap<String, Object> info) {
		if (info != null) {
			byte[] sigInfo = (byte[]) info.get("stSig");
			byte[] webSigInfo = (byte[]) info.get("stWebSig");
			// The native call is skipped unless both signatures are present.
			if( sigInfo != null && webSigInfo != null){
				Log.d("=====", "Log Success QQ : " + String.valueOf(qq) + "   "+ Integer.toString(sigInfo.length) + "    " + Integer.toString(webSigInfo.length) +"    " + info.get("appID"));
				SetSkeyUin( sigInfo, webSigInfo, String.valueOf(qq) ); 
			}
			// This flag is cleared even when the signatures are missing, but not when the map
			// itself is null.
			mActivity.setInAJ(false);
		}
	}

	public void AuthServiceFailed(HashMap<String, Object> info) {
		
	}
	
	public void AuthServiceNeedLogin() {
		
	}
	
	@Override
	public void AuthServiceCancelled() {
		Log.d("AJ", "AuthServiceCancelled()");
		
		mActivity.setQuitFromAJ( true );
	}

	public void AuthServiceVerifyCode(byte[] verifyCode) {
		
	}
	
	@Override
	public void LoginServiceSuccess() {
	}

	private native void SetSkeyUin(byte[] sigInfo, byte[] webSigInfo, String uin);
}
