/*
 * Uncaught-exception handler that builds a report from every throwable in the cause chain plus the
 * activity's short device spec, logs it, then mails it from a new thread. The process is killed
 * once sending ends, whether or not it succeeded.
 */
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
		// Each pass prints one trace into the reset buffer; for one cause the report holds the
		// outer trace, caused by:, then the inner trace.
		do {
			if (cause != null)
				content += "caused by: \n";
			baos.reset();
			exx.printStackTrace(pw);
			pw.flush();
			content += baos.toString();
			content += "\n";
			cause = exx.getCause();
			exx = cause;
		} while (cause != null);

		content += mActivity.getDeviceSpecShort();
		Log.e("=====", content);
		Thread t = new Thread(new Runnable() {
			public void run() {
				MailSender sender = new MailSender();
				try {
					sender.sendMail("Android " + mActivity.getScreenVer() + "v"
							+ mActivity.getVersion() + " QQCrashReport uin"
							+ mActivity.getUin(), content,
							"sender@mail.example", "reports@mail.example");
				} catch (Exception e) {
					
				} finally {
					// Runs in finally, so the process exits even when mailing throws.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		});
		t.start();

	}

}
