/*
 * Lazily creates one shared instance holding a synchronized Vector of Long values; Reset empties
 * the list but keeps the instance.
 */
package com.welvaRen.common;

import java.util.Vector;

/**
 * The signed-in player's friends of the platform; emptied on logout.
 */
public class AJUserFriendList {
	private static AJUserFriendList sInstance = null;
	private Vector<Long> m_list = new Vector<Long>();

	public static AJUserFriendList GetInstance() {
		if (sInstance == null) {
			sInstance = new AJUserFriendList();
		}
		return sInstance;
	}

	public void Reset() {
		m_list.clear();
	}
}
