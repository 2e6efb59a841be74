/*
 * Holds the login-area request fields as public values. Pack and UnPack are native, so the byte
 * layout is set outside Java.
 */
package com.welvaRen.network.protocol;

public class TCrsSvcReqLoginArea implements IPackUnPack {
	public long dwUin;
	public long dwAppID;
	public long dwAreaID;
	public String szAjCltVer;
	public String szNetwork;
	public String szTermHardVer;
	public String szTermSoftVer;
	public String szTelecomOper;
	public String szAppVer;
	
	public native byte[] Pack();


	public native int UnPack(byte[] pBuffer);
}
