/*
 * Converts the "checkResult" entry of a reply map into a flag for native code: 1 sets it true, any
 * other number false, and a null map does nothing.
 */
package com.tencent.game.helper;

import com.welvaRen.api.IApplicationCallBack;

import java.util.HashMap;

class RestApplicationCallBack implements IApplicationCallBack{
	
	public void GetMoreAppVersion(HashMap<String, Object> info){
		if (info != null){
			// String.valueOf turns a missing key into "null", so parseInt then throws
			// NumberFormatException.
			int checkResult = Integer.parseInt(String.valueOf(info.get("checkResult")));
			if (checkResult == 1){
				setMoreAppUpdateFlag(true);
			}else{
				setMoreAppUpdateFlag(false);
			}
		}
	}
	
	/**
	 * Implemented in a native library, which must be loaded before this callback runs.
	 */
	private native void setMoreAppUpdateFlag(boolean apkUpdate);
	
}
