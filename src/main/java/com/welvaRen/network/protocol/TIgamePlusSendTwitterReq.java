/*
 * Filled by AJBlogRequest.TIgamePlusSendTwitterReq; szTsfuuid names the uploaded picture, the same
 * id an upload answer returns.
 */
package com.welvaRen.network.protocol;

/**
 * Native Pack serialises the post: its type, source, text and uploaded picture; keep field names for JNI.
 */
public class TIgamePlusSendTwitterReq implements IPackUnPack {
	public int iType;
	public int iSource;
	public String szContent;
	public String szTsfuuid;
	public native byte[] Pack();

	public native int UnPack(byte[] pBuffer);
}
