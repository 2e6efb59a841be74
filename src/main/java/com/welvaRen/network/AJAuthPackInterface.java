/*
 * Declares static native calls for account authentication, ticket and signature keys, encryption
 * and decryption, MD5 hashing, and reading the uin and redirect endpoint. The class has no fields,
 * so any state set through it, such as the encryption key or device GUID, is held on the native
 * side.
 */
package com.welvaRen.network;

public class AJAuthPackInterface {
    /**
     * Native code binds to each declaration by class, method name and parameter types, so renaming
     * or retyping one breaks its link.
     */
    public native static byte[] AuthWithAccount(long uin, String passowrd);
    public native static byte[] AuthWithEmailAccount(String email, String password);
    public native static byte[] AuthWithSavedInfo(long uin);
    public native static byte[] AuthWithVerifyCode(String code);    
    public native static byte[] AuthWithTGT();    
    public native static byte[] GetGTKey();
    public native static byte[] GetSigKey(int type);
    public native static byte[] GetSigInfo(int type);
    public native static byte[] GetTGTGT();
    public native static byte[] Encrypt(byte[] plainBuffer, String key);
    public native static byte[] Decrypt(byte[] cryptBuffer, String key);
    public native static int HandleMconnRes(byte[] data);
    public native static void SetEncryptKey(String key);
    public native static long GetUin();
    public native static long GetRedirectHost();
    public native static int GetRedirectPort();
    public native static void SetApplicationIDs(long[] ids);
    public native static void SetTGTGT(byte[] tgtgt, byte[] tgtTgtKey);
    public native static void SetDeviceGUID(String uuid);
    public native static String GetVerifyCodeURL();
    public native static byte[] Md5HashBuffer(byte[] input);
}
