/*
 * AJMconnService calls AuthServiceSuccess with the uin and a map holding sigInfo and appID.
 */
package com.welvaRen.api;

import java.util.HashMap;

/**
 * 账号验证代理
 */
public interface IAuthServiceCallBack
{
	public void AuthServiceSuccess(long uin, HashMap<String, Object> info);
	public void AuthServiceCancelled();
	public void LoginServiceSuccess();
}
