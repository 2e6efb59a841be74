/*
 * Starts account sign-in, either by auto-authenticating with saved details or by opening the
 * AJLogin activity. LaunchAuthView stores the cancel flag, tips flag and app ID list on the
 * AppleJuice singleton. It then passes the IDs and a per-install device GUID to
 * AJAuthPackInterface and picks auto-auth or the login screen. RelaunchAuthView only reopens the
 * login screen, reusing what LaunchAuthView stored. Both act only when the auth state is
 * AJAuthStateNone and no auth view is marked shown, and they set that mark themselves, so repeat
 * calls while the screen is up do nothing.
 */
package com.welvaRen.api;

import android.content.Intent;

import com.welvaRen.AJLogin;
import com.welvaRen.AppleJuice;
import com.welvaRen.db.AJSQLLite;
import com.welvaRen.network.AJAuthPackInterface;
import com.welvaRen.network.AJMconnService;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

import java.util.UUID;

/**
 *	账号验证服务，处理账号验证相关逻辑
 */
public class AJAuthService
{
	/**
	 * 代理
	 */
	private static IAuthServiceCallBack s_delegate;
	
	public static IAuthServiceCallBack GetDelegate()
	{
		return s_delegate;
	}
    
	/**
	 * 启动账号验证界面
	 */
    public static void LaunchAuthView(long appID) {
    	// Falls back to the cancel setting last stored in AJGlobalInfo.s_canCancel, and shows
    	// tips.
    	LaunchAuthView(AJGlobalInfo.s_canCancel, appID);
    }
    
    /**
     * 设置代理
     */
    static public void SetDelegate(IAuthServiceCallBack delegate) {
        s_delegate = delegate;
    }
    
    public static void RelaunchAuthView()
	{
		if((AppleJuice.GetInstance().GetAuthState() == AppleJuice.AJAuthState.AJAuthStateNone)            
			&&(!AppleJuice.GetInstance().HasAuthView()) )
		{
			// While m_Uin is still 0, the saved user info is loaded from the local database before
			// the screen opens.
			if(AppleJuice.GetInstance().m_Uin == 0)
			{
				AJSQLLite.LoadUserInfo();
			}
			
			//用来记录当前处于显示了登录界面（未登录）的状态
			AppleJuice.GetInstance().HasAuthView(true);
			//每次重新拉起AuthView都需要显示tips，包括当取消登录界面时也会重新拉起的情况
			AppleJuice.GetInstance().m_showTips = true;
			
			// 显示登录界面
			Intent intent = new Intent();
			// The new-task flag lets startActivity run from a context that is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(AppleJuice.GetInstance().GetContext(), AJLogin.class);
			AppleJuice.GetInstance().GetContext().startActivity(intent);
		}
		
	}  
   
    
    /**
     * 启动账号验证界面
     */
    public static void LaunchAuthView(boolean canBeCancel, long appID) {
    	LaunchAuthView(canBeCancel, appID, true);
    }
    
    /**
     * 启动账号验证界面 
     * @param canBeCancel 用户是否可以取消该界面
     * @param appID 该游戏的appid
     * @param showTips 在登录界面有tips时是否需要显示
     */
    public static void LaunchAuthView(boolean canBeCancel, long appID, boolean showTips)
    {
    	if((AppleJuice.GetInstance().GetAuthState() == AppleJuice.AJAuthState.AJAuthStateNone)            
            &&(!AppleJuice.GetInstance().HasAuthView()) )
    	{
    	    
			AJGlobalInfo.s_canCancel = canBeCancel;
			long[] appIDs = null;
			// The platform app ID always comes first and a nonzero game ID is added after it:
			// appID 1234 gives {PLATFORM_APPID, 1234} and m_numAppIDs 2, while 0 gives just
			// {PLATFORM_APPID}.
			if(appID != 0)
			{
				appIDs = new long[2];
				appIDs[0] = AppleJuice.PLATFORM_APPID;
				appIDs[1] = appID;
			}else{
				appIDs = new long[1];
				appIDs[0] = AppleJuice.PLATFORM_APPID;
			}
			
			AppleJuice.GetInstance().m_showTips = showTips;
			AppleJuice.GetInstance().m_numAppIDs = appIDs.length;
			AppleJuice.GetInstance().m_appIDs = appIDs;
			
			//用来记录当前处于显示了登录界面（未登录）的状态
			AppleJuice.GetInstance().HasAuthView(true);
			AJAuthPackInterface.SetApplicationIDs(appIDs);
			// each install makes its own device GUID once and keeps it
			String deviceGUID = AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", "deviceGUID");
			if (deviceGUID == null) {
				// The random UUID is uppercased before it is saved, so later reads return that
				// same uppercase string.
				deviceGUID = UUID.randomUUID().toString().toUpperCase();
				AJTools.saveInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", "deviceGUID", deviceGUID);
			}
			AJAuthPackInterface.SetDeviceGUID(deviceGUID);
			
			if (AppleJuice.GetInstance().m_Uin == 0) {
				AJSQLLite.LoadUserInfo();
			}

			//进行自动登陆判断
			if (AppleJuice.GetInstance().m_authAuth && AppleJuice.GetInstance().CanAutoAuth()) { 
			    
				// With auto-auth enabled and saved credentials usable, the login activity is
				// skipped. The saved info is sent and a loading view is shown instead.
				AJMconnService.GetInstance().AuthWithSavedInfo();
				
				AppleJuice.GetInstance().ShowLoadingWaitView();
			}
			else {
			    
				// 显示登录界面
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(AppleJuice.GetInstance().GetContext(), AJLogin.class);
				AppleJuice.GetInstance().GetContext().startActivity(intent);
			}
		}
    }
    
    
}
