/*
 * Unchecked exception whose message traces the left and top head cells reachable from a cell as a
 * dash-separated path.
 */
package com.report.exception;

import com.calvevio.grid.util.Queue;
import com.report.builder.GridCell;

public class CircularReferenceException extends RuntimeException {
	private static final long serialVersionUID = 5117691703882024755L;
	private GridCell cell;

	public CircularReferenceException(GridCell cell) {
		this.cell = cell;
	}

	public String getMessage() {
		Queue visited = new Queue();
		// For example, cell C whose only head is B, and B whose only head A has none, gives C-B-A-
		// followed by the circular-reference notice.
		return cell.getName() + "-" + buildCyclePath(cell, visited) + "存在循环引用";
	}

	/**
	 * Walks the left head before the top head and excludes the grid's (0,0) cell; a cell already
	 * in the visited queue yields an empty string, so a cycle cannot recurse forever.
	 */
	private String buildCyclePath(GridCell current, Queue visited) {
		String cyclePath = "";
		GridCell head = null;
		GridCell root = cell.getCells().getCell(0, 0);
		for (int i = 0; i < visited.size(); i++)
			if (visited.peek(i) == current)
				return cyclePath;

		visited.enqueue(current);
		if (current == null
				|| current.getIntProperty((short) 6) == 0
				&& current.getIntProperty((short) 5) == 0) {
			return cyclePath;
		}
		if ((head = (GridCell) current.getLeftHead()) != null
				&& head != root) {
			cyclePath = cyclePath + head.getName() + "-";
			cyclePath = cyclePath + buildCyclePath(head, visited);
		}
		if ((head = (GridCell) current.getTopHead()) != null && head != root) {
			cyclePath = cyclePath + head.getName() + "-";
			cyclePath = cyclePath + buildCyclePath(head, visited);
		}
		return cyclePath;
	}
}
