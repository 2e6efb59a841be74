/*
 * The wire format shared by the SDK library stand-in and the server stand-ins (stubs/README.md):
 * every message is its length (4 bytes, counting itself) and a body of big-endian numbers,
 * strings and byte arrays (2-byte length, then the UTF-8 text or the bytes).
 */
package stubs.applejuice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Wire {
	/** Builds one message. */
	public static class Out {
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		private final DataOutputStream out = new DataOutputStream(bytes);

		public Out i16(int v) throws IOException {
			out.writeShort(v);
			return this;
		}

		public Out i32(int v) throws IOException {
			out.writeInt(v);
			return this;
		}

		public Out i64(long v) throws IOException {
			out.writeLong(v);
			return this;
		}

		public Out str(String v) throws IOException {
			return bytes(v == null ? null : v.getBytes(StandardCharsets.UTF_8));
		}

		public Out bytes(byte[] v) throws IOException {
			byte[] b = v == null ? new byte[0] : v;
			out.writeShort(b.length);
			out.write(b);
			return this;
		}

		/** The message with its length in front. */
		public byte[] message() {
			byte[] body = bytes.toByteArray();
			byte[] message = new byte[body.length + 4];
			message[0] = (byte) (message.length >>> 24);
			message[1] = (byte) (message.length >>> 16);
			message[2] = (byte) (message.length >>> 8);
			message[3] = (byte) message.length;
			System.arraycopy(body, 0, message, 4, body.length);
			return message;
		}
	}

	/** Reads the body of one message, length included at its head. */
	public static class In {
		private final DataInputStream in;

		public In(byte[] message) throws IOException {
			in = new DataInputStream(new ByteArrayInputStream(message));
			in.readInt();
		}

		public int i16() throws IOException {
			return in.readShort();
		}

		public int i32() throws IOException {
			return in.readInt();
		}

		public long i64() throws IOException {
			return in.readLong();
		}

		public byte[] bytes() throws IOException {
			byte[] b = new byte[in.readUnsignedShort()];
			in.readFully(b);
			return b;
		}

		public String str() throws IOException {
			return new String(bytes(), StandardCharsets.UTF_8);
		}
	}

	/** Reads one whole message from a stream. */
	public static byte[] read(DataInputStream in) throws IOException {
		int length = in.readInt();
		byte[] message = new byte[length];
		message[0] = (byte) (length >>> 24);
		message[1] = (byte) (length >>> 16);
		message[2] = (byte) (length >>> 8);
		message[3] = (byte) length;
		in.readFully(message, 4, length - 4);
		return message;
	}
}
