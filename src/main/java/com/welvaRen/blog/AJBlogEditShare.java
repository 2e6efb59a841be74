/*
 * Reuses the parent share screen unchanged except that its content TextView becomes an editable
 * field.
 */
package com.welvaRen.blog;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.TextKeyListener;
import android.widget.TextView;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

/**
 * 需要进入编辑发表界面: the share screen whose text the player may edit, within 140 characters,
 * before it is sent as AJBlogNoEditShare sends it.
 */
public class AJBlogEditShare extends AJBlogNoEditShare {
	public static String m_blogContent = null;//微博内容
	public static String m_blogMessage = null;//微博前面的信息

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Copied into the parent's static fields before super.onCreate, so whatever the parent's
		// onCreate reads from them is already set.
		AJBlogNoEditShare.m_blogContent = m_blogContent;
		AJBlogNoEditShare.m_blogMessage = m_blogMessage;
		super.onCreate(savedInstanceState);
		TextView content = (TextView) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id",
				"aj_blogShare_blogContent_tv"));
		content.setFilters(new InputFilter[] {new InputFilter.LengthFilter(140)});
		// A text key listener lets typed keys change the view, and touch focus lets a tap place
		// the cursor there.
		content.setKeyListener(TextKeyListener.getInstance());
		content.setFocusableInTouchMode(true);
		// Setting the same text again as EDITABLE gives the key listener a buffer it can change.
		content.setText(content.getText(), TextView.BufferType.EDITABLE);
	}
}
