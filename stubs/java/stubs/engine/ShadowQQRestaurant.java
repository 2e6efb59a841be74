/*
 * Engine stand-in (see Engine): the native members of QQRestaurant.
 */
package stubs.engine;

import android.util.DisplayMetrics;

import com.tencent.game.qqrestaurantmini.QQRestaurant;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(QQRestaurant.class)
public class ShadowQQRestaurant extends ShadowActivity {
	@RealObject
	private QQRestaurant activity;

	@Implementation
	protected void nativeResume() {
		Engine.record("nativeResume");
	}

	@Implementation
	protected void nativePause() {
		Engine.record("nativePause");
	}

	@Implementation
	protected void nativeDone() {
		Engine.record("nativeDone");
	}

	@Implementation
	protected void nativeStart() {
		Engine.record("nativeStart");
	}

	@Implementation
	protected void nativeStop() {
		Engine.record("nativeStop");
	}

	@Implementation
	protected String getVersion() {
		return Engine.VERSION;
	}

	@Implementation
	protected String getScreenVer() {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	@Implementation
	protected String getUin() {
		return Engine.uin;
	}

	@Implementation
	protected void setRestaurantName(String restaurantName) {
		Engine.restaurantName = restaurantName;
		Engine.record("setRestaurantName " + restaurantName);
	}
}
