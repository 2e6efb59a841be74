/*
 * Lazily creates one shared instance holding a synchronized Vector of Long values; Reset empties
 * it without replacing the instance.
 */
package com.welvaRen.common;

import java.util.Vector;

/**
 * The signed-in player's games of the platform; emptied on logout.
 */
public class AJMyGameList {
	private static AJMyGameList sInstance = null;
	private Vector<Long> m_list = new Vector<Long>();

	public static AJMyGameList GetInstance() {
		if (sInstance == null) {
			sInstance = new AJMyGameList();
		}
		return sInstance;
	}

	public void Reset() {
		m_list.clear();
	}
}
