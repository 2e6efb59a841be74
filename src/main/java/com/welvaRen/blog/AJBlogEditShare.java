package com.welvaRen.blog;

import com.welvaRen.ui.common.AJActivity;

/**
 * 需要进入编辑发表界面
 */
public class AJBlogEditShare extends AJActivity {
	public static String m_blogContent = null;//微博内容
	public static String m_blogMessage = null;//微博前面的信息
}
