package com.tencent.game.helper;

import android.util.Log;

import com.tencent.game.qqrestaurantmini.MailSender;
import com.tencent.game.qqrestaurantmini.QQRestaurant;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

class ErrorHandler implements Thread.UncaughtExceptionHandler{
	private QQRestaurant mActivity;
	private String content = "";
	public ErrorHandler(QQRestaurant activity) {
		mActivity = activity;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Throwable cause = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(baos);
		Throwable exx = ex;
		content = "";
		do {
			if (cause != null)
				content = (new StringBuilder()).append(content)
						.append("caused by: \n").toString();
			baos.reset();
			exx.printStackTrace(pw);
			pw.flush();
			content = (new StringBuilder()).append(content)
					.append(baos.toString()).toString();
			content = (new StringBuilder()).append(content).append("\n")
					.toString();
			cause = exx.getCause();
			exx = cause;
		} while (cause != null);

		content = (new StringBuilder()).append(content)
				.append(mActivity.getDeviceSpecShort()).toString();
		Log.e("=====", content);
		Thread t = new Thread(new Runnable() {
			public void run() {
				MailSender sender = new MailSender();
				try {
					sender.sendMail((new StringBuilder()).append("Android ")
							.append(mActivity.getScreenVer()).append("v")
							.append(mActivity.getVersion()).append(" QQCrashReport uin")
							.append(mActivity.getUin()).toString(), content,
							"sender@mail.example", "reports@mail.example");
				} catch (Exception e) {
					
				} finally {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		});
		t.start();

	}

}
