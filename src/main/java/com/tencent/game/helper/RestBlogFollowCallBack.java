/*
 * Reads a follow-status result map and, only when "responseCode" is 0, passes the "UinArray" and
 * "FollowStatusArray" long arrays to the native checkFollowInfo.
 */
package com.tencent.game.helper;

import com.welvaRen.api.IBlogFollowCallBack;

import java.util.HashMap;

class RestBlogFollowCallBack implements IBlogFollowCallBack {
	@Override
	public void BlogFollowStatus ( HashMap<String, Object> blogFollowInfo )  {
		 if ( blogFollowInfo != null )
		 {
			 // A missing code becomes the string "null", on which parseInt throws.
			 int response = Integer.parseInt(String.valueOf(blogFollowInfo.get("responseCode")));
			 if (response == 0) {
				long[] uin = (long[])  (blogFollowInfo.get("UinArray") );
	        	long[] followStatus = ( long[] )( blogFollowInfo.get("FollowStatusArray") );
	        	this.checkFollowInfo(uin,followStatus);
			 }
		 }
	 }
	
	public native void checkFollowInfo(long[] uin, long[] followStatus);
}
