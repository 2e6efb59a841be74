/*
 * Backs the framing of network messages: writers append at the end and grow the array, while
 * readers move a separate position. m_length counts the valid bytes, which may be fewer than the
 * array holds. The static helpers write ints, shorts and longs most significant byte first into
 * plain arrays for building requests.
 */
package com.welvaRen.network;

/**
 * A growing byte buffer read and written big-endian. Writes append at the end; reads go on from
 * the position.
 */
public class AJBufferStream {
	public int m_length = 0;
	private byte[] m_buffer = new byte[64];
	private int m_position = 0;

	public void SetPosition(int position) {
		m_position = position;
	}

	public short ReadShort() {
		// Masking with 0xff stops sign extension; bytes 0x01 0xF4 give 500.
		short value = (short) (((m_buffer[m_position] & 0xff) << 8) | (m_buffer[m_position + 1] & 0xff));
		m_position += 2;
		return value;
	}

	public int ReadInt() {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			// Shifts in one byte at a time, high byte first; bytes 00 00 01 00 give 256.
			value = (value << 8) | (m_buffer[m_position + i] & 0xff);
		}
		m_position += 4;
		return value;
	}

	/**
	 * Copies length bytes from position from into dest, and goes on after them.
	 */
	public void ReadBytes(byte[] dest, int from, int length) {
		System.arraycopy(m_buffer, from, dest, 0, length);
		m_position = from + length;
	}

	/**
	 * Copies length bytes from the position into dest at destPosition.
	 */
	public void ReadBytesTo(AJBufferStream dest, int destPosition, int length) {
		dest.Reserve(destPosition + length);
		System.arraycopy(m_buffer, m_position, dest.m_buffer, destPosition, length);
		// m_length only grows, so writing inside existing data keeps later bytes counted.
		dest.m_length = Math.max(dest.m_length, destPosition + length);
		m_position += length;
	}

	/**
	 * Appends bytes from offset on.
	 */
	public void WriteBytes(byte[] bytes, int offset) {
		int length = bytes.length - offset;
		Reserve(m_length + length);
		System.arraycopy(bytes, offset, m_buffer, m_length, length);
		m_length += length;
	}

	private void Reserve(int size) {
		if (size > m_buffer.length) {
			// Growth at least doubles, so many small appends copy rarely; a 64-byte buffer needing
			// 70 grows to 128.
			byte[] bigger = new byte[Math.max(size, m_buffer.length * 2)];
			System.arraycopy(m_buffer, 0, bigger, 0, m_length);
			m_buffer = bigger;
		}
	}

	public static byte[] int2Byte(int value) {
		byte[] bytes = new byte[4];
		int2Byte(value, bytes, 0);
		return bytes;
	}

	public static void int2Byte(int value, byte[] dest, int offset) {
		for (int i = 0; i < 4; i++) {
			// The unsigned shift takes byte i from the top: 24, 16, 8, then 0 bits.
			dest[offset + i] = (byte) (value >>> (24 - 8 * i));
		}
	}

	public static void short2Byte(short value, byte[] dest, int offset) {
		dest[offset] = (byte) (value >>> 8);
		dest[offset + 1] = (byte) value;
	}

	public static byte[] long2Byte(long value) {
		byte[] bytes = new byte[8];
		long2Byte(value, bytes, 0);
		return bytes;
	}

	public static void long2Byte(long value, byte[] dest, int offset) {
		for (int i = 0; i < 8; i++) {
			dest[offset + i] = (byte) (value >>> (56 - 8 * i));
		}
	}

	public static void WriteBytesToBytes(byte[] src, int srcOffset, byte[] dest, int destOffset, int length) {
		System.arraycopy(src, srcOffset, dest, destOffset, length);
	}
}
