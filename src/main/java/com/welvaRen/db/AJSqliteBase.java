/*
 * Shared base for database helpers over AppleJuice1.db. Subclasses call OpenDataBase, work through
 * m_db, then call CloseDataBase; KEY is the key a subclass passes to encryption.
 */
package com.welvaRen.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.welvaRen.AppleJuice;
import com.welvaRen.db.AJSQLLite.AJSQLLiteHelper;

public class AJSqliteBase
{
	protected static  String DB_NAME = "AppleJuice1.db";
	protected static  String KEY = "PLACEHOLDER_KEY1";
	private static final int DB_VERSION = 1;
	protected SQLiteDatabase m_db = null;
	protected AJSQLLite.AJSQLLiteHelper m_sqliteHelper = null;
	/**
	 * Returns false if the database cannot be opened, and then m_db keeps its previous value.
	 */
	protected boolean OpenDataBase()
	{
		m_sqliteHelper = new AJSQLLiteHelper(AppleJuice.GetInstance().GetContext(), DB_NAME, null, DB_VERSION);
		try
		{
			m_db = m_sqliteHelper.getWritableDatabase();
			return true;
		}
		catch(SQLiteException e)
		{
			e.printStackTrace();
			return false;
		}
	}
	protected void CloseDataBase()
	{
		if(m_sqliteHelper != null)
			m_sqliteHelper.close();
	}
}
