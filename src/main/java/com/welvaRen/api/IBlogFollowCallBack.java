/*
 * Callback handed one string-keyed map describing a follow status.
 */
package com.welvaRen.api;

import java.util.HashMap;

public interface IBlogFollowCallBack
{
	public void BlogFollowStatus(HashMap<String, Object> blogFollowInfo);
}
