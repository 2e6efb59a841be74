/*
 * Sends withdrawal requests. Each method fills a protocol struct, packs it natively and passes the
 * bytes with a command ID to the AJTconndService singleton, returning SendCrsMsg's result. The
 * callback cb is handed on unchanged. The bill number taken by the confirm call has the same role
 * as the szBillNo field of the pre-withdraw response.
 */
package com.welvaRen.network.requests;

import com.welvaRen.network.AJCmdIDs;
import com.welvaRen.network.AJTconndService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusGetBalanceReq;
import com.welvaRen.network.protocol.TIgamePlusPreWithdrawReq;
import com.welvaRen.network.protocol.TIgamePlusWithdrawComfirmReq;

public class AJWithdrawRequest {
	/**
	 * Uin and gameID are copied straight into the struct with no checks.
	 */
	public static int RequestQueryBalance(long Uin,long gameID,IRequestCallBack cb){
		TIgamePlusGetBalanceReq  stGetBalanceReq = new TIgamePlusGetBalanceReq();
		
		stGetBalanceReq.dwUin = Uin;
		stGetBalanceReq.dwGameId = gameID;
		
		byte[] buffer = stGetBalanceReq.Pack();
		
		return AJTconndService.GetInstance().SendCrsMsg(AJCmdIDs.IGAMEPLUS_GET_BALANCE_REQ, buffer,cb);
	}
	
	/**
	 * Only the amount and the pay item are sent; no account ID is set on this request.
	 */
	public static int RequestPreWithdraw(long money,String desc,IRequestCallBack cb){
		TIgamePlusPreWithdrawReq stPreWithdrawReq = new TIgamePlusPreWithdrawReq();
			
		stPreWithdrawReq.dwAmt = money;
		stPreWithdrawReq.szPayItem = desc;
		
		byte[] buffer = stPreWithdrawReq.Pack();
		
		return AJTconndService.GetInstance().SendCrsMsg(AJCmdIDs.IGAMEPLUS_PRE_WITHDRAW_REQ, buffer,cb);
	}	
	
	public static int RequestConfirmWithdrawBy(int action,long money,String billNo,IRequestCallBack cb){
		TIgamePlusWithdrawComfirmReq stWithdrawConfirmReq = new TIgamePlusWithdrawComfirmReq();
			
		stWithdrawConfirmReq.dwAmt = money;
		stWithdrawConfirmReq.iAction = action;
		stWithdrawConfirmReq.szBillNo = billNo;
		
		byte[] buffer = stWithdrawConfirmReq.Pack();
		
		return AJTconndService.GetInstance().SendCrsMsg(AJCmdIDs.IGAMEPLUS_WITHDRAW_CONFIRM_REQ, buffer,cb);
	}
	
}
