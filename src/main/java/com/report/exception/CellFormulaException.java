/*
 * Unchecked exception whose message names a failing grid cell.
 */
package com.report.exception;

import com.report.builder.GridCell;

public class CellFormulaException extends RuntimeException {
	private static final long serialVersionUID = -2959451037438398014L;
	private GridCell cell;
	private String messagePrefix = "单元格计算错误:";

	public CellFormulaException(GridCell cell) {
		this.cell = cell;
	}

	/**
	 * With a cell, the prefix gets the cell's name and, after the expression label, the string in
	 * property 11; otherwise only the prefix is returned.
	 */
	public String getMessage() {
		return cell != null ? new StringBuffer(String.valueOf(messagePrefix))
				.append(cell.getName()).append(" 表达式：").append(
						(String) cell.getProperty((short) 11)).toString()
				: this.messagePrefix;
	}
}
