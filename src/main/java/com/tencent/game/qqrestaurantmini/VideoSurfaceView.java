/*
 * A plain SurfaceView subclass that adds only a constructor taking a Context.
 */
package com.tencent.game.qqrestaurantmini;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The logo video's view. QQRestaurant removes it from the frame layout when the logo is done.
 */
class VideoSurfaceView extends SurfaceView
{
	public VideoSurfaceView(Context context)
	{
		super(context);
	}
}
