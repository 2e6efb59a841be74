/*
 * Contract between a socket service and its owner: cutting incoming bytes into messages, handling
 * the queued messages, and reporting socket errors by code.
 */
package com.welvaRen.network;

import java.util.Vector;

/**
 * The owner of an AJSocketService: cuts what arrives into messages, handles them on the main
 * thread and hears of socket errors there.
 */
public interface AJSocketServiceDelegate
{
	/**
	 * The recvBuf holds recvLen received bytes, and delegate is the socket side that asked for
	 * them to be cut.
	 */
	public int PackRecvData(int recvLen, AJBufferStream recvBuf, AJSocketDelegate delegate);
	public void HandMessage(Vector<AJBufferStream> recvQueue);
	public void HandleSocketError(int errorCode);
}
