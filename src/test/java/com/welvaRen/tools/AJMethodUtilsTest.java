/*
 * Tests AJMethodUtils.sPerformSelector, which calls a method by name on an object after a delay in
 * seconds, and sCancelPerformSelector, which drops such a call by the id it returned; time is
 * advanced on Robolectric's main looper.
 */
package com.welvaRen.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AJMethodUtilsTest {
	/**
	 * Tick is private and declared on the superclass, so the lookup has to find it on Target's
	 * parent, not only among Target's own methods.
	 */
	static class Base {
		int calls;

		@SuppressWarnings("unused")
		private void Tick() {
			calls++;
		}
	}

	static class Target extends Base {
	}

	@Test
	public void theNamedMethodRunsAfterTheDelay() {
		Target target = new Target();
		// A delay of 2 means 2000 ms: nothing runs at 1999 ms and the call lands on the next
		// millisecond.
		int id = AJMethodUtils.sPerformSelector(target, "Tick", 2);
		assertTrue(id > 0);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
		assertEquals(0, target.calls);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(1, target.calls);
	}

	@Test
	public void aCancelledCallDoesNotRun() {
		Target target = new Target();
		int id = AJMethodUtils.sPerformSelector(target, "Tick", 0.5f);
		// Cancelling by the returned id before the half-second delay elapses means the call never
		// runs, even a full second later.
		AJMethodUtils.sCancelPerformSelector(id);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, target.calls);
	}
}
