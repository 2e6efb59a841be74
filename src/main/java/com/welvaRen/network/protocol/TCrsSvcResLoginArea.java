/*
 * Login-area response fields, with packing and unpacking done by native methods.
 */
package com.welvaRen.network.protocol;

public class TCrsSvcResLoginArea implements IPackUnPack {

	public TCrsSvcResponseHead stResult;
	public long dwIphGameID;
	public native byte[] Pack();

	public native int UnPack(byte[] pBuffer);
}
