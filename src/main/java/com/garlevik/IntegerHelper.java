/*
 * Converts between ints and byte arrays; getTwoBytes and getFourBytes pair with the getShort and
 * getInt readers.
 */
package com.garlevik;

/**
 * Integers as little-endian bytes (lowest byte first); two-byte values are signed.
 */
public class IntegerHelper {
	public static int getInt(byte[] b) {
		// Any length other than 2 reads the first four bytes, so shorter arrays fail; bytes FF FF
		// read as -1.
		if (b.length == 2)
			return getShort(b[0], b[1]);
		return getInt(b[0], b[1], b[2], b[3]);
	}

	public static int getInt(byte b0, byte b1, byte b2, byte b3) {
		return (b0 & 0xff) | ((b1 & 0xff) << 8) | ((b2 & 0xff) << 16) | ((b3 & 0xff) << 24);
	}

	public static int getShort(byte b0, byte b1) {
		return (short) ((b0 & 0xff) | ((b1 & 0xff) << 8));
	}

	public static byte[] getFourBytes(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	public static byte[] getTwoBytes(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8) };
	}
}
