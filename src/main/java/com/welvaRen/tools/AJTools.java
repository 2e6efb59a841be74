/*
 * Helpers for the SDK's screens. They cover resource lookup by reflection into the game's R class,
 * string storage in shared preferences, screen and network checks, toasts and rounded-corner
 * bitmaps. Every resource lookup goes through reflectResouce, which returns 0 instead of throwing.
 */
package com.welvaRen.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.welvaRen.AppleJuice;

public class AJTools {
	/**
	 * Looks a resource up by name in the game's R class, e.g. ("...R", "layout", "aj_rank").
	 * Returns 0 when the class or the field is missing.
	 */
	public static int reflectResouce(String className, String type, String name) {
		try {
			// The nested class is named with "$", as the runtime names inner classes, and
			// getInt(null) reads the static field. Any failure is logged and yields 0.
			return Class.forName(className + "$" + type).getField(name).getInt(null);
		} catch (Exception e) {
			Log.w("AJTools", "no resource " + type + "/" + name);
			return 0;
		}
	}

	public static int GetIDByName(String name) {
		// Relies on AJGlobalInfo.game_R_className, which must be set before any screen looks up
		// its ids.
		return reflectResouce(AJGlobalInfo.game_R_className, "id", name);
	}

	/**
	 * Values are kept as strings in the shared preferences named fileName; null when unset.
	 */
	public static String readInfo(Context context, String fileName, String key) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void saveInfo(Context context, String fileName, String key, String value) {
		// The commit call writes synchronously and reports success, but the result is ignored
		// here.
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String screenOrient(Activity activity) {
		// Any orientation other than landscape, including an undefined one, reads as portrait.
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? "landscape" : "portrait";
	}

	public static int GetScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static boolean IsNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) AppleJuice.GetInstance().GetContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no active network both count as unavailable.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static Toast makeText(Context context, String text, int duration) {
		return Toast.makeText(context, text, duration);
	}

	public static Bitmap GetRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		// The ARGB_8888 config keeps an alpha channel, so the cut corners can stay transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// The opaque rounded mask is drawn first. SRC_IN then keeps the source only where the mask
		// is, so pixels outside the corners stay transparent.
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
