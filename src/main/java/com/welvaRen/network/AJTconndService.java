/*
 * Client of the platform link built on AJConnection. LoginPlatform closes any old link, opens a
 * new one and sends the login, and LoginAnswered settles the login state when the TPDU_CMD_SYN
 * answer comes back. Requests go out through SendCrsMsg, which hands out increasing ids and keeps
 * each callback in m_callBacks until a TPDU_CMD_NONE answer carrying that id arrives. HandMessage
 * drains the received queue and dispatches each message by its kind. A TPDU_CMD_STOP message and a
 * failed login both end in ErrorHandle, which closes the link, resets the state and reports the
 * code.
 */
package com.welvaRen.network;

import android.util.Log;

import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJAuthService;
import com.welvaRen.manager.config.AJConfigManager;
import com.welvaRen.tools.AJNetworkUtils;

import java.util.HashMap;
import java.util.Vector;

/**
 * The connection to the platform: the login after sign-in, then the requests of the services,
 * each answered to its callback. Messages start with their length and their kind
 * (TPDU_CMD_*), which AJLoginPackInterface reads.
 */
public class AJTconndService extends AJConnection {
	public static final int TPDU_CMD_NONE = 0;
	public static final int TPDU_CMD_SYN = 1;
	public static final int TPDU_CMD_STOP = 3;
	public static final long PROTOCOL_VERSION = 1;

	/**
	 * Created on first use by GetInstance and shared by every request helper.
	 */
	private static AJTconndService sInstance = null;
	/**
	 * Remembered so that LoginAnswered hides the waiting screen only when LoginPlatform showed it.
	 */
	private boolean m_showUI = false;
	/**
	 * Holds the last id handed out, so the first request gets 1.
	 */
	private int m_lastRequestID = 0;
	/**
	 * Maps a request id to its callback; an entry leaves when its answer arrives or when Close
	 * runs.
	 */
	private HashMap<Integer, IRequestCallBack> m_callBacks = new HashMap<Integer, IRequestCallBack>();

	public static AJTconndService GetInstance() {
		if (sInstance == null) {
			sInstance = new AJTconndService();
		}
		return sInstance;
	}

	/**
	 * Connects and logs in; with showUI the "logging in" screen shows meanwhile.
	 */
	public void LoginPlatform(String host, int port, boolean showUI, boolean isRelogin) {
		AppleJuice.GetInstance().SetLoginState(AppleJuice.AJLoginState.AJLoginStateConnecting);
		SetShowUI(showUI);
		if (showUI) {
			AppleJuice.GetInstance().ShowLoadingWaitView();
		}
		// Closing first drops the old link and its pending callbacks before Open starts the new
		// one.
		Close();
		Open(host, port);
		Login();
	}

	public void Login() {
		m_socketService.SendProtocol(AJLoginPackInterface.LoginPlatform());
	}

	/**
	 * Sends a request under its command id; returns the request's id, which its answer carries.
	 */
	public int SendCrsMsg(int cmdId, byte[] buffer, IRequestCallBack cb) {
		int requestID = ++m_lastRequestID;
		m_callBacks.put(requestID, cb);
		// With no socket service nothing is sent, yet the id is returned and the callback stays
		// stored until the next Close.
		if (m_socketService != null) {
			m_socketService.SendProtocol(AJLoginPackInterface.SendCrsMsg(cmdId, PROTOCOL_VERSION, buffer, requestID));
		}
		return requestID;
	}

	public void SetShowUI(boolean showUI) {
		m_showUI = showUI;
	}

	public void HandleLoginCancelled() {
		Close();
		AppleJuice.GetInstance().SetLoginState(AppleJuice.AJLoginState.AJLoginStateNone);
		AppleJuice.GetInstance().HideCurrentView();
	}

	@Override
	public void Close() {
		super.Close();
		// Callbacks of requests still in flight are dropped here and never called.
		m_callBacks.clear();
	}

	public void LogOut() {
		// Close runs only when the link is open; the login state resets to none either way.
		if (IsOpen()) {
			Close();
		}
		AppleJuice.GetInstance().SetLoginState(AppleJuice.AJLoginState.AJLoginStateNone);
	}

	public void ErrorHandle(int errorCode) {
		Log.w("AJTconndService", "ErrorHandle: " + errorCode);
		// The link closes before the screen and request-failure calls, so no callback from the old
		// link can fire after the error is reported.
		Close();
		AppleJuice.GetInstance().SetLoginState(AppleJuice.AJLoginState.AJLoginStateNone);
		AppleJuice.GetInstance().HideCurrentView();
		AppleJuice.GetInstance().RequestFailed(errorCode);
	}

	public void HandMessage(Vector<AJBufferStream> recvQueue) {
		// The loop stops as soon as there is no socket service, and any messages still queued stay
		// where they are.
		while (recvQueue.size() > 0 && m_socketService != null) {
			AJBufferStream message = recvQueue.remove(0);
			// The whole message is copied for the handlers first, then the kind is read as a short
			// at offset 4, right after the length.
			byte[] data = new byte[message.m_length];
			message.ReadBytes(data, 0, message.m_length);
			message.SetPosition(4);
			int kind = message.ReadShort();
			AJLoginPackInterface.Result result = new AJLoginPackInterface().new Result();
			// Messages whose kind is none of SYN, NONE or STOP are taken off the queue and
			// ignored.
			if (kind == TPDU_CMD_SYN) {
				AJLoginPackInterface.HandleTpduCmdSyn(data, result);
				LoginAnswered(result.m_retCode);
			} else if (kind == TPDU_CMD_NONE) {
				AJLoginPackInterface.HandleTpduCmdNone(data, result);
				// Because the callback is removed here, it fires at most once, and an answer with
				// an unknown or already answered id is dropped.
				IRequestCallBack cb = m_callBacks.remove(result.m_requestID);
				if (cb != null) {
					HashMap<String, Object> retMap = new HashMap<String, Object>();
					retMap.put(AJNetworkUtils.KEY_RET_CODE, result.m_retCode);
					retMap.put(AJNetworkUtils.KEY_RET_BUFFER, result.m_retBuffer);
					cb.RequestFinished(retMap);
				}
			} else if (kind == TPDU_CMD_STOP) {
				ErrorHandle(AJLoginPackInterface.HandleTpduCmdStop(data));
			}
		}
	}

	/**
	 * Connected: the waiting screen closes, the game hears of it, and the screen asked for opens.
	 * Expired tickets are renewed, after which the sign-in logs in again.
	 */
	private void LoginAnswered(int ret) {
		AppleJuice aj = AppleJuice.GetInstance();
		// A result of 0 means the platform accepted the login.
		if (ret == 0) {
			aj.SetLoginState(AppleJuice.AJLoginState.AJLoginStateConnected);
			if (m_showUI) {
				aj.HideCurrentView();
			}
			if (AJAuthService.GetDelegate() != null) {
				AJAuthService.GetDelegate().LoginServiceSuccess();
			}
			if (aj.m_launchUI) {
				aj.LanuchMainViewWithOption(aj.m_launchOption);
			}
		} else if (ret == AJErrorNo.AJ_ERROR_TICKET_EXPIRED) {
			// On an expired ticket the link closes and auth is marked expired before AuthWithTGT
			// runs, so the next login starts from a closed connection.
			Close();
			aj.SetLoginState(AppleJuice.AJLoginState.AJLoginStateNone);
			aj.SetAuthState(AppleJuice.AJAuthState.AJAuthStateExpired);
			AJMconnService.GetInstance().AuthWithTGT();
		} else {
			ErrorHandle(ret);
		}
	}

	public void HandleSocketError(int errorCode) {
		// While the config needs an update that has not been done yet, the socket error is not
		// reported: the link closes and an update with follow state Login runs instead. Otherwise
		// the error goes to ErrorHandle.
		if (AJConfigManager.IsNeedUpdateConfig() && !AJConfigManager.GetInstance().IsUpdated()) {
			Close();
			AJConfigManager.GetInstance().UpdateConfig(AJConfigManager.AJConfigFollowState.Login);
		} else {
			ErrorHandle(errorCode);
		}
	}
}
