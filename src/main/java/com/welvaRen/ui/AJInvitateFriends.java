/*
 * Invite screen: places its layout and title under the navigation bar and wires the cancel button.
 */
package com.welvaRen.ui;

import android.os.Bundle;
import android.view.View;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJActivity;

/**
 * 邀请好友
 */
public class AJInvitateFriends extends AJActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_invitatefriends"));
		m_naviBar.SetTitle("邀请好友");
		// The cancel button acts as back, so a screen opened WithHomePage returns to the home
		// page.
		findViewById(AJTools.GetIDByName("aj_invitateFriends_cancelButton")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
