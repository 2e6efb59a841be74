/*
 * Helpers for the answer maps of platform requests: ProccessRetMap turns a map into a filled
 * struct or an error code, and WithExtraData attaches the caller's value to the map. The request
 * helpers and the screens both use these.
 */
package com.welvaRen.tools;

import com.welvaRen.network.IRequestCallBack;
import com.welvaRen.network.protocol.IPackUnPack;

import java.util.HashMap;

/**
 * Reads the answer map that AJTconndService hands to a request's callback: "retCode" is the
 * result of the request, "retBuffer" the answer's body.
 */
public class AJNetworkUtils {
	public static final String KEY_RET_CODE = "retCode";
	public static final String KEY_RET_BUFFER = "retBuffer";
	public static final String KEY_EXTRA_DATA = "extraData";

	/**
	 * A non-zero result code is returned as is; otherwise res is unpacked from the answer and
	 * what UnPack gives is returned.
	 */
	public static int ProccessRetMap(HashMap<String, Object> retMap, IPackUnPack res) {
		// Unboxing throws if retCode is missing, but AJTconndService always puts it in the map
		// before calling back.
		int ret = (Integer) retMap.get(KEY_RET_CODE);
		if (ret != 0) {
			return ret;
		}
		// This runs only when retCode is 0, so res stays untouched for failed requests.
		return res.UnPack((byte[]) retMap.get(KEY_RET_BUFFER));
	}

	/**
	 * Puts the request's extraData into its answer map before cb reads it.
	 */
	public static IRequestCallBack WithExtraData(final long extraData, final IRequestCallBack cb) {
		return new IRequestCallBack() {
			public void RequestFinished(HashMap<String, Object> retMap) {
				// The value is autoboxed as a Long, so a reader must cast it to Long.
				retMap.put(KEY_EXTRA_DATA, extraData);
				cb.RequestFinished(retMap);
			}
		};
	}
}
