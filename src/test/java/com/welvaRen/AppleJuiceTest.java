/*
 * Tests SDK session handling: logout must notify the delegate before clearing the user, reset the
 * states and erase the saved record. The log service must stop only when another app's activity is
 * on top of the task list. runningTop fills the ActivityManager's task list before
 * CheckApplicationActive reads it.
 */
package com.welvaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.welvaRen.api.AppleJuiceService;
import com.welvaRen.api.IAppleJuiceCallBack;
import com.welvaRen.db.AJSQLLite;
import com.welvaRen.service.AJLogReportService;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test works on the AppleJuice singleton that initialize has just rebuilt.
 */
@RunWith(RobolectricTestRunner.class)
public class AppleJuiceTest {
	private AppleJuice aj;

	@Before
	public void setUp() {
		SdkTestSupport.initialize();
		aj = AppleJuice.GetInstance();
	}

	@Test
	public void logoutTellsTheDelegateAndForgetsTheUser() {
		final StringBuilder told = new StringBuilder();
		// The delegate records m_Uin at the moment it is called, so the expected "logout uin
		// 10001" proves the callback runs before the uin is cleared.
		AppleJuiceService.SetDelegate(new IAppleJuiceCallBack() {
			public void AppleJuiceActivityWillAppear() {
			}

			public void AppleJuiceActivityWillDisappear() {
			}

			public void AppleJuiceLogout() {
				told.append("logout uin ").append(AppleJuice.GetInstance().m_Uin);
			}
		});
		aj.m_Uin = 10001;
		aj.m_TGTGT = new byte[] {1};
		aj.m_GTKey = new byte[] {2};
		aj.m_savePassword = false;
		aj.SetAuthState(AppleJuice.AJAuthState.AJAuthStateAuthorized);
		aj.SetLoginState(AppleJuice.AJLoginState.AJLoginStateConnected);
		// Saving first means the LoadUserInfo at the end checks that logout also erased the stored
		// record, not just the fields in memory.
		AJSQLLite.SaveUserInfo();

		AppleJuiceService.Logout(true);

		assertEquals("logout uin 10001", told.toString());
		assertEquals(0, aj.m_Uin);
		assertNull(aj.m_TGTGT);
		// Logout sets m_savePassword back to true even though it was false before.
		assertEquals(true, aj.m_savePassword);
		assertEquals(AppleJuice.AJAuthState.AJAuthStateNone, aj.GetAuthState());
		assertEquals(AppleJuice.AJLoginState.AJLoginStateNone, aj.GetLoginState());
		AJSQLLite.LoadUserInfo();
		assertEquals(0, aj.m_Uin);
	}

	@Test
	public void leavingTheAppStopsTheLogService() {
		runningTop("com.other.app");
		aj.CheckApplicationActive();

		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(AJLogReportService.class.getName(), stopped.getComponent().getClassName());
	}

	@Test
	public void theAppOnTopKeepsTheLogService() {
		runningTop(RuntimeEnvironment.getApplication().getPackageName());
		aj.CheckApplicationActive();

		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
	}

	/**
	 * Replaces the shadow ActivityManager's task list with a single task whose top activity
	 * belongs to packageName.
	 */
	private static void runningTop(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}
}
