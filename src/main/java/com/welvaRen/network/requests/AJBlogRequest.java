/*
 * Each method builds a microblog request struct, packs it and sends it through
 * AJTconndService.SendCrsMsg, then returns the request id. The answer reaches cb as a map holding
 * retCode and retBuffer. Unlike the rank and honor helpers, these pass cb on unwrapped, so their
 * answer maps never hold an extraData key.
 */
package com.welvaRen.network.requests;

import com.welvaRen.network.AJCmdIDs;
import com.welvaRen.network.AJTconndService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusAddTwitterAtteReq;
import com.welvaRen.network.protocol.TIgamePlusGetTwitterStatusReq;
import com.welvaRen.network.protocol.TIgamePlusSendTwitterReq;
import com.welvaRen.network.protocol.TIgamePlusUploadPicReq;

/**
 * Microblog requests: status, listen, picture upload in chunks, and the post.
 */
public class AJBlogRequest {
	public static int RequestTwitterStatusReq(long Uin, IRequestCallBack cb){
		TIgamePlusGetTwitterStatusReq stReq = new TIgamePlusGetTwitterStatusReq();
		stReq.dwUin = Uin;
		return AJTconndService.GetInstance().SendCrsMsg(AJCmdIDs.IGAMEPLUS_GET_TWITTER_STATUS_REQ, stReq.Pack(), cb);
	}
	
	/**
	 * The uinNum value is sent exactly as given and is not checked against the length of uinArray.
	 */
	public static int TIgamePlusAddTwitterAtteReq(int uinNum, long[] uinArray, IRequestCallBack cb){
		TIgamePlusAddTwitterAtteReq stReq = new TIgamePlusAddTwitterAtteReq();
		stReq.iUinNum = uinNum;
		stReq.dwUinArray = uinArray;
		return AJTconndService.GetInstance().SendCrsMsg(AJCmdIDs.IGAMEPLUS_ADD_TWITTER_ATTE_REQ, stReq.Pack(), cb);
	}
	
	public static int TIgamePlusSendTwitterReq(int type, int source, String content, String tsfuuid, IRequestCallBack cb){
		TIgamePlusSendTwitterReq stReq = new TIgamePlusSendTwitterReq();
		stReq.iType = type;
		stReq.iSource = source;
		stReq.szContent = content;
		stReq.szTsfuuid = tsfuuid;
		return AJTconndService.GetInstance().SendCrsMsg(AJCmdIDs.IGAMEPLUS_SEND_TWITTER_REQ, stReq.Pack(), cb);
	}
	
	/**
	 * The totalCount value fills dwFnTotalsize and seq fills dwFtSeq. The bufLen value travels as
	 * given next to buffer, so the caller must keep the two in step.
	 */
	public static int TIgamePlusUploadPicReq(int fileSize, int totalCount, String tsfuuid, int seq, int bufLen,
			byte[] buffer, IRequestCallBack cb){
		TIgamePlusUploadPicReq stReq = new TIgamePlusUploadPicReq();
		stReq.dwFileSize = fileSize;
		stReq.dwFnTotalsize = totalCount;
		stReq.szTsfuuid = tsfuuid;
		stReq.dwFtSeq = seq;
		stReq.dwBufLen = bufLen;
		stReq.szBuffer = buffer;
		return AJTconndService.GetInstance().SendCrsMsg(AJCmdIDs.IGAMEPLUS_UPLOAD_PIC_REQ, stReq.Pack(), cb);
	}
}
