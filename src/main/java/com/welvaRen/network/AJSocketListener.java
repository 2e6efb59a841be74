package com.welvaRen.network;

/**
 * Callbacks for a finished exchange: the raw result bytes, or the failure.
 */
public interface AJSocketListener
{
	public void SocketCompleted(byte[] result);
	public void SocketFailed(Throwable ex);
}
