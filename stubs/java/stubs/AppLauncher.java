/*
 * The host's part of starting the app (README "Start"): Robolectric launches QQRestaurant, the
 * launcher activity, turns the main looper, prints what the engine stand-in received and leaves a
 * screenshot in target/qqrestaurant.png. Run it with the README's start command.
 */
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tencent.game.qqrestaurantmini.QQRestaurant;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubs.engine.Engine;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	@Test
	public void launch() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(QQRestaurant.class, launch).setup().get();
		ShadowLooper.idleMainLooper();

		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		String path = System.getProperty("user.dir") + "/target/qqrestaurant.png";
		FileOutputStream out = new FileOutputStream(path);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Engine calls: " + Engine.calls());
		System.out.println("Screenshot: " + path);
	}
}
