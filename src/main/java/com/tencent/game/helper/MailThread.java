/*
 * Sends the feedback mail on a background thread and reports progress through the activity's
 * Handler. The subject is built from the activity's screen, version and user fields, and the body
 * from the edit text plus the device spec.
 */
package com.tencent.game.helper;

import android.util.Log;

import com.tencent.game.qqrestaurantmini.MailSender;

class MailThread{
	private MailActivity mActivity;
	
	public MailThread(MailActivity context){
		mActivity = context;
	}
	
	/**
	 * Each call starts a new thread; HIDEPROGRESS is sent after success and failure alike, so the
	 * spinner always closes.
	 */
	public  void start(){
		Thread thread = new Thread(new Runnable(){
			public void run(){
				MailSender s = new MailSender();
				mActivity.mHandler.sendEmptyMessage(MailActivity.MSG_SHOWPROGRESS);
				try{
					s.sendMail("Android " + mActivity.mScr + " v" + mActivity.mVer + " QQRestReport " + mActivity.mUin, mActivity.mEditText.getText().toString() + " " + mActivity.mDeviceSpec , "feedback@mail.example", "feedback@mail.example");
					Log.d("Mail", "sent: " + mActivity.mEditText.getText().toString());
					mActivity.mHandler.sendEmptyMessage(MailActivity.MSG_SUCCESS);
				}	catch (Exception e) {	
					mActivity.mHandler.sendEmptyMessage(MailActivity.MSG_FAIL);
					e.printStackTrace();
					Log.d("Mail", String.valueOf(e.getMessage()));
					
				}
				mActivity.mHandler.sendEmptyMessage(MailActivity.MSG_HIDEPROGRESS);
			}
		});
		thread.start();
		
	}
}
