/*
 * Small map from short keys to objects, kept in two parallel arrays in insertion order, with size
 * counting the used slots. put replaces the value of an existing key, while add always appends,
 * even for a duplicate key. get scans from the newest entry back, so the latest value appended for
 * a key wins. getKey and getValue read by position for iteration over 0 to size-1.
 */
package com.garlevik;

import java.io.Serializable;

public class ShortMap implements Serializable,Cloneable {

	private static final long serialVersionUID = 5975466722869417649L;
	private short[] mapKeys = null;
	private Object[] mapObjects = null;
	private int size = 0;

	public ShortMap(short intLen) {
		mapKeys = new short[intLen];
		mapObjects = new Object[intLen];
	}

	public Object clone() {
		try {
			ShortMap target = (ShortMap) super.clone();
			// Both arrays are copied so later puts on the clone do not touch this map, but the
			// stored values themselves are shared.
			target.mapKeys = (short[]) mapKeys.clone();
			target.mapObjects = (Object[]) mapObjects.clone();
			return target;
		} catch (Exception e) {
			// This should never happen since we're cloneable
			throw new RuntimeException(e);
		}
	}

  public void put(short key,Object obj){
    // put never stores null; a null argument leaves any existing entry for the key in place.
    if(obj==null) return;
    short[] keys = mapKeys;
    Object[] objs = mapObjects;
    for(int i=0;i<size;i++){
      if (keys[i] == key){
        objs[i] = obj;
        return;
      }
    }

    //判断是否需要增容
    if(size >= keys.length){
      int len = (int)(size*2.0)+1;
      mapKeys = new short[len];
      mapObjects = new Object[len];

      System.arraycopy(keys,0,mapKeys,0,size);
      System.arraycopy(objs,0,mapObjects,0,size);
    }

    //增加新值
    mapKeys[size] = key;
    mapObjects[size] = obj;
    size++;
  }


	public void add(short key, Object value) {
		short[] keys = mapKeys;
		Object[] objs = mapObjects;
		// 判断是否需要增容
		if (size >= keys.length) {
			int len = (int) (size * 2.0) + 1;
			mapKeys = new short[len];
			mapObjects = new Object[len];

			System.arraycopy(keys, 0, mapKeys, 0, size);
			System.arraycopy(objs, 0, mapObjects, 0, size);
		}

		// 增加新值
		mapKeys[size] = key;
		mapObjects[size] = value;
		size++;
	}

	public Object get(short key) {
		short[] keys = mapKeys;
		for (int i = size - 1; i >= 0; i--) {
			if (keys[i] == key) {
				return mapObjects[i];
			}
		}
		return null;
	}

	public short getKey(int index) {
		return mapKeys[index];
	}

	public Object getValue(int index) {
		return mapObjects[index];
	}

	public int size() {
		return this.size;
	}

	public void clear() {
		// The arrays are released, so reset must run before the next put or add, both of which
		// read the array length.
		size = 0;
		mapKeys = null;
		mapObjects = null;
	}

	public void reset(short intLen) {
		size = 0;
		mapKeys = new short[intLen];
		mapObjects = new Object[intLen];
	}

}
