/*
 * Read-only accessors for four strings: two file names, a description and a display name.
 */
package com.maxolap.info;

public interface MaxAnalyModelFace {

	String getAnalyFileName();

	String getABSFileName();

	String getDescriptiontext();

	String getDisplayname();
}
