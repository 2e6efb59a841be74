/*
 * Stand-in for the SDK's native library libAppleJuice (not in the repo): AJLoginPackInterface,
 * the framing of the platform connection (stubs/README.md). Each message starts, after its
 * length, with its kind: 1 login (SYN), 0 a request or its answer (NONE), 3 the server stops.
 * The login carries the uin and sig of the last sign-in; a request carries its command id and
 * the request id the SDK gave it.
 */
package stubs.applejuice;

import com.welvaRen.network.AJLoginPackInterface;
import com.welvaRen.network.AJTconndService;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AJLoginPackInterface.class)
public class ShadowAJLoginPackInterface {
	@Implementation
	protected static byte[] LoginPlatform() throws IOException {
		Wire.Out out = new Wire.Out().i16(AJTconndService.TPDU_CMD_SYN).i64(ShadowAJAuthPackInterface.uin)
				.bytes(ShadowAJAuthPackInterface.sig).i16(ShadowAJAuthPackInterface.applicationIds.length);
		for (long id : ShadowAJAuthPackInterface.applicationIds) {
			out.i64(id);
		}
		return out.message();
	}

	@Implementation
	protected static byte[] SendCrsMsg(int aimCmdId, long versionNumber, byte[] reqBuffer, int appendInfo)
			throws IOException {
		return new Wire.Out().i16(AJTconndService.TPDU_CMD_NONE).i32(aimCmdId).i64(versionNumber).i32(appendInfo).bytes(reqBuffer)
				.message();
	}

	/** The login's answer: its result. */
	@Implementation
	protected static void HandleTpduCmdSyn(byte[] buffer, AJLoginPackInterface.Result result) throws IOException {
		Wire.In in = new Wire.In(buffer);
		in.i16();
		result.m_retCode = in.i32();
	}

	/** A request's answer: command id, request id, result, body. */
	@Implementation
	protected static void HandleTpduCmdNone(byte[] buffer, AJLoginPackInterface.Result result) throws IOException {
		Wire.In in = new Wire.In(buffer);
		in.i16();
		in.i32();
		result.m_requestID = in.i32();
		result.m_retCode = in.i32();
		result.m_retBuffer = in.bytes();
	}

	/** The server stops the connection; returns its reason. */
	@Implementation
	protected static int HandleTpduCmdStop(byte[] buffer) throws IOException {
		Wire.In in = new Wire.In(buffer);
		in.i16();
		return in.i32();
	}
}
