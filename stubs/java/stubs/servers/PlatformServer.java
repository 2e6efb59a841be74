/*
 * Stand-in for the platform server (port 8002 in the config). A connection logs in with the uin
 * and sig of a sign-in, which the sign-in server stand-in must know as live (else the answer is
 * "expired"); then each request is answered to its request id by the handler of its command.
 * Wire format: stubs/README.md.
 */
package stubs.servers;

import com.welvaRen.network.AJErrorNo;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import stubs.applejuice.ShadowAJLoginPackInterface;
import stubs.applejuice.Wire;

public class PlatformServer extends TcpServer {
	/** An answer: the result, and the body when it is 0. */
	public static class Answer {
		final int ret;
		final byte[] body;

		public Answer(int ret, byte[] body) {
			this.ret = ret;
			this.body = body;
		}
	}

	private final AuthServer auth;

	public PlatformServer(int port, AuthServer auth) throws IOException {
		super(port);
		this.auth = auth;
	}

	@Override
	protected void serve(DataInputStream in, OutputStream out) throws IOException {
		long uin = 0;
		while (true) {
			Wire.In message = new Wire.In(Wire.read(in));
			int kind = message.i16();
			if (kind == ShadowAJLoginPackInterface.TPDU_SYN) {
				long loginUin = message.i64();
				boolean live = auth.isLiveSig(loginUin, message.bytes());
				uin = live ? loginUin : 0;
				out.write(new Wire.Out().i16(kind).i32(live ? 0 : AJErrorNo.AJ_ERROR_TICKET_EXPIRED).message());
			} else if (kind == ShadowAJLoginPackInterface.TPDU_NONE) {
				int command = message.i32();
				message.i64();
				int requestId = message.i32();
				byte[] request = message.bytes();
				Answer answer = uin == 0 ? new Answer(AJErrorNo.AJ_ERROR_NOT_LOGGED_IN, null)
						: handle(command, uin, request);
				out.write(new Wire.Out().i16(kind).i32(command).i32(requestId).i32(answer.ret).bytes(answer.body)
						.message());
			}
			out.flush();
		}
	}

	/** Answers one request of a logged-in player. */
	protected Answer handle(int command, long uin, byte[] request) throws IOException {
		return new Answer(AJErrorNo.AJ_ERROR_UNKNOWN_COMMAND, null);
	}
}
