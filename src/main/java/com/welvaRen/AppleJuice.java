/*
 * Keeps one process-wide session for an in-game social layer and routes requests to open its
 * screens. Initialized must run first: it stores the context that every toast and screen launch
 * uses, loads the native library and starts the log report service. LanuchMainViewWithOption moves
 * the auth and login chain forward and remembers the requested root view. When login is already
 * connected, it opens that view at once. The three blog options instead query the server for the
 * user's blog status, and the response opens a share screen or sends a follow request. Screens are
 * tracked through the shared static AJGlobalInfo.currentActivity, and Logout and
 * ApplicationBecameInactive reset the state or close the connections.
 */
package com.welvaRen;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.welvaRen.api.AJAuthService;
import com.welvaRen.api.AJMicroblogService;
import com.welvaRen.api.IAppleJuiceCallBack;
import com.welvaRen.blog.AJBlogEditShare;
import com.welvaRen.blog.AJBlogImagePreview;
import com.welvaRen.blog.AJBlogNoEditShare;
import com.welvaRen.common.AJMyGameList;
import com.welvaRen.common.AJUserFriendList;
import com.welvaRen.db.AJSQLLite;
import com.welvaRen.network.AJErrorNo;
import com.welvaRen.network.AJMconnService;
import com.welvaRen.network.AJTconndService;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusAddTwitterAtteRes;
import com.welvaRen.network.protocol.TIgamePlusGetTwitterStatusRes;
import com.welvaRen.network.requests.AJBlogRequest;
import com.welvaRen.service.AJLogReportService;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJImageTools;
import com.welvaRen.tools.AJMethodUtils;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.ui.AJHomePage;
import com.welvaRen.ui.AJHonorActivity;
import com.welvaRen.ui.AJInvitateFriends;
import com.welvaRen.ui.AJRankActivity;
import com.welvaRen.ui.common.AJActivity;

import java.util.HashMap;
import java.util.List;

public class AppleJuice {

	/**
	 * Created lazily by GetInstance on the first call. Every static helper and callback in this
	 * class reaches the session through it.
	 */
	private static AppleJuice sInstance = null;
	private IAppleJuiceCallBack m_delegate = null;
	
	/**
	 * Read by LanuchMainViewWithOption before the login state. Logout resets it to
	 * AJAuthStateNone, so the next launch starts authentication again.
	 */
	private AJAuthState m_authState = AJAuthState.AJAuthStateNone;					//认证状态
	/**
	 * Only AJLoginStateConnected lets LanuchMainViewWithOption open a screen or run the blog check
	 * in the same call.
	 */
	private AJLoginState m_loginState = AJLoginState.AJLoginStateNone;					//登陆状态
	/**
	 * Stays -1 until HandleBlogUserStatus stores the server's iStatus. Only the value 1 lets the
	 * blog screens or the follow request go ahead.
	 */
	private int m_blogUserStatus = -1;
	
	public static long PLATFORM_APPID = 2104321;		//平台APPID
	
	/**
	 * Passed as the "appID" extra to every screen and to the blog share screens.
	 */
	public long m_gameID = 0;					// 游戏信息 -- current AppId
	public String m_gameName = null;			//current GameName
	
	public boolean m_hasAuthView = false;		//是否有认证View
	public boolean m_showTips = true;
	
	/**
	 * Together with m_GTKey and a nonzero m_Uin, decides CanAutoAuth. Logout sets both byte arrays
	 * back to null.
	 */
	public byte[] m_TGTGT = null;					// 票据 -- TGTGT
	public byte[] m_GTKey = null;					// 会话密钥 -- GTKey
	public String m_account = null;					// 玩家账号 - QQ
	public long m_Uin = 0;							// 玩家号码 - Uin
	public String m_userName = null;		// 玩家名称
	public String m_userHeadURL = null;		// 头像地址
	public boolean m_authAuth = true;			// 是否自动登录
	public boolean m_savePassword = true;		// 是否保存密码
	/**
	 * Set true by LanuchMainViewWithOption. Cleared when a screen actually opens, when the blog
	 * check begins, or when a follow succeeds.
	 */
	public boolean m_launchUI = false;			// 用来标识是否为点击相应图标启动界面
	public int m_numAppIDs = 0;					// 游戏数量
	public long[] m_appIDs = null;				// 所有游戏列表
	public Context m_context = null;			// 应用程序全局上下文
	/**
	 * Toggled only by ActivityWillAppear and ActivityWillDisappear.
	 */
	public boolean m_isMainViewDisplaying = false;		//main view 是否显示
	public boolean m_firstLuanchView = true;				//第一次显示的界面
	/**
	 * Written by the public LanuchMainViewWithOption and read later by the private launcher and by
	 * HandleBlogUserStatus, so it carries the choice across the asynchronous blog request.
	 */
	public AJLaunchRootViewOption m_launchOption = AJLaunchRootViewOption.AJMainView;		//启动的root界面类型

	public static AppleJuice GetInstance()	// 得到单件AppleJuice对象实例
	{
		if(sInstance == null) {
			sInstance = new AppleJuice();
		}


		return sInstance;

	}

	/**
	 * Must be called before any method that uses m_context. The R class name is built from the
	 * package, so "com.example.game" becomes "com.example.game.R". If the native library cannot be
	 * found, System.loadLibrary throws UnsatisfiedLinkError.
	 */
	public static void Initialized(Context context)	// 初始化
	{
		AppleJuice.GetInstance().m_context = context;
		AJGlobalInfo.game_R_className = context.getPackageName()+".R";		// 设置中间件回调给游戏的反射文件类型
		System.loadLibrary("AppleJuice");			// load底层库

		AJMethodUtils.GetInstance();
		AJConfig.GetInstance();				// 中间件相关配置信息
		AJDynamicConfig.GetInstance();
		
		// 初始化图片保存地址
		AJImageTools.InitSavePaths();

		// 开启服务
		Intent intent = new Intent(context, AJLogReportService.class);	//启动日志上报服务
		// Starts the log report service. StopService stops the same service later.
		context.startService(intent);
		
	}
	

	public Context GetContext()
	{
		return m_context;
	}
	
	public void SetDelegate(IAppleJuiceCallBack delegate)			// 设置中间件回调接口
	{
		m_delegate = delegate;
	}
	public IAppleJuiceCallBack GetDelegate()
	{
		return m_delegate;
	}
	
	public void SetLoginState(AJLoginState loginState)
	{
		m_loginState = loginState;
	}
	
	public void SetAuthState(AJAuthState authState)
	{
		m_authState = authState;
	}
	
	public void SetBlogState(AJBlogStatus state){
		m_blogStatus = state;
	}
	
	public AJLoginState GetLoginState()
	{
		return m_loginState;
	}
	
	public AJAuthState GetAuthState()
	{
		return m_authState;
	}
	
	public AJBlogStatus GetBlogStatus()
	{
		return m_blogStatus;
	}
	

	public boolean HasAuthView()
	{
		return m_hasAuthView;
	}
	

	public void HasAuthView(boolean hasAuthView)
	{
		m_hasAuthView = hasAuthView;
	}
	
	/**
	 * Needs all three values. For example, m_Uin 12345 with m_GTKey still null returns false.
	 */
	public boolean CanAutoAuth()
	{
		return (m_Uin != 0 && m_TGTGT != null && m_GTKey != null);
	}
	
	
	public void ShowToastTips(String tips)
	{
		Toast toast = Toast.makeText( m_context, tips, Toast.LENGTH_SHORT );
		toast.show();
	}
	
	/**
	 * Marks the main view as shown before telling the delegate. A null delegate is simply skipped,
	 * here and in ActivityWillDisappear.
	 */
	public void ActivityWillAppear()
	{
		m_isMainViewDisplaying = true;
		if(m_delegate != null)
		{
			m_delegate.AppleJuiceActivityWillAppear();
		}
	}
	
	public void ActivityWillDisappear()
	{
		m_isMainViewDisplaying = false;
		if(m_delegate != null)
		{
			m_delegate.AppleJuiceActivityWillDisappear();
		}
	}
	
	
	//显示登陆验证码View
	public void ShowLoginCheckView(String imageURL)
	{
		// If the captcha screen is already on top, this call means the entered code was rejected.
		// It shows a retry toast and stops that screen's loading state instead of opening a second
		// copy.
		if(AJGlobalInfo.currentActivity != null && AJGlobalInfo.currentActivity.getClass() == AJLoginCheck.class)
		{
			ShowToastTips("输入验证码有误，请重试");
			((AJLoginCheck)AJGlobalInfo.currentActivity).closeLoading();
		}
		else
		{
			Intent intent = new Intent();
			intent.putExtra("IMAGEURL", imageURL);
			// The new-task flag is required because the activity is started from m_context, which
			// need not be an Activity.
			intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(m_context, AJLoginCheck.class);
			
			if(AJGlobalInfo.currentActivity != null)
			{
				// Finishes whatever activity is current, of any type, before the captcha screen
				// starts.
				AJGlobalInfo.currentActivity.finish();
			}
			m_context.startActivity(intent);
		}
	}
    
	//显示登陆View
    public void ShowLoginView()
    {
    	// An existing login screen is reused by hiding its loading view. Otherwise HideCurrentView
    	// first closes any other login-flow screen.
    	if(AJGlobalInfo.currentActivity != null && AJGlobalInfo.currentActivity.getClass() == AJLogin.class)
		{
    		((AJLogin)AJGlobalInfo.currentActivity).HideLoadingView();
		}
    	else
    	{
    		HideCurrentView();
    		Intent intent = new Intent();
			intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(m_context, AJLogin.class);
			m_context.startActivity(intent);
    	}  	
    }
    
    //"正在登录" loading view
    public void ShowLoadingWaitView()
    {
    	Intent intent = new Intent();
    	intent.setClass(m_context, AJAutoLogin.class);
    	intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
    	m_context.startActivity(intent);
    }
    
    /**
     * Opens the same AJAutoLogin screen as the login wait view, but with "showTextFlag" set to 1.
     * It stays up while a blog status or follow request is pending.
     */
    public void ShowLoadingBlogCheckView()
    {
    	Intent intent = new Intent();
    	intent.putExtra("showTextFlag", 1);
    	intent.setClass(m_context, AJAutoLogin.class);
    	intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
    	m_context.startActivity(intent);
    }
    
    //隐藏当前停留的界面
    public void HideCurrentView()
    {
    	// Only the three login-flow activities are closed, and other screens stay. Clearing
    	// currentActivity stops later checks from matching a finished activity.
    	if(AJGlobalInfo.currentActivity != null)
    	{
    		Class c = AJGlobalInfo.currentActivity.getClass();
    		if(c == AJLogin.class || c == AJAutoLogin.class || c == AJLoginCheck.class)
    		{
    			Log.w("close ", "HideCurrentView");
    			AJGlobalInfo.currentActivity.finish();
    			AJGlobalInfo.currentActivity = null;
    		}
    	}
    }
    
    public void RemoveAllCache()
    {
    }

    //launch/home page launchOption
    public void LanuchMainViewWithOption(AJLaunchRootViewOption launchOption)
    {
    	AJActivity.setCanShowGameManager(false);
    	
    	// The auth chain and the connected check below are independent. For example, auth Expired
    	// with login Connected runs AuthWithTGT and still opens the screen at the end.
    	if (m_authState == AJAuthState.AJAuthStateNone)
		{
    		// 执行认证过程
			AJAuthService.LaunchAuthView( 0 );  
		}
		else if(m_authState == AJAuthState.AJAuthStateExpired)
		{
			// 执行失效重认证过程
			AJMconnService.GetInstance().AuthWithTGT();
		}
    	else if (m_loginState == AJLoginState.AJLoginStateNone)
		{
			// 登录到核心平台 - 执行认证之后的动作
			AJTconndService.GetInstance().LoginPlatform( AJDynamicConfig.GetInstance().GetLoginHost(), AJDynamicConfig.GetInstance().GetLoginPort(), true, false );
		}
    	else if(m_loginState == AJLoginState.AJLoginStateConnecting)
		{
			// While a connection is in progress, it only shows the wait screen and asks the login
			// service to show UI when it finishes.
			ShowLoadingWaitView();
			AJTconndService.GetInstance().SetShowUI(true);
		}
    	
    	// Both fields are set whatever the connection state, so the chosen option is kept even
    	// when nothing opens yet.
    	AppleJuice.GetInstance().m_launchUI = true;
    	m_launchOption = launchOption;               //可直接跳转
    	
    	if (m_loginState == AJLoginState.AJLoginStateConnected)
		{
    		// These three options need the server's blog status first. Every other option opens
    		// directly.
    		if (m_launchOption == AJLaunchRootViewOption.AJBlogEditShare || 
    				m_launchOption == AJLaunchRootViewOption.AJBlogNoEditShare ||
    				m_launchOption == AJLaunchRootViewOption.AJBlogListen) 
    		{
    			checkBlogUserStatus();
    		}
    		else
    		{
    			LanuchMainViewWithOption();
    		}
			
		}
    }
    
    
    /**
     * Maps the stored option to an activity. Standalone views get "singlePage", the combined
     * variants get "WithHomePage", and the home page gets "request". Blog options never arrive
     * here from the public method because it sends them to checkBlogUserStatus.
     */
    private void LanuchMainViewWithOption()
    {    
    	m_firstLuanchView = true;
    	
    	Intent intent = new Intent();
    	if(m_launchOption == AJLaunchRootViewOption.AJMainView)
    	{
	    	intent.setClass(m_context, AJHomePage.class);
	    	intent.putExtra("request", true);
    	}
    	else if(m_launchOption == AJLaunchRootViewOption.AJRankView)
    	{
    		intent.setClass(m_context, AJRankActivity.class);
    		intent.putExtra("appID", GetInstance().m_gameID);
    		intent.putExtra("appName", GetInstance().m_gameName);
    		intent.putExtra("singlePage", true);
    	}
    	else if(m_launchOption == AJLaunchRootViewOption.AJHonorView)
    	{
    		intent.setClass(m_context, AJHonorActivity.class);
    		intent.putExtra("appID", GetInstance().m_gameID);
    		intent.putExtra("singlePage", true);
    	}
    	else if(m_launchOption == AJLaunchRootViewOption.AJInviteView)
    	{
    		intent.setClass(m_context, AJInvitateFriends.class);
    		intent.putExtra("appID", GetInstance().m_gameID);
    		intent.putExtra("singlePage", true);
    	}
    	else if(m_launchOption == AJLaunchRootViewOption.AJMainViewAndRank)
    	{
    		intent.setClass(m_context, AJRankActivity.class);
    		intent.putExtra("appID", GetInstance().m_gameID);
    		intent.putExtra("WithHomePage", true);
    	}
    	else if(m_launchOption == AJLaunchRootViewOption.AJMainViewAndHonor)
    	{
    		intent.setClass(m_context, AJHonorActivity.class);
    		intent.putExtra("appID", GetInstance().m_gameID);
    		intent.putExtra("WithHomePage", true);
    	}
    	else if(m_launchOption == AJLaunchRootViewOption.AJMainViewAndInvite)
    	{
    		intent.setClass(m_context, AJInvitateFriends.class);
    		intent.putExtra("appID", GetInstance().m_gameID);
    		intent.putExtra("WithHomePage", true);
    	}
    	
   
    	intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
    	m_context.startActivity(intent);
    	
    	// Reset after the start request, so they describe a screen that has already been launched.
    	m_hasAuthView = false;
    	m_launchUI = false;
    }
    
    public enum AJAuthState            //认证状态
	{
		AJAuthStateNone,
		AJAuthStateAuthoring,
		AJAuthStateExpired,
		AJAuthStateReauthoring,
		AJAuthStateAuthorized
	}

	public enum AJLoginState                //登陆状态
	{
		AJLoginStateNone,
		AJLoginStateConnecting,
		AJLoginStateConnected
	}
	
	/**
	 * AJBlogCheck is the only value, set before each blog request.
	 */
	public enum AJBlogStatus {		//微博请求状态
		AJBlogCheck
	}
    
	public enum AJLaunchRootViewOption
	{
		AJMainView,				//首页
		AJMainViewAndHonor,
		AJMainViewAndInvite,
		AJMainViewAndRank,
		AJHonorView,
		AJRankView,
		AJInviteView,
		AJBlogEditShare,			//有编辑能力的微博分享
		AJBlogNoEditShare,		//无编辑能力的微博分享
		AJBlogListen
		
	}
	
	private AJBlogStatus m_blogStatus;
	
	/**
	 * Clears the launch flags and closes login-flow screens before showing the blog loading
	 * screen. Then it sends the status query for m_Uin, whose callback calls HandleBlogUserStatus.
	 */
	private void checkBlogUserStatus(){
		m_hasAuthView = false;
    	m_launchUI = false;
    	
    	GetInstance().HideCurrentView();
    	GetInstance().SetBlogState(AppleJuice.AJBlogStatus.AJBlogCheck);
		GetInstance().ShowLoadingBlogCheckView();
		
		AJBlogRequest.RequestTwitterStatusReq(AppleJuice.GetInstance().m_Uin, new IRequestCallBack() {
			@Override
			public void RequestFinished(HashMap<String, Object> parameters) {
				HandleBlogUserStatus(parameters);
			}
		});
	}
	
	/**
	 * ProccessRetMap fills the response object and returns a code. A nonzero code goes to
	 * RequestFailed. With code 0 and iStatus 1, the edit or no-edit share screen opens, or for
	 * AJBlogListen the follow request is sent. Any other iStatus shows the toast about enabling
	 * blog use.
	 */
	private void HandleBlogUserStatus(HashMap<String, Object> retMap){
		// Closes the loading screen opened by checkBlogUserStatus before the response is handled.
		AppleJuice.GetInstance().HideCurrentView();
		
		TIgamePlusGetTwitterStatusRes tIgamePlusGetTwitterStatusRes = new 
				TIgamePlusGetTwitterStatusRes();

		int ret = AJNetworkUtils.ProccessRetMap(retMap, tIgamePlusGetTwitterStatusRes);
		
		if (ret != 0) {
			RequestFailed(ret);
		}else {
			GetInstance().HideCurrentView();
			m_blogUserStatus = tIgamePlusGetTwitterStatusRes.iStatus;
			
			if (m_launchOption == AJLaunchRootViewOption.AJBlogEditShare) {
				if (m_blogUserStatus == 1) {
					Intent intent = new Intent();
			    	intent.setClass(m_context, AJBlogEditShare.class);
			    	intent.putExtra("appID", GetInstance().m_gameID);
			    	intent.putExtra("singlePage", true);
			    	intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
			    	
			    	m_context.startActivity(intent);
			    	
			    	m_hasAuthView = false;
			    	m_launchUI = false;
				}else {
					ShowToastTips("对不起，您需要开通微博功能");
				}
			}else if (m_launchOption == AJLaunchRootViewOption.AJBlogNoEditShare) {
				if (m_blogUserStatus == 1) {
					Intent intent = new Intent();
			    	intent.setClass(m_context, AJBlogNoEditShare.class);
			    	intent.putExtra("appID", GetInstance().m_gameID);
			    	intent.putExtra("singlePage", true);
			    	intent.addFlags(intent.FLAG_ACTIVITY_NEW_TASK);
			    	
			    	m_context.startActivity(intent);
			    	
			    	m_hasAuthView = false;
			    	m_launchUI = false;
				}else {
					ShowToastTips("对不起，您需要开通微博功能");
				}
			}else if (m_launchOption == AJLaunchRootViewOption.AJBlogListen) {
				if (m_blogUserStatus == 1) {
					TIgamePlusAddTwitterAtteReqAction();
				}else {
					ShowToastTips("对不起，您需要开通微博功能");
				}
			}
		}
	}
	
	/**
	 * Shows the loading screen again and asks to follow every id in AJMicroblogService.uimArray,
	 * with the array length sent as the count.
	 */
	private void TIgamePlusAddTwitterAtteReqAction() {
		GetInstance().SetBlogState(AJBlogStatus.AJBlogCheck);
		GetInstance().ShowLoadingBlogCheckView();
		
		AJBlogRequest.TIgamePlusAddTwitterAtteReq(AJMicroblogService.uimArray.length, 
				AJMicroblogService.uimArray, new IRequestCallBack() {
			@Override
			public void RequestFinished(HashMap<String, Object> parameters) {
				HandleAddListenMicroblog(parameters);
			}
		});	
	}
	
	/**
	 * Failure is checked at two levels: the transport code from ProccessRetMap, then stResult.iRet
	 * inside the response. Both show the same failure toast, and only success clears the launch
	 * flags.
	 */
	private void HandleAddListenMicroblog(HashMap<String, Object> retMap)
	{
		AppleJuice.GetInstance().HideCurrentView();
		  
		TIgamePlusAddTwitterAtteRes tIgamePlusAddTwitterAtteRes = new TIgamePlusAddTwitterAtteRes();
		     
		int ret = AJNetworkUtils.ProccessRetMap(retMap, tIgamePlusAddTwitterAtteRes);	    
		if(ret != 0)
		{
			Toast.makeText(GetInstance().m_context, "收听失败，请稍候再试!", Toast.LENGTH_SHORT).show();
		}
		else
		{
	    	if (tIgamePlusAddTwitterAtteRes.stResult.iRet == 0) {
	    		GetInstance().m_hasAuthView = false;
				GetInstance().m_launchUI = false;
				Toast.makeText(GetInstance().m_context, "收听成功!", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(GetInstance().m_context, "收听失败，请稍候再试!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Turns the numeric code into a readable message through AJErrorNo and shows it as a long
	 * toast.
	 */
	public void RequestFailed(int errorCode) {
		String error = AJErrorNo.sGetErrorDescription(errorCode);
		
		Toast toast = Toast.makeText(m_context, error, Toast.LENGTH_LONG);
		toast.show();
	}
	
	//微博分享
	public void setBlogValue(int shareEditTag, Bitmap bitmap, String blogContent, String blogMessage){
		if (shareEditTag == 0) {
			AJBlogImagePreview.m_screenShotBitmap = bitmap;
			AJBlogEditShare.m_blogContent = blogContent;
			AJBlogEditShare.m_blogMessage = blogMessage;
		}else if (shareEditTag == 1) {
			AJBlogImagePreview.m_screenShotBitmap = bitmap;
			AJBlogNoEditShare.m_blogContent = blogContent;
			AJBlogNoEditShare.m_blogMessage = blogMessage;
		}
	}
	
	public void Logout(boolean removeUserinfo)
	{	
		Log.w("logout" ,"logout");
		// Stored user info is deleted only when removeUserinfo is true. The in-memory reset below
		// happens either way.
		if (removeUserinfo)
		{
			AJSQLLite.CleanUserInfo();
		}
		
		AJUserFriendList.GetInstance().Reset();
		AJMyGameList.GetInstance().Reset();
		AJTconndService.GetInstance().LogOut();
		
		// 通知父工程
		if(m_delegate != null)
		{
			// The delegate is told before the fields below are cleared, so it can still read m_Uin
			// and the account during its callback.
			m_delegate.AppleJuiceLogout();
		}
		
		// 重置状态变量
		m_hasAuthView = false;
		m_authAuth = true;
		m_savePassword = true;		
		// Putting both states back to None makes the next LanuchMainViewWithOption begin with
		// authentication.
		m_authState = AppleJuice.AJAuthState.AJAuthStateNone;
		m_loginState = AppleJuice.AJLoginState.AJLoginStateNone;
		
		m_Uin = 0;
		m_account = null;
		m_TGTGT = null;
		m_GTKey = null;
	}
	
	// 检查应程序用是否处于前台
	public void CheckApplicationActive()
	{
		try 
		{
			ActivityManager am = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);
	        // Only the most recent task is fetched. If its top activity belongs to another
	        // package, the app counts as inactive. Any exception is printed and swallowed, which
	        // leaves the connections open.
	        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			if (!taskInfo.isEmpty())
			{
			    ComponentName topActivity = taskInfo.get(0).topActivity;
			    if (!topActivity.getPackageName().equals(m_context.getPackageName()))
			    {
			    	ApplicationBecameInactive();
			    }
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	// 检查应用程序不在活动状态后 回调
	private void ApplicationBecameInactive()
	{
		GetInstance().HasAuthView(false);
		
		
		if(AJTconndService.GetInstance().IsOpen()) AJTconndService.GetInstance().Close();
		if(AJMconnService.GetInstance().IsOpen()) AJMconnService.GetInstance().Close();
	    
	    StopService();
	}
	
	public void StopService() {
		// Stops the log report service started in Initialized, addressed through the same service
		// class.
		Intent intent = new Intent(m_context, AJLogReportService.class);	
		m_context.stopService(intent);	
	}
}
