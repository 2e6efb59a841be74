/*
 * Records structured log entries in a local SQLite store. StartLog inserts a row and keeps an
 * in-memory TLogInfo keyed by the returned row ID. The Add methods encode one value into that
 * entry, and EndLog writes the entry back through UpdateLog and forgets it. An ID must come from
 * StartLog and be used before EndLog, because the Add methods and EndLog only look it up in the
 * map.
 */
package com.welvaRen.api;

import android.util.Log;

import com.welvaRen.AJDynamicConfig;
import com.welvaRen.db.AJLogSqlite;
import com.welvaRen.network.AJBufferStream;
import com.welvaRen.network.protocol.TLogInfo;

import java.util.HashMap;

/**
 * 日志相关的接口
 */
public class AJLogService
{
    static private final String LOG_TAG = "AJLogService";
    
    /**
     * Entries started but not yet ended, keyed by the ID StartLog returned.
     */
    private static HashMap<Long, TLogInfo> mapLogInfo = new HashMap<Long, TLogInfo>();
    
    
    /**
     * 开启一个日志
     * @param gameId 游戏ID
     * @param logType 日志类型
     * @return 返回日志对象ID
     */
    static public long StartLog( int logLevel, long gameId, long logType )
    {
        if (mapLogInfo == null)
        {
            mapLogInfo = new HashMap<Long, TLogInfo>();
        }
        
        long lResult = -1;
        
        // Only levels strictly below the configured level are stored: with a configured level of
        // 3, level 2 is logged and level 3 returns -1.
        if (logLevel < AJDynamicConfig.GetInstance().GetLogLevel())
        {
            // 插入本地数据库
            lResult = AJLogSqlite.GetInstance().InsertLog((short) 0, gameId, logType);
            // A non-positive insert result is returned to the caller unchanged and nothing is
            // added to the map, so later calls with that ID find no entry.
            if (lResult > 0)
            {
                TLogInfo logInfo = new TLogInfo(lResult);
                logInfo.SetLogFlag((short)0);
                logInfo.SetGameId(gameId);
                logInfo.SetLogType(logType);
                mapLogInfo.put(lResult, logInfo);
            }
            else
            {
                Log.v(LOG_TAG, "StartLog: insert log failure");
            }
        }
        else
        {
            Log.v(LOG_TAG, "StartLog: not report this log because of the log level so big");
        }
        
        return lResult;
    }
    
    /**
     * 结束日志
     * @param logId 日志ID
     */
    static public void EndLog(long logId)
    {
        TLogInfo logInfo = mapLogInfo.get(logId);
        if (logInfo != null)
        {
            AJLogSqlite.GetInstance().UpdateLog(logInfo);
            // Removing the entry after the update makes further Add or End calls on this ID do
            // nothing but log a message.
            mapLogInfo.remove(Long.valueOf(logId));
        }
        else
        {
            Log.w(LOG_TAG, "EndLog: the log is not exists");
        }
    }

    /**
     * 往日志中添加一个Integer值
     * @param value
     * @param logId
     */
    static public void AddInt(int value, long logId)
    {
        TLogInfo logInfo = mapLogInfo.get(logId);
        if (logInfo != null)
        {
            // One leading marker byte, then the four bytes of the int written from offset 1.
            // AddShort and AddLong follow the same layout with 3 and 9 bytes.
            byte[] bLogData = new byte[5];
            bLogData[0] = (byte) 3;
            AJBufferStream.int2Byte(value, bLogData, 1);
            logInfo.SetLogData(bLogData);
        }
        else
        {
            Log.v(LOG_TAG, "AddInt: the log is not exists");
        }
    }
    
    /**
     * 往日志中添加一个Short值
     * @param value
     * @param logId
     */
    static public void AddShort(short value, long logId)
    {
        TLogInfo logInfo = mapLogInfo.get(logId);
        if (logInfo != null)
        {
            byte[] bLogData = new byte[3];
            bLogData[0] = (byte) 2;
            AJBufferStream.short2Byte(value, bLogData, 1);
            logInfo.SetLogData(bLogData);
        }
        else
        {
            Log.v(LOG_TAG, "AddShort: the log is not exists");
        }
    }
    
    /**
     * 往日志中添加一个Long值
     * @param value
     * @param logId
     */
    static public void AddLong(long value, long logId)
    {
        TLogInfo logInfo = mapLogInfo.get(logId);
        if (logInfo != null)
        {
            byte[] bLogData = new byte[9];
            bLogData[0] = (byte) 4;
            AJBufferStream.long2Byte(value, bLogData, 1);
            logInfo.SetLogData(bLogData);
        }
        else
        {
            Log.v(LOG_TAG, "AddLong: the log is not exists");
        }
    }
    
    /**
     * 往日志中添加一个string值
     * @param value
     * @param logId
     */
    static public void AddString(String value, long logId)
    {
        TLogInfo logInfo = mapLogInfo.get(logId);
        if (logInfo != null)
        {
            // Layout is a marker byte, then two length bytes taken from positions 2 and 3 of the
            // four-byte int2Byte output, then the string bytes in the platform default charset.
            // For example, "abc" gives a 6-byte array.
            byte[] bLogData = new byte[value.getBytes().length + 3];
            bLogData[0] = (byte) 9;
            byte[] bSize = AJBufferStream.int2Byte(value.getBytes().length);
            bLogData[1] = bSize[2];
            bLogData[2] = bSize[3];
            AJBufferStream.WriteBytesToBytes(value.getBytes(), 0, bLogData, 3, value.getBytes().length);
            logInfo.SetLogData(bLogData);
        }
        else
        {
            Log.v(LOG_TAG, "AddString: the log is not exists");
        }
    }
    
    /**
     * 往日志中添加一个char值
     * @param value
     * @param logId
     */
    static public void AddChar(char[] value, long logId)
    {
        TLogInfo logInfo = mapLogInfo.get(logId);
        if (logInfo != null)
        {
            // The char array is turned into a String and encoded exactly as AddString does, with
            // the same marker byte.
            String sValue = String.valueOf(value);
            byte[] bLogData = new byte[sValue.getBytes().length + 3];
            bLogData[0] = (byte) 9;
            byte[] bSize = AJBufferStream.int2Byte(sValue.getBytes().length);
            bLogData[1] = bSize[2];
            bLogData[2] = bSize[3];
            AJBufferStream.WriteBytesToBytes(sValue.getBytes(), 0, bLogData, 3, sValue.getBytes().length);
            logInfo.SetLogData(bLogData);
        }
        else
        {
            Log.v(LOG_TAG, "AddChar: the log is not exists");
        }
    }
    
}
