/*
 * Callback that receives one string-keyed map of version information.
 */
package com.welvaRen.api;

import java.util.HashMap;

public interface IApplicationCallBack
{
	public void GetMoreAppVersion(HashMap<String, Object> info);
}
