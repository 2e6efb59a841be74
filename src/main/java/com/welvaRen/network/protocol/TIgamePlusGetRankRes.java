/*
 * AJRankActivity unpacks this answer and turns the first iRankNum entries of astRankValueArray
 * into one list row each.
 */
package com.welvaRen.network.protocol;

/**
 * Native UnPack fills the result head and the player's value on each rank.
 */
public class TIgamePlusGetRankRes implements IPackUnPack {
	public TCrsSvcResponseHead stResult;
	public int iRankNum;
	public TIgamePlusRankValue[] astRankValueArray;
	public native byte[] Pack();

	public native int UnPack(byte[] pBuffer);
}
