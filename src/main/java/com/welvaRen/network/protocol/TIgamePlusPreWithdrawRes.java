/*
 * Pre-withdraw response fields, including amount, error text and a bill number. Serialization is
 * native.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusPreWithdrawRes implements IPackUnPack{
	public TCrsSvcResponseHead stResult;
	public long dwAmt;
	public String szMsgErr;
	public String szBillNo;
	
	public native byte[] Pack();

	public native int UnPack(byte[] pBuffer);
}
