/*
 * Holds the result head and szBillNo; like the other answers, it is filled only after
 * ProccessRetMap sees a retCode of 0.
 */
package com.welvaRen.network.protocol;

/**
 * Native UnPack fills the result head and the confirmed bill number.
 */
public class TIgamePlusWithdrawComfirmRes implements IPackUnPack {
	public TCrsSvcResponseHead stResult;
	public String szBillNo;
	public native byte[] Pack();

	public native int UnPack(byte[] pBuffer);
}
