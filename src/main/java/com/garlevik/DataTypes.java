/*
 * Integer codes naming SQL variable types; the codes are not contiguous, and varString at 256 sits
 * apart from the small codes.
 */
package com.garlevik;

/**
 * <p>SQL变量类型定义</p>
 */
public final class DataTypes {
    public static final int varEmpty =0;
    public static final int varNull =1;
    public static final int varInteger =3;
    public static final int varDouble =5;
    public static final int varDate =7;
    public static final int varBoolean =11;
    public static final int varVariant =12;
    public static final int varUnknown =13;
    public static final int varString =256;



}
