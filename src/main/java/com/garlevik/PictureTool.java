/*
 * Finds where the image bytes of a picture blob begin, skipping an 8-byte header when one is
 * present.
 */
package com.garlevik;

/**
 * <p> pictureTool</p>
 * 
 */
public class PictureTool {
  //判断如果为无首冠的Blob Data,则返回,返回真正数据的头部
  public static int pictureBlobImage(byte[] b) {
    if ((b == null) || (b.length < 8))
      return 0;

    int count = IntegerHelper.getShort(b[0], b[1]);
    int headerType = IntegerHelper.getShort(b[2], b[3]);
    int size = IntegerHelper.getInt(b[4], b[5], b[6], b[7]);

    //判断为真是的
    if ((count == 1) && (headerType == 256) && (size == b.length - 8))
      return 8;
    else
      return 0;
  }

}
