/*
 * Holds one decoded WithDraw row: row id, bill number and amount.
 */
package com.welvaRen.db;

public class AJWithdrawBillInfo
{
	public int m_id;
	public String m_billNo;
	public long m_money;
}
