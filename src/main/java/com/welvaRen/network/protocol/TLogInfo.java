/*
 * Frames one log record for upload. Setters fill the header fields, SetLogData stores the payload
 * and sets m_logSize, and Pack writes a byte array of exactly that size. GetLogData rewinds the
 * stream first, so it can be called repeatedly. UnPack decodes nothing.
 */
package com.welvaRen.network.protocol;

import com.welvaRen.network.AJBufferStream;

public class TLogInfo implements IPackUnPack {
	
	private long m_logId;
	private short m_logFlag;
	private long m_gameId;
	private long m_logType;
	
	private int m_logSize;
	private AJBufferStream m_logData;
	
	public TLogInfo(long logId)
	{
		m_logId = logId;
	}
	
	public short GetLogFlag()
	{
		return m_logFlag;
	}
	
	public void SetLogFlag(short logFlag)
	{
		m_logFlag = logFlag;
	}
	
	public int GetLogSize()
	{
		return m_logSize;
	}
	
	public long GetLogId()
	{
		return m_logId;
	}
	
	public long GetGameId()
	{
		return m_gameId;
	}
	
	public void SetGameId(long gameId)
	{
		m_gameId = gameId;
	}
	
	public long GetLogType()
	{
		return m_logType;
	}
	
	public void SetLogType(long logType)
	{
		m_logType = logType;
	}

	public byte[] GetLogData()
	{
		byte bResult[] = new byte[m_logData.m_length];
		m_logData.SetPosition(0);
		m_logData.ReadBytes(bResult, 0 ,m_logData.m_length);
		return bResult;
	}
	
	public void SetLogData(byte bLogInfo[])
	{
		if(m_logData == null)
		{
			m_logData = new AJBufferStream();
			m_logData.WriteBytes(bLogInfo, 0);
		}
		else
		{
			m_logData.WriteBytes(bLogInfo, 0);
		}
		// The 16 extra bytes are the 15-byte header plus the one-byte end marker that Pack writes.
		m_logSize = m_logData.m_length + 16;
	}
	
	/**
	 * Byte 0 is 0. Bytes 1-2 hold the last two bytes of int2Byte(m_logSize). Bytes 3-6, 7-10 and
	 * 11-14 hold the last four bytes of long2Byte for the ID, game ID and type. The payload
	 * follows, then -1. With 10 payload bytes, the size is 26, the payload fills bytes 15-24 and
	 * the marker sits at byte 25. Returns null if no data was set.
	 */
	public byte[] Pack()
	{
		byte bResult[] = null;
		if(m_logData != null)
		{
			bResult = new byte[m_logSize];
			bResult[0] = (byte) 0;
			byte bSize[] = AJBufferStream.int2Byte(m_logSize);
			bResult[1] = bSize[2];
			bResult[2] = bSize[3];
			byte bLogId[] = AJBufferStream.long2Byte(m_logId);
			bResult[3] = bLogId[4];
			bResult[4] = bLogId[5];
			bResult[5] = bLogId[6];
			bResult[6] = bLogId[7];
			byte bGameId[] = AJBufferStream.long2Byte(m_gameId);
			bResult[7] = bGameId[4];
			bResult[8] = bGameId[5];
			bResult[9] = bGameId[6];
			bResult[10] = bGameId[7];
			byte bLogType[] = AJBufferStream.long2Byte(m_logType);
			bResult[11] = bLogType[4];
			bResult[12] = bLogType[5];
			bResult[13] = bLogType[6];
			bResult[14] = bLogType[7];
			byte bLogData[] = this.GetLogData();
			for(int i=15;i<bLogData.length+15;i++)
			{
				bResult[i] = bLogData[i-15];
			}
			bResult[bLogData.length + 15] = (byte)-1;
		}
		return bResult;
	}

	public int UnPack(byte[] buffer) {
		return 0;		
	}

}
