/*
 * Filled by AJBlogRequest.TIgamePlusAddTwitterAtteReq, which takes iUinNum from its caller
 * separately from the array.
 */
package com.welvaRen.network.protocol;

/**
 * Native Pack serialises the blogs to listen to; keep field names for JNI.
 */
public class TIgamePlusAddTwitterAtteReq implements IPackUnPack {
	public int iUinNum;
	public long[] dwUinArray;
	public native byte[] Pack();

	public native int UnPack(byte[] pBuffer);
}
