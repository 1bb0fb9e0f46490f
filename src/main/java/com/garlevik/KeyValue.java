/*
 * Pair of a key object and a value object, exposed through two getters.
 */
package com.garlevik;

/**
 * <p>修饰Key和Value两个静态集合</p>
 * 
 */
public interface KeyValue {

	public Object getKey();

	public Object getValue();

}
