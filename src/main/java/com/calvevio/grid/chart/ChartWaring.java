package com.calvevio.grid.chart;

/**
 * One warning of a chart, "name,value": a line warning is drawn as a line at its value.
 */
public class ChartWaring {
	private boolean line;
	private String lineName;
	private Object lineValue;

	public ChartWaring(String text, boolean line) {
		this.line = line;
		String[] parts = text.split(",", 2);
		lineName = parts[0];
		lineValue = parts.length > 1 ? parts[1] : "";
	}

	public boolean isLine() {
		return line;
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public Object getLineValue() {
		return lineValue;
	}

	public void setLineValue(Object lineValue) {
		this.lineValue = lineValue;
	}
}
