/*
 * Shared Integer codes for cell access modes, sheet states, band kinds and special cell types,
 * each built with ObjectConst.getInteger; only static fields are declared.
 */
package com.calvevio.grid;

import com.garlevik.ObjectConst;

/**
 * Codes shared by the report file (TmaxXmlCell AccessType, Typ, CellType) and the code.
 * A cell with no AccessType (0) keeps its mode and does not expand.
 */
public class MaxCellConstant {
	/**
	 * Access modes run from 1 to 6; CellsTextWriter writes property 3 as AccessType, and an unset
	 * property falls back to 0 there.
	 */
	public static final Integer CELL_ACCESS_NORMAL = ObjectConst.getInteger(1);
	public static final Integer CELL_ACCESS_VERTICAL = ObjectConst.getInteger(2);
	public static final Integer CELL_ACCESS_HORIZONTAL = ObjectConst.getInteger(3);
	public static final Integer CELL_ACCESS_NONE = ObjectConst.getInteger(4);
	public static final Integer CELL_ACCESS_ROWS = ObjectConst.getInteger(5);
	public static final Integer CELL_ACCESS_COLS = ObjectConst.getInteger(6);

	/**
	 * Sheet states run from 0 to 3 and use the same numbers as the other groups: 1 is the access
	 * mode NORMAL, the state GRAPH, the band HEADER and the type CHART at once, so a value must be
	 * compared within its own group.
	 */
	public static final Integer CELLS_STATE_NORMAL = ObjectConst.getInteger(0);
	public static final Integer CELLS_STATE_GRAPH = ObjectConst.getInteger(1);
	public static final Integer CELLS_STATE_NEXT = ObjectConst.getInteger(2);
	public static final Integer CELLS_STATE_FINISHED = ObjectConst.getInteger(3);

	public static final Integer BAND_NORMAL = ObjectConst.getInteger(0);
	public static final Integer BAND_HEADER = ObjectConst.getInteger(1);

	/**
	 * Cell types run from 1 to 3; CellsTextWriter writes property 4 as CellType, so a cell without
	 * one falls back to 0.
	 */
	public static final Integer CELL_TYPE_CHART = ObjectConst.getInteger(1);
	public static final Integer CELL_TYPE_BYTEPICTURE = ObjectConst.getInteger(2);
	public static final Integer CELL_TYPE_FILEPICTURE = ObjectConst.getInteger(3);

	public MaxCellConstant() {
	}
}
