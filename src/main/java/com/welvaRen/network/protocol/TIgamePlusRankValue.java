/*
 * Plain holder; AJRankActivity copies dwRankId and iValue into one AJRankCell.RankValue row per
 * entry.
 */
package com.welvaRen.network.protocol;

/**
 * One rank's value, filled by the native UnPack of TIgamePlusGetRankRes.
 */
public class TIgamePlusRankValue {
	public long dwRankId;
	public int iValue;
}
