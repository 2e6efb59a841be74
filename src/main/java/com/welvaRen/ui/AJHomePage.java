/*
 * Home screen: inflates its layout into AJActivity's content area and fills the player and game
 * items from AppleJuice.
 */
package com.welvaRen.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.welvaRen.AppleJuice;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJActivity;

/**
 * 首页: the signed-in player and the game.
 */
public class AJHomePage extends AJActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_homepage"));
		m_naviBar.SetTitle("首页");
		// When the account or the game name is null, the numeric Uin or game id is shown instead.
		AppleJuice aj = AppleJuice.GetInstance();
		((TextView) findViewById(AJTools.GetIDByName("aj_mainPersonItem_nameTextView")))
				.setText(aj.m_account != null ? aj.m_account : String.valueOf(aj.m_Uin));
		((TextView) findViewById(AJTools.GetIDByName("aj_mainGameItem_gameNameTextView")))
				.setText(aj.m_gameName != null ? aj.m_gameName : String.valueOf(aj.m_gameID));
	}
}
