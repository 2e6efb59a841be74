/*
 * Drives sign-in over a single shared connection. Each Auth call records the auth state,
 * reconnects to the configured auth host and sends a request built by AJAuthPackInterface;
 * HandMessage decodes each reply and either finishes sign-in, asks for a verification code,
 * reconnects to another host with the same request, or reports an error. Success copies the uin
 * and tickets onto AppleJuice, saves them, informs the registered delegate and starts the platform
 * login; errors and cancellation reset the state to none.
 */
package com.welvaRen.network;

import android.util.Log;

import com.welvaRen.AJDynamicConfig;
import com.welvaRen.AppleJuice;
import com.welvaRen.api.AJAuthService;
import com.welvaRen.api.IAuthServiceCallBack;
import com.welvaRen.db.AJSQLLite;
import com.welvaRen.manager.config.AJConfigManager;

import java.util.HashMap;
import java.util.Vector;

/**
 * Sign-in against the auth server of the dynamic config, with the requests AJAuthPackInterface
 * builds; its answer decides: success, a verification code, another server, or an error.
 */
public class AJMconnService extends AJConnection {
	public static final int MCONN_RES_SUCCESS = 0;
	public static final int MCONN_RES_VERIFYCODE = 1;
	public static final int MCONN_RES_REDIRECT = 2;

	private static AJMconnService sInstance = null;
	/**
	 * Kept so a redirect can resend the same request to the new host.
	 */
	private byte[] m_lastRequest = null;

	public static AJMconnService GetInstance() {
		if (sInstance == null) {
			sInstance = new AJMconnService();
		}
		return sInstance;
	}

	/**
	 * A number is a uin, anything else an e-mail account.
	 */
	public void AuthWithAccount(String account, String password) {
		AppleJuice.GetInstance().m_account = account;
		byte[] request;
		try {
			// Long.parseLong decides: 12345 goes as a number, while a@b throws and goes as an
			// e-mail account, as does a number too large for a long.
			request = AJAuthPackInterface.AuthWithAccount(Long.parseLong(account), password);
		} catch (NumberFormatException e) {
			request = AJAuthPackInterface.AuthWithEmailAccount(account, password);
		}
		Auth(AppleJuice.AJAuthState.AJAuthStateAuthoring, request);
	}

	public void AuthWithSavedInfo() {
		AppleJuice aj = AppleJuice.GetInstance();
		// The saved tickets are handed to AJAuthPackInterface before it builds the request.
		AJAuthPackInterface.SetTGTGT(aj.m_TGTGT, aj.m_GTKey);
		Auth(AppleJuice.AJAuthState.AJAuthStateAuthoring, AJAuthPackInterface.AuthWithSavedInfo(aj.m_Uin));
	}

	public void AuthWithTGT() {
		AppleJuice aj = AppleJuice.GetInstance();
		AJAuthPackInterface.SetTGTGT(aj.m_TGTGT, aj.m_GTKey);
		Auth(AppleJuice.AJAuthState.AJAuthStateReauthoring, AJAuthPackInterface.AuthWithTGT());
	}

	public void AuthWithVerifyCode(String code) {
		// Sends on the current connection without reconnecting; with none open the request is only
		// kept in m_lastRequest.
		Send(AJAuthPackInterface.AuthWithVerifyCode(code));
	}

	private void Auth(AppleJuice.AJAuthState state, byte[] request) {
		AppleJuice.GetInstance().SetAuthState(state);
		// Close before Open drops any connection still running, whose late replies are then
		// ignored.
		Close();
		Open(AJDynamicConfig.GetInstance().GetAuthHost(), AJDynamicConfig.GetInstance().GetAuthPort());
		Send(request);
	}

	private void Send(byte[] request) {
		m_lastRequest = request;
		if (m_socketService != null) {
			m_socketService.SendProtocol(request);
		}
	}

	public void HandleLoginCancelled() {
		Close();
		AppleJuice.GetInstance().SetAuthState(AppleJuice.AJAuthState.AJAuthStateNone);
		AppleJuice.GetInstance().HasAuthView(false);
		AppleJuice.GetInstance().HideCurrentView();
		if (AJAuthService.GetDelegate() != null) {
			AJAuthService.GetDelegate().AuthServiceCancelled();
		}
	}

	/**
	 * Shows what went wrong and goes back to the login screen.
	 */
	public void ErrorHandle(int errorCode) {
		Log.w("AJMconnService", "ErrorHandle: " + errorCode);
		Close();
		AppleJuice.GetInstance().SetAuthState(AppleJuice.AJAuthState.AJAuthStateNone);
		AppleJuice.GetInstance().ShowToastTips(AJErrorNo.sGetErrorDescription(errorCode));
		AppleJuice.GetInstance().ShowLoginView();
	}

	public void HandMessage(Vector<AJBufferStream> recvQueue) {
		// Handles every message queued so far, in arrival order.
		while (recvQueue.size() > 0) {
			AJBufferStream message = recvQueue.remove(0);
			byte[] data = new byte[message.m_length];
			// Copies the whole message, length header included, for the decoder.
			message.ReadBytes(data, 0, message.m_length);
			int ret = AJAuthPackInterface.HandleMconnRes(data);
			if (ret == MCONN_RES_SUCCESS) {
				AuthSucceeded();
			} else if (ret == MCONN_RES_VERIFYCODE) {
				AppleJuice.GetInstance().ShowLoginCheckView(AJAuthPackInterface.GetVerifyCodeURL());
			} else if (ret == MCONN_RES_REDIRECT) {
				long host = AJAuthPackInterface.GetRedirectHost();
				Close();
				// The host is an IPv4 address packed top byte first; 0x0A000001 becomes 10.0.0.1.
				Open((host >>> 24) + "." + ((host >>> 16) & 0xff) + "." + ((host >>> 8) & 0xff) + "." + (host & 0xff),
						AJAuthPackInterface.GetRedirectPort());
				// Resends the last request unchanged on the new connection.
				Send(m_lastRequest);
			} else {
				ErrorHandle(ret);
			}
		}
	}

	/**
	 * Keeps the uin and tickets, saves the user, tells the game, then logs in to the platform.
	 */
	private void AuthSucceeded() {
		Close();
		AppleJuice aj = AppleJuice.GetInstance();
		aj.HideCurrentView();
		aj.HasAuthView(false);
		aj.m_Uin = AJAuthPackInterface.GetUin();
		aj.m_TGTGT = AJAuthPackInterface.GetTGTGT();
		aj.m_GTKey = AJAuthPackInterface.GetGTKey();
		aj.SetAuthState(AppleJuice.AJAuthState.AJAuthStateAuthorized);
		AJSQLLite.SaveUserInfo();

		IAuthServiceCallBack delegate = AJAuthService.GetDelegate();
		if (delegate != null) {
			HashMap<String, Object> info = new HashMap<String, Object>();
			info.put("sigInfo", AJAuthPackInterface.GetSigInfo(0));
			info.put("appID", aj.m_gameID);
			delegate.AuthServiceSuccess(aj.m_Uin, info);
		}
		// Platform login starts last, after the game has heard of the success.
		AJTconndService.GetInstance().LoginPlatform(AJDynamicConfig.GetInstance().GetLoginHost(),
				AJDynamicConfig.GetInstance().GetLoginPort(), aj.m_launchUI, false);
	}

	/**
	 * A failed connection first fetches a new config, once, when one is needed; the config
	 * manager then signs in again on the new host.
	 */
	public void HandleSocketError(int errorCode) {
		Close();
		// IsUpdated allows only one config refresh, so a second failure reports the error instead
		// of looping.
		if (AJConfigManager.IsNeedUpdateConfig() && !AJConfigManager.GetInstance().IsUpdated()) {
			AJConfigManager.GetInstance().UpdateConfig(AJConfigManager.AJConfigFollowState.Auth);
		} else {
			ErrorHandle(errorCode);
		}
	}
}
