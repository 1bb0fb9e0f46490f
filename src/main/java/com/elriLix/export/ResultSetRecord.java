/*
 * Wraps a JDBC ResultSet and turns fields of the current row into export text; when no result set
 * was given, each accessor returns null or false, or does nothing. After next moves the cursor,
 * getFieldValue reads one field by name. A plain column comes back as a string passed through
 * StringHelper2.CodeTran with the fromCode and toCode given at construction. A big field comes
 * back as Base64: a blob from its raw bytes, and a text or clob field from UTF-8 text.
 */
package com.elriLix.export;

import com.garlevik.Base64;
import com.calvevio.datasource.MaxDataSourceFieldFace;
import com.torvemex.util.StringHelper2;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/**
 * ResultSet 记录
 **/
public class ResultSetRecord {
 private ResultSet resultSet = null;
 private String fromCode = null;
 private String toCode = null;
 public ResultSetRecord(ResultSet resultSet,String fromCode,String toCode){
  this.resultSet = resultSet;
  this.fromCode = fromCode;
  this.toCode = toCode;
 }
 public boolean next()throws Exception{
  if (resultSet==null)return false;
  return resultSet.next();
 }
 public ResultSetMetaData getMetaData()throws Exception{
  if (resultSet==null)return null;
  return this.resultSet.getMetaData();
 }
 /**
  * 字段值
  * */
 public String getFieldValue(MaxDataSourceFieldFace field)throws Exception{
  if (resultSet==null)return null;
  String fieldValue = null;
  if (field.isBigField()){
   /**
    * 大字段读取
    * */
   if (field.isBolbField()){
    //二进制字段
    InputStream stream = (InputStream)resultSet.getBinaryStream(field.getFieldname());
    fieldValue = readStreamBase64(stream);
   }else if (field.isTextField()){
    //文本字段
    try{
     // A failed read counts as an empty value instead of ending the row.
     fieldValue = resultSet.getString(field.getFieldname());
    }catch(Exception e){fieldValue="";}
    fieldValue = StringHelper2.CodeTran(fieldValue,this.fromCode,this.toCode);
    if (fieldValue==null)fieldValue="";
    /**
     * base64 编码
     * */
    fieldValue = this.encodeBase64Utf8(fieldValue);
   }else if (field.isClobField()){
    //clob字段
    Clob clob = resultSet.getClob(field.getFieldname());
    if (clob!=null){
     Reader reader = clob.getCharacterStream();
     fieldValue = readReaderText(reader);
    }else{
      fieldValue = null;
    }
   }
   // Removes one trailing CRLF, LF or CR.
   if (fieldValue!=null && fieldValue.length()>0){
    if (fieldValue.endsWith("\r\n"))
     fieldValue = fieldValue.substring(0,fieldValue.length()-2);
    else if (fieldValue.endsWith("\n")||fieldValue.endsWith("\r"))
     fieldValue = fieldValue.substring(0,fieldValue.length()-1);
   }
   // For big fields a null value becomes an empty string, while a plain field may still return
   // null.
   if (fieldValue==null)fieldValue="";
  }else{
   fieldValue = resultSet.getString(field.getFieldname());
   fieldValue = StringHelper2.CodeTran(fieldValue,this.fromCode,this.toCode);
  }
  /**
   * 字段类型为datetime或date时，去掉秒之后的小数部分
   **/
  if(fieldValue!=null &&  (field.getFieldtype().equalsIgnoreCase("datetime") ||field.getFieldtype().equalsIgnoreCase("date"))){
   // Drops the fraction of the seconds: in 12:30:45.123 the dot is at index 8, above 4, so
   // 12:30:45 is kept; a dot at index 4 or lower is left alone.
   if(fieldValue.indexOf(".")>4){
	   fieldValue = fieldValue.substring(0, fieldValue.indexOf("."));
   }
  }
  return fieldValue;
 }

 public Object getObject(int columnIndex)throws Exception{
  if (resultSet==null)return null;
  return resultSet.getObject(columnIndex);
 }
 public void close()throws Exception{
  if (resultSet==null)return;
  resultSet.close();
 }
 /**
  * 读取输入流内容，返回base64编码文本
  * */
 private String readStreamBase64(InputStream stream){
  int len=0;
  if (stream==null)return null;
  ByteArrayOutputStream baos = new ByteArrayOutputStream();
  //9: 编码且不换行
  OutputStream oos = new Base64.OutputStream(baos,Base64.ENCODE | Base64.DONT_BREAK_LINES);
  String result = "";
  try{
   byte[] buf = new byte[4096];
   while ((len=stream.read(buf))!=-1){
    oos.write(buf, 0, len);
   }
   oos.close();
   result = baos.toString();
  }catch(Exception e){
   // On a read error the message itself is returned as Base64, so the caller still gets Base64
   // text.
   result = "read data error:"+e.getMessage();
   result = Base64.encodeBytes(result.getBytes(),Base64.DONT_BREAK_LINES);
  }finally{
   try{
    oos.close();
   }catch(Exception e2){}
  }
  return result;
 }
 /**
  * base64 编码
  * */
 private String encodeBase64Utf8(String value){
  // UTF-8 keeps the encoded bytes independent of the platform charset; the default charset is used
  // only if that fails.
  if (value==null)return null;
  String fieldValue = "";
  try{
	  //统一以UTF-8 编码格式
   fieldValue = Base64.encodeBytes(value.getBytes("UTF-8"),Base64.DONT_BREAK_LINES);
  }catch(Exception e){
   fieldValue = Base64.encodeBytes(value.getBytes(),Base64.DONT_BREAK_LINES);
  }
  return fieldValue;
 }
 /**
  * 文本流读取,以UTF-8编码后返回base64格式文本
  * */
 private String readReaderText(Reader reader){
  if (reader==null)return null;
  ByteArrayOutputStream baos = new ByteArrayOutputStream();
  //9: 编码且不换行
  OutputStream oos = new Base64.OutputStream(baos,Base64.ENCODE | Base64.DONT_BREAK_LINES);
  String result = "";
  String line = null;
  try{
   BufferedReader br = new BufferedReader(reader);
   line = br.readLine();
   while(line!=null){
    // Every line, the last one included, gets a \n, so CRLF endings become LF and the text always
    // ends in one newline.
    line = line + "\n";
    try{
     oos.write(line.getBytes("UTF-8"));
    }catch(Exception e){
     oos.write(line.getBytes());
    }
    line = br.readLine();
   }
   oos.close();
   result = baos.toString();
  }catch(Exception e){
   // On failure the Base64 written so far is returned, with no error text.
   result = baos.toString();
  }
  return result;
 }
 /**
  * @return the resultSet
  */
 public ResultSet getRealResultSet() {
  return resultSet;
 }
}
