/*
 * Three notifications with no arguments; implementers learn only that the event happened.
 */
package com.welvaRen.api;

/**
 * 中心逻辑代理: told when the SDK's screens appear and disappear, and on logout.
 */
public interface IAppleJuiceCallBack
{
	public void AppleJuiceActivityWillAppear();
	public void AppleJuiceActivityWillDisappear();
	public void AppleJuiceLogout();
}
