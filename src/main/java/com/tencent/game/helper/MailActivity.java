/*
 * Feedback screen: onCreate reads version, user, screen and device strings from the intent extras.
 * It wires a send button that asks for confirmation and then starts a MailThread, and a back
 * button that finishes the activity. The Handler built here turns MailThread's status messages
 * into a progress dialog and toasts, while MailThread reads mUin, mVer, mScr, mDeviceSpec and
 * mEditText directly from this activity.
 */
package com.tencent.game.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.game.qqrestaurantmini.R;

public class MailActivity extends Activity{
	FrameLayout mBaseLayout;
	Handler mHandler;
	EditText mEditText;
	TextView mTextView;
	Button mBtnSend;
	Button mBtnBack;
	ProgressDialog mProgress;
	String mUin;
	String mVer;
	String mScr;
	String mDeviceSpec;
	
	/**
	 * Message codes that MailThread sends in order: show, then success or fail, then hide.
	 */
	public static final int MSG_SHOWPROGRESS = 0;
	public static final int MSG_HIDEPROGRESS = 1;
	public static final int MSG_SUCCESS = 2;
	public static final int MSG_FAIL = 3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qqrest_feedback);
		// getExtras returns null when the intent carries no extras, and getString would then
		// throw; any of the four keys that is missing comes back null.
		final Bundle bundle = this.getIntent().getExtras();
		mVer = bundle.getString("ver");
		mUin = bundle.getString("uin");
		mScr = bundle.getString("scr");		
		mDeviceSpec = bundle.getString("deviceSpec");		
		
		// The Handler is created on the UI thread in onCreate, so messages sent from the mail
		// thread are handled there, where dialogs and toasts may be shown.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_SHOWPROGRESS:
					if (isFinishing())
						break;
					// Any existing dialog is dismissed first, so repeated sends never stack two
					// spinners.
					if (mProgress != null)
						mProgress.dismiss();
					mProgress = new ProgressDialog(MailActivity.this);
					mProgress.setTitle("发送反馈");
					mProgress.setMessage("发送中...");
					mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mProgress.show();
					break;
				case MSG_HIDEPROGRESS:
					// Dismissal is skipped while the activity is finishing, since it may already
					// be leaving the screen.
					if (!isFinishing())
						mProgress.dismiss();
					break;
				case MSG_SUCCESS:
					Toast.makeText(MailActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
					break;
				case MSG_FAIL:
					Toast.makeText(MailActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		
		mTextView = (TextView)this.findViewById(R.id.feedback_title);
		mEditText = (EditText)this.findViewById(R.id.feedback_edit);
		mBtnSend = (Button)this.findViewById(R.id.feedback_btnSend);
		mBtnBack = (Button)this.findViewById(R.id.feedback_btnBack);
		
		mBtnSend.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				AlertDialog.Builder adb = new AlertDialog.Builder(MailActivity.this);
				// The mail is sent only after the user confirms; the cancel button does nothing.
				adb.setPositiveButton("提交", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						MailThread mthread = new MailThread(MailActivity.this);
						mthread.start();
					}				
				});
				adb.setNegativeButton("取消", null);
				adb.setMessage("感谢您对QQ餐厅的支持。是否将你的反馈意见发送");
				adb.show();
				
			}			
		});
	
		mBtnBack.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				
				MailActivity.this.finish();
			}			
		});
		
	
	}
}
