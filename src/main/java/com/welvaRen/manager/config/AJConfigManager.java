/*
 * Fetches a fresh server configuration and then retries the auth or login step against the new
 * endpoint. UpdateConfig records which step is waiting and that step's current host and port, then
 * asks the config connection service to download. The service answers through GetConfigSuccess or
 * GetConfigFailed. A valid reply is loaded into the shared dynamic config, saved key by key, and
 * compared with the recorded endpoint. A changed endpoint triggers the retry, while an unchanged
 * one is sent to the waiting service as a config error.
 */
package com.welvaRen.manager.config;

import android.util.Log;

import com.welvaRen.AJDynamicConfig;
import com.welvaRen.AppleJuice;
import com.welvaRen.network.AJBufferStream;
import com.welvaRen.network.AJConfigConnService;
import com.welvaRen.network.AJErrorNo;
import com.welvaRen.network.AJMconnService;
import com.welvaRen.network.AJTconndService;
import com.welvaRen.tools.AJTools;

public class AJConfigManager implements IConfigCallBack
{
	
	//////////////////////////////////////////////////////////////////////////////////////////
    /// For config file
    public static String KEY_GAME_ID         = "gameId";
    public static String KEY_CONFIG_VERSION  = "configVersion";
    public static String KEY_AUTH_HOST       = "authHost";
    public static String KEY_AUTH_PORT       = "authPort";
    public static String KEY_LOGIN_HOST      = "loginHost";
    public static String KEY_LOGIN_PORT      = "loginPort";
    public static String KEY_LOG_HOST        = "logHost";
    public static String KEY_LOG_PORT        = "logPort";
    public static String KEY_LOG_LEVEL       = "logLevel";
    public static String KEY_LOG_INTERVAL    = "logInterval";
	private static AJConfigManager m_instance;
	
	private AJConfigFollowState    m_followState;
	private AJConfigConnService    m_configConnService;
	/**
	 * Endpoint the waiting step used before the download; ConfigUpdated compares the new config
	 * against it to decide whether a retry has anything new to try.
	 */
	private String                 m_oldHost;
	private int                    m_oldPort;
	/**
	 * Set only after a reply passes the size check; while it is true UpdateConfig does nothing, so
	 * another download needs SetUpdated(false) first.
	 */
	private boolean                m_isUpdated;
	
	private AJConfigManager()
	{
		m_configConnService = new AJConfigConnService();
		// Registers this manager as the receiver of the download result.
		m_configConnService.SetCallBack(this);
		
		m_isUpdated = false;
	}
	
	public static AJConfigManager GetInstance()
	{
		if (m_instance == null)
		{
			m_instance = new AJConfigManager();
		}
		
		return m_instance;
	}
	
	/**
	 * Only checks network reachability; it does not look at the config version or at whether a
	 * download already happened.
	 */
	public static boolean IsNeedUpdateConfig()
	{
		return AJTools.IsNetworkAvailable();
	}
	
	public boolean IsUpdated()
	{
		return m_isUpdated;
	}
	
	public void SetUpdated(boolean isUpdated)
	{
		m_isUpdated = isUpdated;
	}
	
	public void UpdateConfig(AJConfigFollowState followState)
	{
		// A request after a successful download is ignored along with its follow state, so
		// m_followState keeps the earlier value.
		if (!m_isUpdated)
		{
			m_followState = followState;
			
			if (m_followState == AJConfigFollowState.Auth)
			{
				m_oldHost = AJDynamicConfig.GetInstance().GetAuthHost();
				m_oldPort = AJDynamicConfig.GetInstance().GetAuthPort();
			}
			else if(m_followState == AJConfigFollowState.Login)
			{
				m_oldHost = AJDynamicConfig.GetInstance().GetLoginHost();
				m_oldPort = AJDynamicConfig.GetInstance().GetLoginPort();
			}
			else
			{
				// With state None no endpoint is recorded and neither ConfigUpdated nor
				// GetConfigFailed acts, so the download only refreshes and saves the config.
				m_oldHost = "";
				m_oldPort = 0;
			}
			
			m_configConnService.UpdateConfigFile();
		}
	}
	
	/**
	 * Writes each config field as a string under the AJConfig store with one saveInfo call per
	 * key; numeric fields such as ports go through String.valueOf.
	 */
	private void SaveConfig()
    {
        AJTools.saveInfo(AppleJuice.GetInstance().GetContext(), "AJConfig",
						KEY_GAME_ID,
						String.valueOf(AJDynamicConfig.GetInstance().GetGameId()));
        AJTools.saveInfo(AppleJuice.GetInstance().GetContext(), "AJConfig",
						KEY_CONFIG_VERSION,
						String.valueOf(AJDynamicConfig.GetInstance().GetConfigVersion()));
        AJTools.saveInfo(AppleJuice.GetInstance().GetContext(), "AJConfig",
						KEY_AUTH_HOST,
						AJDynamicConfig.GetInstance().GetAuthHost());
        AJTools.saveInfo(AppleJuice.GetInstance().GetContext(), "AJConfig",
						KEY_AUTH_PORT,
						String.valueOf(AJDynamicConfig.GetInstance().GetAuthPort()));
        AJTools.saveInfo(AppleJuice.GetInstance().GetContext(), "AJConfig",
						KEY_LOGIN_HOST,
						AJDynamicConfig.GetInstance().GetLoginHost());
        AJTools.saveInfo(AppleJuice.GetInstance().GetContext(), "AJConfig",
						KEY_LOGIN_PORT,
						String.valueOf(AJDynamicConfig.GetInstance().GetLoginPort()));
        AJTools.saveInfo(AppleJuice.GetInstance().GetContext(), "AJConfig",
						KEY_LOG_HOST,
						AJDynamicConfig.GetInstance().GetLogHost());
        AJTools.saveInfo(AppleJuice.GetInstance().GetContext(), "AJConfig",
						KEY_LOG_PORT,
						String.valueOf(AJDynamicConfig.GetInstance().GetLogPort()));
        AJTools.saveInfo(AppleJuice.GetInstance().GetContext(), "AJConfig",
						KEY_LOG_LEVEL,
						String.valueOf(AJDynamicConfig.GetInstance().GetLogLevel()));
        AJTools.saveInfo(AppleJuice.GetInstance().GetContext(), "AJConfig",
						KEY_LOG_INTERVAL,
						String.valueOf(AJDynamicConfig.GetInstance().GetLogInterval()));
		Log.v("AJConfigManager", "m_followState = " + m_followState);		
		Log.v("AJConfigManager", KEY_GAME_ID + " = " + AJDynamicConfig.GetInstance().GetGameId());
		Log.v("AJConfigManager", KEY_CONFIG_VERSION + " = " + AJDynamicConfig.GetInstance().GetConfigVersion());
		Log.v("AJConfigManager", KEY_AUTH_HOST + " = " + AJDynamicConfig.GetInstance().GetAuthHost());
		Log.v("AJConfigManager", KEY_AUTH_PORT + " = " + AJDynamicConfig.GetInstance().GetAuthPort());
		Log.v("AJConfigManager", KEY_LOGIN_HOST + " = " + AJDynamicConfig.GetInstance().GetLoginHost());
		Log.v("AJConfigManager", KEY_LOGIN_PORT + " = " + AJDynamicConfig.GetInstance().GetLoginPort());
		Log.v("AJConfigManager", KEY_LOG_HOST + " = " + AJDynamicConfig.GetInstance().GetLogHost());
		Log.v("AJConfigManager", KEY_LOG_PORT + " = " + AJDynamicConfig.GetInstance().GetLogPort());
		Log.v("AJConfigManager", KEY_LOG_LEVEL + " = " + AJDynamicConfig.GetInstance().GetLogLevel());
		Log.v("AJConfigManager", KEY_LOG_INTERVAL + " = " + AJDynamicConfig.GetInstance().GetLogInterval());
    }
	
	private void ConfigUpdated()
	{		
		if (m_followState == AJConfigFollowState.Auth)
		{
			// An unchanged host and port mean the new config offers nothing new, so the step is
			// failed instead of retried; old port 8000 and new port 8001 on the same host count as
			// changed and retry.
			if (m_oldHost.equals(AJDynamicConfig.GetInstance().GetAuthHost()) &&
					 m_oldPort == AJDynamicConfig.GetInstance().GetAuthPort())
			{
				GetConfigFailed();
			}
			else
			{
				// Resets the auth state to AJAuthStateNone before AuthWithSavedInfo is called.
				AppleJuice.GetInstance().SetAuthState(AppleJuice.AJAuthState.AJAuthStateNone);
				AJMconnService.GetInstance().AuthWithSavedInfo();
			}
		}
		else if (m_followState == AJConfigFollowState.Login)
		{
			
			if (m_oldHost.equals(AJDynamicConfig.GetInstance().GetLoginHost()) &&
					 m_oldPort == AJDynamicConfig.GetInstance().GetLoginPort())
			{
				GetConfigFailed();
			}
			else
			{
				// Opens the login connection on the new host and port, and Login is issued on that
				// service after it.
				AJTconndService.GetInstance().Open(AJDynamicConfig.GetInstance().GetLoginHost(),
														AJDynamicConfig.GetInstance().GetLoginPort());
				AJTconndService.GetInstance().Login();
			}
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	////Implement IConfigCallBack
	public void GetConfigSuccess(AJBufferStream buffer)
	{
		// The reply holds a 2-byte signed config length at offset 16 and the config from offset
		// 18; a negative length or one past the buffer end fails, e.g. length 100 needs m_length
		// of at least 118.
		buffer.SetPosition(16);
	    short sConfigSize = buffer.ReadShort();
	    if (sConfigSize < 0 || 18 + sConfigSize > buffer.m_length)
	    {
	    	GetConfigFailed();
	    	return;
	    }
	    
		// Marked updated only after validation, so a malformed reply leaves the manager free to
		// download again.
		SetUpdated(true);
		
	    byte[] byteConfig = new byte[sConfigSize];
		buffer.ReadBytes(byteConfig, 18, sConfigSize);		

		// Init loads the shared config from the raw bytes first, so SaveConfig and ConfigUpdated
		// both read the new values.
		AJDynamicConfig.GetInstance().Init(byteConfig);
		
		SaveConfig();
		
		ConfigUpdated();
	}
	
	/**
	 * Sends the error to whichever service is waiting; with state None or no state set, nothing is
	 * reported.
	 */
	public void GetConfigFailed()
    {
		if (m_followState == AJConfigFollowState.Auth)
		{
			AJMconnService.GetInstance().ErrorHandle(AJErrorNo.AJ_ERROR_CONFIG_FAILED);
		}
		else if (m_followState == AJConfigFollowState.Login)
		{
			AJTconndService.GetInstance().ErrorHandle(AJErrorNo.AJ_ERROR_CONFIG_FAILED);
		}
    }
	
	public enum AJConfigFollowState
	{
		Auth,
		Login,
		None
	}
};
