/*
 * Every SDK screen builds its view in onCreate: a RelativeLayout root with the navigation bar
 * pinned to the top and m_contentView filling the rest. Both setContentView overrides place views
 * inside m_contentView instead of replacing the root. AJGlobalInfo.m_pushedActivities tracks the
 * open screens, and currentActivity tracks the one in front. The loading view and error toasts sit
 * on the content area.
 */
package com.welvaRen.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welvaRen.AppleJuice;
import com.welvaRen.customItem.AJLoadingView;
import com.welvaRen.customItem.AJNaviBar;
import com.welvaRen.network.AJErrorNo;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.ui.AJHomePage;

/**
 * Base of the SDK's screens: the navigation bar on top and the content area under it. The first
 * SDK screen to appear and the last to go tell AppleJuice. A screen started "WithHomePage" has the
 * home page beneath it: back goes there.
 */
public class AJActivity extends Activity {
	/**
	 * A fixed id lets the content area be laid out BELOW the bar.
	 */
	private static final int NAVI_BAR_ID = 133313570;
	private static boolean s_canShowGameManager = true;

	protected AJNaviBar m_naviBar = null;
	protected View m_bottomBar = null;
	protected RelativeLayout m_contentView = null;
	private View m_loadingView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout root = new RelativeLayout(this);
		m_naviBar = new AJNaviBar(this);
		m_naviBar.setId(NAVI_BAR_ID);
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		barParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		root.addView(m_naviBar, barParams);
		m_contentView = new RelativeLayout(this);
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		contentParams.addRule(RelativeLayout.BELOW, NAVI_BAR_ID);
		root.addView(m_contentView, contentParams);
		// The super call is needed here, because this class's own setContentView would add the
		// root into m_contentView.
		super.setContentView(root);

		// Only the first screen pushed tells AppleJuice, so stacking further screens does not
		// repeat ActivityWillAppear.
		if (AJGlobalInfo.m_pushedActivities.isEmpty()) {
			AppleJuice.GetInstance().ActivityWillAppear();
		}
		// The screen is added after the check, so the first screen still sees an empty list.
		AJGlobalInfo.m_pushedActivities.add(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set on every resume, so it follows whichever screen is in front.
		AJGlobalInfo.currentActivity = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points here, since a newer screen may already have resumed.
		if (AJGlobalInfo.currentActivity == this) {
			AJGlobalInfo.currentActivity = null;
		}
		// FinishAllActivities may have emptied the stack already: the last screen to go tells once.
		AJGlobalInfo.m_pushedActivities.remove(this);
		// ActivityWillDisappear is also gated on m_isMainViewDisplaying, so it is skipped when the
		// main view is not showing.
		if (AJGlobalInfo.m_pushedActivities.isEmpty() && AppleJuice.GetInstance().m_isMainViewDisplaying) {
			AppleJuice.GetInstance().ActivityWillDisappear();
		}
	}

	@Override
	public void onBackPressed() {
		// The home page is started before finish, so it takes this screen's place.
		if (getIntent().getBooleanExtra("WithHomePage", false)) {
			startActivity(new Intent(this, AJHomePage.class));
		}
		finish();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflates with m_contentView as the parent for layout params but without attaching; the
		// View overload then adds the result.
		setContentView(getLayoutInflater().inflate(layoutResID, m_contentView, false));
	}

	@Override
	public void setContentView(View view) {
		// Each call adds another child instead of replacing, so views stack up inside the content
		// area.
		m_contentView.addView(view, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void SetTitleView(View titleView, byte position, int margin) {
		m_naviBar.SetTitleView(titleView, position, margin);
	}

	/**
	 * Does nothing here; subclasses can override it.
	 */
	public void OnTitlePressed() {
	}

	public static void setCanShowGameManager(boolean canShow) {
		s_canShowGameManager = canShow;
	}

	/**
	 * Covers the content with the loading view while a request runs.
	 */
	public void BeginSendBlog(int type) {
		// Created once and reused; later calls only show it again.
		if (m_loadingView == null) {
			m_loadingView = new AJLoadingView(this, "发送中...").getView();
			m_contentView.addView(m_loadingView, new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		m_loadingView.setVisibility(View.VISIBLE);
	}

	public void ResponseArrived() {
		if (m_loadingView != null) {
			m_loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * The loading view is hidden first, so the error toast is not shown over a loading screen.
	 */
	public void RequestFailed(int errorCode) {
		ResponseArrived();
		Toast.makeText(this, AJErrorNo.sGetErrorDescription(errorCode), Toast.LENGTH_LONG).show();
	}
}
