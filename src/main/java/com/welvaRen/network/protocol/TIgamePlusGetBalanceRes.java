/*
 * Balance query response fields (result head, balance and error text), serialized by native
 * methods.
 */
package com.welvaRen.network.protocol;

public class TIgamePlusGetBalanceRes implements IPackUnPack{
	public TCrsSvcResponseHead stResult;
	public long dwBalance;
	public String szMsgErr;
	public native byte[] Pack();

	public native int UnPack(byte[] pBuffer);
}
