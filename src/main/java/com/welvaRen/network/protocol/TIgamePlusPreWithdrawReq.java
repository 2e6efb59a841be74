/*
 * Pre-withdraw request carrying an amount and a pay-item string, serialized natively.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusPreWithdrawReq implements IPackUnPack{
	public long dwAmt;
	public String szPayItem;
	public native byte[] Pack();

	public native int UnPack(byte[] pBuffer);
}
