/*
 * Singleton helper that the host activity's code uses for network fetches, bitmap work and a share
 * overlay. requestHttpData hands an HttpData to an AsyncTask, which is started from the UI thread,
 * and returns at once. The background GET fills the HttpData's stream and sets length to 1 on a
 * 200 reply; after that, transToBin, transToImage or saveToFile drain the stream and closeHttpData
 * releases it. The bitmap methods decode, copy, scale, clip and draw images, returning mutable
 * copies so later drawing onto them works. show builds a button layer and a centred image frame
 * over the activity's mFrameLayout, and ClickBack tears both down and clears the shared fields;
 * setActivity must be called first, since nearly every method uses mActivity.
 */
package com.tencent.game.helper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.game.qqrestaurantmini.QQRestaurant;
import com.welvaRen.api.AJMicroblogService;
import com.tencent.game.qqrestaurantmini.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRequestHelper implements View.OnClickListener{
	/**
	 * Eagerly created single instance, so every caller shares mActivity, the overlay views and
	 * funcardBmp through it.
	 */
	private static HttpRequestHelper instance = new HttpRequestHelper();
	private QQRestaurant mActivity;
	private ViewGroup mLayout;
	private ViewGroup mLayoutBtn;
	private Button mBtn1;
	private Button mBtn2;
	/**
	 * Set by show, read by ClickEnterWeibo and cleared by ClickBack.
	 */
	private Bitmap funcardBmp = null;
	
	public static HttpRequestHelper getInstance(){
		return instance;
	}
	
	public void setActivity(Activity act){
		// Because of the cast, any activity other than QQRestaurant throws ClassCastException
		// here.
		mActivity = (QQRestaurant)act;
	}
	
	/**
	 * Returns immediately with length 0 while the download finishes later on the task's background
	 * thread. The caller must wait for length to become 1 before reading the stream; length stays
	 * 0 if the request throws or the status is not 200.
	 */
	public HttpData requestHttpData(String url){
		final HttpData ret = new HttpData();
		ret.length = 0;
		
		ret.url = url;
		// AsyncTask.execute is issued on the UI thread via runOnUiThread, so this method can be
		// called from any thread.
		mActivity.runOnUiThread(new StartTask(ret));
		
		return ret;		
	}
	
	public void transToBin(HttpData httpData){
		try {
			// available() counts only what is buffered, so the body is read to its end.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int size;
			while ((size = httpData.stream.read(buffer)) != -1)
				bytes.write(buffer, 0, size);
			// length becomes the byte count; if reading throws, byteData and length keep their
			// previous values.
			httpData.byteData = bytes.toByteArray();
			httpData.length = httpData.byteData.length;
			System.out.println("data len : " + httpData.length);

		} catch (Exception e) {      
			Log.d("=====","trans to bin error! " + e.getMessage());
		}	
	}
	
	/**
	 * Decodes the whole stream and stores the pixels as ARGB ints in row order, so pixel (x, y)
	 * sits at data[y * w + x]. length is the pixel count; for example, 640 by 480 gives 307200.
	 */
	public void transToImage(HttpData httpData){
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(httpData.stream);
			// decodeStream returns null for data it cannot decode, so this call throws and the
			// catch leaves an empty array with length 0.
			final int w = bitmap.getWidth();
			final int h = bitmap.getHeight();
			httpData.data = new int[w * h];
			httpData.w = w;
			httpData.h = h;
			bitmap.getPixels(httpData.data, 0, w, 0, 0, w, h);
			httpData.length = w * h;
			Log.d("=====", "Get image data from internet done! w " + w + "   h " + h);
		} catch (Exception e) {
			httpData.data = new int[0];
			httpData.length = 0;
			Log.d("=====","transToImage error! " + e.getMessage());
		}
	}
	
	/**
	 * Swaps the arrays for empty ones rather than null, so callers reading data.length or
	 * byteData.length still get 0; a failed close is ignored.
	 */
	public void closeHttpData(HttpData httpData){
		httpData.data = new int[0];
		httpData.byteData = new byte[0];
		try {
			if (httpData.stream != null)
				httpData.stream.close();
		} catch (IOException e) {
		}
	}
	
	/**
	 * Streams the body straight to disk in 1024-byte chunks without holding it in memory. An
	 * existing file at path is overwritten, and any failure is only printed.
	 */
	public void saveToFile(HttpData httpData, String path){
		System.out.println("Save upgrade file " + path);
		try {
			File d = new File(path);
			FileOutputStream out = new FileOutputStream(d);
			try {
				byte[] buffer = new byte[1024];
				int len;
				while ((len = httpData.stream.read(buffer)) != -1) {
				        out.write(buffer, 0, len);
				}
			    out.flush();
			} finally {
				// Runs even when reading throws, so the file handle is released either way.
				out.close();
			}
		} catch (Exception e){
			System.out.println("Save http data error! " + e.getMessage());
		}		
	}
	
	public void shotScreenToBmp(int[] data, int width, int height){
		try{
			System.out.println("trans shot to bmp!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			// data must hold at least width * height pixels.
			Bitmap bmp = Bitmap.createBitmap(data, width, height, Bitmap.Config.ARGB_8888);
			Matrix matrix = new Matrix();
			// Rotating by 180 degrees and then mirroring horizontally reverses the row order while
			// keeping each row's left-to-right order, so bottom-up pixel rows become a top-down
			// image.
			matrix.setRotate(180);		
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true); 
			matrix.setScale(-1f, 1f);		
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true); 
			AJMicroblogService.LaunchMicroblogView(0, bmp, "#QQ餐厅Android版本# QQ餐厅安卓v" + mActivity.getVersion() + "版2012给力登场！六位“最会装”达人玩家的炫丽场景不仅可以欣赏，更能一键购买噢！“一键加体力”功能方便快捷，免除繁琐的操作！还有独家功能大胃王！你们也来试试吧！","");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Applies the same vertical flip as shotScreenToBmp, then scales to swidth by sheight and
	 * writes a PNG to path. For example, an 800 by 480 capture with swidth 200 and sheight 120 is
	 * saved at a quarter of each dimension.
	 */
	public void shotScreenToPng(String path,int[] data, int width, int height, int swidth, int sheight){
		Log.d("=====","shotScreenToPng(" + path + ", " + data.toString() + "(" + data.length + ")"  + ", " + width + ", " + height + ", " + swidth + ", " + sheight);
		try{
			Bitmap bmp = Bitmap.createBitmap(data, width, height, Bitmap.Config.ARGB_8888);
			Matrix matrix = new Matrix();
			matrix.setRotate(180);		
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true); 
			matrix.setScale(-1f, 1f);		
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
			bmp = Bitmap.createScaledBitmap(bmp, swidth, sheight, true);
			
			FileOutputStream fos = new FileOutputStream(path);
			if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, fos))
				Log.d("!!!!!!!", "shotScreenToPng failed:" + path);
			fos.close();	
			}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Decodes the image file at path and passes it with a fixed caption to
	 * AJMicroblogService.LaunchMicroblogView; a file that cannot be decoded passes a null bitmap.
	 */
	public void LaunchFuncard(String path){
		
		try{
			System.out.println("trans Launch3DImage!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			Bitmap bmp = BitmapFactory.decodeFile(path);
			AJMicroblogService.LaunchMicroblogView(0, bmp, "#QQ餐厅饭卡#创意满满，风格独特，赶紧来看看吧，扫描饭卡上的二维码，能直接进入我的餐厅。","");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Does the same as LaunchFuncard, with the same caption.
	 */
	public void Launch3DImage(String path){
		
		try{
			System.out.println("trans Launch3DImage!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			Bitmap bmp = BitmapFactory.decodeFile(path);
			AJMicroblogService.LaunchMicroblogView(0, bmp, "#QQ餐厅饭卡#创意满满，风格独特，赶紧来看看吧，扫描饭卡上的二维码，能直接进入我的餐厅。","");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns a mutable copy of the decoded file, or null if it cannot be decoded. The decoded
	 * original is recycled at once, so only the copy holds pixel memory.
	 */
	public Bitmap GetImage(String FileName)
	{
				
		Bitmap tmp = BitmapFactory.decodeFile(FileName);
		if (tmp == null)
			return null;
		// Decoded bitmaps are immutable by default, and MergeImage and MergeImageText draw through
		// a Canvas, which needs a mutable bitmap.
		Bitmap ret = tmp.copy(tmp.getConfig(), true);
		tmp.recycle();
		tmp = null;

		java.lang.System.gc();
		return ret;

	}	
	
	/**
	 * Follows the same decode, copy and recycle steps as GetImage, but reads path from the APK's
	 * assets through mActivity. Returns null when the asset is missing or cannot be decoded.
	 */
	public Bitmap GetImageAPK(String path){//解压APK上的图
		
		InputStream is;
        try {
                is = mActivity.getAssets().open(path);
        } catch (IOException e) {
        	Log.d("!!!!!!!", "GetImageAPK failed" +  path);
            return null;
        }
		
		Bitmap tmp = BitmapFactory.decodeStream(is);		
		try {
			// The stream is closed before the null check, so it is released on both outcomes.
			is.close();
		} catch (IOException e) {
		}
		if (tmp == null)
			return null;
		Bitmap ret = tmp.copy(tmp.getConfig(), true);
		tmp.recycle();
		tmp = null;
		java.lang.System.gc();
		return ret;
	}
		
	
	/**
	 * Returning 0 for a null bitmap lets callers size a failed load without a null check;
	 * GetImageHeight does the same.
	 */
	public int GetImageWidth(Bitmap bmp)
	{
		if (bmp == null)
			return 0;
		return bmp.getWidth();
	}

	public int GetImageHeight(Bitmap bmp)
	{
		if (bmp == null)
			return 0;
		return bmp.getHeight();
	}
	
	/**
	 * Returns a new bitmap that is frame pixels larger on every side, filled white, with bmp drawn
	 * at (frame, frame). For example, a 100 by 50 image with frame 10 becomes 120 by 70; bmp
	 * itself is left unchanged.
	 */
	public Bitmap DrawFrameOnBmp(Bitmap bmp, int frame)
	{
		int width = bmp.getWidth();	
		int height = bmp.getHeight();	
		int nwidth = width + frame * 2;
		int nheight = height + frame * 2;
		Bitmap tmp = Bitmap.createBitmap(nwidth, nheight, bmp.getConfig());
		Canvas cas = new Canvas(tmp);
		Paint pt = new Paint();
		pt.setColor(0xffffffff);
		cas.drawRect(0, 0, nwidth, nheight, pt);
		cas.drawBitmap(bmp, frame, frame, null);
		return tmp;
		
	
	}
	
	/**
	 * data must hold w * h ARGB pixels and must not be empty, because the log line reads its last
	 * element.
	 */
	public Bitmap ImageCreate(int data[], int w, int h)
	{
		Log.d("*********", "data.length:" + data.length + "data[]" +data[data.length - 1]  );
		Bitmap tmp = Bitmap.createBitmap(data, w, h, Bitmap.Config.ARGB_8888);

		// createBitmap from an int array gives an immutable bitmap, so a mutable copy is made for
		// later drawing.
		Bitmap ret = tmp.copy(tmp.getConfig(), true);
		tmp.recycle();
		tmp = null;
		
		java.lang.System.gc();
		return ret;
	}	

	/**
	 * Returns false only when the file cannot be opened; the result of compress and a failed close
	 * leave the result true.
	 */
	public boolean SaveImage(Bitmap bmp, String FileName)
	{
		FileOutputStream fos = null;
        try {
                fos = new FileOutputStream(FileName);
        } catch(FileNotFoundException e) {
        	Log.d("QQRest", "SaveImage(" + FileName + ") fail");
            return false;
        }
        bmp.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, fos);
        try {
            fos.close();
        } catch (IOException e) {
        	return true;
		}  
        return true;
	}
	
	/**
	 * Scales with filtering to exactly nw by nh, ignoring aspect ratio, and returns a mutable
	 * copy.
	 */
	public Bitmap ResizeImage(Bitmap bmp, int nw, int nh)
	{
		Bitmap tmp = Bitmap.createScaledBitmap(bmp, nw, nh, true);
		Bitmap ret = tmp.copy(tmp.getConfig(), true);
		tmp.recycle();
		tmp = null;
		java.lang.System.gc();
		
		return ret;
	}

	/**
	 * Cuts the w by h region whose top-left is (x, y). The region must lie inside bmp, or
	 * createBitmap throws IllegalArgumentException, which is not caught here.
	 */
	public Bitmap ClipImage(Bitmap bmp, int x, int y, int w, int h)
	{
		Bitmap tmp = Bitmap.createBitmap(bmp, x, y, w, h);
		Bitmap ret = tmp.copy(tmp.getConfig(), true);
		tmp.recycle();
		tmp = null;
		java.lang.System.gc();
		return ret;
	}

	
	/**
	 * Draws src onto dest in place with its top-left at (x, y). dest must be mutable, such as a
	 * result of GetImage, and the method always returns true.
	 */
	public boolean MergeImage(Bitmap dest, Bitmap src, int x, int y)
	{
		android.graphics.Canvas canvas = new android.graphics.Canvas(dest);
		canvas.drawBitmap(src, x, y, null);
		return true;
	}
	
	/**
	 * Draws szText with a default paint at size sizeFont; ny is the text baseline, not its top.
	 */
	public boolean MergeImageText(Bitmap destImage, String szText, int nx,
			int ny, int sizeFont) {
		Canvas canvas = new Canvas(destImage);
		Paint pt = new Paint();
		pt.setTextSize(sizeFont);
		canvas.drawText(szText, nx, ny, pt);
		return true;
	}
	
	public void ShowBitmapView(Bitmap bmp) 
	{
	}
	
	public View GetImageView(Bitmap bmp)
	{
		ImageView iv = new ImageView(mActivity);
		iv.setImageBitmap(bmp);
		return iv;
	}		
	
	   /**
	    * Wraps bmp in a centred ImageView inside a black FrameLayout. The eight zero radii give
	    * square corners, and setClickable makes the frame consume touches so they do not reach
	    * views underneath.
	    */
	   public ViewGroup inflateViewFrame(Bitmap bmp) {
	        View imageView = GetImageView(bmp);	


	        FrameLayout fl = new FrameLayout(mActivity);

	        FrameLayout.LayoutParams lpImage = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,  Gravity.CENTER );
	                
	        fl.addView(imageView, lpImage);
	        
	        float []outerR = new float[8];
	        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
	        drawable.getPaint().setColor(0xff000000);
	        fl.setBackgroundDrawable(drawable);
	        
	        fl.setClickable(true);
	           
	        return fl;
	    }	
	   
	    /**
	     * Creates fresh buttons each call, placing mBtn1 at the top-right and mBtn2 at the
	     * top-left of a black layer.
	     */
	    public ViewGroup inflateButton() {        


	        setupButtonPic();

	        FrameLayout fl = new FrameLayout(mActivity);
	        

	        FrameLayout.LayoutParams lpButton1 = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,  Gravity.TOP | Gravity.LEFT);
	         
	        FrameLayout.LayoutParams lpButton2 = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,  Gravity.TOP | Gravity.RIGHT);
	        
	        fl.addView(mBtn1, lpButton2);        
	        fl.addView(mBtn2, lpButton1);
	        
	        fl.setBackgroundColor(0xff000000);
	        
	        return fl;
	    }
	    
	    
	    /**
	     * Stores bmp for ClickEnterWeibo and adds the overlay on the UI thread. The button layer
	     * is added first and fills mFrameLayout; the image frame is added after it, so it is drawn
	     * above it in the centre.
	     */
	    public void show(final Bitmap bmp) {
	    	funcardBmp = bmp;
	    	
	        mActivity.runOnUiThread(new Runnable() {
	            public void run() {
	                
	            			mLayoutBtn = inflateButton();
	            	        
	            	        
	            	        RelativeLayout.LayoutParams rllpBtn = new RelativeLayout.LayoutParams(
	                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	                    
	            	        mActivity.mFrameLayout.addView(mLayoutBtn, rllpBtn);
	            	        
	            	        FrameLayout.LayoutParams rllp = new FrameLayout.LayoutParams(
	            	                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
	            	                
	            	        mLayout = inflateViewFrame(bmp);
	            	        mActivity.mFrameLayout.addView(mLayout, rllp);
	                
	            }
	        });
	        
	        
	        
	    }
	    
		 /**
		  * Both buttons use this helper as their click listener, so onClick tells them apart by
		  * identity.
		  */
		 public void setupButtonPic() {//处理按钮图片
			 mBtn1 = new Button(mActivity);
			 mBtn1.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.next_statelist));
			 mBtn1.setOnClickListener(this);					        
			 
			 mBtn2 = new Button(mActivity);
			 mBtn2.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.cancel_statelist));
			 mBtn2.setOnClickListener(this);					
			 					        
		 }

		public void onClick(View v)
		{
			if (mBtn1 == v)
			{
				ClickEnterWeibo();
			}
			else if (mBtn2 == v)
			{
				ClickBack();
			}
		}
		
		
		/**
		 * Passes funcardBmp with a fixed caption to AJMicroblogService.LaunchMicroblogView, then
		 * closes the overlay whether or not that call threw.
		 */
		public void ClickEnterWeibo() 
		{

			try{
				System.out.println("trans FuncardImage!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
				AJMicroblogService.LaunchMicroblogView(0, funcardBmp, "#QQ餐厅饭卡#创意满满，风格独特，赶紧来看看吧，扫描饭卡上的二维码，能直接进入我的餐厅。","");
			}catch(Exception e){
				e.printStackTrace();
			}
			ClickBack();
		}

		/**
		 * Removes both overlay layers and drops every reference to them and to the bitmap, so the
		 * next show starts from scratch. It touches views, so it must run on the UI thread.
		 */
		public void ClickBack() 
		{
			mActivity.mFrameLayout.removeView(mLayout);
			mActivity.mFrameLayout.removeView(mLayoutBtn);
			mLayout = null;
			mLayoutBtn = null;
			mBtn1 = null;
			mBtn2 = null;
			funcardBmp = null;
		}
		
	    class StartTask implements Runnable {
	    	private HttpData mData;
	    	public StartTask(HttpData d){
	    		mData = d;
	    	}
	    	 
	        /**
	         * Runs on the UI thread, where the task is created and executed.
	         */
	        public void run() { 
            	final ImageDownloaderTask task = new ImageDownloaderTask();   
            	task.execute(mData);
	        }
	    }
	    
	    /**
	     * doInBackground fills and returns the same HttpData the caller already holds, so the
	     * result reaches the caller through that shared object rather than through onPostExecute.
	     */
	    class ImageDownloaderTask extends AsyncTask <HttpData, Integer, HttpData>{        
	        @Override        
	        protected HttpData doInBackground(HttpData... params) {        
	        	HttpData ret = params[0];
	        	try{
	        		Log.d("=====","Download url : " + ret.url );
	        		// After the prefix is removed, text like host/dir/f.png gives host "host" and
	        		// path "/dir/f.png". With no slash after the host, indexOf returns -1,
	        		// substring throws, and length stays 0.
	        		String url = ret.url.replace("http://", "");
	        		int idx = url.indexOf("/");
	        		String host = url.substring(0, idx);
	        		System.out.println("Host : " + host);
	        		url = url.substring(idx, url.length());
	        		System.out.println("URL : " + url);
	        		
	        		// The port is fixed at 80, whatever the URL says.
	        		HttpHost tHost = new HttpHost(host, 80);
	            	HttpGet getRequest = new HttpGet(url); 
	            	
                    // Gzip is requested, so the reply may be compressed; it is unwrapped below
                    // only when the entity declares gzip encoding.
                    getRequest.addHeader("Accept-Encoding", "gzip");
	                            	
	            	HttpResponse getResponse = new DefaultHttpClient().execute(tHost, getRequest);
	            	
	                if (getResponse.getStatusLine().getStatusCode() == 200) 
	                {
	                	ret.stream = getResponse.getEntity().getContent();
	                	if (getResponse.getEntity().getContentEncoding() != null
	                			&& "gzip".equalsIgnoreCase(getResponse.getEntity().getContentEncoding().getValue()))
	                		ret.stream = new GZIPInputStream(ret.stream);
	                	Log.d("!!!!!!!!!!!!!!!!!!", "GZIPInputStream");
	                	// length 1 is the signal the caller waits for; the stream stays open for
	                	// the transTo methods, saveToFile and closeHttpData.
	                	ret.length = 1;
	                }	
	        	}catch(Exception e){
	        		Log.d("=====","Request data from internet error! " + e.getMessage() );
	        	}
	        	
	            return ret;        
	        }
	        
	    } 
	    
	    /**
	     * An inner, non-static class, so each instance is tied to the helper, and stream is
	     * reachable only within this package. length means different things by stage: 1 after the
	     * download, the byte count after transToBin, and the pixel count after transToImage.
	     */
	    public class HttpData {
	    	public int length;
	    	public String url;
	    	public int data[];
	    	public byte byteData[];
	    	public int w, h;  
	    	InputStream stream;
		}
		 
}
