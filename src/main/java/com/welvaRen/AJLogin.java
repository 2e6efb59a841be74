/*
 * Runs the sign-in screen: onCreate fixes the orientation and layout, fills in the account kept on
 * the shared AppleJuice object, and wires two toggle images and the login button. The toggles flip
 * flags on AppleJuice directly, so each choice outlives this screen. Login checks the input, shows
 * a loading overlay and hands the credentials to AJMconnService; HideLoadingView is for whatever
 * ends the wait. onResume registers this activity as the current one, and onStop asks AppleJuice
 * to check whether the app is still active.
 */
package com.welvaRen;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welvaRen.customItem.AJLoadingView;
import com.welvaRen.network.AJMconnService;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

/**
 * 登录界面: account and password, the remember-password and auto-login choices, and the login
 * button, which signs in through AJMconnService behind a loading overlay.
 */
public class AJLogin extends Activity {
	private EditText m_accountEdit;
	private EditText m_passwordEdit;
	private ImageView m_savePasswordImage;
	private ImageView m_autoLoginImage;
	private LinearLayout m_loadingLayout;
	private View m_loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only "portrait" and "landscape" lock the screen; for any other value nothing is locked
		// and the name AJTools.screenOrient returns picks the layout, e.g. aj_login_landscape.
		String orientation = AJConfig.GetInstance().getOrientation();
		if ("portrait".equals(orientation)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if ("landscape".equals(orientation)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			orientation = AJTools.screenOrient(this);
		}
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_login_" + orientation));

		m_accountEdit = (EditText) findViewById(AJTools.GetIDByName("aj_login_edit_account"));
		m_passwordEdit = (EditText) findViewById(AJTools.GetIDByName("aj_login_edit_password"));
		m_savePasswordImage = (ImageView) findViewById(AJTools.GetIDByName("aj_login_rememberPassImage"));
		m_autoLoginImage = (ImageView) findViewById(AJTools.GetIDByName("aj_login_autoLoginImage"));
		m_loadingLayout = (LinearLayout) findViewById(AJTools.GetIDByName("aj_login_loadinglayout"));

		final AppleJuice aj = AppleJuice.GetInstance();
		if (aj.m_account != null) {
			m_accountEdit.setText(aj.m_account);
		}
		ShowChoice(m_savePasswordImage, aj.m_savePassword);
		ShowChoice(m_autoLoginImage, aj.m_authAuth);
		m_savePasswordImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				aj.m_savePassword = !aj.m_savePassword;
				ShowChoice(m_savePasswordImage, aj.m_savePassword);
			}
		});
		m_autoLoginImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				aj.m_authAuth = !aj.m_authAuth;
				ShowChoice(m_autoLoginImage, aj.m_authAuth);
			}
		});
		findViewById(AJTools.GetIDByName("aj_login_loginImage")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Login();
			}
		});
	}

	/**
	 * Shows the checked or unchecked drawable and mirrors the same state in the view's selected
	 * flag.
	 */
	private void ShowChoice(ImageView image, boolean chosen) {
		image.setImageResource(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "drawable",
				chosen ? "aj_checkbox_checked" : "aj_checkbox_unchecked"));
		image.setSelected(chosen);
	}

	private void Login() {
		// A visible overlay means a sign-in is already under way, so further taps do nothing.
		if (m_loadingLayout.getVisibility() == View.VISIBLE) {
			return;
		}
		// Only the account is trimmed; the password is sent exactly as typed.
		String account = m_accountEdit.getText().toString().trim();
		String password = m_passwordEdit.getText().toString();
		if (account.length() == 0 || password.length() == 0) {
			AJTools.makeText(this, "请输入帐号和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// The loading view is built and added once, then reused by later attempts because the
		// layout keeps it.
		if (m_loadingView == null) {
			m_loadingView = new AJLoadingView(this, "登录中...").getView();
			m_loadingLayout.addView(m_loadingView);
		}
		m_loadingLayout.setVisibility(View.VISIBLE);
		AJMconnService.GetInstance().AuthWithAccount(account, password);
	}

	public void HideLoadingView() {
		// INVISIBLE keeps the overlay's space in the layout and lets Login accept taps again.
		m_loadingLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		AJGlobalInfo.currentActivity = this;
	}

	@Override
	public void onStop() {
		super.onStop();
		AppleJuice.GetInstance().CheckApplicationActive();
	}

	/**
	 * Back cancels the sign-in when the game allows it, and is ignored otherwise.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (AJGlobalInfo.s_canCancel) {
				AJMconnService.GetInstance().HandleLoginCancelled();
				finish();
			}
			// Back is consumed either way, so it never reaches the default handling that would
			// close the screen.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
