/*
 * Bridges GLSurfaceView callbacks to native code: size changes go to nativeResize, and while
 * mbTouched is set the first frame calls nativeInit with the activity and every later frame calls
 * nativeRender.
 */
package com.tencent.game.qqrestaurantmini;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class DemoRenderer implements GLSurfaceView.Renderer
{
	/**
	 * Set from the touch handler and read on the GL thread; starting true lets init run on the
	 * first frame.
	 */
	public boolean mbTouched = true;
	private boolean mInitialed = false;
	private Activity mActivity;
	
	public DemoRenderer(Activity activity)
	{
		mActivity = activity;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

	}
	
	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
        Log.d("SCR", "w:"+w + " h:"+ h);
		nativeResize(w, h);
	}

	public void onDrawFrame(GL10 gl)
	{
	    if (mbTouched)
	    {
	    	if (!mInitialed)
	    	{
	    		mInitialed = true;
	    		nativeInit(mActivity);
	    	}
	    	else
	    	{
	    		nativeRender();
	    	}
	    }
	}
	
	private static native void nativeInit(Activity activity);
	private static native void nativeResize(int w, int h);
	private static native void nativeRender();
}
