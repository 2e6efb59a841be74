/*
 * A list row that holds one content view and the AJResource it shows. The row list measures the
 * content to size the row, and assigns odd or even background shades to alternate rows. Subclasses
 * fill m_contentView before GetContentViewHeight is asked.
 */
package com.welvaRen.ui.common;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A row of an AJListActivity. Subclasses set m_contentView and show their AJResource.
 */
public class AJListCellView extends RelativeLayout {
	/**
	 * Stays null until a subclass sets it; while null the row reports a height of 0.
	 */
	protected View m_contentView = null;
	protected boolean m_canSelect = true;
	protected AJResource m_resource = null;

	public AJListCellView(Context context) {
		super(context);
	}

	/**
	 * Measures the content with no width limit and returns its measured height, or 0 when there is
	 * no content yet.
	 */
	public int GetContentViewHeight() {
		if (m_contentView == null) {
			return 0;
		}
		// A fixed row height in the row's layout wins over what its content needs.
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// getChildMeasureSpec turns a fixed layout height into an EXACTLY spec of that size, and
		// turns wrap or match into UNSPECIFIED, because the parent spec passed is itself
		// UNSPECIFIED.
		m_contentView.measure(unspecified,
				getChildMeasureSpec(unspecified, 0, m_contentView.getLayoutParams().height));
		return m_contentView.getMeasuredHeight();
	}

	public void SetResource(AJResource resource) {
		m_resource = resource;
	}

	public void DownLoadImages() {
	}

	public void CancelDownLoadImages() {
	}

	/**
	 * Odd and even rows take two shades, so neighbouring rows stand apart.
	 */
	public void SetIsOdd(boolean isOdd) {
		// Both colours are opaque ARGB literals.
		setBackgroundColor(isOdd ? 0xFFE3EBD3 : 0xFFF1F5E6);
	}
}
