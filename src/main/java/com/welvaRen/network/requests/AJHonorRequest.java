/*
 * Reports honors the player achieved. The player and the game come from AppleJuice, not from the
 * caller. The ids are packed and sent through SendCrsMsg, with cb wrapped so the answer also
 * carries extraData.
 */
package com.welvaRen.network.requests;

import com.welvaRen.AppleJuice;
import com.welvaRen.network.AJCmdIDs;
import com.welvaRen.network.AJTconndService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusAddHonorEventReq;
import com.welvaRen.tools.AJNetworkUtils;

public class AJHonorRequest {
	public static int RequestReportHonor(long[] honors, long extraData, IRequestCallBack cb){
		TIgamePlusAddHonorEventReq stAddHonorEventReq = new TIgamePlusAddHonorEventReq();
		
		stAddHonorEventReq.dwUin = AppleJuice.GetInstance().m_Uin;
		stAddHonorEventReq.dwGameId = AppleJuice.GetInstance().m_gameID;
		// The count is taken from the array, so an empty array sends zero events, and a null array
		// throws before anything is sent.
		stAddHonorEventReq.iEventNum = honors.length;
		stAddHonorEventReq.EventIdArray = honors;
		
		byte[] buffer = stAddHonorEventReq.Pack();
		
		return AJTconndService.GetInstance().SendCrsMsg(AJCmdIDs.IGAMEPLUS_ADD_HONOR_EVENT_REQ, buffer,
				AJNetworkUtils.WithExtraData(extraData, cb));
	}
}
