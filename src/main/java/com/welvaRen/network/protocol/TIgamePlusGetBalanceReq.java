/*
 * Balance query request with account and game IDs, serialized by native methods.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetBalanceReq implements IPackUnPack{
	public long dwUin;
	public long dwGameId;
	public native byte[] Pack();

	public native int UnPack(byte[] pBuffer);
}
