/*
 * Stores pending log records in SQLite through one lazily created instance. Each public method
 * opens the database, makes sure the Log table exists, does one query or change and closes it
 * again; they are synchronized so two threads never share the open connection. A record goes
 * through four steps: InsertLog returns its id, UpdateLog fills in flag and data by that id,
 * GetLog returns the records that have data in id order, and DeleteLog removes one after it is
 * reported.
 */
package com.welvaRen.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.welvaRen.network.protocol.TLogInfo;

import java.util.Vector;

/**
 * Logs waiting to be reported, in the Log table. A log is inserted when it starts and gets its
 * data when it ends; only ended logs with data are given back for reporting.
 */
public class AJLogSqlite extends AJSqliteBase
{
	private static AJLogSqlite sInstance = null;
	
	public static AJLogSqlite GetInstance()
	{
		if(sInstance == null)
			sInstance = new AJLogSqlite();
		return sInstance;
	}
	
	private boolean Open()
	{
		if(!OpenDataBase())
			return false;
		// AUTOINCREMENT keeps ids from being reused after deletes, so an old id never matches a
		// newer record.
		m_db.execSQL("CREATE TABLE IF NOT EXISTS Log (ID INTEGER PRIMARY KEY AUTOINCREMENT, LogFlag INTEGER, GameID INTEGER, LogType INTEGER, LogData BLOB)");
		return true;
	}
	
	/**
	 * Returns the new log's id, or -1 when the database cannot be opened.
	 */
	public synchronized long InsertLog(short logFlag, long gameId, long logType)
	{
		if(!Open())
			return -1;
		ContentValues values = new ContentValues();
		values.put("LogFlag", logFlag);
		values.put("GameID", gameId);
		values.put("LogType", logType);
		long id = m_db.insert("Log", null, values);
		CloseDataBase();
		return id;
	}
	
	public synchronized void UpdateLog(TLogInfo logInfo)
	{
		// A log of size zero is never written, so it stays without data and GetLog skips it.
		if(logInfo.GetLogSize() == 0 || !Open())
			return;
		ContentValues values = new ContentValues();
		values.put("LogFlag", logInfo.GetLogFlag());
		values.put("LogData", logInfo.GetLogData());
		m_db.update("Log", values, "ID = ?", new String[] {String.valueOf(logInfo.GetLogId())});
		CloseDataBase();
	}
	
	public synchronized Vector<TLogInfo> GetLog()
	{
		// null, unlike an empty list, means the database could not be opened.
		if(!Open())
			return null;
		Vector<TLogInfo> logs = new Vector<TLogInfo>();
		Cursor cursor = m_db.query("Log", new String[] {"ID", "LogFlag", "GameID", "LogType", "LogData"},
				"LogData IS NOT NULL", null, null, null, "ID");
		while(cursor.moveToNext())
		{
			TLogInfo logInfo = new TLogInfo(cursor.getLong(0));
			logInfo.SetLogFlag(cursor.getShort(1));
			logInfo.SetGameId(cursor.getLong(2));
			logInfo.SetLogType(cursor.getLong(3));
			logInfo.SetLogData(cursor.getBlob(4));
			logs.add(logInfo);
		}
		cursor.close();
		CloseDataBase();
		return logs;
	}
	
	public synchronized void DeleteLog(long logId)
	{
		if(!Open())
			return;
		m_db.delete("Log", "ID = ?", new String[] {String.valueOf(logId)});
		CloseDataBase();
	}
}
