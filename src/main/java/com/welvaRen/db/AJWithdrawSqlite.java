/*
 * Stores withdrawal bills in the WithDraw table of AppleJuice1.db. The amount is kept as encrypted
 * bytes of its decimal string, using AJAuthPackInterface and the inherited KEY. Each public method
 * opens the database, does its work and closes it, so the calls do not depend on one another. The
 * single instance is created lazily by GetInstance.
 */
package com.welvaRen.db;

import android.database.Cursor;
import android.database.SQLException;

import com.welvaRen.network.AJAuthPackInterface;

import java.util.Vector;

public class AJWithdrawSqlite extends AJSqliteBase
{
	private static AJWithdrawSqlite sInstance = null;
	
	public static AJWithdrawSqlite GetInstance()
	{
		if(sInstance == null)
			sInstance = new AJWithdrawSqlite();
		return sInstance;
	}
	
	private boolean CreateTable()
	{
		// Money is a BLOB because it holds encrypted bytes, not a number.
		String sql = "CREATE TABLE IF NOT EXISTS WithDraw (ID INTEGER PRIMARY KEY, BillNo TEXT, Money BLOB)";
		try
		{
			m_db.execSQL(sql);
			return true;
		}
		catch(SQLException e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean SaveBill(String billNo, long money)
	{
		if(!OpenDataBase())
			return false;
		// The table is created only here, so on a database that has never had a bill saved,
		// DeleteBill and LoadBills hit a missing table. The SQLException is caught and they return
		// false and null.
		if(!CreateTable())
			return false;
		String sqlstr = "insert into WithDraw (BillNo, Money) values (?,?);";
		String moneyStr = Long.toString(money);
		// For example, money 1500 becomes the string "1500", and its bytes are encrypted with KEY
		// before insertion.
		byte[] EncryptMoneyStr = AJAuthPackInterface.Encrypt(moneyStr.getBytes(), KEY);
		Object[] args={billNo, EncryptMoneyStr};
		boolean succ = false;
		try
		{
			m_db.execSQL(sqlstr, args);
			succ = true;
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		CloseDataBase();
		return succ;
	}
	
	public boolean DeleteBill(String billNo)
	{
		if(!OpenDataBase())
			return false;
		// Removes every row with this bill number.
		String sqlstr = "delete from WithDraw WHERE BillNo = ?";
		Object[] args={billNo};
		boolean succ = false;
		try
		{
			m_db.execSQL(sqlstr, args);
			succ = true;
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		CloseDataBase();
		return succ;
	}
	
	public Vector<AJWithdrawBillInfo> LoadBills()
	{
		if(!OpenDataBase())
			return null;
		// Stays null when there are no rows or the query fails, so callers get null rather than an
		// empty list.
		Vector<AJWithdrawBillInfo> billList = null;
		
		String[] col = new String [] {"ID", "BillNo", "Money"};
		try
		{
			Cursor cursor = m_db.query( "WithDraw", col, null, null, null, null, null);
			if( cursor.getCount() > 0 ) // if there is any data
			{
				billList = new Vector<AJWithdrawBillInfo>();
				cursor.moveToFirst();
				do
				{
					AJWithdrawBillInfo billInfo = new AJWithdrawBillInfo();
					billInfo.m_id = cursor.getInt(0);
					billInfo.m_billNo = cursor.getString(1);
					
					byte[] encryptMoneyData = cursor.getBlob(2);
					// A null blob leaves m_money at its default of 0.
					if(encryptMoneyData != null)
					{
						byte[] MoneyData = AJAuthPackInterface.Decrypt(encryptMoneyData, KEY);
						String moneyStr = new String(MoneyData);
						try
						{
							// Decrypted text that is not a valid long, such as text decrypted with
							// a different key, yields 0.
							billInfo.m_money = Long.valueOf(moneyStr);
						}
						catch(NumberFormatException e)
						{
							billInfo.m_money = 0;
						}
					}
					billList.add(billInfo);
				}
				while(cursor.moveToNext());
			}
			cursor.close();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		
		CloseDataBase();
		return billList;
	}
}
