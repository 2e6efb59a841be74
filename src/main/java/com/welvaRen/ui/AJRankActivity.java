package com.welvaRen.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.welvaRen.AppleJuice;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJListActivity;

/**
 * 排行榜: the game's name over the list of the player's rank values.
 */
public class AJRankActivity extends AJListActivity {
	protected long m_appID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_naviBar.SetTitle("排行榜");
		m_appID = getIntent().getLongExtra("appID", AppleJuice.GetInstance().m_gameID);
		String appName = getIntent().getStringExtra("appName");
		TextView header = (TextView) getLayoutInflater().inflate(
				AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_rank"), m_contentView, false);
		header.setText(appName != null ? appName : String.valueOf(m_appID));
		AddSectionBar(header);
		Reload();
	}
}
