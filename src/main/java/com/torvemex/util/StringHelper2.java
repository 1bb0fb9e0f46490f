/*
 * Static helpers for resizing arrays, a byte XOR transform, escaping and replacing text, re-coding
 * charsets, hex conversion, scanning SQL for parameter names, and finding numbered data files. The
 * methods share no fields; apart from returnDataFileName, which reads AppConfig and the file
 * system, each works only on its arguments. The two SQL scanners run the same state machine: 0
 * plain text, 1 a name after ':', 2 a double-quoted name after ':', and 3 a double-quoted literal.
 * getParameterNameInString pulls out one name and cuts the consumed text off the caller's buffer
 * through delete, while getMappingParamsNamesSql collects every name in one pass.
 */
package com.torvemex.util;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.Vector;

public class StringHelper2 {

/**
 * 
 * @param src
 * @param newArrayLen
 * @return Object 根据实际的数据对象生成新的数据对象
 */
	public static Object expandArray(Object src, int newArrayLen) {
		// Returns a new array of the same component type and length newArrayLen, holding min(old,
		// new) leading elements; the rest keep default values. For example, int[]{1,2,3} with 5
		// gives {1,2,3,0,0}, and with 2 gives {1,2}. A non-array argument yields null, and a
		// negative length makes Array.newInstance throw.
		if (src == null)
			return null;
		Object obj = null;
		Class c = src.getClass();
		boolean ia = c.isArray();
		if (ia) {
			int newArrayLenOld = Array.getLength(src);
			if (newArrayLenOld >= newArrayLen) {
				Class cl = c.getComponentType();
				obj = Array.newInstance(cl, newArrayLen);
				System.arraycopy(src, 0, obj, 0, newArrayLen);
			} else {
				Class cl = c.getComponentType();
				obj = Array.newInstance(cl, newArrayLen);
				System.arraycopy(src, 0, obj, 0, newArrayLenOld);
			}
		} // end-if(ia)
		return obj;
	}

	/**
	 * 
	 * @param in -
	 *            原始数据
	 * @param out -
	 *            outputstream
	 * @param password -
	 *            保密用户自行设定
	 * @return void
	 */
	public static void EncryptData(InputStream in, OutputStream out,
								   int password) {
		// Works in chunks of up to 1024 bytes and transforms only the nReadLen bytes actually
		// read. A read or write error is printed and ends the loop. Neither stream is closed here,
		// so the caller owns both.
		byte[] inBuf = new byte[1024];
		try {
			int nInBufLen = 0;

			while ((nInBufLen = in.read(inBuf)) != -1) {
				byte[] b = EncryptData(inBuf, nInBufLen, password);
				out.write(b);
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * 
	 * @param inBuf -
	 *            原始数据
	 * @param nInBufLen -
	 *            inBuf的长度
	 * @param password -
	 *            保密用户自行设定
	 * @return byte[]
	 */
	public static byte[] EncryptData(byte[] inBuf, long nInBufLen,
									 int password) {
		byte[] original = new byte[(int) nInBufLen];
		try {
			// Only the high byte of the low 16 bits of password is used as the key. For 0x1234,
			// each byte is XORed with 0x12. Passwords whose high byte is 0, such as 255, fall back
			// to the fixed value. XOR is its own inverse, so running the same password over the
			// output restores the input.
			short s = new Integer(password).shortValue();
			if (s >> 8 == 0) {
				s = 7117;
			}
			int k = 0, j = 0, i = 0;
			// j and k both track i, so output byte i is input byte i XOR the key. If nInBufLen
			// exceeds inBuf.length, the index exception is printed and the partly filled array is
			// returned.
			for (i = 0; i < nInBufLen; i++) {
				original[j] = inBuf[k];
				original[j++] ^= s >> 8;
				k++;
				if (k >= nInBufLen)
					break;
			}
			return original;
		} catch (Exception e) {
			System.out.println(e);
		}
		return original;
	}

	/**
	 * 
	 * @param inBuf -
	 *            原始数据
	 * @param password -
	 *            保密用户自行设定
	 * @return byte[]
	 */
	public static byte[] EncryptData(byte[] inBuf, int password) {
		long nInBufLen = inBuf.length;
		return EncryptData(inBuf, nInBufLen, password);
	}

    /**
     * 
     * @param s String
     * @return String
     */
    public static String ChangeStringToWindows(String s) {
        String ret = "";
        if (s == null || s.length() <= 0)
            return ret;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Each listed character becomes a decimal numeric reference. '<' gives "&#60;" and
            // '\n' gives "&#10;".
            switch (c) {
            case '<':
            case '>':
            case '&':
            case '"':
            case '\n':
            case '\r':
                sb.append("&#" + Integer.toString(c) + ";");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 
     * @param sql StringBuffer in string
     * @param buffer StringBuffer
     * @return String
     */
    public static String getParameterNameInString(StringBuffer sql,
                                                  StringBuffer buffer) {
        if (sql == null)
            return null;
        // On return, buffer holds the text before the ':' with the quotes of literals removed, and
        // sql has lost everything up to the end of the name. For sql "a=:id and b", buffer becomes
        // "a=", "id" is returned and sql becomes " and b". If there is no ':' outside a literal,
        // the result is null.
        int PS_Status = 0;
        int length = sql.length();
        StringBuffer buf = new StringBuffer();
        buffer.setLength(0);
        int qPos = 0;
        for (int j = 0; j < length; j++) {
            char ch = sql.charAt(j);
            switch (PS_Status) {
            case 0:
                if (ch == ':') {
                    PS_Status = 1;
                    buf.setLength(0);
                    break;
                }
                if (ch == '"') {
                    // Remembers where the literal's text starts in buffer. This lets an empty
                    // literal, or one left open at the end, be marked with a single '"'.
                    qPos = buffer.length();
                    PS_Status = 3;
                    break;
                }
                buffer.append(ch);
                break;
            case 1:
                if (ch == '"') {
                    PS_Status = 2;
                    break;
                }
                if (!Character.isLetterOrDigit(ch) && ch != '_') {
                    // The name ends before this character, so it stays at the front of sql.
                    delete(sql, j);
                    return buf.toString();
                }
                buf.append(ch);
                break;
            case 2:
                if (ch == '"') {
                    // j + 1 also drops the closing quote of a quoted name.
                    delete(sql, j + 1);
                    return buf.toString();
                }
                buf.append(ch);
                break;
            case 3:
                if (ch == '"') {
                    if (qPos == buffer.length())
                        buffer.append('"');
                    PS_Status = 0;
                    break;
                }
                buffer.append(ch);
                break;
            }
        }
        // A name that runs to the end of sql consumes all of it.
        if (PS_Status == 1) {
            delete(sql, length);
            return buf.toString();
        }
        if (PS_Status == 3)
            buffer.insert(qPos, '"');
        return null;
    }

    /**
     * 
     * @param str String
     * @return Vector
     */
    public static Vector getMappingParamsNamesSql(String str) {
        Vector v = new Vector(10);
        if (str == null || str.trim().length() == 0)
            return v;
        // buf is cleared at each ':', so text gathered in states 0 and 3 never reaches v. A ':'
        // inside a double-quoted literal therefore starts no name. Single quotes are not special.
        int PS_Status = 0;
        StringBuffer buf = new StringBuffer();
        int i = 0, len = str.length();
        char c;
        while (i < len) {
            c = str.charAt(i);
            switch (PS_Status) {
            case 0:
                if (c == ':') {
                    PS_Status = 1;
                    buf.setLength(0);
                }
                else if (c == '"') {
                    PS_Status = 3;
                }
                else {
                    buf.append(c);
                }
                break;
            case 1:
                if (c == '"') {
                    PS_Status = 2;
                    break;
                }
                // A ':' followed directly by a non-name character adds an empty string.
                if (!Character.isLetterOrDigit(c) && c != '_') {
                    PS_Status = 0;
                    v.addElement(buf.toString());
                    i--; //从新检测这个字符
                    break;
                }
                buf.append(c);
                break;
            case 2:
                if (c == '"') {
                    PS_Status = 0;
                    v.addElement(buf.toString());
                    break;
                }
                buf.append(c);
                break;
            case 3:
                if (c == '"') {
                    PS_Status = 0;
                    break;
                }
                buf.append(c);
                break;
            }
            i++;
        }
        // A name that is still open at the end is kept. An unclosed literal adds nothing.
        if (PS_Status != 0 && PS_Status != 3)
            v.addElement(buf.toString());
        return v;
    }

    /**
     * 
     * @param sb StringBuffer
     * @param sp int
     */
    public static void delete(StringBuffer sb, int sp) {
        String tempStr = sb.toString();
        // sp equal to the length empties sb, and a larger sp makes substring throw. The content is
        // rebuilt in place so that the caller's reference sees the change.
        tempStr = tempStr.substring(sp);
        sb.setLength(0);
        int l = tempStr.length();
        for (int i = 0; i < l; i++)
            sb.append(tempStr.charAt(i));
        tempStr = null;
    }

    /**
     * 
     * @param oldStr String
     * @param sourceEncoding String
     * @param targetEncoding String
     * @return String
     */
    public static String CodeTran(String oldStr, String sourceEncoding,
                                  String targetEncoding) {
        if (oldStr == null)
            return oldStr;
        byte[] byteTemp;
        String returnStr;
        if (targetEncoding == null || targetEncoding.length() <= 0)
            return oldStr;
        try {
            // An empty source name uses the platform default charset. The bytes are then read back
            // as targetEncoding.
            if (sourceEncoding == null || sourceEncoding.length() <= 0)
                byteTemp = oldStr.getBytes();
            else
                byteTemp = oldStr.getBytes(sourceEncoding);
            returnStr = new String(byteTemp, targetEncoding);
            return returnStr;
        }
        catch (Exception ex) {
            // An unknown charset name, or any other failure, returns the input unchanged.
            return oldStr;
        }
    }

    /**
     * 
     * @param text String
     * @param oldPart String
     * @param newPart String
     * @return String
     */
    public static String replaceString(String text, String oldPart,
                                       String newPart) {
        int start, len = 0;
        StringBuffer returnStr = null;
        // an empty part to replace is found nowhere: the text comes back as it is
        if (text == null || oldPart.length() == 0)
            return text;
        else
            len = text.length();
        returnStr = new StringBuffer(len * 4);
        // Non-overlapping matches are replaced from left to right. For example, "aaa" with "aa"
        // and "b" gives "ba". A null or empty newPart deletes each match.
        while ( (start = text.indexOf(oldPart)) >= 0) {
            returnStr.append(text.substring(0, start));
            if (newPart != null && newPart.length() > 0) {
                returnStr.append(newPart);
            }
            text = text.substring(start + oldPart.length());
        }
        returnStr.append(text);
        return returnStr.toString();
    }

    /**
     * 
     * @param path String
     * @return String
     */
    public static String getAbstractPath(String path) {
        if (path != null) {
            // Adds one trailing separator only when it is absent. On a '/' system, "tmp" becomes
            // "tmp/". null passes through.
            if (!path.endsWith(File.separator))
                path = path + File.separator;
        }
        return path;
    }

	public static final String encodeHex(byte[] digest) {
		StringBuffer buffer = new StringBuffer(digest.length * 2);
		for (int i = 0; i < digest.length; i++) {
			// Pads values below 16 so that every byte gives exactly two lowercase digits. Byte 10
			// gives "0a" and byte -1 gives "ff".
			if ((digest[i] & 0x0ff) < 0x10) {
				buffer.append("0");
			}
			buffer.append(Long.toString(digest[i] & 0x0ff, 16));
		}
		return buffer.toString();
	}

	public static final byte[] decodeHex(String hex) {
		char[] chars = hex.toCharArray();
		byte[] bytes = new byte[chars.length / 2];
		int byteCount = 0;
		// Reads two characters per byte. For "4f", (4 << 4) | 15 = 79. An odd-length string makes
		// chars[i + 1] throw.
		for (int i = 0; i < chars.length; i += 2) {
			byte newByte = 0x00;
			newByte |= hexDigitValue(chars[i]);
			newByte <<= 4;
			newByte |= hexDigitValue(chars[i + 1]);
			bytes[byteCount] = newByte;
			byteCount++;
		}
		return bytes;
	}

	private static final byte hexDigitValue(char ch) {
		switch (ch) {
		case '0':
			return 0;
		case '1':
			return 1;
		case '2':
			return 2;
		case '3':
			return 3;
		case '4':
			return 4;
		case '5':
			return 5;
		case '6':
			return 6;
		case '7':
			return 7;
		case '8':
			return 8;
		case '9':
			return 9;
		case 'a':
		case 'A':
			return 10;
		case 'b':
		case 'B':
			return 11;
		case 'c':
		case 'C':
			return 12;
		case 'd':
		case 'D':
			return 13;
		case 'e':
		case 'E':
			return 14;
		case 'f':
		case 'F':
			return 15;
		// Any non-hex character counts as 0 rather than causing an error.
		default:
			return 0;
		}
	}

    /**
     * 
     * @param sdata String
     * @return boolean
     */
    public static boolean checkDataEnd(String sdata) {
        boolean isEnd = false;

        if (sdata == null || sdata.length() <= 0)
            return isEnd;
        // Only a ".end" suffix counts; null and empty input give false.
        isEnd = sdata.endsWith(".end");
        return isEnd;
    }

    /**
     * 
     * @param filename String
     * @param fileNo int
     * @return String
     */
    public static String returnDataFileName(String filename, int fileNo) {
        String data_filename = "";
        File f = null;
        if (filename == null || filename.length() < 0) {
            return null;
        }
        int num = fileNo;
        // The search starts at fileNo, raised to 1 if it is lower. For each number,
        // "<prefix><filename>_<n>.data" is tried before "_<n>.end", and the first path that exists
        // is returned.
        if (num < 1 )
            num = 1;
        // The two AppConfig values and filename are joined with no separator added between them.
        String stmp = AppConfig.Max_REAL__WEB_PATH + AppConfig.Max_TEMP_HOME + filename +
                      "_";
        do {
            data_filename = stmp + num + ".data";
            f = new File(data_filename);
            if (f.exists())
                return data_filename;
            data_filename = stmp + num + ".end";
            f = new File(data_filename);
            if (f.exists())
                return data_filename;
			// The search stops after number 1000 has been checked, or after the first number if
			// fileNo is above 999, and then returns null.
			if (num > 999)
				break;
            num++;
		} while (true);
		return null;
	}

	public static void main(String[] args) {

		// The quotes here are single quotes, so both names are found and "viewBeginDate" and
		// "viewEndDate" are printed.
		java.util.Vector vs = getMappingParamsNamesSql("data >= ':viewBeginDate' and data <= ':viewEndDate'");

		for (int j = 0; j < vs.size(); j++) {
			System.out.println("==========>" + vs.get(j));
		}
	}

}
