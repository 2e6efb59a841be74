/*
 * Declares package-private native calls for the platform login packet, TPDU command handling and
 * cross-service messages. The None and Syn handlers return through Result, an inner class that
 * needs an enclosing instance.
 */
package com.welvaRen.network;

public class AJLoginPackInterface {
    static native byte[] LoginPlatform();    
    static native void HandleTpduCmdNone(byte[] buffer, Result result);
    static native void HandleTpduCmdSyn(byte[] buffer, Result result);
    static native int HandleTpduCmdChgSkey(byte[] buffer);
    static native int HandleTpduCmdStop(byte[] buffer);
    static native int HandleTpduCmdIdent(byte[] buffer);
    static native byte[] SendCrsMsg(int aimCmdId, long versionNumber, byte[] reqBuffer, int appendInfo);    
    public class Result {
        public int m_retCode;
        public byte[] m_retBuffer;
        public int m_requestID = -1;
    }
}
