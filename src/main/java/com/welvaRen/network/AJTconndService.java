package com.welvaRen.network;

/**
 * The connection to the platform: login, then the requests of the services.
 */
public class AJTconndService {
	private static AJTconndService sInstance = null;

	public static AJTconndService GetInstance() {
		if (sInstance == null) {
			sInstance = new AJTconndService();
		}
		return sInstance;
	}

	public void LoginPlatform(String host, int port, boolean showUI, boolean relogin) {
	}

	public void Open(String host, int port) {
	}

	public void Login() {
	}

	public int SendCrsMsg(int cmdId, byte[] buffer, IRequestCallBack cb) {
		return -1;
	}

	public void SetShowUI(boolean showUI) {
	}

	public void HandleLoginCancelled() {
	}

	public boolean IsOpen() {
		return false;
	}

	public void Close() {
	}

	public void LogOut() {
	}

	public void ErrorHandle(int errorCode) {
	}
}
