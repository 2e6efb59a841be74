/*
 * Each chunk request gets its own answer of this shape, delivered through that request's callback.
 */
package com.welvaRen.network.protocol;

/**
 * Native UnPack fills the result head, the upload id and 1 in iUploadflag once the whole picture arrived.
 */
public class TIgamePlusUploadPicRes implements IPackUnPack {
	public TCrsSvcResponseHead stResult;
	public String szTsfuuid;
	public int iUploadflag;
	public native byte[] Pack();

	public native int UnPack(byte[] pBuffer);
}
