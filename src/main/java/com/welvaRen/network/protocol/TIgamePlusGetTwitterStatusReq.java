/*
 * Sent by AJBlogRequest.RequestTwitterStatusReq under IGAMEPLUS_GET_TWITTER_STATUS_REQ, carrying
 * the Uin its caller supplies.
 */
package com.welvaRen.network.protocol;

/**
 * Native Pack serialises the player; keep field names for JNI.
 */
public class TIgamePlusGetTwitterStatusReq implements IPackUnPack {
	public long dwUin;
	public native byte[] Pack();

	public native int UnPack(byte[] pBuffer);
}
