/*
 * Runs one request and reply for the config: UpdateConfigFile opens a fresh connection and queues
 * the request, and the first whole message or a socket error closes it and tells the callback.
 * SetCallBack must come first, since both outcomes call it.
 */
package com.welvaRen.network;

import com.welvaRen.AJConfig;
import com.welvaRen.AJDynamicConfig;
import com.welvaRen.manager.config.IConfigCallBack;

import java.util.Vector;

/**
 * Fetches the dynamic config from the config server of aj_config. The request is 16 bytes: its
 * length, command 1, the game id, the config version in use and 2 zero bytes. The reply starts
 * with its length as an int; AJConfigManager reads the rest.
 */
public class AJConfigConnService extends AJConnection {
	public static final short CMD_GET_CONFIG = 1;

	private IConfigCallBack m_callBack;

	public void SetCallBack(IConfigCallBack callBack) {
		m_callBack = callBack;
	}

	public void UpdateConfigFile() {
		// Closing first drops an exchange still in progress, whose late replies are then ignored.
		Close();
		Open(AJConfig.GetInstance().GetConfigHost(), AJConfig.GetInstance().GetConfigPort());
		byte[] request = new byte[16];
		AJBufferStream.int2Byte(request.length, request, 0);
		AJBufferStream.short2Byte(CMD_GET_CONFIG, request, 4);
		AJBufferStream.int2Byte(AJDynamicConfig.GetInstance().GetGameId(), request, 6);
		AJBufferStream.int2Byte(AJDynamicConfig.GetInstance().GetConfigVersion(), request, 10);
		m_socketService.SendProtocol(request);
	}

	public void HandMessage(Vector<AJBufferStream> recvQueue) {
		// Only the first message is taken, and the connection is closed before the callback so the
		// callback may start a new request.
		AJBufferStream message = recvQueue.remove(0);
		Close();
		m_callBack.GetConfigSuccess(message);
	}

	public void HandleSocketError(int errorCode) {
		Close();
		m_callBack.GetConfigFailed();
	}
}
