/*
 * Sends score reports and rank queries for the current game and opens the rank screen. Each
 * request uses AppleJuice.m_gameID and an extraData value that the handler copies into the
 * callback map, so the delegate can match replies to calls. Handlers decode the response with
 * ProccessRetMap and call the success or failed method, adding errno 1 on failure.
 */
package com.welvaRen.api;

import com.welvaRen.AppleJuice;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusGetRankRes;
import com.welvaRen.network.protocol.TIgamePlusSetRankRes;
import com.welvaRen.network.requests.AJRankRequest;
import com.welvaRen.tools.AJNetworkUtils;

import java.util.HashMap;

/**
 * 排行榜服务，处理排行榜相关逻辑
 */
public class AJRankService
{    
	/**
	 * 代理
	 */
	static private IRankServiceCallBack m_delegate;
	static public void SetDelegate(IRankServiceCallBack delegate){
			m_delegate = delegate;
	}
	
	/**
	 * 上报排行榜分数
	 * @param Uin  玩家Uin
	 * @param rankID 要上报分数的排行榜ID
	 * @param score 成绩
	 * @param extraData 上报请求里的额外参数，会原样传到回调
	 */
    static public void ReportScore(long Uin, long rankID, int score, long extraData)
    {
    	AJRankRequest.RequestReportScore(Uin, AppleJuice.GetInstance().m_gameID, rankID, score, extraData, new IRequestCallBack() {
			@Override
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandleReportScore(retMap);
			}
		});
    }
    
    static public void LaunchRankView()
    {
    	AppleJuice.GetInstance().LanuchMainViewWithOption(AppleJuice.AJLaunchRootViewOption.AJRankView);
    }
    
    /**
     * 获取排行榜内容
     * @param Uin 玩家Uin
     * @param extraData 上报请求里的额外参数，会原样传到回调
     */
    static public void GetRank(long Uin, long extraData)
    {
    	AJRankRequest.RequestGetRank(Uin, AppleJuice.GetInstance().m_gameID, extraData, new IRequestCallBack() {
			@Override
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandleGetRank(retMap);
			}
		});
    }

	/**
	 * On success, the first iRankNum entries become a map from rank ID to value under "rankValue";
	 * a repeated rank ID keeps its last value. With no delegate set, the response is decoded but
	 * not passed on.
	 */
	private static void HandleGetRank(HashMap<String, Object> retMap) {
		HashMap<String, Object> rankInfo = new HashMap<String, Object>();

		rankInfo.put("extraData", retMap.get("extraData"));

		TIgamePlusGetRankRes stGetRankRes = new TIgamePlusGetRankRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stGetRankRes);
		if (ret == 0) {
			if (m_delegate != null) {
				HashMap<Long, Integer> rankValues = new HashMap<Long, Integer>();
				for (int i = 0; i < stGetRankRes.iRankNum; i++) {
					rankValues.put(stGetRankRes.astRankValueArray[i].dwRankId,
							stGetRankRes.astRankValueArray[i].iValue);
				}

				rankInfo.put("rankValue", rankValues);
				m_delegate.GetRankSuccess(rankInfo);
			}
		} else {
			rankInfo.put("errno", 1);
			if(m_delegate != null){
				m_delegate.GetRankFailed(rankInfo);
			}
		}
	}
	
	/**
	 * ReportScoreSuccess receives only extraData; nothing from the decoded response is passed on.
	 */
	private static void HandleReportScore(HashMap<String, Object> retMap) {
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put("extraData", retMap.get("extraData"));

		TIgamePlusSetRankRes stSetRankRes = new TIgamePlusSetRankRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, stSetRankRes);
		if (ret == 0) {
			if (m_delegate != null) {
				m_delegate.ReportScoreSuccess(info);
			}
		} else {
			info.put("errno", 1);
			if (m_delegate != null) {
				m_delegate.ReportScoreFailed(info);
			}
		}
	}


}
