/*
 * Stand-in for the SDK's native library libAppleJuice (not in the repo): AJAuthPackInterface.
 * It keeps the tickets it was last given or received, and does real work for the calls that
 * need no server: Encrypt/Decrypt (AES-128 keyed by the MD5 of the key text) and Md5HashBuffer.
 */
package stubs.applejuice;

import com.welvaRen.network.AJAuthPackInterface;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AJAuthPackInterface.class)
public class ShadowAJAuthPackInterface {
	static byte[] tgtgt;
	static byte[] gtKey;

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
		tgtgt = null;
		gtKey = null;
	}
}
