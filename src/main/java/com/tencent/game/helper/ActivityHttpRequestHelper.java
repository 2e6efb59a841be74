/*
 * Downloads one file over plain HTTP on port 80 into a local path and tells native code how it
 * went, passing the request's type with 1 for success or 2 for failure. A caller takes the shared
 * instance and calls setActivity once, before any request. requestHttpData then packs url, path
 * and type into an HttpData and posts a StartTask to that activity's UI thread, which creates and
 * executes an ImageDownloaderTask there. The network and file work runs in doInBackground, so the
 * native callback comes from the background thread.
 */
package com.tencent.game.helper;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ActivityHttpRequestHelper {
    /**
     * Per-request record; stream is filled only by the background task, and only after a 200
     * response.
     */
    public class HttpData {
        public String url;
        public String savePath;
        public int type;
        public InputStream stream;
    }

    class StartTask implements Runnable {
        private HttpData mData;

        public StartTask(HttpData data) {
            mData = data;
        }

        public void run() {
            ImageDownloaderTask task = new ImageDownloaderTask();

            task.execute(mData);
        }
    }

    //JNI调用
    private static native void nativeDownloadFinish(int type, int bSuccess);

    class ImageDownloaderTask extends AsyncTask<HttpData, Integer, HttpData> {
        /**
         * Only the first element is used; each task handles exactly one request.
         */
        protected HttpData doInBackground(HttpData... dataInform) {
            HttpData ret = dataInform[0];
            
            try {
            	Log.d("=====", "Download url : " + ret.url);

            	// With the http prefix removed, h/p/x gives idx 1, host h and path /p/x; a url
            	// with no slash gives idx -1, substring throws, and the catch reports 2.
            	String url = ret.url.replace("http://", "");
            	int idx = url.indexOf("/");
            	String host = url.substring(0, idx);
            	System.out.println("Host : " + host);
            	
            	url = url.substring(idx, url.length());
            	System.out.println("URL : " + url);
            	
                // The port is fixed at 80, so the host is passed separately and the HttpGet
                // carries only the path.
                HttpHost httpHost = new HttpHost(host, 80);
                HttpGet httpGet = new HttpGet(url);  
                DefaultHttpClient httpClient = new DefaultHttpClient();  
                HttpResponse httpResponse = httpClient.execute(httpHost, httpGet);  
                
                // Only 200 counts as success; any other status, redirects included, reports 2 and
                // writes no file.
                if (httpResponse.getStatusLine().getStatusCode() == 200) { 
                    ret.stream = httpResponse.getEntity().getContent();  
                    
                    File storeFile = new File(ret.savePath);
                    
                    // Any existing file at savePath is overwritten, copied in 1 KB chunks.
                    FileOutputStream output = new FileOutputStream(storeFile);
                    try {
                        byte b[] = new byte[1024];
                        int j = 0;
                        while( (j = ret.stream.read(b))!=-1) {
                        	output.write(b,0,j);
                        }
                        output.flush();
                    } finally {
                        output.close();
                        ret.stream.close();
                    }
                    

            		Log.d("=====", "[ActivityHttpRequestHelper] Download activity page done! save : " + ret.savePath);
                    // 1 is sent only after the file is fully written and both streams are closed.
                    nativeDownloadFinish(ret.type, 1);
                }else {  
            		nativeDownloadFinish(ret.type, 2);
                }  
                
            } catch (Exception e) {
        		Log.d("=====", "[ActivityHttpRequestHelper] Download activity page failed! type : " + ret.type);
        		Log.d("=====", "error! " + e.getMessage());
        		nativeDownloadFinish(ret.type, 2);
            } 
            return ret;
        }
    }

    private Activity mActivity;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ActivityHttpRequestHelper instance = new ActivityHttpRequestHelper();
    
    public static ActivityHttpRequestHelper getInstance() {
        return instance;
    }

    public void setActivity(Activity act) {
        mActivity = act;
    }

    public void requestHttpData(final String url, final String savePath, int type) {
		Log.d("============", "Request data ");

        HttpData ret = new HttpData();
        ret.url = url;
        ret.savePath = savePath;
        ret.type = type;
        // mActivity is dereferenced here, so setActivity must already have been called.
        mActivity.runOnUiThread(new StartTask(ret));
    }
}
