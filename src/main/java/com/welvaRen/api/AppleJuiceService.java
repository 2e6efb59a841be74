/*
 * Public entry point that forwards setup, delegate, view launch, logout and shutdown calls to the
 * AppleJuice singleton. Initialize hands the context to AppleJuice.Initialized, and the other
 * methods reach the singleton through GetInstance.
 */
package com.welvaRen.api;

import android.content.Context;

import com.welvaRen.AppleJuice;

public class AppleJuiceService {
	public static void Initialize(Context context) {
		AppleJuice.Initialized(context);
	}

	/**
	 * 设置中心逻辑代理
	 */
	static public void SetDelegate(IAppleJuiceCallBack delegate) {
		AppleJuice.GetInstance().SetDelegate(delegate);
	}

	/**
	 * 中心启动界面选项
	 */
	public enum AJLaunchViewOption {
		// 启动主界面
		AJMainView,
		// 启动荣誉界面
		AJHonorView,
		// 启动排行榜界面
		AJRankView,
		// 启动邀请好友界面
		AJInviteView,

	};

	/**
	 * 获取平台上的游戏ID
	 */
	static public long GetGameID() {
		return AppleJuice.GetInstance().m_gameID;
	}

	static public void LaunchMainView() {
		LaunchMainView(AppleJuiceService.AJLaunchViewOption.AJMainView);
	}

	/**
	 * 启动主界面
	 */
	static public void LaunchMainView(AJLaunchViewOption option) {
		// Maps each public option to the matching root-view option: AJMainView stays the main
		// view, while invite, honor and rank open the main view together with that screen. A null
		// option matches no branch and launches nothing.
		if (option == AppleJuiceService.AJLaunchViewOption.AJMainView) {
			AppleJuice.GetInstance().LanuchMainViewWithOption(
					AppleJuice.AJLaunchRootViewOption.AJMainView);
		} else if (option == AppleJuiceService.AJLaunchViewOption.AJInviteView) {
			AppleJuice.GetInstance().LanuchMainViewWithOption(
					AppleJuice.AJLaunchRootViewOption.AJMainViewAndInvite);
		} else if (option == AppleJuiceService.AJLaunchViewOption.AJHonorView) {
			AppleJuice.GetInstance().LanuchMainViewWithOption(
					AppleJuice.AJLaunchRootViewOption.AJMainViewAndHonor);
		} else if (option == AppleJuiceService.AJLaunchViewOption.AJRankView) {
			AppleJuice.GetInstance().LanuchMainViewWithOption(
					AppleJuice.AJLaunchRootViewOption.AJMainViewAndRank);
		}
	}

	static public boolean IsMainViewDisplaying() {
		return AppleJuice.GetInstance().m_isMainViewDisplaying;
	}
	
	static public void Logout(boolean cleanAccountInfo)
	{
	   // cleanAccountInfo is passed through unchanged; what it clears is decided inside
	   // AppleJuice.
	   AppleJuice.GetInstance().Logout(cleanAccountInfo);
	}
	
	static public void StopService()
	{
	   AppleJuice.GetInstance().StopService();
	}
}
