/*
 * Filled by AJRankRequest.RequestReportScore, which wraps the callback so that the answer map also
 * carries extraData.
 */
package com.welvaRen.network.protocol;

/**
 * Native Pack serialises player, game, rank id and score; keep field names for JNI.
 */
public class TIgamePlusSetRankReq implements IPackUnPack {
	public long dwUin;
	public long dwGameId;
	public long dwRankId;
	public int iValue;
	public native byte[] Pack();

	public native int UnPack(byte[] pBuffer);
}
