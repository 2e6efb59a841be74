/*
 * Downloads a URL over plain HTTP on port 80 and hands the response body back through a shared
 * HttpData holder. requestHttpData posts a StartTask to the UI thread, which runs an
 * ImageDownloaderTask whose background step opens the body stream and sets length to 1; until then
 * length stays 0, so callers poll it. The caller then consumes the stream once with transToBin,
 * transToImage or saveToFile, and releases it with closeHttpData. setActivity must be called
 * before the first request.
 */
package com.tencent.game.qqrestaurantmini;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.Log;

import com.welvaRen.api.AJMicroblogService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRequestHelper
{
	/**
	 * Result holder shared between the caller and the background download; length doubles as a
	 * status: 0 while pending or failed, 1 once the stream is open, then the byte or pixel count
	 * after a conversion.
	 */
	public class HttpData
	{
		public byte[] byteData;
		public int[]  data;
		public int    w, h;
		InputStream   stream;
		public String url;
		public int    length;
		
	}
	/**
	 * Wraps task creation in a Runnable so it can be posted with runOnUiThread, since the
	 * AsyncTask is created and executed from the UI thread.
	 */
	class StartTask implements Runnable
	{
		private HttpData mData;
		public StartTask(HttpData d)
		{
			super();
			mData = d;
		}
		public void run()
		{
			ImageDownloaderTask task = new ImageDownloaderTask();
			task.execute(mData);
		}
	}
	
	class ImageDownloaderTask extends AsyncTask<HttpData, Integer, HttpData>
	{		
		protected HttpData doInBackground(HttpData... params)
		{
			HttpData ret = params[0];
			
			try
			{
				Log.d("=====", "Download url : "+ret.url);
				String url = ret.url.replace("http://", "");
				int idx = url.indexOf("/");
				String host = url.substring(0, idx);
				System.out.println("Host : " +  host);
				url = url.substring(idx, url.length());
				System.out.println("URL : " +  url);
				HttpHost httpHost = new HttpHost(host, 80);
				HttpGet httpGet = new HttpGet(url);
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpHost, httpGet);
				// Any status other than 200 leaves length at 0, the same as an exception.
				if(httpResponse.getStatusLine().getStatusCode() == 200)
				{
					ret.stream = httpResponse.getEntity().getContent();
					ret.length = 1;
				}
			}
			catch (Exception e)
			{
				Log.d("=====", "Request data from internet error! " + e.getMessage());
			}
			return ret;
		}
	}
	
	private Activity mActivity;
	private static HttpRequestHelper instance = new HttpRequestHelper();
	
	public static HttpRequestHelper getInstance()
	{
		return instance;
	}
	
	public void setActivity(Activity act)
	{
		this.mActivity = act;
	}
	
	/**
	 * Returns at once with length 0; the download fills this same object later on the task's
	 * thread.
	 */
	public HttpData requestHttpData(String url)
	{
		HttpData ret;
		ret = new HttpData();
		ret.length = 0;
		ret.url = url;
		mActivity.runOnUiThread(new StartTask(ret));
		return ret;
	}
	
	public void transToBin(HttpData httpData)
	{
		try
		{
			// available() counts only what is buffered, so the body is read to its end.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int size;
			// Reads the stream to its end, so it is consumed and no other conversion can read the
			// same HttpData afterwards.
			while ((size = httpData.stream.read(buffer)) != -1)
				bytes.write(buffer, 0, size);
			httpData.byteData = bytes.toByteArray();
			httpData.length = httpData.byteData.length;
			System.out.println("data len : " + httpData.length);
		}
		catch (Exception e)
		{
			Log.d("=====", "trans to bin error! " + e.getMessage());
		}
	}
	
	public void transToImage(HttpData httpData)
	{
		try
		{
			// A stream that does not decode gives a null bitmap, getWidth throws, and the holder
			// is left unchanged. Otherwise length becomes the pixel count: a 4 by 3 image gives 12
			// packed ARGB ints.
			Bitmap bitmap = BitmapFactory.decodeStream(httpData.stream);
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			httpData.data = new int[w * h];
			httpData.w = w;
			httpData.h = h;
			bitmap.getPixels(httpData.data, 0, w, 0, 0, w, h);
			httpData.length = w * h;
			Log.d("=====", "Get image data from internet done! w " + w + "   h " + h);
		}
		catch (Exception e)
		{
			Log.d("=====", "transToImage error! " + e.getMessage());
		}
	}
	
	public void closeHttpData(HttpData httpData)
	{
		// The arrays are swapped for empty ones rather than null, so later readers see zero
		// length; the length field itself keeps its old value.
		httpData.data = new int[0];
		httpData.byteData = new byte[0];
		try
		{
			if (httpData.stream != null)
				httpData.stream.close();
		}
		catch (IOException e)
		{
		}
	}
	
	public void saveToFile(HttpData httpData, String path)
	{
		System.out.println("Save upgrade file " + path);
		try
		{
			File   storeFile = new File(path);
			FileOutputStream output = new FileOutputStream(storeFile);
			try
			{
				byte[] buffer = new byte[1024];
				int               size = 0;
				while ((size = httpData.stream.read(buffer)) != -1)
				{
					output.write(buffer, 0, size);
				}
				output.flush();
			}
			finally
			{
				// Closing in finally releases the file even when reading the body fails midway;
				// that error is then only printed.
				output.close();
			}
		}
		catch (Exception e)
		{
			System.out.println("Save http data error! " + e.getMessage());
		}
	}
	
	/**
	 * 发广播截屏函数
	 * @param data
	 */
	public void shotScreenToBmp(int[] data, int w, int h)
	{
		try{
			System.out.println("trans shot to bmp!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			Bitmap bmp = Bitmap.createBitmap(data, w, h, Bitmap.Config.ARGB_8888);
			//处理一下bitmap的摆放方式
			Matrix mx = new Matrix(); 
			// Rotating by 180 and then mirroring horizontally leaves a net vertical flip: the
			// first pixel row of data ends up as the bottom row.
			mx.setRotate(180);   
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mx,true);
			mx.setScale(-1,1);
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mx,true);
			// Hands the flipped bitmap and a fixed message to the microblog service; any failure
			// is only printed.
			AJMicroblogService.LaunchMicroblogView(0, 
					bmp,  
					"#QQ餐厅Android版# 我正在用Android手机玩QQ餐厅，免费而且是高清的哦！", 
					"");
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
