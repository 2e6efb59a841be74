/*
 * Displays the bitmap held in the static m_screenShotBitmap under a navigation-bar title; it must
 * be set before the activity starts, since onCreate reads it once.
 */
package com.welvaRen.blog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJActivity;

/**
 * 截图原图
 */
public class AJBlogImagePreview extends AJActivity {
	/**
	 * Being static, it keeps the bitmap alive until it is overwritten.
	 */
	public static Bitmap m_screenShotBitmap = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_blog_imageshow"));
		m_naviBar.SetTitle("截图");
		((ImageView) findViewById(AJTools.GetIDByName("aj_blogShare_screenShotImage"))).setImageBitmap(m_screenShotBitmap);
	}
}
