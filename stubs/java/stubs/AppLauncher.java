/*
 * The host's part of starting the app (README "Start"): with the server stand-ins up on this
 * machine, Robolectric launches QQRestaurant, the launcher activity, turns the main looper, prints
 * what the engine stand-in received and leaves a screenshot in target/qqrestaurant.png. Run it
 * with the README's start command.
 */
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tencent.game.qqrestaurantmini.QQRestaurant;

import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubs.engine.Engine;
import stubs.servers.AuthServer;
import stubs.servers.ConfigServer;
import stubs.servers.FileServer;
import stubs.servers.LogServer;
import stubs.servers.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	@Test
	public void launch() throws Exception {
		FileServer files = new FileServer(80, 1000000);
		AuthServer auth = new AuthServer(8001, files, 3600000).addAccount(10001, "chef@mail.example", "pass", false);
		PlatformServer platform = new PlatformServer(8002, auth, Collections.<Long>emptySet());
		LogServer logs = new LogServer(8003, true);
		ConfigServer config = new ConfigServer(8000, "<root><gameID>2110977</gameID><configVersion>1</configVersion>"
				+ "<authHost>auth.aj.example</authHost><authPort>8001</authPort><loginHost>login.aj.example</loginHost>"
				+ "<loginPort>8002</loginPort><logHost>log.aj.example</logHost><logPort>8003</logPort>"
				+ "<logLevel>3</logLevel><logInterval>60</logInterval></root>");
		try {
			start();
		} finally {
			files.close();
			auth.close();
			platform.close();
			logs.close();
			config.close();
		}
	}

	private void start() throws Exception {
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
