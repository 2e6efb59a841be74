/*
 * Rank list screen. The onCreate method shows an empty list under a header, then asks the platform
 * for the player's ranks in the given app. HandleGetRank rebuilds the rows from the answer, or
 * shows the error if the request failed.
 */
package com.welvaRen.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.welvaRen.AppleJuice;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusGetRankRes;
import com.welvaRen.network.requests.AJRankRequest;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJListActivity;

import java.util.HashMap;

/**
 * 排行榜: the game's name over the list of the player's rank values, asked of the platform.
 */
public class AJRankActivity extends AJListActivity {
	protected long m_appID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_naviBar.SetTitle("排行榜");
		// The appID and appName come from the intent. When they are missing, the current game id
		// is used, and that id also serves as the header text.
		m_appID = getIntent().getLongExtra("appID", AppleJuice.GetInstance().m_gameID);
		String appName = getIntent().getStringExtra("appName");
		TextView header = (TextView) getLayoutInflater().inflate(
				AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_rank"), m_contentView, false);
		header.setText(appName != null ? appName : String.valueOf(m_appID));
		AddSectionBar(header);
		SetTemplateCells(AJRankCell.class);
		// This first Reload shows the empty list before the answer arrives.
		Reload();
		AJRankRequest.RequestGetRank(AppleJuice.GetInstance().m_Uin, m_appID, 0, new IRequestCallBack() {
			public void RequestFinished(HashMap<String, Object> retMap) {
				HandleGetRank(retMap);
			}
		});
	}

	private void HandleGetRank(HashMap<String, Object> retMap) {
		TIgamePlusGetRankRes res = new TIgamePlusGetRankRes();
		// A non-zero result shows the error through RequestFailed and keeps the current rows.
		int ret = AJNetworkUtils.ProccessRetMap(retMap, res);
		if (ret != 0) {
			RequestFailed(ret);
			return;
		}
		ClearResources();
		// The loop is bounded by iRankNum, so astRankValueArray must have at least that many
		// entries.
		for (int i = 0; i < res.iRankNum; i++) {
			AddResouce(new AJRankCell.RankValue(res.astRankValueArray[i].dwRankId, res.astRankValueArray[i].iValue));
		}
		Reload();
	}
}
