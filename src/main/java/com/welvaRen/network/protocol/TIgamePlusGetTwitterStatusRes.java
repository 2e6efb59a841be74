/*
 * Answer to the status request; its fields stay unset when the answer's retCode is not 0, because
 * ProccessRetMap then skips UnPack.
 */
package com.welvaRen.network.protocol;

/**
 * Native UnPack fills the result head and the blog status (1: the blog is open).
 */
public class TIgamePlusGetTwitterStatusRes implements IPackUnPack {
	public TCrsSvcResponseHead stResult;
	public int iStatus;
	public native byte[] Pack();

	public native int UnPack(byte[] pBuffer);
}
