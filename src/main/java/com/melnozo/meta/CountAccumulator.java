package com.melnozo.meta;

import com.garlevik.BinIOHelper;

import java.io.RandomAccessFile;

/** 
 * super mark in the original text file corresponding to a record for 
 * counting accumulator 
 *
 */

public class CountAccumulator
{
	private int keyID = -1;
	
	// counts per statistic field
	private int[] counts;
	
	// flag record has been counted into a figure 
	private boolean checked;
	
	// calculate whether the field, then save the field information to the 
	// time-consuming information will be greater but less disk space
	//
	// if false, then you do not save the statistics field, the field when 
	// it is not saved those fields do not count information needed only when 
	// it detects whether the root of a check save information
	private boolean needSaveCount;
	
	// identifies whether the design of the intermediate results in order to 
	// delay the write results
	private boolean extMode;
	
	// sums per statistic field
	private double[] sums;		
	
	/**
	 * The count sets the length of both arrays. Counts and sums start at zero, and keyID stays -1
	 * until a record index is set.
	 */
	public CountAccumulator(int count)
	{
		this.counts = new int[count];
		this.sums = new double[count];
	}
	
	// get the number of items
	public int getCount()
	{
		return this.counts.length;
	}
	
	// get the count of the field at index
	public int getCount(int index)
	{
		return this.counts[index];
	}

	// get the statistics of all fields, get all fields once
	public int[] getCountAll()
	{
		// This returns the internal array itself, so writes to it change this accumulator.
		return this.counts;
	}
	
	// get the sums of all fields
	public double[] getSumAll()
	{
		return this.sums;
	}
	
	// get the sum of the field at index
	public double getSum(int index)
	{
		return this.sums[index];
	}
	
	// set the count of a statistic field
	public void setCount(int index, int count)
	{
		this.counts[index] = count;
	}
	
	// set the sum of the field at index
	public void setSum(int index, double value)
	{
		this.sums[index] = value;
	}
	
	// return to the results into the cumulative flags have been so
	public boolean isChecked()
	{
		return this.checked;
	}
	
	// set this record has been cumulative results into the ID
	public void setChecked(boolean value)
	{
		this.checked = value;
	}
	
	// return to the current record of statistics accumulated results
	// and the results are not save-mode (calculated to go through)
	public boolean isExtMode()
	{
		return this.extMode;
	}
	
	// set this record of statistics accumulated results not saved, 
	// and this statistic record checkpoint before no need
	public void setExtMode(boolean value)
	{
		this.extMode = value;
	}
	
	public boolean isNeedSaveCount()
	{
		return this.needSaveCount;
	}
	
	// set up whether to save information calculated 
	public void setNeedSaveCount(boolean value)
	{
		this.needSaveCount = value;
	}
	
	// save the statistics to the flow (which involves a fixed notation File 
	// size, if you later change this part of the code, easy to cause errors)
	public void saveToStream(RandomAccessFile raf) throws Exception
	{
		for (int i = 0; i < this.counts.length; i++)
		{
			if (!this.extMode)
			{							
				if (this.needSaveCount)
				{
					BinIOHelper.writeInteger(raf, this.counts[i]);
				}
				BinIOHelper.writeDouble(raf, this.sums[i]);
			}
		}
	}
	
	// load the statistics data from disk into the memory arrays
	public void loadFromStream(RandomAccessFile raf) throws Exception
	{
		for (int i = 0; i < this.counts.length; i++)
		{
			if (!this.extMode)
			{
				if (this.needSaveCount)
				{
					this.counts[i] = BinIOHelper.readInteger(raf);
				}
				this.sums[i] = BinIOHelper.readDouble(raf);
			}
		}
	}
	
	// get the origin index record
	public int getKeyID() 
	{
		return this.keyID;
	}
	
	// the origin index of the preservation record
	public void setKeyID(int value) 
	{
		this.keyID = value;
	}

}
