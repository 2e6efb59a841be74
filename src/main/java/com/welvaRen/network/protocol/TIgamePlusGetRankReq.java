/*
 * Filled by AJRankRequest.RequestGetRank; AJRankActivity passes the signed-in player's Uin and the
 * game it shows.
 */
package com.welvaRen.network.protocol;

/**
 * Native Pack serialises player and game; keep field names for JNI.
 */
public class TIgamePlusGetRankReq implements IPackUnPack {
	public long dwUin;
	public long dwGameId;
	public native byte[] Pack();

	public native int UnPack(byte[] pBuffer);
}
