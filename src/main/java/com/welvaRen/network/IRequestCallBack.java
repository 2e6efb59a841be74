/*
 * Called at most once per request, with the answer map that AJTconndService.HandMessage builds.
 */
package com.welvaRen.network;

import java.util.HashMap;

/**
 * Receives the answer map of a platform request on the main thread.
 */
public interface IRequestCallBack
{
	public void RequestFinished(HashMap<String, Object> parameters);
}
