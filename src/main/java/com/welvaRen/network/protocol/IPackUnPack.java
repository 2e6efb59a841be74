/*
 * Common shape of the protocol structs: Pack yields the bytes to send, and UnPack fills the fields
 * from an answer.
 */
package com.welvaRen.network.protocol;

public interface IPackUnPack
{
	public byte[] Pack();
	public int UnPack(byte[] buffer);
}
