/*
 * Tests that a config fetched from the server is saved and then read by a fresh AJDynamicConfig,
 * as on the next start. Only a saved config whose game ID matches the running game replaces the
 * shipped hosts and ports.
 */
package com.welvaRen;

import static org.junit.Assert.assertEquals;

import com.welvaRen.manager.config.AJConfigManager;
import com.welvaRen.network.AJBufferStream;
import com.welvaRen.tools.AJTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Builds server replies by hand and feeds them to AJConfigManager, then uses restartDynamicConfig
 * to read what was saved.
 */
@RunWith(RobolectricTestRunner.class)
public class AJDynamicConfigTest {
	@Before
	public void setUp() {
		SdkTestSupport.initialize();
	}

	/** A config server reply: 16 bytes of head, the size at 16, the XML from 18. */
	static AJBufferStream reply(String xml) throws Exception {
		// The length is written as a short, so the body must stay within 32767 bytes or the
		// recorded size wraps.
		byte[] body = xml.getBytes("UTF-8");
		// The first 16 bytes are left at zero; only the size field is filled in.
		byte[] head = new byte[18];
		AJBufferStream.short2Byte((short) body.length, head, 16);
		AJBufferStream buffer = new AJBufferStream();
		buffer.WriteBytes(head, 0);
		buffer.WriteBytes(body, 0);
		return buffer;
	}

	/**
	 * Only the game ID and auth host vary; every other host, port, level and interval is fixed so
	 * that each one can be asserted.
	 */
	static String config(int gameId, String authHost) {
		return "<root><gameID>" + gameId + "</gameID><configVersion>2</configVersion><authHost>" + authHost
				+ "</authHost><authPort>9001</authPort><loginHost>login2.aj.example</loginHost><loginPort>9002</loginPort>"
				+ "<logHost>log2.aj.example</logHost><logPort>9003</logPort><logLevel>5</logLevel><logInterval>40</logInterval></root>";
	}

	@Test
	public void aFetchedConfigIsReadOnTheNextStart() throws Exception {
		// 2110977 matches the game ID that initialize configures, so the saved values take effect
		// on restart.
		AJConfigManager.GetInstance().GetConfigSuccess(reply(config(2110977, "auth2.aj.example")));

		AJDynamicConfig next = SdkTestSupport.restartDynamicConfig();
		assertEquals("auth2.aj.example", next.GetAuthHost());
		assertEquals(9001, next.GetAuthPort());
		assertEquals("login2.aj.example", next.GetLoginHost());
		assertEquals(9002, next.GetLoginPort());
		assertEquals("log2.aj.example", next.GetLogHost());
		assertEquals(9003, next.GetLogPort());
		assertEquals(5, next.GetLogLevel());
		assertEquals(40, next.GetLogInterval());
	}

	@Test
	public void aSavedConfigOfAnotherGameLeavesTheShippedOne() throws Exception {
		// The reply is saved even for game 7, as the stored game ID shows, but a restart still
		// uses the shipped host auth.aj.example and port 8001.
		AJConfigManager.GetInstance().GetConfigSuccess(reply(config(7, "auth2.aj.example")));
		assertEquals("7", AJTools.readInfo(AppleJuice.GetInstance().GetContext(), "AJConfig", AJConfigManager.KEY_GAME_ID));

		AJDynamicConfig next = SdkTestSupport.restartDynamicConfig();
		assertEquals("auth.aj.example", next.GetAuthHost());
		assertEquals(8001, next.GetAuthPort());
	}
}
