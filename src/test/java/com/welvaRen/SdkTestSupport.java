/*
 * Resets the SDK and test singletons between tests, gives a fresh AJDynamicConfig on demand, and
 * polls asynchronous results. initialize nulls each static instance by reflection, resets the
 * Engine and auth-pack shadows and the global activity records, and only then calls
 * AppleJuiceService.Initialize, so initialization builds new instances rather than reusing old
 * ones. waitFor is how tests observe work that socket threads hand back to the main looper.
 */
package com.welvaRen;

import com.welvaRen.api.AppleJuiceService;
import com.welvaRen.manager.config.AJConfigManager;
import com.welvaRen.network.AJLogConnService;
import com.welvaRen.network.AJMconnService;
import com.welvaRen.network.AJTconndService;
import com.welvaRen.tools.AJGlobalInfo;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import stubs.applejuice.ShadowAJAuthPackInterface;
import stubs.engine.Engine;

/**
 * The SDK and the stand-ins keep their state in statics, which outlive a test in Robolectric's
 * sandbox: each test starts them anew, as a new process would.
 */
public class SdkTestSupport {
	/**
	 * Call this before any SDK use in a test; calling it after an activity exists resets the SDK
	 * under that activity.
	 */
	public static void initialize() {
		clear(AppleJuice.class, "sInstance");
		clear(AJConfig.class, "sIntance");
		clear(AJDynamicConfig.class, "m_instance");
		clear(AJConfigManager.class, "m_instance");
		clear(AJMconnService.class, "sInstance");
		clear(AJTconndService.class, "sInstance");
		clear(AJLogConnService.class, "m_instance");
		Engine.reset();
		ShadowAJAuthPackInterface.reset();
		AJGlobalInfo.currentActivity = null;
		AJGlobalInfo.m_pushedActivities.clear();
		AppleJuiceService.Initialize(RuntimeEnvironment.getApplication());
	}

	/** A new AJDynamicConfig, read as on the next start. */
	public static AJDynamicConfig restartDynamicConfig() {
		clear(AJDynamicConfig.class, "m_instance");
		return AJDynamicConfig.GetInstance();
	}

	/** Turns the main looper, where socket threads hand their results, until done says so. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// Gives up after 10 seconds with an AssertionError; done is checked before each turn, so
		// an already true condition returns without idling.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			// The short sleep lets background threads post their results before the next idle.
			Thread.sleep(10);
		}
	}

	/**
	 * Sets a static field to null; any reflection failure, such as a renamed field, becomes an
	 * IllegalStateException that fails the test setup at once.
	 */
	private static void clear(Class<?> cls, String field) {
		try {
			Field f = cls.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
