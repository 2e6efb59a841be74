/*
 * Holds only the result head of a post's answer, which is unpacked through ProccessRetMap.
 */
package com.welvaRen.network.protocol;

/**
 * Native UnPack fills the result head.
 */
public class TIgamePlusSendTwitterRes implements IPackUnPack {
	public TCrsSvcResponseHead stResult;
	public native byte[] Pack();

	public native int UnPack(byte[] pBuffer);
}
