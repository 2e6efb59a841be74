/*
 * Opens the microblog share or listen screens on the AppleJuice singleton after handing it the
 * content they show. Sharing stores the type, image, text and message and saves the image through
 * AJImageTools. It then picks the editable view for type 0 and the non-editable one for any other
 * value.
 */
package com.welvaRen.api;

import android.graphics.Bitmap;

import com.welvaRen.AppleJuice;
import com.welvaRen.tools.AJImageTools;

/**
 *	微博相关操作
 */
public class AJMicroblogService
{
	/**
	 * Set by AddListenMicroblog before the listen view launches; the array reference is stored,
	 * not copied.
	 */
	public static long[] uimArray = null;
	
	/**
	 * 启动微博分享界面
	 * blogType 为0时启动可编辑的分享界面，否则启动不可编辑的分享界面
	 * blogBitmap 要上传的微博图片内容
	 * content 要上传的微博文字内容
	 */
	public static void LaunchMicroblogView(int blogType, Bitmap blogBitmap, 
			                               String content, String message)
	{
    	AppleJuice.GetInstance().setBlogValue(blogType, blogBitmap, content, message);
    	AJImageTools.SaveBlogImage(blogBitmap);
    	if (blogType == 0)
    	{
    		//可编辑分享
    		AppleJuice.GetInstance().LanuchMainViewWithOption(AppleJuice.AJLaunchRootViewOption.AJBlogEditShare);
    	}
    	else
    	{
    		//不可编辑分享
    		AppleJuice.GetInstance().LanuchMainViewWithOption(AppleJuice.AJLaunchRootViewOption.AJBlogNoEditShare);
    	}
	}
	
	/**
	* 添加对应uim微博的侦听
	* @param _uimArray 侦听该uim微博ID列表
	*/
	public static void AddListenMicroblog(long[] _uimArray)
	{
        uimArray = _uimArray;
		AppleJuice.GetInstance().LanuchMainViewWithOption(AppleJuice.AJLaunchRootViewOption.AJBlogListen);		
	}
}
