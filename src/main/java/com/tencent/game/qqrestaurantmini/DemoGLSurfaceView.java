/*
 * Hosts a GL surface driven by a DemoRenderer and forwards each touch to native code as an action
 * code (0 down, 1 up, 2 move, 3 cancel) with pixel coordinates truncated to int.
 */
package com.tencent.game.qqrestaurantmini;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

class DemoGLSurfaceView extends GLSurfaceView
{
	public DemoGLSurfaceView(Context context)
	{
		super(context);
		
		// The context must be an Activity, or this cast throws.
		mRenderer = new DemoRenderer((Activity) context);		
		setRenderer(mRenderer);
	}
	
	public DemoGLSurfaceView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		mRenderer = new DemoRenderer((Activity) context);		
		setRenderer(mRenderer);
	}
	
	@Override
	public boolean onTouchEvent (MotionEvent event)
	{
		int act = event.getAction();
    	// Other actions, such as a second pointer going down, reach native code as their raw
    	// getAction value, pointer-index bits included.
    	switch (act)
    	{
    		case MotionEvent.ACTION_CANCEL:
    			act = 3;
    			break;
    			
    		case MotionEvent.ACTION_MOVE:
    			mRenderer.mbTouched = true;
    			act = 2;
    			break;
    			
    		case MotionEvent.ACTION_DOWN:
    			act = 0;
    			break;
    			
    		case MotionEvent.ACTION_UP:
    			act = 1;
    			
    		default:
    			break;
    	}

    	int x = (int) event.getX();
    	int y = (int) event.getY();
    	
    	nativeOnTouch(act, x, y);
		
		return true;
	}

	private static native void nativeOnTouch(int nAct, int nX, int nY);
	
	DemoRenderer mRenderer; 
}
