/*
 * Runs a repeating timer that asks the AJLogConnService singleton to report logs. onBind returns
 * null, so the service cannot be bound.
 */
package com.welvaRen.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.welvaRen.AJDynamicConfig;
import com.welvaRen.network.AJLogConnService;

import java.util.Timer;
import java.util.TimerTask;

public class AJLogReportService extends Service {

	private Timer m_timer;
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		int iTime  = AJDynamicConfig.GetInstance().GetLogInterval();
		//上报间隔至少30s
		if( iTime  < 30 )
			iTime = 30;

		TimerTask timerTask = new TimerTask()
		{
			public void run()
			{
				AJLogConnService.GetInstance().ReportLog();
			}
		};
		// Cancel any earlier timer so that repeated start commands don't run several reporting
		// loops at once.
		if (m_timer != null)
			m_timer.cancel();
		m_timer = new Timer();
		// Runs at once, then every iTime seconds. A configured 10 is raised to 30, giving a 30000
		// ms period.
		m_timer.schedule(timerTask, 0, iTime*1000);
	
		return  START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		m_timer.cancel();
		Log.v("AJLogReportService", "onDertroy");
		super.onDestroy();
	}

}
