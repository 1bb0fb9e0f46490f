/*
 * An OLAP directory that adds lookup of an entry by name, which may throw.
 */
package com.maxolap.info;

public interface MaxOLAPInfoListFace extends MaxOLAPInfoDirectoryFace {

	MaxOLAPInfoFace findOLAPInfo(String name) throws Exception;
}
