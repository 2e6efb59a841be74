/*
 * Receives the config server's reply message, or a failure with no detail.
 */
package com.welvaRen.manager.config;

import com.welvaRen.network.AJBufferStream;

public interface IConfigCallBack
{
	public void GetConfigSuccess(AJBufferStream buffer);
	public void GetConfigFailed();
}
