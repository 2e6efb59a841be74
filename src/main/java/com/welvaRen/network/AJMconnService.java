package com.welvaRen.network;

/**
 * Sign-in against the auth server of the dynamic config.
 */
public class AJMconnService {
	private static AJMconnService sInstance = null;

	public static AJMconnService GetInstance() {
		if (sInstance == null) {
			sInstance = new AJMconnService();
		}
		return sInstance;
	}

	public void AuthWithSavedInfo() {
	}

	public void AuthWithTGT() {
	}

	public void AuthWithVerifyCode(String code) {
	}

	public void HandleLoginCancelled() {
	}

	public boolean IsOpen() {
		return false;
	}

	public void Close() {
	}

	public void ErrorHandle(int errorCode) {
	}
}
