/*
 * Codes for ordering members: none, by key, or by name.
 */
package com.pribebex.engine;

public  class SortMode
{
  /**不排列*/
    public static final int dmNoSort = 0;
    /**按照键响应*/
    public static final int dmSortByKey = 1;
    /**按照名称*/
    public static final int dmSortByName = 2;
}
