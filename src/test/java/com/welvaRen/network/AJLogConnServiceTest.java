/*
 * Tests that stored log records reach a stub log server on port 8003 and are removed from
 * AJLogSqlite only once the server answers. Records are built through AJLogService and their
 * packed bytes kept, so they can be compared with exactly what the server received. Reports start
 * either from AJLogReportService or from AJLogConnService.ReportLog, and the tests cover an
 * answering server, a silent one and none at all.
 */
package com.welvaRen.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welvaRen.SdkTestSupport;
import com.welvaRen.api.AJLogService;
import com.welvaRen.db.AJLogSqlite;
import com.welvaRen.service.AJLogReportService;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubs.servers.LogServer;

@RunWith(RobolectricTestRunner.class)
public class AJLogConnServiceTest {
	private static final int LOG_PORT = 8003;

	@Before
	public void setUp() {
		SdkTestSupport.initialize();
	}

	/**
	 * Returns the Pack() bytes of the record just stored, taken as the last element of GetLog,
	 * which is what the server should receive.
	 */
	private static byte[] storeLog(String text) {
		long id = AJLogService.StartLog(1, 5, 6);
		AJLogService.AddString(text, id);
		AJLogService.EndLog(id);
		return AJLogSqlite.GetInstance().GetLog().lastElement().Pack();
	}

	private static Callable<Integer> storedLogs() {
		return new Callable<Integer>() {
			public Integer call() {
				return AJLogSqlite.GetInstance().GetLog().size();
			}
		};
	}

	/**
	 * Polls the count until it equals expected; waiting for a count of 0 is how the tests see that
	 * answered logs were deleted.
	 */
	private static void waitFor(final Callable<Integer> count, final int expected) throws Exception {
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return count.call() == expected;
			}
		});
	}

	private static Callable<Integer> receivedBy(final LogServer server) {
		return new Callable<Integer>() {
			public Integer call() {
				return server.received.size();
			}
		};
	}

	@Test
	public void theServiceReportsStoredLogsAndForgetsTheAnsweredOnes() throws Exception {
		byte[] first = storeLog("one");
		byte[] second = storeLog("two");
		// The stub gets true here and in the other test where logs end up deleted, and false in
		// the test where the server stays silent.
		LogServer server = new LogServer(LOG_PORT, true);
		try {
			ServiceController<AJLogReportService> service = Robolectric.buildService(AJLogReportService.class)
					.create().startCommand(0, 1);
			waitFor(storedLogs(), 0);
			service.destroy();

			// The records arrive in the order they were stored.
			assertArrayEquals(first, server.received.get(0));
			assertArrayEquals(second, server.received.get(1));
		} finally {
			server.close();
		}
	}

	@Test
	public void noAnswerWithinTheTimeoutClosesTheConnection() throws Exception {
		storeLog("late");
		LogServer server = new LogServer(LOG_PORT, false);
		try {
			AJLogConnService.GetInstance().ReportLog();
			waitFor(receivedBy(server), 1);
			// Advances the main looper's clock by 30 seconds so the reply timeout fires and the
			// connection closes; the next report then has to open a second connection, and the
			// unanswered log is still stored.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));

			AJLogConnService.GetInstance().ReportLog();
			waitFor(receivedBy(server), 2);
			assertEquals(2, server.connections.get());
			assertEquals(1, (int) storedLogs().call());
		} finally {
			server.close();
		}
	}

	@Test
	public void aRefusedConnectionKeepsTheLogsForTheNextReport() throws Exception {
		storeLog("kept");
		AJLogConnService.GetInstance().ReportLog();
		// With no server there is no state to wait for, so the main looper is idled for about half
		// a second to let the refused attempt play out before checking that the log was kept.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(1, (int) storedLogs().call());

		LogServer server = new LogServer(LOG_PORT, true);
		try {
			AJLogConnService.GetInstance().ReportLog();
			waitFor(storedLogs(), 0);
		} finally {
			server.close();
		}
	}
}
