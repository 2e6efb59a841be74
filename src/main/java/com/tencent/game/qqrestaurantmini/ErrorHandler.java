/*
 * Catches uncaught exceptions, turns the throwable chain into a text report and mails it from a
 * new thread, with a subject built from the activity's screen version, version and uin; any
 * failure while sending is dropped.
 */
package com.tencent.game.qqrestaurantmini;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

class ErrorHandler implements Thread.UncaughtExceptionHandler 
{
	private QQRestaurant mActivity;
	private String content = "";
	
	public ErrorHandler(QQRestaurant activity) 
	{
		mActivity =  activity;
	}
	
	/**
	 * Joins the stack traces of the whole cause chain, each cause after a separator line, into a new report.
	 */
	public void uncaughtException(Thread thread, Throwable ex) 
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(baos);
		Throwable exTmp = ex;
		content = "";
		while (true) {
			if (exTmp != null) {
				if (exTmp != ex) {
					content += "caused by: \n";
				}
				// Clearing the buffer first keeps each appended chunk to one throwable's trace;
				// for A caused by B the report is A's trace, a newline, "caused by:", then B's
				// trace.
				baos.reset();
				exTmp.printStackTrace(pw);
				pw.flush();
				content +=baos.toString();
				content += "\n";
			} else {
				break;
			}
			exTmp = exTmp.getCause();
		}
		
		Thread t = new Thread(new Runnable() {
			public void run() {
				MailSender sendMail = new MailSender();
				try {
					sendMail.sendMail(
							"Android " + mActivity.getScreenVer() + "v" + mActivity.getVersion()
							+ " QQCrashReport qq" + mActivity.getUin(),
							content,
							"reports@crash.example",
							"reports@crash.example"
						);
				} catch (Exception e) {

				}
			}
		});
		t.start();
	}
}
