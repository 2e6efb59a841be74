/*
 * Tests the SDK log path from start to finish: StartLog returns a handle or -1, the Add calls
 * append values to that handle, and EndLog stores the log in AJLogSqlite. Levels at or above the
 * configured one are dropped, and a handle never started or never ended stores nothing. The tests
 * read the stored logs back and compare their bytes.
 */
package com.welvaRen.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.game.qqrestaurantmini.QQRestaurant;
import com.welvaRen.SdkTestSupport;
import com.welvaRen.db.AJLogSqlite;
import com.welvaRen.network.protocol.TLogInfo;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AJLogServiceTest {
	@Test
	public void printNetLogStoresItsLineAsAPackedLog() {
		// The game is built before initialize, so the SDK state is fresh while the activity still
		// exists for printNetLog.
		QQRestaurant game = Robolectric.buildActivity(QQRestaurant.class).setup().get();
		SdkTestSupport.initialize();

		game.printNetLog("hello");

		Vector<TLogInfo> logs = AJLogSqlite.GetInstance().GetLog();
		assertEquals(1, logs.size());
		byte[] packed = logs.get(0).Pack();
		long id = logs.get(0).GetLogId();
		// Only the low byte of the log ID is put into the expected array, so the comparison holds
		// while the ID fits in that one byte.
		assertArrayEquals(new byte[] {0, 0, 24, 0, 0, 0, (byte) id, 0, 0, 0x03, (byte) 0xe9, 0, 0, 0x27, 0x12,
				9, 0, 5, 'h', 'e', 'l', 'l', 'o', -1}, packed);

		// DeleteLog removes the log by the ID read back, leaving the store empty.
		AJLogSqlite.GetInstance().DeleteLog(id);
		assertTrue(AJLogSqlite.GetInstance().GetLog().isEmpty());
	}

	@Test
	public void levelsAtOrAboveTheConfiguredLevelAreDropped() {
		SdkTestSupport.initialize();

		// Level 3 returns -1 and stores nothing; level 2 gets a positive handle.
		assertEquals(-1, AJLogService.StartLog(3, 1, 2));
		long kept = AJLogService.StartLog(2, 1, 2);
		assertTrue(kept > 0);
		AJLogService.AddInt(7, kept);
		AJLogService.AddShort((short) 8, kept);
		AJLogService.AddLong(9, kept);
		AJLogService.AddChar(new char[] {'x'}, kept);
		AJLogService.EndLog(kept);

		Vector<TLogInfo> logs = AJLogSqlite.GetInstance().GetLog();
		assertEquals(1, logs.size());
		// The stored data holds the four added values in the order they were added; comparing the
		// arrays as strings shows both in full on failure.
		assertEquals(Arrays.toString(new byte[] {3, 0, 0, 0, 7, 2, 0, 8, 4, 0, 0, 0, 0, 0, 0, 0, 9, 9, 0, 1, 'x'}),
				Arrays.toString(logs.get(0).GetLogData()));
	}

	@Test
	public void unknownAndUnendedLogsAreNotReported() {
		SdkTestSupport.initialize();
		long open = AJLogService.StartLog(1, 1, 2);
		AJLogService.AddInt(5, open);

		// A handle that StartLog never returned is ignored by both calls, and the open log that
		// was never ended is not stored either, so nothing is reported.
		AJLogService.AddString("lost", open + 100);
		AJLogService.EndLog(open + 100);

		assertTrue(AJLogSqlite.GetInstance().GetLog().isEmpty());
	}
}
