/*
 * Exercises the dynamic config path: AJConfigManager.UpdateConfig fetches XML from a stub server
 * on port 8000, applies it to AJDynamicConfig and stores the log host in the "AJConfig"
 * preferences, while AJConfigConnService reports a refused connection through
 * IConfigCallBack.GetConfigFailed. It also tests how PackRecvData cuts length-prefixed replies out
 * of a receive buffer, and how GetConfigSuccess rejects a reply whose size field runs past its
 * end.
 */
package com.welvaRen.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.welvaRen.AJDynamicConfig;
import com.welvaRen.AppleJuice;
import com.welvaRen.SdkTestSupport;
import com.welvaRen.manager.config.AJConfigManager;
import com.welvaRen.manager.config.IConfigCallBack;
import com.welvaRen.tools.AJTools;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.servers.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class AJConfigConnServiceTest {
	/**
	 * The served config; the assertions below read authHost, loginPort, logLevel, logInterval and
	 * logHost back from it.
	 */
	static final String CONFIG = "<root><gameID>2110977</gameID><configVersion>2</configVersion>"
			+ "<authHost>auth2.aj.example</authHost><authPort>9001</authPort><loginHost>login2.aj.example</loginHost>"
			+ "<loginPort>9002</loginPort><logHost>log2.aj.example</logHost><logPort>9003</logPort>"
			+ "<logLevel>4</logLevel><logInterval>45</logInterval></root>";

	@Before
	public void setUp() {
		SdkTestSupport.initialize();
	}

	/**
	 * Polled through SdkTestSupport.waitFor because the update is only finished some time after
	 * UpdateConfig returns.
	 */
	private static Callable<Boolean> updated() {
		return new Callable<Boolean>() {
			public Boolean call() {
				return AJConfigManager.GetInstance().IsUpdated();
			}
		};
	}

	@Test
	public void theFetchedConfigIsTakenAndStored() throws Exception {
		ConfigServer server = new ConfigServer(8000, CONFIG);
		try {
			AJConfigManager.GetInstance().UpdateConfig(AJConfigManager.AJConfigFollowState.None);
			SdkTestSupport.waitFor(updated());
		} finally {
			server.close();
		}
		AJDynamicConfig config = AJDynamicConfig.GetInstance();
		assertEquals("auth2.aj.example", config.GetAuthHost());
		assertEquals(9002, config.GetLoginPort());
		assertEquals(4, config.GetLogLevel());
		assertEquals(45, config.GetLogInterval());
		assertEquals("log2.aj.example",
				AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_LOG_HOST));
	}

	@Test
	public void aRefusedConnectionReachesGetConfigFailed() throws Exception {
		// No server listens on the config port in this test, so the callback must report failure;
		// the builder records which method ran.
		final StringBuilder told = new StringBuilder();
		AJConfigConnService conn = new AJConfigConnService();
		conn.SetCallBack(new IConfigCallBack() {
			public void GetConfigSuccess(AJBufferStream buffer) {
				told.append("success");
			}

			public void GetConfigFailed() {
				told.append("failed");
			}
		});
		conn.UpdateConfigFile();
		SdkTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return told.length() > 0;
			}
		});
		assertEquals("failed", told.toString());
	}

	@Test
	public void aReplyIsCutOnlyOnceWhole() {
		final AJBufferStream[] cut = new AJBufferStream[2];
		AJSocketDelegate collector = new AJSocketDelegate() {
			public void RecvProtocol(AJBufferStream message) {
				// The first message cut lands in slot 0 and any later one in slot 1, so a non-null
				// slot 1 would mean a second, spurious message.
				cut[cut[0] == null ? 0 : 1] = message;
			}
		};
		AJBufferStream received = new AJBufferStream();
		// Eight bytes: a four-byte length of 6, then 7 and 8, then two trailing zeros that do not
		// make a whole second message.
		received.WriteBytes(new byte[] {0, 0, 0, 6, 7, 8, 0, 0}, 0);

		AJConfigConnService conn = new AJConfigConnService();
		// With only 3 bytes counted as received even the length prefix is incomplete, so nothing
		// is cut and 0 is returned; with all 8 the 6-byte message is cut and 6 returned, leaving
		// the last two bytes undelivered.
		assertEquals(0, conn.PackRecvData(3, received, collector));
		assertEquals(6, conn.PackRecvData(8, received, collector));
		assertEquals(6, cut[0].m_length);
		// Skipping the 4-byte prefix, the body reads as the short 0x0708.
		cut[0].SetPosition(4);
		assertEquals(0x0708, cut[0].ReadShort());
		assertEquals(null, cut[1]);
	}

	@Test
	public void aSizeBeyondTheReplyIsRefused() throws Exception {
		AJBufferStream reply = new AJBufferStream();
		// A 20-byte reply whose short at offset 16 claims 50, more than the reply holds.
		byte[] head = new byte[20];
		AJBufferStream.short2Byte((short) 50, head, 16);
		reply.WriteBytes(head, 0);

		AJConfigManager.GetInstance().GetConfigSuccess(reply);

		// The reply is refused: the manager does not mark itself updated and the auth host stays
		// auth.aj.example.
		assertFalse(AJConfigManager.GetInstance().IsUpdated());
		assertEquals("auth.aj.example", AJDynamicConfig.GetInstance().GetAuthHost());
	}
}
