package com.tencent.game.qqrestaurantmini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.welvaRen.AJConfig;
import com.welvaRen.AppleJuice;
import com.welvaRen.service.AJLogReportService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QQRestaurantTest {
	@Test
	public void startShowsTheGameAndInitialisesTheSdk() {
		QQRestaurant activity = Robolectric.buildActivity(QQRestaurant.class).setup().get();

		View gl = activity.findViewById(R.id.glsurfaceview);
		assertTrue(gl instanceof DemoGLSurfaceView);
		assertEquals(View.VISIBLE, gl.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());

		assertEquals("1.0.0", AJConfig.GetInstance().GetVersion());
		assertEquals(2110977L, AppleJuice.GetInstance().m_gameID);
		assertTrue(new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.tencent.game.QQRestaurant/.nomedia").exists());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AJLogReportService.class.getName(), service.getComponent().getClassName());
	}
}
