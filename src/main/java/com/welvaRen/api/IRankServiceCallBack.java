/*
 * Success and failure callbacks for reporting a score and for fetching a ranking, each given a
 * result map.
 */
package com.welvaRen.api;

import java.util.HashMap;

public interface IRankServiceCallBack
{
	public void ReportScoreSuccess(HashMap<String, Object> info);
	public void ReportScoreFailed(HashMap<String, Object> info);
	public void GetRankSuccess(HashMap<String, Object> info);
	public void GetRankFailed(HashMap<String, Object> info);
}
