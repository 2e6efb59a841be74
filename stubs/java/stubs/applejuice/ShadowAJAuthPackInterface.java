/*
 * Stand-in for the SDK's native library libAppleJuice (not in the repo): AJAuthPackInterface.
 * It builds the sign-in requests in the wire format of stubs/README.md (the password travels as
 * its MD5), reads the sign-in server's answer in HandleMconnRes and keeps what it gave (uin,
 * tickets, sig, verification-code URL, redirect) for the getters, keeps the tickets it was last
 * given, and does real work for Encrypt/Decrypt (AES-128 keyed by the MD5 of the key text) and
 * Md5HashBuffer.
 */
package stubs.applejuice;

import com.welvaRen.network.AJAuthPackInterface;
import com.welvaRen.network.AJMconnService;

import java.io.IOException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AJAuthPackInterface.class)
public class ShadowAJAuthPackInterface {
	public static final int AUTH_ACCOUNT = 1;
	public static final int AUTH_EMAIL = 2;
	public static final int AUTH_SAVED = 3;
	public static final int AUTH_TGT = 4;
	public static final int AUTH_VERIFY = 5;

	static long[] applicationIds = new long[0];
	static String deviceGuid = "";
	static long uin;
	static byte[] tgtgt;
	static byte[] gtKey;
	static byte[] sig;
	static String verifyCodeUrl;
	static long redirectHost;
	static int redirectPort;

	private static byte[] request(int command, long forUin, byte[] secret) {
		try {
			Wire.Out out = new Wire.Out().i16(command).i64(forUin).bytes(secret).i16(applicationIds.length);
			for (long id : applicationIds) {
				out.i64(id);
			}
			return out.str(deviceGuid).message();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	protected static void SetApplicationIDs(long[] ids) {
		applicationIds = ids;
	}

	@Implementation
	protected static void SetDeviceGUID(String uuid) {
		deviceGuid = uuid;
	}

	@Implementation
	protected static byte[] AuthWithAccount(long forUin, String password) throws IOException {
		uin = forUin;
		return request(AUTH_ACCOUNT, forUin, Md5HashBuffer(password.getBytes("UTF-8")));
	}

	/** The e-mail goes in front of the password's MD5, the uin is 0 until the server names it. */
	@Implementation
	protected static byte[] AuthWithEmailAccount(String email, String password) throws IOException {
		uin = 0;
		byte[] md5 = Md5HashBuffer(password.getBytes("UTF-8"));
		byte[] mail = email.getBytes("UTF-8");
		byte[] secret = new byte[1 + mail.length + md5.length];
		secret[0] = (byte) mail.length;
		System.arraycopy(mail, 0, secret, 1, mail.length);
		System.arraycopy(md5, 0, secret, 1 + mail.length, md5.length);
		return request(AUTH_EMAIL, 0, secret);
	}

	@Implementation
	protected static byte[] AuthWithSavedInfo(long forUin) {
		uin = forUin;
		return request(AUTH_SAVED, forUin, tgtgt);
	}

	@Implementation
	protected static byte[] AuthWithTGT() {
		return request(AUTH_TGT, uin, tgtgt);
	}

	@Implementation
	protected static byte[] AuthWithVerifyCode(String code) throws IOException {
		return request(AUTH_VERIFY, uin, code.getBytes("UTF-8"));
	}

	/**
	 * Reads the sign-in server's answer: 0 success (uin, TGTGT, GTKey, sig), 1 a verification
	 * code is wanted (uin, image URL), 2 ask another server (IPv4 address, port); any other value
	 * is the server's error code. Returns that value.
	 */
	@Implementation
	protected static int HandleMconnRes(byte[] data) throws IOException {
		Wire.In in = new Wire.In(data);
		int ret = in.i32();
		if (ret == AJMconnService.MCONN_RES_SUCCESS) {
			uin = in.i64();
			tgtgt = in.bytes();
			gtKey = in.bytes();
			sig = in.bytes();
		} else if (ret == AJMconnService.MCONN_RES_VERIFYCODE) {
			uin = in.i64();
			verifyCodeUrl = in.str();
		} else if (ret == AJMconnService.MCONN_RES_REDIRECT) {
			redirectHost = in.i32() & 0xffffffffL;
			redirectPort = in.i16() & 0xffff;
		}
		return ret;
	}

	@Implementation
	protected static long GetUin() {
		return uin;
	}

	@Implementation
	protected static byte[] GetSigInfo(int type) {
		return sig;
	}

	@Implementation
	protected static String GetVerifyCodeURL() {
		return verifyCodeUrl;
	}

	@Implementation
	protected static long GetRedirectHost() {
		return redirectHost;
	}

	@Implementation
	protected static int GetRedirectPort() {
		return redirectPort;
	}

	@Implementation
	protected static void SetTGTGT(byte[] newTgtgt, byte[] newGtKey) {
		tgtgt = newTgtgt;
		gtKey = newGtKey;
	}

	@Implementation
	protected static byte[] GetTGTGT() {
		return tgtgt;
	}

	@Implementation
	protected static byte[] GetGTKey() {
		return gtKey;
	}

	@Implementation
	protected static byte[] Md5HashBuffer(byte[] input) {
		try {
			return MessageDigest.getInstance("MD5").digest(input);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Implementation
	protected static byte[] Encrypt(byte[] plainBuffer, String key) {
		return crypt(Cipher.ENCRYPT_MODE, plainBuffer, key);
	}

	/** A wrong key or broken data gives an empty buffer. */
	@Implementation
	protected static byte[] Decrypt(byte[] cryptBuffer, String key) {
		return crypt(Cipher.DECRYPT_MODE, cryptBuffer, key);
	}

	private static byte[] crypt(int mode, byte[] data, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(Md5HashBuffer(key.getBytes("UTF-8")), "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			return new byte[0];
		}
	}

	public static void reset() {
		applicationIds = new long[0];
		uin = 0;
		tgtgt = null;
		gtKey = null;
		sig = null;
		verifyCodeUrl = null;
	}
}
