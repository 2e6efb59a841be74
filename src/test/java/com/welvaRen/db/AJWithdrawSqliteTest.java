/*
 * Checks AJWithdrawSqlite's bill store: bills round-trip through LoadBills, their amounts sit
 * encrypted in the Money column, and an amount reads as zero once the static AJSqliteBase.KEY no
 * longer matches.
 */
package com.welvaRen.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvaRen.SdkTestSupport;

import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AJWithdrawSqliteTest {
	/**
	 * KEY is static and one test replaces it, so its value is captured here and put back after
	 * every test so that later tests decrypt with the original key.
	 */
	private final String key = AJSqliteBase.KEY;

	@Before
	public void setUp() {
		SdkTestSupport.initialize();
	}

	@After
	public void restoreKey() {
		AJSqliteBase.KEY = key;
	}

	@Test
	public void billsAreKeptEncryptedAndDeleted() {
		AJWithdrawSqlite bills = AJWithdrawSqlite.GetInstance();
		bills.SaveBill("B-1", 1500);

		Vector<AJWithdrawBillInfo> loaded = bills.LoadBills();
		assertEquals(1, loaded.size());
		assertEquals("B-1", loaded.get(0).m_billNo);
		assertEquals(1500, loaded.get(0).m_money);
		// Opens the database file directly and read-only, bypassing the class, so the raw Money
		// blob can be compared with the plain bytes of "1500".
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath("AppleJuice1.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery("SELECT Money FROM WithDraw", null);
		cursor.moveToFirst();
		assertFalse(Arrays.equals("1500".getBytes(), cursor.getBlob(0)));
		cursor.close();
		db.close();

		bills.DeleteBill("B-1");
		// With its only bill deleted, LoadBills returns null rather than an empty vector.
		assertNull(bills.LoadBills());
	}

	@Test
	public void anAmountThatDoesNotDecryptReadsAsZero() {
		AJWithdrawSqlite.GetInstance().SaveBill("B-2", 900);
		// Changing the key after saving makes the stored amount fail to decrypt; the bill still
		// loads, with m_money 0.
		AJSqliteBase.KEY = "another key";

		assertEquals(0, AJWithdrawSqlite.GetInstance().LoadBills().get(0).m_money);
	}
}
