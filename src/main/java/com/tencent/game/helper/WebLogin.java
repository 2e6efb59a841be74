/*
 * Shows a login page in a WebView and returns the skey and uin cookie values to the caller once a
 * page finishes loading at one fixed success address. The caller must put the start address in the
 * "url" extra. The result goes back on the launching intent with result code 1337, and the
 * activity then closes.
 */
package com.tencent.game.helper;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.game.qqrestaurantmini.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebLogin extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qqrest_weblogin);
		WebView wv = (WebView) findViewById(R.id.webView1);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (url.equals("http://login.app.example/test/success.html")) {
					CookieManager cm = CookieManager.getInstance();
					String cookie = cm.getCookie(url);
					
					String skey = "";
					// The skey is the text after "skey=" up to the next semicolon, and it stays
					// empty if there is no match.
					Pattern patSkey = Pattern.compile("skey=([^;]*)");
					Matcher matSkey = patSkey.matcher(cookie);
					if(matSkey.find()) {
						skey = matSkey.group(1);
					}
					// This uses the last "uin=" in the cookie string. For example, "uin=o123; a=1"
					// gives "o123; a=1", then "123; a=1" after the prefix is dropped, and "123"
					// after the cut at the semicolon.
					int index = cookie.lastIndexOf("uin=");
					index += 4;
					// the uin value carries a one-character prefix before the number
					String uin = cookie.substring(index).substring(1);
					index = uin.indexOf(';');
					if(index > 0){
						uin = uin.substring(0, index);
					}
					getIntent().putExtra("skey", skey);
					getIntent().putExtra("uin", uin);
					
					setResult(1337, getIntent());
					finish();
					
				}
			}
		});
		String loginUrl = getIntent().getExtras().getString("url");
		wv.loadUrl(loginUrl);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
