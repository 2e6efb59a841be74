/*
 * Withdraw confirmation request with an action code, amount and bill number, packed by native
 * methods.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusWithdrawComfirmReq implements IPackUnPack{
	public int iAction;
	public long dwAmt;
	public String szBillNo;
	public native byte[] Pack();

	public native int UnPack(byte[] pBuffer);
}
