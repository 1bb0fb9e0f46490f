/*
 * Single-method contract: an implementation writes its data to the given stream, steered by the
 * entries in params.
 */
package com.garlevik;

import java.io.OutputStream;
import java.util.Properties;

/**
 *<p/>
 * 将数据按参数导出到输出流的接口
 */

public interface ExportActionFace {

  public void exportTo(Properties params, OutputStream outStream) throws Exception;
}
