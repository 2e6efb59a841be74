/*
 * Stand-in for the SDK's log server. It reads TLogInfo packets (0, the packet's size in 2 bytes,
 * log id, game id and log type in 4 bytes each, the data, 0xFF), keeps each whole packet, and
 * acknowledges it with a 12-byte reply in the same layout: 0, size 12, the log id, the result
 * (0 kept, 1 a packet without its 0xFF end), 0xFF. With answering off it keeps but never replies.
 */
package stubs.servers;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogServer extends TcpServer {
	public final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());
	private final boolean answering;

	public LogServer(int port, boolean answering) throws IOException {
		super(port);
		this.answering = answering;
	}

	@Override
	protected void serve(DataInputStream in, OutputStream out) throws IOException {
		while (true) {
			byte flag = in.readByte();
			int size = in.readUnsignedShort();
			byte[] packet = new byte[size];
			packet[0] = flag;
			packet[1] = (byte) (size >> 8);
			packet[2] = (byte) size;
			in.readFully(packet, 3, size - 3);
			received.add(packet);
			if (answering) {
				ByteBuffer reply = ByteBuffer.allocate(12);
				reply.put((byte) 0).putShort((short) 12).put(packet, 3, 4);
				reply.putInt(packet[size - 1] == (byte) 0xFF ? 0 : 1).put((byte) 0xFF);
				out.write(reply.array());
				out.flush();
			}
		}
	}
}
