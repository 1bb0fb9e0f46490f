/*
 * User hook that is given a record and may set its field values.
 */
package com.calvevio.datasource;

public abstract class MaxRecordUserExpand {
	public abstract void recordChang(MaxDataSourceRecordFace record);
}
