/*
 * Inflates the aj_loading layout without a parent and sets its message text; the caller attaches
 * getView's result to a container itself.
 */
package com.welvaRen.customItem;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

/**
 * The "please wait" view: layout aj_loading with the given text.
 */
public class AJLoadingView {
	private View m_view;

	public AJLoadingView(Activity activity, String text) {
		// A null root gives an unattached view, which may be added to one layout.
		m_view = activity.getLayoutInflater().inflate(
				AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_loading"), null);
		TextView textView = (TextView) m_view.findViewById(AJTools.GetIDByName("aj_loading_textMsg"));
		textView.setText(text);
	}

	public View getView() {
		return m_view;
	}
}
