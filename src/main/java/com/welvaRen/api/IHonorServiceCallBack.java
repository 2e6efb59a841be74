/*
 * Paired success and failure callbacks, each given a result map.
 */
package com.welvaRen.api;

import java.util.HashMap;

public interface IHonorServiceCallBack
{
	public void ReportHonorSuccess(HashMap<String, Object> info);
	public void ReportHonorFailed(HashMap<String, Object> info);
}
