/*
 * Robolectric tests that the game view passes touch events to the native Engine stub as action
 * codes with coordinates, and that the renderer sends resize, init and render calls in the right
 * order. Engine.calls() gives the recorded calls as strings.
 */
package com.tencent.game.qqrestaurantmini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.welvaRen.SdkTestSupport;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest {
	private QQRestaurant activity;

	@Before
	public void setUp() {
		SdkTestSupport.initialize();
		activity = Robolectric.buildActivity(QQRestaurant.class).setup().get();
	}

	private static MotionEvent touch(int action, float x, float y) {
		// Down time, event time and meta state are all 0; only the action and position matter
		// here.
		return MotionEvent.obtain(0, 0, action, x, y, 0);
	}

	@Test
	public void touchesReachTheEngineAsNativeCodes() {
		DemoGLSurfaceView view = (DemoGLSurfaceView) activity.findViewById(R.id.glsurfaceview);
		// Cleared first so the assert at the end proves a touch sets it.
		view.mRenderer.mbTouched = false;

		assertTrue(view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20)));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21));
		view.onTouchEvent(touch(MotionEvent.ACTION_UP, 12, 22));
		view.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 13, 23));
		view.onTouchEvent(touch(MotionEvent.ACTION_OUTSIDE, 14, 24));

		// Down, up, move, cancel and outside map to 0, 1, 2, 3 and 4, and the float positions
		// arrive as whole numbers.
		assertEquals(Arrays.asList("nativeOnTouch 0 10 20", "nativeOnTouch 2 11 21", "nativeOnTouch 1 12 22",
				"nativeOnTouch 3 13 23", "nativeOnTouch 4 14 24"), Engine.calls());
		assertTrue(view.mRenderer.mbTouched);
	}

	@Test
	public void theFirstFrameInitialisesTheEngineAndLaterFramesRender() {
		DemoRenderer renderer = new DemoRenderer(activity);
		// A null GL context is enough, because the Engine stub records calls without drawing.
		renderer.onSurfaceChanged(null, 800, 480);
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		renderer.mbTouched = false;
		renderer.onDrawFrame(null);

		// Four renderer callbacks leave three recorded calls: the first frame initialises after
		// the resize, and only one later frame, with mbTouched cleared before the last, reaches
		// nativeRender.
		assertEquals(Arrays.asList("nativeResize 800 480", "nativeInit QQRestaurant", "nativeRender"), Engine.calls());
	}
}
