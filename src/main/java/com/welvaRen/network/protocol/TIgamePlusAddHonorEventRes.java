/*
 * Unpacked through AJNetworkUtils.ProccessRetMap, which calls UnPack only when the answer's
 * retCode is 0 and otherwise leaves every field unset.
 */
package com.welvaRen.network.protocol;

/**
 * Native UnPack fills the result head and the ids that succeeded and failed.
 */
public class TIgamePlusAddHonorEventRes implements IPackUnPack {
	public TCrsSvcResponseHead stResult;
	public int iSucNum;
	public long[] SucEventIdArray;
	public int iFailNum;
	public long[] FailEventIdArray;
	public native byte[] Pack();

	public native int UnPack(byte[] pBuffer);
}
