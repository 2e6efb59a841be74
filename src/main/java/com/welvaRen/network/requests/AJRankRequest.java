/*
 * Score reports and rank queries. Each method fills its struct, packs it and sends it, wrapping cb
 * so the answer map also holds extraData under KEY_EXTRA_DATA. Both methods return the request id
 * from SendCrsMsg, which the answer carries back.
 */
package com.welvaRen.network.requests;

import com.welvaRen.network.AJCmdIDs;
import com.welvaRen.network.AJTconndService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusGetRankReq;
import com.welvaRen.network.protocol.TIgamePlusSetRankReq;
import com.welvaRen.tools.AJNetworkUtils;

public class AJRankRequest {
	/**
	 * The rankID value picks the rank the score is written to, and score becomes its iValue.
	 */
	public static int RequestReportScore(long Uin, long gameID, long rankID, int score, long extraData, IRequestCallBack cb){
		TIgamePlusSetRankReq stSetRankReq = new TIgamePlusSetRankReq();
		
		stSetRankReq.dwUin = Uin;
		stSetRankReq.dwGameId = gameID;
		stSetRankReq.dwRankId = rankID;
		stSetRankReq.iValue = score;
		
		byte[] buffer = stSetRankReq.Pack();
		
		return AJTconndService.GetInstance().SendCrsMsg(AJCmdIDs.IGAMEPLUS_SET_RANK_REQ, buffer,
				AJNetworkUtils.WithExtraData(extraData, cb));
	}
	
	/**
	 * AJRankActivity calls this with extraData 0, and its callback never reads that key.
	 */
	public static int RequestGetRank(long Uin, long gameID, long extraData, IRequestCallBack cb){
		TIgamePlusGetRankReq stGetRankReq = new TIgamePlusGetRankReq();
		
		stGetRankReq.dwUin = Uin;
		stGetRankReq.dwGameId = gameID;
		
		byte[] buffer = stGetRankReq.Pack();
		
		return AJTconndService.GetInstance().SendCrsMsg(AJCmdIDs.IGAMEPLUS_GET_RANK_REQ, buffer,
				AJNetworkUtils.WithExtraData(extraData, cb));
	}
}
