/*
 * Passes data items to a cube store one at a time and counts the inserts the store reports as
 * successful. Each add stores the item, then inserts its counts, sums and key under the given
 * dimension members.
 */
package com.app.database2;

import com.melnozo.meta.CountAccumulator;
import com.elriLix.events.CubeStore;

public class CubeInserter
{
	private int recordCount;
	private CountAccumulator dataItem;
	private CubeStore olapDatabase = null;
	public void setOlapDatabase(CubeStore olapDatabase)
	{
		this.olapDatabase = olapDatabase;
	}
	public int getRecordCount()
	{
		return recordCount;
	}
	public CubeInserter()
	{
		recordCount = 0;
	}
	//현재 데이터항목을 주어진 차원멤버로 큐브에 삽입한다.
	private boolean insertData(int[] dimmember)
	{
		try {
			return olapDatabase.insertcubeData(dimmember,dataItem.getCountAll(),
				  dataItem.getSumAll(), dataItem.getKeyID());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	public void add(int[] dimmember, CountAccumulator dataitem)
	{
		this.dataItem = dataitem;
		// A false result or any exception, including one from a store that was never set, leaves
		// recordCount unchanged; exceptions are only printed.
		if (insertData(dimmember))
			recordCount++;
	}
	public void clear()
	{
		dataItem = null;
	}
}
