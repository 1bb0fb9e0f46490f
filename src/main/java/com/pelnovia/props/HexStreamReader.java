/*
 * Decodes a hex string into bytes and reads named, tagged values from them one after another. Each
 * public read takes a 1-byte name length and that name, which is discarded, then a tag that picks
 * how the value is read. All reads share one stream position, so calls must follow the order of
 * the encoded fields.
 */
package com.pelnovia.props;

import com.garlevik.IntegerHelper;
import com.torvemex.util.StringHelper2;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

public class HexStreamReader
{
	private ByteArrayInputStream stream = null;
	
	public HexStreamReader(String sProp)
		throws Exception
	{
		setOtherProp(sProp);
	}
	
	
	public void setOtherProp(String sProp)
		throws Exception
	{
		if (sProp != null && sProp.length() > 0)
		{
			byte[] bs = StringHelper2.decodeHex(sProp);
			stream = new ByteArrayInputStream(bs);
			// Closing a ByteArrayInputStream has no effect, so later reads still work.
			stream.close();
		}
	}

	
	private int readByte()
	{
		// At end of data this gives 0 rather than -1, so a tag read there matches none of the
		// known tags.
		if (stream.available() <= 0)
			return 0;
		return stream.read();
	}

	
	private int readNumber(int numberSize)
		throws Exception
	{
		if (numberSize == 1)
			return stream.read();
		if (numberSize == 2)
		{
			byte[] bs = new byte[2];
			stream.read(bs);
			return IntegerHelper.getInt(bs);
		}
		if (numberSize == 4)
		{
			byte[] bs = new byte[4];
			stream.read(bs);
			return IntegerHelper.getInt(bs);
		}
		// Sizes other than 1, 2 or 4 give -1.
		return -1;
	}
	
	
	private String readTaggedString()
		throws Exception
	{
		int tag = readByte();
		String s = null;
		// Tags 18 and 20 are not read here and throw; tags other than 6 or 12 read a zero length
		// and yield an empty string.
		if (tag != 18 && tag != 20)
		{
			// tag 6 carries a 1-byte length, tag 12 a 4-byte length
			int length = 0;
			if (tag == 6)
				length = readNumber(1);
			else if (tag == 12)
				length = readNumber(4);
			s = readUtf8(length);
		}
		else
			throw new Exception("read data Error!");
		return s;
	}
	
	
	private String readUtf8(int numberSize)
		throws Exception
	{
		// A negative length, such as -1 from reading at end of data, throws here.
		if (numberSize < 0 || numberSize > stream.available())
			throw new Exception("read data Error!");
		byte[] bs = new byte[numberSize];
		stream.read(bs);
		return new String(bs, "UTF-8");
	}
	
	
	public int readInteger()
		throws Exception
	{
		int nameLength = readNumber(1);
		readUtf8(nameLength);
		int tag = readByte();
		// Tags 2, 3 and 4 hold 1-, 2- and 4-byte numbers; any other tag gives -1.
		if (tag == 2)
			return readNumber(1);
		if (tag == 3)
			return readNumber(2);
		if (tag == 4)
			return readNumber(4);
		return -1;
	}
	
	
	public String readString()
		throws Exception
	{
		int nameLength = readNumber(1);
		readUtf8(nameLength);
		return readTaggedString();
	}
	
	
	public String[] readCollection()
		throws Exception
	{
		List<String> list = new ArrayList<String>();
		int nameLength = readNumber(1);
		readUtf8(nameLength);
		int tag = readByte();
		// Tag 1 opens a list in which each element follows a 1 marker and is followed by one
		// skipped byte. For example, bytes 1, 1, string, x, 0 give one element.
		if (tag == 1)
		{
			tag = readByte();
			while (tag == 1)
			{
				list.add(readTaggedString());
				readByte();
				tag = readByte();
			}
		}
		else
			readByte();
		String[] strings = new String[list.size()];
		list.toArray(strings);
		return strings;
	}
}
