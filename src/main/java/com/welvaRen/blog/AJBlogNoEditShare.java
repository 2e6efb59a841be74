/*
 * Activity that posts a screenshot and a text directly, with no edit screen. Callers set the
 * static text fields and the bitmap held by AJBlogImagePreview before launching it; findViewById
 * shows them, and releasing the submit button starts the upload. The saved JPEG is sent in
 * fixed-size chunks, one request at a time. Each upload response either triggers the next chunk
 * or, once the server reports the upload complete, the final post request. The shared state is
 * dwFtSeq, requestCount, szTsfuuid and ScreenShotImageSize, which these asynchronous callbacks
 * read and advance.
 */
package com.welvaRen.blog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvaRen.AppleJuice;
import com.welvaRen.customItem.AJMarqueeText;
import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.TIgamePlusSendTwitterRes;
import com.welvaRen.network.protocol.TIgamePlusUploadPicRes;
import com.welvaRen.network.requests.AJBlogRequest;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJImageTools;
import com.welvaRen.tools.AJNetworkUtils;
import com.welvaRen.tools.AJTools;
import com.welvaRen.ui.common.AJActivity;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

/**
 * 不需要进入编辑发表界面(直接发表)
 */
public class AJBlogNoEditShare extends AJActivity{

	/**
	 * Read once in findViewById; if longer than maxleftWordCount it is cut and written back, so
	 * the static stays truncated afterwards.
	 */
	public static String m_blogContent = null;//微博内容
	/**
	 * Shown in the marquee title only when non-null.
	 */
	public static String m_blogMessage = null;//微博前面的信息
	private TextView m_contentText;
	private TextView m_blogSubmitTextView;// 发表
	private ImageView m_screenShotNarrowImage; // 截图小图片
	private ImageView m_blog_logo;
	private Button m_submitBt;
	
	/**
	 * Zero-based index of the chunk being uploaded; the request carries dwFtSeq+1.
	 */
	private int dwFtSeq = 0;
	private int requestCount;//记录在多少个协议包中发送
	/**
	 * Null for the first chunk, then replaced by the value from each upload response and sent back
	 * with the next chunk and the final post.
	 */
	private String szTsfuuid;
	/**
	 * Byte count from getScreenShotImageSize; -1 means the file could not be sized.
	 */
	private int ScreenShotImageSize;//记录截图大小
	private int maxleftWordCount = 140;//字数
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_blog_noeditshare"));
		// Order matters: setListener needs m_submitBt from setBlogTitle and the thumbnail view
		// found here.
		findViewById();
		setBlogTitle();
		setListener();
	}
	
	/**
	 * Private helper that looks views up by resource name through reflection and fills them from
	 * the static fields.
	 */
	private void findViewById(){
		
		//获得截图小图
		m_screenShotNarrowImage = (ImageView) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_blogShare_screenShotNarrowImage"));
		
		m_blogSubmitTextView = (AJMarqueeText) findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_blogEditShare_blogTextView"));
		if (m_blogMessage!=null) {
			m_blogSubmitTextView.setText(m_blogMessage);
		}
		setTextMarquee(m_blogSubmitTextView, 1);
		
		m_contentText = (TextView)findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_blogShare_blogContent_tv"));

		if (AJBlogImagePreview.m_screenShotBitmap != null ) {
			// A landscape screenshot is rotated 90 degrees for the thumbnail, whole.
			if (AJBlogImagePreview.m_screenShotBitmap.getWidth() > AJBlogImagePreview.m_screenShotBitmap.getHeight()) {
				Matrix m = new Matrix();
				m.setRotate(90);
				Bitmap resize = Bitmap.createBitmap(AJBlogImagePreview.m_screenShotBitmap, 0, 0, AJBlogImagePreview.m_screenShotBitmap.getWidth(), AJBlogImagePreview.m_screenShotBitmap.getHeight(), m, true);
				Bitmap tempBitmap = AJTools.GetRoundedCornerBitmap(resize, 12);
				BitmapDrawable bitmapDrawable = new BitmapDrawable(tempBitmap);
				m_screenShotNarrowImage.setBackgroundDrawable(bitmapDrawable);
			} else {
				Bitmap tempBitmap = AJTools.GetRoundedCornerBitmap(AJBlogImagePreview.m_screenShotBitmap, 12);
				BitmapDrawable bitmapDrawable = new BitmapDrawable(tempBitmap);
				m_screenShotNarrowImage.setBackgroundDrawable(bitmapDrawable);
			}
		}

		// For example, a 200-character text keeps only characters 0 to 139.
		if (m_blogContent!=null) {
			if (m_blogContent.length()>maxleftWordCount) {
				m_blogContent=m_blogContent.substring(0, maxleftWordCount);
			}
			m_contentText.setText(m_blogContent);
		}
	}
	
	private void setBlogTitle(){
		m_blog_logo = new ImageView(this);
		m_blog_logo.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_blog_logo"));
		m_submitBt = new Button(this);
		m_submitBt.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_button_submit"));
		m_submitBt.setText("发布");
		m_submitBt.setTextColor(Color.WHITE);
	    SetTitleView(m_blog_logo, (byte) 1, 10);//默认
	    SetTitleView(m_submitBt, (byte) 2, 10);
	}
	
	/**
	 * Forces one line and scrolls the text MarqueeCount times, here once.
	 */
	private void setTextMarquee(TextView tv, int MarqueeCount){
		tv.setTransformationMethod(SingleLineTransformationMethod.getInstance()); 
		tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		tv.setMarqueeRepeatLimit(MarqueeCount);
	}

	private void setListener(){
		if (m_submitBt!=null) {
			m_submitBt.setOnTouchListener(new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					// Down shows the pressed drawable and up or move restores it, but only up
					// sends; returning false leaves the event to the button's default handling.
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						m_submitBt.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_button_submit_pressed"));
					}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE){
						m_submitBt.setBackgroundResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable", "aj_button_submit"));
						if (event.getAction() == MotionEvent.ACTION_UP) {
							sendAction();	
						}
					}
					return false;
				}
			});
			
			//显示原图
			m_screenShotNarrowImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					
					showOriginalImageAction();
				}
			});
		}
		
	}
	//显示原图
	private void showOriginalImageAction(){
		Intent intent = new Intent();
        intent.setClass(this, AJBlogImagePreview.class);
        intent.putExtra("singlePage", true);
        startActivity(intent);
	}
	
	//分享
	private void sendAction(){		
		// A missing or empty file aborts the send silently, with no toast.
		ScreenShotImageSize = getScreenShotImageSize();
		if (ScreenShotImageSize==-1) {
			return;
		}
		
		// Ceiling division: with a 10000-byte chunk, 25000 bytes give 3 requests and 20000 give 2.
		if (ScreenShotImageSize % AJGlobalInfo.BLOGIMAGEUPLOADSIZE != 0) {
			requestCount = ScreenShotImageSize / AJGlobalInfo.BLOGIMAGEUPLOADSIZE + 1;
		}else{
			requestCount = ScreenShotImageSize / AJGlobalInfo.BLOGIMAGEUPLOADSIZE;
		}
		
		BeginSendBlog(1);
		
		// Reset so that a repeated tap restarts from the first chunk.
		dwFtSeq = 0;
		uploadPic(ScreenShotImageSize,requestCount);
	
	}
	
	//获取媒体文件大小
	private int getScreenShotImageSize(){
		int iSize = -1;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(AJImageTools.BLOGICONPATH + "/" +AppleJuice.GetInstance().m_gameID + ".jpeg");
			if (fis.available()>0) {
				iSize = fis.available();
			}
			
		} catch (FileNotFoundException e) {			
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if (fis!=null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				fis = null;
			}
		}
		return iSize;
	}

	/**
	 * Seeks to index times the chunk size and reads up to iUploadSize bytes; exceptions are only
	 * printed, and the buffer is returned either way.
	 */
	private byte[] getImageBuffer(FileInputStream fis , int index , int iUploadSize){
		byte[] tempbyte = new byte[iUploadSize];
		
		try {
			fis.skip(AJGlobalInfo.BLOGIMAGEUPLOADSIZE*index);
			fis.read(tempbyte, 0, iUploadSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempbyte;
	}
	/**
	 * Reopens the file for every chunk, so each call depends only on dwFtSeq, not on the position
	 * of an earlier stream.
	 */
	private void uploadPic(int fileSize,int dwFnTotalsize) {

		byte[] tempByte = null;
		FileInputStream fis = null;
		int iBufferLen = 0;
		try {
			fis = new FileInputStream(AJImageTools.BLOGICONPATH + "/" +AppleJuice.GetInstance().m_gameID + ".jpeg");
			
			if (dwFtSeq != dwFnTotalsize - 1) {
				iBufferLen = AJGlobalInfo.BLOGIMAGEUPLOADSIZE;
				tempByte = getImageBuffer(fis, dwFtSeq,iBufferLen);
			}else{	
				// The last chunk carries the remainder: 25000 bytes with a 10000-byte chunk leave
				// 5000; an exact multiple sends a full chunk.
				if (ScreenShotImageSize % AJGlobalInfo.BLOGIMAGEUPLOADSIZE != 0) {
					iBufferLen = ScreenShotImageSize % AJGlobalInfo.BLOGIMAGEUPLOADSIZE;
				}else{
					iBufferLen = AJGlobalInfo.BLOGIMAGEUPLOADSIZE;
				}
				tempByte = getImageBuffer(fis, dwFtSeq, iBufferLen);
			}
		} catch (FileNotFoundException e) {
			tempByte = null;
			e.printStackTrace();
		} finally {
			if (fis!=null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				fis = null;
			}
		}
		
		
		// Null only when the file could not be opened; no further chunk is requested then.
		if (tempByte==null) {
			Toast.makeText(this, "上传图片失败，请稍后再试!", Toast.LENGTH_SHORT).show();
		}else{
			AJBlogRequest.TIgamePlusUploadPicReq(fileSize, dwFnTotalsize,
					szTsfuuid,dwFtSeq+1, iBufferLen, tempByte, new IRequestCallBack() {

						public void RequestFinished(HashMap<String, Object> hashMap) {
							HandlePicAction(hashMap);
						}
					});
		}
	

	}
	
	/**
	 * Continues the chain through callbacks instead of a loop: each successful response either
	 * posts or uploads the next chunk.
	 */
	private void HandlePicAction(HashMap<String, Object> retMap){

		TIgamePlusUploadPicRes resp = new TIgamePlusUploadPicRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap,resp);
		if (ret != 0) {
			RequestFailed(ret);
		}else{
			// Kept before the branch, so both the next chunk and the final post use the latest id.
			szTsfuuid = resp.szTsfuuid;
			// The server's flag, not requestCount, decides when uploading stops; the text is
			// trimmed before posting.
			if (resp.iUploadflag==1) {
				AJBlogRequest.TIgamePlusSendTwitterReq(4, 1389, m_contentText.getText().toString().trim(), szTsfuuid, new IRequestCallBack() {
					
					public void RequestFinished(HashMap<String, Object> hashMap) {
						HandleSendAction(hashMap);
					}
				});
			}else{
				// Advances the index that uploadPic reads before sending the next chunk.
				dwFtSeq++;
				uploadPic(ScreenShotImageSize, requestCount);
			}
			
		}
	}
	
	/**
	 * A nonzero network result goes to RequestFailed; otherwise ResponseArrived runs and the
	 * server's own iRet chooses the success or failure toast.
	 */
	private void HandleSendAction(HashMap<String, Object> retMap){
		TIgamePlusSendTwitterRes resp = new TIgamePlusSendTwitterRes();
		int ret = AJNetworkUtils.ProccessRetMap(retMap, resp);
		if (ret != 0) {
			RequestFailed(ret);//网络出错
		}else{
			ResponseArrived();
			if (resp.stResult.iRet == 0) {
				Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "发送失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
