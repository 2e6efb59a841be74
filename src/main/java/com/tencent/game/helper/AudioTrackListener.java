/*
 * Turns an AudioTrack's notification marker into a stop point: when the marker is reached the
 * track is stopped and rewound to zero, ready to replay, while periodic notifications are only
 * logged.
 */
package com.tencent.game.helper;

import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

public class AudioTrackListener implements AudioTrack.OnPlaybackPositionUpdateListener{

	private Handler mHandler;
	public AudioTrackListener( Handler h )
	{
		mHandler=h;
	}
	@Override
	public void onMarkerReached(AudioTrack track) {
		try 
		{
			// The marker is read first and set again after the stop and rewind, with the listener
			// re-attached, so the next play stops at the same point.
			int pos=track.getNotificationMarkerPosition();
			track.pause();
			track.stop();
			track.setPlaybackHeadPosition(0);
			track.setPlaybackPositionUpdateListener(this, mHandler);
			track.setNotificationMarkerPosition(pos);		
		}
		catch (Throwable e) 
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onPeriodicNotification(AudioTrack track) {
        Log.d("JNI", "onPeriodicNotification() enter:");     

        Log.d("JNI", "onPeriodicNotification() exit");
        
	}

}
