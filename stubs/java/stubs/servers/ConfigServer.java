/*
 * Stand-in for the SDK's config server. Request (16 bytes): length, command 1, game id, config
 * version, 2 zero bytes. Reply: length (int), command (short), game id, config version (ints),
 * result (short), then the size of the dynamic-config XML (short) at 16 and the XML from 18.
 * It serves the XML it was started with; a request of another command is answered with result 1
 * and no XML.
 */
package stubs.servers;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class ConfigServer extends TcpServer {
	private final byte[] config;

	public ConfigServer(int port, String dynamicConfigXml) throws IOException {
		super(port);
		config = dynamicConfigXml.getBytes(StandardCharsets.UTF_8);
	}

	@Override
	protected void serve(DataInputStream in, OutputStream out) throws IOException {
		while (true) {
			int length = in.readInt();
			short command = in.readShort();
			int gameId = in.readInt();
			int version = in.readInt();
			in.readFully(new byte[length - 14]);
			byte[] body = command == 1 ? config : new byte[0];
			ByteBuffer reply = ByteBuffer.allocate(18 + body.length);
			reply.putInt(18 + body.length).putShort(command).putInt(gameId).putInt(version);
			reply.putShort((short) (command == 1 ? 0 : 1)).putShort((short) body.length).put(body);
			out.write(reply.array());
			out.flush();
		}
	}
}
