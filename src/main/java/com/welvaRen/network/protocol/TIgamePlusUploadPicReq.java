/*
 * AJBlogRequest.TIgamePlusUploadPicReq fills one struct per chunk: its sequence number, its bytes
 * and their length, next to the totals of the whole file.
 */
package com.welvaRen.network.protocol;

/**
 * Native Pack serialises one chunk of a picture upload; keep field names for JNI.
 */
public class TIgamePlusUploadPicReq implements IPackUnPack {
	public int dwFileSize;
	public int dwFnTotalsize;
	public String szTsfuuid;
	public int dwFtSeq;
	public int dwBufLen;
	public byte[] szBuffer;
	public native byte[] Pack();

	public native int UnPack(byte[] pBuffer);
}
