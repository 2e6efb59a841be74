/*
 * Keeps one eagerly created shared instance holding the Context given to setContext; the field is
 * null until then.
 */
package com.tencent.game.qqrestaurantmini;

import android.content.Context;

/**
 * Holds the context through which the engine reaches the files packed in the APK.
 */
public class NvAPKFileHelper
{
	private static NvAPKFileHelper instance = new NvAPKFileHelper();
	private Context mContext;

	public static NvAPKFileHelper getInstance()
	{
		return instance;
	}

	public void setContext(Context context)
	{
		mContext = context;
	}
}
