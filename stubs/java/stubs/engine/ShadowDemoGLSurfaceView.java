/*
 * Engine stand-in (see Engine): the touch member of DemoGLSurfaceView.
 */
package stubs.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(className = "com.tencent.game.qqrestaurantmini.DemoGLSurfaceView")
public class ShadowDemoGLSurfaceView extends ShadowGLSurfaceView {
	@Implementation
	protected static void nativeOnTouch(int nAct, int nX, int nY) {
		Engine.record("nativeOnTouch " + nAct + " " + nX + " " + nY);
	}
}
