package com.welvaRen;

import android.app.Activity;

/**
 * 登录界面
 */
public class AJLogin extends Activity {
	public void HideLoadingView() {
	}
}
