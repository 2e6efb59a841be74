/*
 * A custom RelativeLayout that serves as a top navigation bar, with a left view and a title view.
 * The constructor calls setView first, which inflates the bar's inner layout into
 * m_naviBar_RelativeLayout; the title methods add views into that layout, so the constructor must
 * finish before they are called. m_titleView holds the current title so a later call can detach
 * it. SetTitle builds a styled TextView and sends clicks on the bar to the owning activity's
 * OnTitlePressed.
 */
package com.welvaRen.customItem;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJActivity;

public class AJNaviBar extends RelativeLayout
{
	private View m_titleView = null;
	private View m_leftView = null;
	private RelativeLayout m_naviBar_RelativeLayout = null;
	/**
	 * Serves as the inflater and TextView context, and receives OnTitlePressed when the bar is
	 * clicked.
	 */
	private AJActivity m_owningActivity = null;
	public AJNaviBar(AJActivity _context)
	{
		super(_context);
		this.m_owningActivity = _context;
		//设置View
		setView();
	}
	
	/**
	 * 设置view
	 */
	private void setView()
	{
		//填充layout
		LayoutInflater layoutInflater = LayoutInflater.from(m_owningActivity);
		// Resource ids are looked up by name at runtime through AJTools.reflectResouce against the
		// class named by AJGlobalInfo.game_R_className, not through compiled R constants.
		View layview = layoutInflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_topnavibar"), null);
		m_naviBar_RelativeLayout = (RelativeLayout)layview.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_topNavBar_layout"));
		// The inner layout spans the full width of the bar, and its height follows its content.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.addView(m_naviBar_RelativeLayout, lp);
	}
	
	/**
	 * 设置左边的View
	 * @param leftView
	 */
	public void SetLeftView(View leftView)
	{
		// Only one left view is kept, so calling this twice leaves just the second view attached.
		if(m_leftView != null)
		{
			this.removeView(m_leftView);
		}
		// Added straight to the bar with no positioning rules, not into the inner layout.
		this.addView(leftView);
		m_leftView = leftView;
	}
	
	/**
	 * 设置标题View
	 * @param titleView
	 */
	public void SetTitleView(View titleView)
	{
		if(m_titleView != null)
		{
			this.removeView(m_titleView);
			// The old title is removed from both containers because SetTitle puts it in the inner
			// layout, while this method puts it on the bar itself.
			m_naviBar_RelativeLayout.removeView(m_titleView);
		}
		this.addView(titleView);
		m_titleView = titleView;
	}
	
	/**
	 * 设置标题View
	 * @param titleView
	 * @param position 0为左，1为中间，2为右
	 */
	public void SetTitleView(View titleView, byte position, int margin)
	{
		RelativeLayout.LayoutParams lp =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	lp.addRule(RelativeLayout.CENTER_VERTICAL);
    	// The same pixel margin is applied to all four sides.
    	lp.setMargins(margin, margin, margin, margin);//设置距离侧边边框距离
    	// A position other than 0, 1 or 2 adds no horizontal rule, so the view falls back to
    	// RelativeLayout's default start alignment.
    	switch(position)
    	{
    	case 0:
    		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    		break;
    	case 1:
    		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    		break;
    	case 2:
    		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    		break;
    	}
    	m_naviBar_RelativeLayout.addView(titleView, lp);
	}
	
	/**
	 * 设置标题Text
	 * @param title Text
	 */
	public void SetTitle(String title)
	{
		if(m_titleView != null)
		{
			this.removeView(m_titleView);
			m_naviBar_RelativeLayout.removeView(m_titleView);
		}
		TextView textView = new TextView(m_owningActivity);
		// Shadow radius 0.5 with its offset one pixel upward.
		textView.setShadowLayer(0.5f, 0, -1, 0xff214101);
		// The single-argument setTextSize takes scaled pixels, so this is 20sp.
		textView.setTextSize(20);
		textView.setTextColor(0xffe0efcb);
		textView.setText(title);
		RelativeLayout.LayoutParams lp =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		textView.setLayoutParams(lp);
		m_titleView = textView;
		m_naviBar_RelativeLayout.addView(m_titleView, lp);
		// The listener sits on the whole bar, so a click anywhere on it calls OnTitlePressed, not
		// just a click on the text; each call replaces the previous listener.
		this.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_owningActivity.OnTitlePressed();
			}
		});
	}
}
