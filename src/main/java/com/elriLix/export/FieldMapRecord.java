/*
 * Stores one record's field values under case-insensitive keys and writes them, in the order of
 * the metadata's field keys, as newline-separated UTF-8 bytes. Callers fill values with
 * setFieldValue, toRecordBytes serialises them, and clear empties the map so the object can be
 * reused.
 */
package com.elriLix.export;

import com.garlevik.Base64;
import com.calvevio.datasource.MaxDataSourceFieldFace;
import com.calvevio.datasource.MaxDataSourceRecordFace;
import com.components.util.FieldMap;

import java.util.Iterator;

public class FieldMapRecord implements MaxDataSourceRecordFace
{
 protected CubeSourceMetaData maxMetadata = null;//元数据
 private FieldMap fieldValues = new FieldMap();//字段值
 private boolean hexEncoded = false;//是否使用十六进制编码
 /**
  * Null or empty names are ignored. The key is the Base64 of the lowercased UTF-8 name, so Name
  * and NAME share one slot; if encoding throws, the plain lowercased name is the key.
  */
 public void setFieldValue(String fieldname,String value){
  if (fieldname==null ||fieldname.length()<=0)return;
  String k = fieldname.toLowerCase();
  try{
   k = Base64.encodeBytes(k.getBytes("UTF-8"),Base64.DONT_BREAK_LINES);
  }catch(Exception e){
   k = fieldname.toLowerCase();
  }
  fieldValues.put(k,value);
 }
 /**
  * The key is built exactly as in setFieldValue, so a value is found only under the same rule.
  */
 public String getFieldValue(String fieldname){
  if (fieldname==null ||fieldname.length()<=0)return null;
  String k = fieldname.toLowerCase();
  try{
   k = Base64.encodeBytes(k.getBytes("UTF-8"),Base64.DONT_BREAK_LINES);
  }catch(Exception e){
   k = fieldname.toLowerCase();
  }
  return (String)fieldValues.get(k);
 }
 /**
  * unicode16进制编码
  * */
 private String toUnicodeHex(String s){
	// Each char becomes four hex digits: a code above 128 is padded to four, any other gets 00 or
	// 000 before its hex, so 'A' (65) gives 0041 and a tab (9) gives 0009. A CR emits 000D000A and
	// skips an LF right after it, so CRLF and a lone CR both give 000D000A.
	int l = s.length();
	StringBuffer sb = new StringBuffer();
	for(int i=0;i<l;i++){
	 char c = s.charAt(i);
     int cc = (int)c;
     if(cc>128){//非ASCII字符
      String h = Integer.toHexString(cc);
      while(h.length()<4)h="0".concat(h);
      sb.append(h);
     }else{//ASCII字符
      if(cc==13){//回车符号特殊处理
       sb.append("000D000A");
       if((i+1)<l){
        char nc = s.charAt(i+1);
        if(nc=='\n')i++;
       }
      }else{
        sb.append(cc<16?"000":"00");
        sb.append(Integer.toHexString(cc));
      }
     }
	}
	return sb.toString();
 }
 /**
  * 返回记录字节流
  * */
 protected byte[] toRecordBytes(){
  StringBuffer sb = new StringBuffer("");
  //遍历元数据字段
  Iterator fieldnames = maxMetadata.fields.keySet().iterator();
  String fieldname = null;
  String value = null;
  MaxDataSourceFieldFace field = null;
  while(fieldnames.hasNext()){
   fieldname = (String)fieldnames.next();
   field = (MaxDataSourceFieldFace)maxMetadata.fields.get(fieldname);
   // The value is looked up with the metadata key as it stands, without lowercasing or Base64.
   value = (String)fieldValues.get(fieldname);
   if (field!=null && field.isBigField()==false){
    try{
     if (value!=null && value.length()>0){
      if(hexEncoded==true){
       //unicode 16进制编码输出
       value = toUnicodeHex(value);
      }else{
       value = Base64.encodeBytes(value.getBytes("UTF-8"),Base64.DONT_BREAK_LINES);
      } 
     }
    }catch(Exception e){
    	if(hexEncoded==false)
    		value = Base64.encodeBytes(value.getBytes(),Base64.DONT_BREAK_LINES);
    }
   }
   // Big fields are written without encoding, and a null or empty value becomes $NULL$, so each
   // metadata field gives exactly one line.
   if (value==null || value.length()<=0)value="$NULL$";
   sb.append(value);
   sb.append("\n");
  }
  try{
   return sb.toString().getBytes("UTF-8");
  }catch(Exception e){
   return sb.toString().getBytes();
  }
 }
 public void clear(){
  this.fieldValues.clear();
 }
 /**
  * Prints the hex encoding of a fixed sample string.
  */
 public static void main(String[] arg){
  String s = "\u6876\u8eab\u03a62620*3750H";
  FieldMapRecord rec = new FieldMapRecord();
  System.out.println("===>"+rec.toUnicodeHex(s));
 }
}
