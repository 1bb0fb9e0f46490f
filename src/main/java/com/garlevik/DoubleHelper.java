/*
 * Converts a double to eight bytes and back. getBytes writes the bits from Double.doubleToLongBits
 * lowest byte first; getDouble rebuilds the long from two four-byte halves read with
 * IntegerHelper.getInt.
 */
package com.garlevik;

/**
 * <p>Double与Bytes之转换帮助类</p>
 * 
 */
public class DoubleHelper {
	public static double getDouble(byte[] data) {
		int num1 = IntegerHelper.getInt(data[0], data[1], data[2], data[3]);
		int num2 = IntegerHelper.getInt(data[4], data[5], data[6], data[7]);

		// The sign bit is taken from num2 and cleared from the bits, then applied by negating the
		// result; adding 0x100000000 to a negative num1 restores its unsigned value, so -1 becomes
		// 4294967295.
		boolean negative = (num2 & 0x80000000) != 0;
		long val = (num2 & 0x7fffffff) * 0x100000000L + (num1 < 0 ? (0x100000000L + num1) : num1);

		double value = Double.longBitsToDouble(val);
		if (negative)
			value = -value;

		return value;

	}

	public static byte[] getBytes(double value) {
		byte[] target = new byte[8];

		long val = Double.doubleToLongBits(value);
		target[0] = (byte) (val & 0xff);
		target[1] = (byte) ((val & 0xff00) >> 8);
		target[2] = (byte) ((val & 0xff0000) >> 16);
		target[3] = (byte) ((val & 0xff000000) >> 24);
		target[4] = (byte) ((val & 0xff00000000L) >> 32);
		target[5] = (byte) ((val & 0xff0000000000L) >> 40);
		target[6] = (byte) ((val & 0xff000000000000L) >> 48);
		target[7] = (byte) ((val & 0xff00000000000000L) >> 56);

		return target;
	}

}
