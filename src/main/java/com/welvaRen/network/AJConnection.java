/*
 * Base for connections that each own one AJSocketService on its own thread; Open replaces it,
 * Close stops and forgets it, so IsOpen only tells whether one exists.
 */
package com.welvaRen.network;

/**
 * A connection run by an AJSocketService whose messages each start with their length (4 bytes,
 * counting itself): the sign-in, platform and config connections.
 */
public abstract class AJConnection implements AJSocketServiceDelegate {
	protected AJSocketService m_socketService = null;

	public void Open(String host, int port) {
		m_socketService = new AJSocketService();
		m_socketService.SetDelegate(this);
		m_socketService.ConnectWithServer(host, port);
		new Thread(m_socketService).start();
	}

	public boolean IsOpen() {
		return m_socketService != null;
	}

	public void Close() {
		if (m_socketService != null) {
			m_socketService.SetExit();
			m_socketService = null;
		}
	}

	/**
	 * Cuts the messages that have wholly arrived; returns how many bytes they took.
	 */
	public int PackRecvData(int recvLen, AJBufferStream recvBuf, AJSocketDelegate delegate) {
		int used = 0;
		// Loops while a length header is present; with 10 bytes received and a first length of 6,
		// one 6-byte message is cut, 4 bytes remain, and a second is cut only if its length is at
		// most 4.
		while (recvLen - used >= 4) {
			recvBuf.SetPosition(used);
			int length = recvBuf.ReadInt();
			if (recvLen - used < length) {
				break;
			}
			AJBufferStream message = new AJBufferStream();
			recvBuf.SetPosition(used);
			// The copy includes the 4-byte length header.
			recvBuf.ReadBytesTo(message, 0, length);
			delegate.RecvProtocol(message);
			used += length;
		}
		return used;
	}
}
