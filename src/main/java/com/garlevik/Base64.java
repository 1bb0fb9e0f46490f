package com.garlevik;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

/**
 * Base64 with the options its callers pass: DECODE (0), ENCODE (1) and DONT_BREAK_LINES (8).
 * Without DONT_BREAK_LINES encoded text is broken into lines of 76 characters by "\n". Decoding
 * skips white space and line breaks.
 */
public class Base64 {
	public static final int DECODE = 0;

	public static final int ENCODE = 1;

	public static final int DONT_BREAK_LINES = 8;

	private static java.util.Base64.Encoder encoder(int options) {
		return (options & DONT_BREAK_LINES) != 0 ? java.util.Base64.getEncoder()
				: java.util.Base64.getMimeEncoder(76, new byte[] { '\n' });
	}

	public static String encodeBytes(byte[] source) {
		return encodeBytes(source, 0);
	}

	public static String encodeBytes(byte[] source, int options) {
		return encoder(options).encodeToString(source);
	}

	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}

	/**
	 * Reads the decoded bytes of the Base64 text of the stream it wraps.
	 */
	public static class InputStream extends FilterInputStream {
		public InputStream(java.io.InputStream in) {
			super(java.util.Base64.getMimeDecoder().wrap(in));
		}
	}

	/**
	 * Encodes the bytes written to it (ENCODE), or decodes the Base64 text written to it (DECODE);
	 * when encoding, close() writes the last group and its padding.
	 */
	public static class OutputStream extends FilterOutputStream {
		private final boolean encode;

		private final byte[] quad = new byte[4];

		private int count = 0;

		public OutputStream(java.io.OutputStream out, int options) {
			super((options & ENCODE) != 0 ? encoder(options).wrap(out) : out);
			encode = (options & ENCODE) != 0;
		}

		public void write(int b) throws IOException {
			if (encode) {
				out.write(b);
				return;
			}
			if ((b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9') || b == '+'
					|| b == '/' || b == '=') {
				quad[count++] = (byte) b;
				if (count == 4) {
					count = 0;
					try {
						out.write(java.util.Base64.getDecoder().decode(quad));
					} catch (IllegalArgumentException e) {
						throw new IOException(e.getMessage());
					}
				}
			}
		}

		public void write(byte[] b, int off, int len) throws IOException {
			if (encode)
				out.write(b, off, len);
			else
				for (int i = off; i < off + len; i++)
					write(b[i]);
		}
	}
}
