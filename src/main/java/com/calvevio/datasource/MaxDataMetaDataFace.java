/*
 * Metadata of a data source, which can write its record data to a stream.
 */
package com.calvevio.datasource;

import java.io.OutputStream;

public interface MaxDataMetaDataFace {
	void outRecordData(OutputStream out) throws Exception;
}
