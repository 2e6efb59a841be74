/*
 * Keeps a map from id to pending Runnable so that a delayed call can be cancelled by its id. Both
 * static entry points lock on the class. The Runnable takes itself out of the map under that same
 * lock before it invokes the method.
 */
package com.welvaRen.tools;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Calls a method of an object by its name on the main thread after a delay.
 */
public class AJMethodUtils {
	private static AJMethodUtils sInstance = null;
	private Handler m_handler = new Handler(Looper.getMainLooper());
	private HashMap<Integer, Runnable> m_pending = new HashMap<Integer, Runnable>();
	private int m_lastId = 0;

	public static AJMethodUtils GetInstance() {
		if (sInstance == null) {
			sInstance = new AJMethodUtils();
		}
		return sInstance;
	}

	/**
	 * The method takes no argument and may be private or declared by a superclass of target.
	 * Returns the id that sCancelPerformSelector takes, always above 0.
	 */
	public static synchronized int sPerformSelector(final Object target, final String methodName, float seconds) {
		final AJMethodUtils utils = GetInstance();
		final int id = ++utils.m_lastId;
		Runnable call = new Runnable() {
			public void run() {
				synchronized (AJMethodUtils.class) {
					// Removing the entry before the invoke means a cancel that arrives during the
					// run finds nothing left to cancel.
					utils.m_pending.remove(id);
				}
				try {
					// Exceptions from the lookup or from the invoked method are logged and not
					// rethrown.
					FindMethod(target.getClass(), methodName).invoke(target);
				} catch (Exception e) {
					Log.w("AJMethodUtils", methodName + ": " + e);
				}
			}
		};
		utils.m_pending.put(id, call);
		// Seconds become milliseconds: 1.5 gives 1500, and fractions below one millisecond are
		// dropped by the cast.
		utils.m_handler.postDelayed(call, (long) (seconds * 1000));
		return id;
	}

	public static synchronized void sCancelPerformSelector(int id) {
		Runnable call = GetInstance().m_pending.remove(id);
		if (call != null) {
			GetInstance().m_handler.removeCallbacks(call);
		}
	}

	private static Method FindMethod(Class<?> cls, String methodName) throws NoSuchMethodException {
		// The walk starts at the concrete class, so a subclass's method is found before a
		// superclass's method of the same name.
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				Method method = c.getDeclaredMethod(methodName);
				// This makes private methods callable through invoke.
				method.setAccessible(true);
				return method;
			} catch (NoSuchMethodException e) {
			}
		}
		throw new NoSuchMethodException(methodName);
	}
}
