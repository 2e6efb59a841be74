/*
 * Resets an AudioTrack each time it reaches its notification marker. It pauses and stops the track
 * and rewinds the head to frame 0, then re-registers this listener on the stored Handler and
 * restores the same marker, so the next playback from the start stops there again. Periodic
 * notifications are only logged.
 */
package com.tencent.game.qqrestaurantmini;

import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

public class AudioTrackListener implements AudioTrack.OnPlaybackPositionUpdateListener
{
	private Handler mHandler;
	
	public AudioTrackListener(Handler handler)
	{
		mHandler = handler;
	}
	
    @Override
    public void onMarkerReached(AudioTrack track)
    {
        Log.d("JNI", "onMarkerReached() enter:");
    	Log.d("JNI", "headPos:" + track.getPlaybackHeadPosition());
    	Log.d("JNI", "playState:" + track.getPlayState());

    	// save marker pos
    	int markerInFrames = track.getNotificationMarkerPosition();
    	Log.d("JNI", "getNotificationMarkerPosition:" + markerInFrames);
    	
    	// reset track
    	track.pause();
    	track.stop();
    	Log.d("JNI", "pause & stop");
    	Log.d("JNI", "playState:" + track.getPlayState());

    	// Rewinding is only accepted while the track is stopped or paused, which is why stop comes
    	// first.
    	track.setPlaybackHeadPosition(0);
    	Log.d("JNI", "headPos:" + track.getPlaybackHeadPosition());
    	
    	// continue marker settings
    	track.setPlaybackPositionUpdateListener(this, mHandler);
    	track.setNotificationMarkerPosition(markerInFrames);
    	
    	Log.d("JNI", "onMarkerReached() exit");
    }

    @Override
    public void onPeriodicNotification(AudioTrack track)
    {
        Log.d("JNI", "onPeriodicNotification() enter:");
        Log.d("JNI", "onPeriodicNotification() exit");
    }
}
