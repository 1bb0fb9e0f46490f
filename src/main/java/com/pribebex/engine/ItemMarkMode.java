/*
 * Item marking codes 0 to 2, with the same names and values as the dei codes in DrillItemMode.
 */
package com.pribebex.engine;

public class ItemMarkMode {
	public static final int deiMarkDisabled = 0;
	public static final int deiMarkHighLight = 1;
	public static final int deiRemoveFromCube = 2;
}
