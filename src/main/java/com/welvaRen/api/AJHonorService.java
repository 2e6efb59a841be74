/*
 * Reports honor IDs to the server and opens the honor screen, passing request outcomes to a static
 * IHonorServiceCallBack. ReportHonor checks the list and sends it through AJHonorRequest.
 * HandleReportHonor then turns the response into a map for the delegate.
 */
package com.welvaRen.api;

import com.welvaRen.AppleJuice;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusAddHonorEventRes;
import com.welvaRen.network.requests.AJHonorRequest;
import com.welvaRen.tools.AJNetworkUtils;

import java.util.HashMap;

public class AJHonorService
{
	/**
	 * Upper bound on IDs per ReportHonor call; a list of exactly 100 is accepted.
	 */
	static public final int MAX_HONOR_COUNT = 100;
		
	/**
	 * 代理
	 */
	static private IHonorServiceCallBack m_delegate;
	static public void SetDelegate(IHonorServiceCallBack delegate){
			m_delegate = delegate;
	}
	
    static public void LaunchHonorView()
    {
    	AppleJuice.GetInstance().LanuchMainViewWithOption(AppleJuice.AJLaunchRootViewOption.AJHonorView);
    }
    
    /**
     * 上报荣誉
     * @param honors 荣誉ID，荣誉ID必须在后台申请，最多可以上报100个荣誉ID
     * @param extraData 上报请求里的额外参数，会原样传到回调
     */
    static public void ReportHonor(long[] honors, long extraData)
    {
    	// A null list, or one longer than MAX_HONOR_COUNT, sends no request. It reports failure
    	// with null info if a delegate is set.
    	if(honors != null 
    			&& honors.length <= MAX_HONOR_COUNT){
    		AJHonorRequest.RequestReportHonor(honors, extraData, new IRequestCallBack() {
				@Override
				public void RequestFinished(HashMap<String, Object> retMap) {
					HandleReportHonor(retMap);
				}
    		});
    	}else{
    		if(m_delegate != null){
    			m_delegate.ReportHonorFailed(null);
    		}
    	}
    }
    
    /**
     * Builds the callback map with the succeeded and failed ID arrays only when their counts are
     * above zero, so a partial result can carry both, plus extraData echoed from the request. A
     * nonzero result from ProccessRetMap adds errno 1 and goes to ReportHonorFailed. With no
     * delegate set, the result is dropped.
     */
    private static void HandleReportHonor(HashMap<String, Object> retMap) {
		TIgamePlusAddHonorEventRes stAddHonorEventRes = new TIgamePlusAddHonorEventRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stAddHonorEventRes);

		HashMap<String, Object> honorInfo = new HashMap<String, Object>();

		if(stAddHonorEventRes.iSucNum > 0){
			honorInfo.put("sucEvents", stAddHonorEventRes.SucEventIdArray);
		}
		
		if(stAddHonorEventRes.iFailNum > 0){
			honorInfo.put("FailedEvents", stAddHonorEventRes.FailEventIdArray);
		}

		honorInfo.put("extraData", retMap.get("extraData"));

		if (ret == 0) {
			if (m_delegate != null) {
				m_delegate.ReportHonorSuccess(honorInfo);
			}
		} else {
			honorInfo.put("errno", 1);
			if (m_delegate != null) {
				m_delegate.ReportHonorFailed(honorInfo);
			}
		}
	}
}
