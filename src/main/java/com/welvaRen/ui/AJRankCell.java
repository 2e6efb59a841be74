/*
 * List row for rank values. RankValue holds the data and names this class as its cell. SetResource
 * writes the rank id and the value into the inflated row.
 */
package com.welvaRen.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJListCellView;
import com.welvaRen.ui.common.AJResource;

/**
 * One rank's row: the rank and the player's value on it.
 */
public class AJRankCell extends AJListCellView {
	/** What a row shows. */
	public static class RankValue extends AJResource {
		public final long m_rankID;
		public final int m_value;

		public RankValue(long rankID, int value) {
			m_rankID = rankID;
			m_value = value;
			m_isEnable = false;
		}

		public Class<? extends AJListCellView> GetCellClass() {
			return AJRankCell.class;
		}
	}

	public AJRankCell(Context context) {
		super(context);
		// The row layout is inflated without being attached to a parent, then added to the cell.
		m_contentView = LayoutInflater.from(context).inflate(
				AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_rank_cell"), this, false);
		addView(m_contentView);
	}

	@Override
	public void SetResource(AJResource resource) {
		super.SetResource(resource);
		// The cast relies on the resource being a RankValue, which GetCellClass ties to this cell.
		RankValue rank = (RankValue) resource;
		((TextView) findViewById(AJTools.GetIDByName("aj_rank_cell_order"))).setText(String.valueOf(rank.m_rankID));
		((TextView) findViewById(AJTools.GetIDByName("aj_rank_cell_score"))).setText(String.valueOf(rank.m_value));
	}
}
