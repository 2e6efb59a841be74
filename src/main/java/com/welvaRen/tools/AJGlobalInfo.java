/*
 * Keeps process-wide state in public static fields: game identity, network endpoints, login
 * tokens, preference keys, UI colors and a stack of open AJActivity instances. Any code can
 * overwrite any field. FinishAllActivities, the only method, unwinds the activity stack.
 */
package com.welvaRen.tools;

import android.app.Activity;

import com.welvaRen.http.AJTaskExecutor;
import com.welvaRen.service.Aj_RequestCmdManager;
import com.welvaRen.ui.common.AJActivity;

import java.util.Vector;

/**
 * 应用程序的全局数据
 */

public class AJGlobalInfo {
	public static int gameId;		
	public static String gameName;
	public static int netTimeOut = 10000;
	/**
	 * 当前所在的Activity
	 */
	public static Activity currentActivity = null;
	
	/**
	 * 游戏的R文件类名
	 */
	public static String game_R_className = "com.welvaRen.R";

	public static Aj_RequestCmdManager requestCmdManager = null;
	
	public static AJTaskExecutor taskExecutor = null; //http请求线程调度器
	
	/**
	 * SDCard是否存在标志
	 */
	public static boolean hasSDCard = false;	
	
	/**
	 * Default host and port pairs. Both pairs start with the same host and port 80 and are plain
	 * mutable fields.
	 */
	public static String TGTGTURL = "tcpmconn1.example";
	public static int TGTGTPORT = 80;
	public static String TGTURL = "tcpmconn1.example";
	public static int TGTPORT = 80;
	
	public static String platformPackageName = null;
	
	//登入验证的提示语
	public static String loginCheckShow = "安全中心发现您的帐号异常,输入下图字符以完成验证";
	public static String loginCheckClickShow = "点击图片刷新验证码";
	
	public static String MconnServiceNameTag = "AppleJuice.service.Aj_MconnService";
	/**
	 * TGT and ST stay null until other code assigns them.
	 */
	public static byte[] TGT = null;
	public static byte[] ST = null;
	
	/**用于获得信息的结果***/
	public static String tempNetResult = null;
	
	/**************sharePreference key *******************/
	/**
	 * 保存登录信息标志
	 */
	public static String AJ_LOGIN_TAG = "ajLoginTag";
	
	public static String AJ_LOGIN_UIM = "ajLoginUim";
	
	/**
	 * 记住密码标志
	 */
	public static String AJ_LOGIN_SAVEPASSWORD = "ajSaveLoginPassword";
	
	/**
	 * 自动登录标志
	 */
	public static String AJ_LOGIN_AUTOLOGIN = "ajLoginAutoLogin";
	
	public static String AJ_GAMEINFO_TAG = "ajGameInfo";
	
	/**
	 * 游戏是否下载结束标志
	 */
	public static String AJ_GAMEDOWN_TAG = "ajGameDownTag";
	
	public static boolean bottomCheck = false;
	
	/**
	 * "取消"按钮是否可点击
	 */
	public static boolean s_canCancel = true;
	
	/**
	 * 按钮文字的颜色值
	 * 普通状态 值为0xFF85671F
	 */
	public static int ButtonTextColorUnPressed = 0xFF85671F;
	
	/**
	 * 按钮文字的颜色值
	 * 点按状态 值为0xFF777D6D
	 */
	public static int ButtonTextColorPressed = 0xFF777D6D;
	
	/**
	 * 列表数据项的文字颜色
	 * 普通状态  值为0xFF425128
	 */
	public static int ItemTextColorUnPressed = 0xFF425128;
	
	/**
	 * 列表数据项的文字颜色
	 * 点按状态 值为0xFFFFFFFF  
	 */
	public static int ItemTextColorPressed = 0xFFFFFFFF;
	
	/**
	 * 游戏大厅上传图片的最大容量
	 */
	public static int BLOGIMAGEUPLOADSIZE = 3072;
	
	/**
	 * 管理已压入堆栈的activity
	 */
	public static Vector<AJActivity> m_pushedActivities = new Vector<AJActivity>();
	/**
	 * 记录最后一个打开的Activity
	 */
	public static AJActivity m_lastActivity = null;
	
	/**
	 * 用于结束所有activity<br>
	 * @param isLeaveBottom 是否保留最底下那个activity
	 */
	public static void FinishAllActivities(boolean isLeaveBottom){
		// iAt is the number of activities left after the loop. A value of 1 keeps the bottom
		// entry, and 0 empties the stack.
		int iAt = isLeaveBottom ? 1 : 0;
		if(isLeaveBottom){
			m_lastActivity = null;
		}
		else{
			if(m_pushedActivities.size() > 0){
				// When everything is being closed, the bottom activity is still recorded as the
				// last one, even though the loop below finishes it.
				m_lastActivity = m_pushedActivities.get(0);
			}else
				m_lastActivity = null;
		}
		// Works from the top down, finishing each activity before removing it. With three entries
		// and isLeaveBottom true, indices 2 and then 1 are finished, and index 0 stays.
		while(m_pushedActivities.size() > iAt){
			AJActivity activity = m_pushedActivities.get(m_pushedActivities.size() - 1);
			activity.finish();
			m_pushedActivities.remove(m_pushedActivities.size() - 1);
		}
	}
}
