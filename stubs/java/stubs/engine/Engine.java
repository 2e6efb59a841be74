/*
 * Stand-in for the game's C++ engine, libqqrestaurant, which is not in the repo. It only records
 * what the Java side hands it (logged under the tag "Engine" and kept for a run to read), and
 * answers the few questions the Java side asks: the version, the screen, the signed-in uin.
 * The shadows beside it serve the engine's native members through Robolectric.
 */
package stubs.engine;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Engine {
	public static final String VERSION = "1.0.0";

	private static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	public static volatile String uin = "0";
	public static volatile byte[] sig;
	public static volatile String restaurantName;

	static void record(String call) {
		calls.add(call);
		Log.i("Engine", call);
	}

	/** The calls the engine received, oldest first. */
	public static List<String> calls() {
		synchronized (calls) {
			return new ArrayList<String>(calls);
		}
	}

	public static void reset() {
		calls.clear();
		uin = "0";
		sig = null;
		restaurantName = null;
	}
}
