/*
 * A list that can freeze its scrolling on request. While scrolling is off, ACTION_MOVE events are
 * swallowed before the ListView sees them, and every other action is passed through.
 */
package com.welvaRen.ui.common;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView whose scrolling can be switched off; taps still reach the rows.
 */
public class AJListView extends ListView {
	private boolean m_scrollEnabled = true;

	public AJListView(Context context) {
		super(context);
	}

	public void EnableScroll(boolean isEnable) {
		m_scrollEnabled = isEnable;
	}

	public boolean IsScrollEnabled() {
		return m_scrollEnabled;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning true marks the move as handled, so the list never scrolls. DOWN and UP still
		// reach super, which is why a tap still selects a row.
		if (!m_scrollEnabled && ev.getAction() == MotionEvent.ACTION_MOVE) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
