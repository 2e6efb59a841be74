/*
 * Checks AJSQLLite's two stores against Robolectric's SQLite: the signed-in user's record, saved
 * from and loaded back into the AppleJuice singleton, and a game-info cache keyed by a numeric id.
 * Each user test sets fields and saves, then re-initialises the SDK and fetches the instance again
 * before calling LoadUserInfo, so every assertion follows a save with a fresh load.
 */
package com.welvaRen.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.welvaRen.AppleJuice;
import com.welvaRen.SdkTestSupport;
import com.welvaRen.network.AJAuthPackInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AJSQLLiteTest {
	private AppleJuice aj;

	@Before
	public void setUp() {
		SdkTestSupport.initialize();
		aj = AppleJuice.GetInstance();
	}

	@Test
	public void savedSignInComesBackAndIsCleaned() {
		aj.m_Uin = 10001;
		aj.m_account = "10001";
		aj.m_authAuth = false;
		// SetTGTGT's first array comes back as m_TGTGT and its second as m_GTKey, so {1, 2} and
		// {3} are the values looked for after the load.
		AJAuthPackInterface.SetTGTGT(new byte[] {1, 2}, new byte[] {3});
		AJSQLLite.SaveUserInfo();

		SdkTestSupport.initialize();
		aj = AppleJuice.GetInstance();
		AJSQLLite.LoadUserInfo();
		assertEquals(10001, aj.m_Uin);
		assertEquals("10001", aj.m_account);
		assertFalse(aj.m_authAuth);
		assertArrayEquals(new byte[] {1, 2}, aj.m_TGTGT);
		assertArrayEquals(new byte[] {3}, aj.m_GTKey);

		AJSQLLite.CleanUserInfo();
		SdkTestSupport.initialize();
		aj = AppleJuice.GetInstance();
		AJSQLLite.LoadUserInfo();
		// After CleanUserInfo the load yields uin 0, no ticket and m_authAuth back to true,
		// although false was saved above.
		assertEquals(0, aj.m_Uin);
		assertNull(aj.m_TGTGT);
		assertEquals(true, aj.m_authAuth);
	}

	@Test
	public void ticketsAreNotKeptWithoutRememberedPassword() {
		aj.m_Uin = 10001;
		// With m_savePassword false, SaveUserInfo keeps the uin and the choice itself but no
		// ticket, as the load below shows.
		aj.m_savePassword = false;
		AJAuthPackInterface.SetTGTGT(new byte[] {1}, new byte[] {2});
		AJSQLLite.SaveUserInfo();

		SdkTestSupport.initialize();
		aj = AppleJuice.GetInstance();
		AJSQLLite.LoadUserInfo();
		assertEquals(10001, aj.m_Uin);
		assertFalse(aj.m_savePassword);
		assertNull(aj.m_TGTGT);
	}

	@Test
	public void gameInfoCacheGivesBackEachColumn() {
		AJSQLLite db = new AJSQLLite();
		db.openDB();
		db.CreateGameInfoTable();
		db.saveGameInfoData(42, "md5sum", "<game/>");

		// The second argument picks a column: 0 gives the id as text, 1 the checksum string and 2
		// the stored XML; an id never saved, such as 7, gives null.
		assertEquals("42", db.getGameInfoData(42, 0));
		assertEquals("md5sum", db.getGameInfoData(42, 1));
		assertEquals("<game/>", db.getGameInfoData(42, 2));
		assertNull(db.getGameInfoData(7, 1));

		db.deleteGameInfo(42L);
		assertNull(db.getGameInfoData(42, 1));
		db.closeDB();
	}
}
