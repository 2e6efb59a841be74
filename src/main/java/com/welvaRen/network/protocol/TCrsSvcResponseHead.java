/*
 * Plain holder with no code of its own; its field names must stay as the native code expects them.
 */
package com.welvaRen.network.protocol;

/**
 * Result head of every platform answer, filled by the native UnPack of the struct holding it.
 */
public class TCrsSvcResponseHead {
	public int iRet;
	public String szErrMsg;
}
