/*
 * Engine stand-in (see Engine): the renderer's members of DemoRenderer.
 */
package stubs.engine;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.tencent.game.qqrestaurantmini.DemoRenderer")
public class ShadowDemoRenderer {
	@Implementation
	protected static void nativeInit(Activity activity) {
		Engine.record("nativeInit " + activity.getClass().getSimpleName());
	}

	@Implementation
	protected static void nativeResize(int w, int h) {
		Engine.record("nativeResize " + w + " " + h);
	}

	@Implementation
	protected static void nativeRender() {
		Engine.record("nativeRender");
	}
}
