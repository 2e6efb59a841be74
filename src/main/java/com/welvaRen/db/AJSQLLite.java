/*
 * Persists login state for the AppleJuice singleton. The flags and account go into
 * SharedPreferences under AJ_LOGIN_TAG. When m_savePassword is set, the TGTGT and GTKey byte
 * arrays from AJAuthPackInterface go into a UserInfoTable row with UserID 0 in AppleJuice.db. Each
 * static method opens the database, creates the table if it is missing, does its work and closes
 * the database. The game-info methods cache MD5 and XML strings by GameID; callers must call
 * openDB and CreateGameInfoTable before them and closeDB after. The nested helper's onCreate and
 * onUpgrade are empty, so tables exist only through these explicit CREATE TABLE IF NOT EXISTS
 * statements.
 */
package com.welvaRen.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvaRen.AppleJuice;
import com.welvaRen.network.AJAuthPackInterface;
import com.welvaRen.tools.AJGlobalInfo;

public class AJSQLLite {
	
	private static final String			DB_NAME = "AppleJuice.db";
	private static final String			DB_USERINFO_TABLE = "UserInfoTable";
	private static final String			DB_GAMEINFO_TABLE = "GameInfoTable";
	private static final int			DB_VERSION = 1;
	/**
	 * Null until openDB runs; every query method dereferences it.
	 */
	private SQLiteDatabase 				aJAppleJuiceDatabase = null;
	private AJSQLLiteHelper 			sqliteHelper = null;
	/*-------------------handle user data----------------------*/
	public static void CleanUserInfo()
	{
		SharedPreferences share = AppleJuice.GetInstance().GetContext().getSharedPreferences(AJGlobalInfo.AJ_LOGIN_TAG, Context.MODE_PRIVATE);
		if(share != null)
		{
			// UIN is reset to 0 and both flags to -1, which LoadUserInfo reads as "not stored" and
			// leaves the in-memory flags as they are. Each put opens its own editor and commits on
			// its own.
			share.edit().putLong(AJGlobalInfo.AJ_LOGIN_UIM, 0).commit();
			share.edit().putInt(AJGlobalInfo.AJ_LOGIN_SAVEPASSWORD, -1).commit();
			share.edit().putInt(AJGlobalInfo.AJ_LOGIN_AUTOLOGIN, -1).commit();
		}
		
		AJSQLLite sqlLite = new AJSQLLite();
		sqlLite.openDB();
		sqlLite.CreateUserTable();
		// UserID 0 is the only id SaveTGTGTInfo writes, so this clears the stored credential row.
		sqlLite.deleteUserInfo(0L);
		sqlLite.closeDB();
	}
	/*
	 * Save User data
	 */
	public static void SaveUserInfo()
	{
		SharedPreferences share = AppleJuice.GetInstance().GetContext().getSharedPreferences(AJGlobalInfo.AJ_LOGIN_TAG, Context.MODE_PRIVATE);
		if(share != null)
		{
			share.edit().putLong(AJGlobalInfo.AJ_LOGIN_UIM, AppleJuice.GetInstance().m_Uin).commit();
			// Booleans are stored as 1 or 0 so that -1 can mean unset.
			share.edit().putInt(AJGlobalInfo.AJ_LOGIN_SAVEPASSWORD, AppleJuice.GetInstance().m_savePassword == true ? 1 : 0).commit();
			share.edit().putInt(AJGlobalInfo.AJ_LOGIN_AUTOLOGIN, AppleJuice.GetInstance().m_authAuth == true ? 1 : 0).commit();
			share.edit().putString("account", AppleJuice.GetInstance().m_account).commit();
		}
		// When saving the password is off, nothing is deleted here, so any earlier credential row
		// stays in the table.
		if(AppleJuice.GetInstance().m_savePassword)
		{
			AJSQLLite sqlLite = new AJSQLLite();
			sqlLite.openDB();
			sqlLite.CreateUserTable();
			// Deleting before inserting keeps one row for UserID 0, because the table has no
			// unique constraint on UserID.
			sqlLite.deleteUserInfo(0L);
			sqlLite.SaveTGTGTInfo();
			sqlLite.closeDB();
		}
	}
	
	public static void LoadUserInfo()
	{
		SharedPreferences share = AppleJuice.GetInstance().GetContext().getSharedPreferences(AJGlobalInfo.AJ_LOGIN_TAG, Context.MODE_PRIVATE);
		if(share != null)
		{
			AppleJuice.GetInstance().m_Uin = share.getLong(AJGlobalInfo.AJ_LOGIN_UIM, 0);
			AppleJuice.GetInstance().m_account = share.getString("account", null);
			int savePassword = share.getInt(AJGlobalInfo.AJ_LOGIN_SAVEPASSWORD, -1);
			// For example, a stored 1 gives true, 0 gives false, and -1 (missing or cleared) keeps
			// the current value.
			if(savePassword >= 0)
				AppleJuice.GetInstance().m_savePassword = (savePassword > 0) ? true : false;
			int autoAuth = share.getInt(AJGlobalInfo.AJ_LOGIN_AUTOLOGIN, -1);
			if(autoAuth >= 0)
				AppleJuice.GetInstance().m_authAuth = (autoAuth > 0) ? true : false;
		}
		// Tests the flag just loaded, or the earlier in-memory value if none was stored.
		if(AppleJuice.GetInstance().m_savePassword)
		{
			AJSQLLite sqlLite = new AJSQLLite();
			sqlLite.openDB();
			sqlLite.CreateUserTable();
			sqlLite.LoadTGTGTInfo();
			sqlLite.closeDB();
		}
	}
	
	public void openDB()
	{
		// A new helper is built on each open; getWritableDatabase creates the file if it does not
		// exist.
		sqliteHelper = new AJSQLLiteHelper(AppleJuice.GetInstance().GetContext(), DB_NAME, null, DB_VERSION);
		aJAppleJuiceDatabase = sqliteHelper.getWritableDatabase();
	}
	
	public void closeDB()
	{
		// Closing the helper also closes the database it handed out.
		if(sqliteHelper != null)
			sqliteHelper.close();
	}
	
	private void CreateUserTable()
	{
		// ID is an INTEGER PRIMARY KEY, so SQLite assigns it on insert.
		String sql = "CREATE TABLE IF NOT EXISTS " + DB_USERINFO_TABLE + " (ID INTEGER PRIMARY KEY, UserID INTEGER,TGTGT BLOB, GTKey BLOB);";
		try
		{
			aJAppleJuiceDatabase.execSQL(sql);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}

	public void deleteUserInfo( Long UserID )
	{
		String sqlstr = "delete from "+DB_USERINFO_TABLE+" WHERE UserID="+UserID;
		try
		{
			aJAppleJuiceDatabase.execSQL(sqlstr);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	private void SaveTGTGTInfo()
	{
		// Credentials always go into the single UserID 0 slot, whatever the logged-in user is.
		long UserID = 0;
		byte[] TGTGT = AJAuthPackInterface.GetTGTGT();
		byte[] GTKey = AJAuthPackInterface.GetGTKey();
		String sqlstr = "insert into "+DB_USERINFO_TABLE+"(UserID, TGTGT, GTKey) values (?,?,?);";
		Object[] args={UserID, TGTGT, GTKey};
		try
		{
			aJAppleJuiceDatabase.execSQL(sqlstr, args);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	private byte[] LoadTGTGTInfo()
	{
		long UserID = 0;
		Cursor cursor = null;
		byte[] reslut = null;
		
		String[] col = new String [] {"UserID", "TGTGT","GTKey"};
		String ID_WHERE = "UserID=";
		String strValue = ID_WHERE + UserID;
		try
		{
			cursor = aJAppleJuiceDatabase.query( DB_USERINFO_TABLE, col, strValue, null, null, null, null);
			// Only the first matching row is read.
			if( cursor.getCount() > 0 ) // if there is any data
			{
				cursor.moveToFirst();
				// The indexes follow the col array: 1 is TGTGT and 2 is GTKey, and both are
				// written into the AppleJuice singleton.
				AppleJuice.GetInstance().m_TGTGT = cursor.getBlob(1);
				AppleJuice.GetInstance().m_GTKey = cursor.getBlob(2);
			}
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		
		if( cursor != null )
			cursor.close();
		return reslut;
	}
	/*-------------------handle user data----------------------*/
	
	/*-------------------handle gamelist data----------------------*/
	public void CreateGameInfoTable()
	{
		String sql = "CREATE TABLE IF NOT EXISTS " + DB_GAMEINFO_TABLE + " (ID INTEGER PRIMARY KEY, GameID LONG,MD5 STRING, XMLDATA STRING);";
		try
		{
			aJAppleJuiceDatabase.execSQL(sql);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	
	public void saveGameInfoData( long gameId, String md5, String xmlData )
	{
		// This adds a row without replacing existing ones; getGameInfoData reads only the first
		// match, so older rows for the same gameId stay visible unless deleteGameInfo runs first.
		String sqlstr = "insert into "+DB_GAMEINFO_TABLE+"(GameID, MD5, XMLDATA) values (?,?,?);";
		Object[] args={gameId, md5, xmlData};
		try
		{
			aJAppleJuiceDatabase.execSQL(sqlstr, args);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}

	
	/**
	 * dataId indexes the col array: 0 is GameID, 1 is MD5 and 2 is XMLDATA. For example, dataId 2
	 * returns the XML text. The result is null when no row matches.
	 */
	public String getGameInfoData( long gameId, int dataId )
	{
		String result = null;
		Cursor cursor = null;
		String[] col = new String [] {"GameID", "MD5","XMLDATA"};
		String ID_WHERE = "GameID=";
		String strValue = ID_WHERE + gameId;
		try
		{
			cursor = aJAppleJuiceDatabase.query( DB_GAMEINFO_TABLE, col, strValue, null, null, null, null);
			if( cursor.getCount() > 0 ) // if there is any data
			{
				cursor.moveToFirst();
				result = cursor.getString(dataId);
			}
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		
		if( cursor != null )
			cursor.close();
		return result;
	}
	
	public void deleteGameInfo( Long gameId )
	{
		String sqlstr = "delete from "+DB_GAMEINFO_TABLE+" WHERE GameID="+gameId;
		try
		{
			aJAppleJuiceDatabase.execSQL(sqlstr);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}
	
	/*-------------------handle gamelist data----------------------*/
	public static class AJSQLLiteHelper extends SQLiteOpenHelper 
	{

		public AJSQLLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) 
		{
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{
	
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{

		}
		
	}
}
