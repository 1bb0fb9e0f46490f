package com.app.database2;

import com.app.data.CubeDataItem;
import com.app.events.OlapDatabase;

/**
 * Counts the rows inserted into the OLAP database and keeps the data item being inserted.
 */
public class CubeInserter
{
	private int recordCount;
	private CubeDataItem dataItem;
	private OlapDatabase olapDatabase = null;
	public void setOlapDatabase(OlapDatabase olapDatabase)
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
		// Any exception, including one from an unset database, is printed and treated as a failed
		// insert.
		try {
			return olapDatabase.insertcubeData(dimmember,dataItem.getCountAll(),
				  dataItem.getSumAll(), dataItem.getKeyID());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	public void add(int[] dimmember, CubeDataItem dataitem)
	{
		this.dataItem = dataitem;
		// Only inserts that return true are counted.
		if (insertData(dimmember))
			recordCount++;
	}
	public void clear()
	{
		dataItem = null;
	}
}
