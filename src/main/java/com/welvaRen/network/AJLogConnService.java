/*
 * Uploads stored log records to the log server and deletes each record the server accepts.
 * ReportLog loads pending records from the SQLite store, keeps each in m_mapReport by id, and
 * sends them as one concatenated buffer. SendMessage opens the socket on first use and starts a
 * reply timer. Replies arrive as fixed 12-byte messages, and HandMessage clears each answered id.
 * When no ids remain, or on a timeout or socket error, Close tears down the socket and forgets all
 * pending ids.
 */
package com.welvaRen.network;

import android.util.Log;

import com.welvaRen.AJDynamicConfig;
import com.welvaRen.db.AJLogSqlite;
import com.welvaRen.network.protocol.TLogInfo;
import com.welvaRen.tools.AJMethodUtils;

import java.util.HashMap;
import java.util.Vector;

public class AJLogConnService implements AJSocketServiceDelegate
{
	private static AJLogConnService m_instance;
	
	private AJSocketService 		m_socketService;
	/**
	 * Records sent and still awaiting a reply, keyed by log id; when it empties, the connection
	 * closes.
	 */
	private HashMap<Long, TLogInfo> m_mapReport;
	private Thread 					m_logConnThread;
	private static final int 		MAX_TIME_OUT = 30;
	/**
	 * Id of the scheduled CheckTimeout call, or -1 when none is scheduled.
	 */
	private int                     m_iCallTimeoutMethodId;
	private boolean                 m_isOpen;
	
	private AJLogConnService()
	{
		m_mapReport = new HashMap<Long, TLogInfo>();
		m_iCallTimeoutMethodId = -1;
		m_isOpen = false;
	}
	
	public static AJLogConnService GetInstance()
	{
		if (m_instance == null)
		{
			m_instance = new AJLogConnService();			
		}
		
		return m_instance;
	}
	
	public void Open(String host, int port)
	{
		m_socketService = new AJSocketService();
		m_socketService.SetDelegate(this);
		m_socketService.ConnectWithServer(host, port);
		m_logConnThread = new Thread(m_socketService);
		m_logConnThread.start();
		m_isOpen = true;
	}
	
	
	public void Close()
	{
		if (m_isOpen)
		{
			CancelSendTimer();
			m_socketService.SetExit();
			
			m_logConnThread = null;
			m_socketService = null;
			
			m_mapReport.clear();
			
			m_isOpen = false;
		}
	}
	
	
	public void SendMessage(byte[] logInfo)
	{
		if (!m_isOpen)
		{
			Open(AJDynamicConfig.GetInstance().GetLogHost(),
					AJDynamicConfig.GetInstance().GetLogPort());
		}
		
		if (logInfo != null)
		{
			m_socketService.SendProtocol(logInfo);
			
			StartSendTimer();
		}
	}
	
	//Implement AJSocketServiceDelegate
	public void HandMessage(Vector<AJBufferStream> recvQueue)
	{
		//one recv, one message
		while (recvQueue.size() > 0)
		{
			// Any reply stops the pending timeout; a new timer starts only with the next
			// SendMessage.
			CancelSendTimer();
			
			AJBufferStream msgStream = recvQueue.get(0);
						
			// Each reply holds the log id as an int at offset 3 and the result code at offset 7; a
			// reply for id 42 with result 0 deletes record 42 from the database.
			msgStream.SetPosition(3);
			long lLogId = msgStream.ReadInt();
			
			msgStream.SetPosition(7);
			int iRet = msgStream.ReadInt();
			
			if (iRet == 0)
			{
				//delete log record from db
				AJLogSqlite.GetInstance().DeleteLog(lLogId);
			}
			
			// Removed whether accepted or not, so a rejected record is not resent in this session
			// but stays in the database for a later ReportLog.
			m_mapReport.remove(lLogId);
			
			Log.v("AJLogConnService", "HandMessage:LogId = " + lLogId);
			
			recvQueue.remove(0);
		}
		
		if (m_mapReport.isEmpty())
		{
			Close();
		}
	}
	
	/**
	 * Cuts the data into fixed 12-byte replies: recvLen 24 gives messages at offsets 0 and 12.
	 * Returns the bytes cut; a partial reply stays for the next read.
	 */
	public int PackRecvData(int recvLen, AJBufferStream recvBuf, AJSocketDelegate delegate)
	{
		int iPostion = 0;
		
		int iLength = recvLen;
		
		while(iLength >= 12)
		{
			AJBufferStream buffer = new AJBufferStream();
			recvBuf.SetPosition(iPostion);
			recvBuf.ReadBytesTo(buffer, 0, 12);
			m_socketService.RecvProtocol(buffer);

			iPostion = iPostion + 12;
			iLength  = iLength - 12;
		}
		
		return iPostion;
	}

	
	public void HandleSocketError(int errorCode)
	{
		Log.v("AJLogConnService", "HandleSocketError: " + errorCode);
		Close();
	}
	
	public void ReportLog()
	{
		AJBufferStream buffer = new AJBufferStream();
		Vector<TLogInfo> vectorLogInfo = AJLogSqlite.GetInstance().GetLog();
		
		if (vectorLogInfo != null)
		{			
			for (int i = 0; i < vectorLogInfo.size(); i++)
			{
				TLogInfo logInfo = vectorLogInfo.get(i);

				m_mapReport.put(logInfo.GetLogId(), logInfo);
				
				buffer.WriteBytes(logInfo.Pack(), 0);
			}
		}
		
		// With no pending records nothing is sent and no connection is opened.
		if (buffer.m_length != 0)
		{
			byte[] bLogInfo = new byte[buffer.m_length];
			buffer.SetPosition(0);
			buffer.ReadBytes(bLogInfo, 0, buffer.m_length);
			SendMessage(bLogInfo);
		}		
	}
	
	
	private void StartSendTimer()
	{
		// CheckTimeout runs after MAX_TIME_OUT unless a reply cancels it first; one timer at a time.
		CancelSendTimer();
		m_iCallTimeoutMethodId = AJMethodUtils.sPerformSelector(this, "CheckTimeout", MAX_TIME_OUT);
	}
	
	private void CancelSendTimer()
	{		
		if (m_iCallTimeoutMethodId > 0)
		{
			AJMethodUtils.sCancelPerformSelector(m_iCallTimeoutMethodId);
		}
	}
	
	/**
	 * Private, but reached through the method name string given in StartSendTimer, so renaming it
	 * breaks the timeout.
	 */
	private void CheckTimeout()
	{
		Log.v("AJLogConnService", "CheckTimeout: time out");
		m_iCallTimeoutMethodId = -1;
		HandleSocketError(AJErrorNo.AJ_ERROR_TIMEOUT);
	}

}
