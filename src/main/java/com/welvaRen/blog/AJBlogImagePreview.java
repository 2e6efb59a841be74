package com.welvaRen.blog;

import android.graphics.Bitmap;

import com.welvaRen.ui.common.AJActivity;

/**
 * 截图原图
 */
public class AJBlogImagePreview extends AJActivity {
	public static Bitmap m_screenShotBitmap = null;
}
