/*
 * AJSocketService implements it to queue each message for HandMessage.
 */
package com.welvaRen.network;

/**
 * Takes one whole message cut from the received bytes.
 */
public interface AJSocketDelegate
{
	public void RecvProtocol(AJBufferStream message);
}
