/*
 * AJHonorRequest.RequestReportHonor fills this struct, setting iEventNum from the length of
 * EventIdArray before calling Pack.
 */
package com.welvaRen.network.protocol;

/**
 * Native Pack serialises the player, the game and the honor ids; keep field names for JNI.
 */
public class TIgamePlusAddHonorEventReq implements IPackUnPack {
	public long dwUin;
	public long dwGameId;
	public int iEventNum;
	public long[] EventIdArray;
	public native byte[] Pack();

	public native int UnPack(byte[] pBuffer);
}
