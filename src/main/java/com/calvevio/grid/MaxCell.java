/*
 * A grid cell keeps a short-keyed property map and a separate value. MaxCells holds it and, after
 * build, puts the same object in each slot its span covers. Typed getters read the map: an unset
 * int reads -1 and an unset boolean reads false, and the text, row, column, font and colour
 * helpers read fixed codes. setProperty drops null, so through it a property can be overwritten
 * but not cleared.
 */
package com.calvevio.grid;

import com.garlevik.ObjectConst;
import com.garlevik.ShortMap;
import com.garlevik.VariableTool;

import java.io.Serializable;

/**
 * One cell of the computed grid: its properties (the codes GridCell uses) and its value.
 */
public class MaxCell implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Back reference to the owning grid; it is not transient, so serializing one cell also writes
	 * its whole grid.
	 */
	private MaxCells cells;
	private ShortMap properties = new ShortMap((short) 20);
	private Object value;

	public MaxCell(MaxCells cells) {
		this.cells = cells;
	}

	public ShortMap getProperties() {
		return properties;
	}

	public void cloneProperties(ShortMap props) {
		if (props == null)
			return;
		// Each entry goes through setProperty, so null values in the source are skipped.
		for (int i = 0; i < props.size(); i++)
			setProperty(props.getKey(i), props.getValue(i));
	}

	/**
	 * A null value is ignored.
	 */
	public void setProperty(short code, Object value) {
		if (value != null)
			properties.put(code, value);
	}

	public Object getProperty(short code) {
		return properties.get(code);
	}

	public void setIntProperty(short code, int value) {
		setProperty(code, ObjectConst.getInteger(value));
	}

	/**
	 * -1 when unset.
	 */
	public int getIntProperty(short code) {
		Object v = getProperty(code);
		// CellsTextWriter and MaxCells.build lift this -1 to 1 with Math.max when they read a
		// span.
		return v == null ? -1 : VariableTool.intValue(v);
	}

	public boolean getBoolProperty(short code) {
		Object v = getProperty(code);
		// An unset property reads as false without calling VariableTool, so a cell lacking
		// property 7 is written by CellsTextWriter as not visible.
		return v != null && VariableTool.booleanValue(v);
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * The shown text (property 10).
	 */
	public String getText() {
		// The cast throws ClassCastException if property 10 holds anything other than a String.
		return (String) getProperty((short) 10);
	}

	public int getRow() {
		// Row is property 6 and column is property 5; MaxCells.isMerged compares them with the
		// slot's position, so a cell with neither set reads -1 and counts as merged in any slot,
		// which makes build and CellsTextWriter skip it.
		return getIntProperty((short) 6);
	}

	public int getCol() {
		return getIntProperty((short) 5);
	}

	public int getFontStyle() {
		return getIntProperty((short) 14);
	}

	public int getFontColor() {
		return getIntProperty((short) 12);
	}

	public int getColor() {
		return getIntProperty((short) 21);
	}

	public String toString() {
		// A cell without text prints as empty in MaxGridRunException.printCells, which calls
		// String.valueOf on each cell.
		return getText() != null ? getText() : "";
	}
}
