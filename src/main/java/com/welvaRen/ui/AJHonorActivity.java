/*
 * Honor screen: places its layout under the navigation bar and sets the title, without loading any
 * data.
 */
package com.welvaRen.ui;

import android.os.Bundle;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJActivity;

/**
 * 荣誉
 */
public class AJHonorActivity extends AJActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_honor"));
		m_naviBar.SetTitle("荣誉");
	}
}
