/*
 * Reads and writes strings, ints, shorts, booleans and doubles as raw bytes, with one overload for
 * InputStream/OutputStream and a matching one for RandomAccessFile, so both produce the same
 * layout. Integers are the four bytes from IntegerHelper.getFourBytes, shorts the two from
 * getTwoBytes, doubles the eight from DoubleHelper.getBytes, and booleans a full four-byte integer
 * of 1 or 0. A string is a four-byte byte count followed by the bytes from
 * StringHelper.getUnicodeBytes. Nothing in the bytes marks a field's type, so a reader must call
 * the read methods in exactly the order and types the writer used.
 */
package com.garlevik;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * <p>以二进制读写字符串的工具类</p>
 * 
 */
public final class BinIOHelper {
	 public static void writeString(OutputStream outStream,String value) throws Exception {
		 // Null and empty both write a count of 0, so readString returns "" for either and the
		 // difference is lost.
		 if ((value != null) && (value.length() > 0)) {
			 byte[] strb = StringHelper.getUnicodeBytes(value);
			 int count = strb.length;
			 // The prefix is the byte count, not the character count; readString halves it, so a
			 // count of 6 is read back as 3 characters.
			 writeInteger(outStream,count);
			 outStream.write(strb);
		 }else {
			 writeInteger(outStream,0);
		 }
	 }
	 
	 public static String readString(InputStream inStream) throws Exception {
		 int len = readInteger(inStream);
		 // A zero or negative count reads no body bytes and yields "", leaving the stream just
		 // past the four-byte prefix.
		 if (len > 0) {
			 byte[] b = new byte[len];
			 inStream.readNBytes(b, 0, b.length);
			 // len / 2 is passed as the character count, two bytes per character; an odd count
			 // rounds down.
			 return StringHelper.getUnicodeString(b,len / 2,0);
		 }else {
			 return "";
		 }
	 }
	 
	 
	 public static void writeString(RandomAccessFile outStream,String value) throws Exception {
		 if ((value != null) && (value.length() > 0)) {
			 byte[] strb = StringHelper.getUnicodeBytes(value);
			 int count = strb.length;
			 writeInteger(outStream,count);
			 outStream.write(strb);
		 }else {
			 writeInteger(outStream,0);
		 }
	 }
	 
	 public static String readString(RandomAccessFile inStream) throws Exception {
		 int len = readInteger(inStream);
		 if (len > 0) {
			 byte[] b = new byte[len];
			 inStream.read(b);
			 return StringHelper.getUnicodeString(b,len / 2,0);
		 }else {
			 return "";
		 }
	 }
	 
	 
	 public static void writeInteger(OutputStream outStream,int value) throws Exception {
		 byte[] intb = IntegerHelper.getFourBytes(value);
		 outStream.write(intb);
	 }
	 
	 
	 public static void writeInteger(RandomAccessFile outStream,int value) throws Exception {
		 byte[] intb = IntegerHelper.getFourBytes(value);
		 outStream.write(intb);
	 }
	 
	 
	 public static int readInteger(InputStream inStream) throws Exception {
		 byte[] b = new byte[4];
		 inStream.readNBytes(b, 0, b.length);
		 return IntegerHelper.getInt(b);
	 }
	 
	 
	 public static int readInteger(RandomAccessFile inStream) throws Exception {
		 byte[] b = new byte[4];
		 inStream.read(b);
		 return IntegerHelper.getInt(b);
	 }
	 
	 
	 public static void writeShort(OutputStream outStream,int value) throws Exception {
		 byte[] shortb = IntegerHelper.getTwoBytes(value);
		 outStream.write(shortb);
	 }
	 
	 
	 public static void writeShort(RandomAccessFile outStream,int value) throws Exception {
		 byte[] shortb = IntegerHelper.getTwoBytes(value);
		 outStream.write(shortb);
	 }
	 
	 
	 public static int readShort(InputStream inStream) throws Exception {
		 byte[] b = new byte[2];
		 inStream.readNBytes(b, 0, b.length);
		 // The same IntegerHelper.getInt(byte[]) used for four-byte integers is given the two-byte
		 // array here.
		 return IntegerHelper.getInt(b);
	 }
	 
	 
	 public static int readShort(RandomAccessFile inStream) throws Exception {
		 byte[] b = new byte[2];
		 inStream.read(b);
		 return IntegerHelper.getInt(b);
	 }
	 
	 
	 public static void writeBoolean(OutputStream outStream, boolean value) throws Exception {
		 int newvalue = 0;
		 if (value)
			 newvalue = 1;
		 // A boolean takes four bytes in the stream, not one, so it must be read back with
		 // readBoolean or readInteger.
		 writeInteger(outStream,newvalue);
	 }
	 
	 public static void writeBoolean(RandomAccessFile outStream, boolean value) throws Exception {
		 int newvalue = 0;
		 if (value)
			 newvalue = 1;
		 writeInteger(outStream,newvalue);
	 }
	 
	 public static boolean readBoolean(InputStream inStream) throws Exception {
		 int value = readInteger(inStream);
		 // Only exactly 1 reads as true; 0 and any other value, such as 2 or -1, read as false.
		 if (value == 1)
			 return true;
		 else 
			 return false;
	 }
	 
	 public static boolean readBoolean(RandomAccessFile inStream) throws Exception {
		 int value = readInteger(inStream);
		 if (value == 1)
			 return true;
		 else 
			 return false;
	 }
	 
	 public static void writeDouble(OutputStream outStream,double value) throws Exception {
		 byte[] doubleb = DoubleHelper.getBytes(value);
		 outStream.write(doubleb);
	 }
	 
	 
	 public static void writeDouble(RandomAccessFile outStream,double value) throws Exception {
		 byte[] doubleb = DoubleHelper.getBytes(value);
		 outStream.write(doubleb);
	 }
	 
	 
	 public static double readDouble(InputStream inStream) throws Exception {
		 byte[] b = new byte[8];
		 inStream.readNBytes(b, 0, b.length);
		 return DoubleHelper.getDouble(b);
	 }
	 
	 
	 public static double readDouble(RandomAccessFile inStream) throws Exception {
		 byte[] b = new byte[8];
		 inStream.read(b);
		 return DoubleHelper.getDouble(b);
	 }

}
