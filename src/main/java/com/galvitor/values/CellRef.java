/*
 * Resolves a reference to a template grid cell into the expanded cells it stands for, keeping a
 * row header (leftHead) and column header (topHead) as shared state. parse reads the current cell
 * from a VariableTable and derives both headers from it, so it, a setter or the three-argument
 * constructor must supply them before the other lookups run. getCell, getValue and getCells then
 * match source against those headers, and getLeftHead(int) and getTopHead(int) walk a signed
 * number of expanded headers from them.
 */
package com.galvitor.values;

import com.calvevio.grid.VariableTable;
import com.calvevio.grid.evaluator.ParseException;
import com.report.builder.GridCell;

import java.util.ArrayList;
import java.util.List;

public class CellRef extends AbstractVariable {
	/**
	 * Template cell being referenced; each constructor or setter that takes it also copies its
	 * name into baseName.
	 */
	private GridCell source;
	/**
	 * Concrete headers for the current position; getLeftHead(int), getTopHead(int), getCell and
	 * getCells read them and call methods on them.
	 */
	private GridCell leftHead;
	private GridCell topHead;
	/**
	 * When set, parse anchors on the table's "backCurrentCell" instead of "currentCell".
	 */
	private boolean saved = false;
	/**
	 * When cleared, parse only copies "currentLeftHead" and "currentTopHead" from the table, and
	 * only if both are present.
	 */
	private boolean needParse = true;
	/**
	 * When set, getCells adds some matches more than once, as counted by an integer property of
	 * the match.
	 */
	private boolean addGroupCell = false;

	public CellRef(GridCell source) {
		this.source = source;
		this.baseName = source.getName();
	}

	/**
	 * Leaves source null, so parse returns without changing the headers until setSource is called.
	 */
	public CellRef() {
	}

	public CellRef(GridCell source, GridCell leftHead, GridCell topHead) {
		this.source = source;
		this.leftHead = leftHead;
		this.topHead = topHead;
		this.baseName = source.getName();
	}

	public GridCell getSource() {
		return source;
	}

	public void setSource(GridCell source) {
		this.source = source;
		this.baseName = source.getName();
	}

	public GridCell getLeftHead() {
		return leftHead;
	}

	public void setLeftHead(GridCell leftHead) {
		this.leftHead = leftHead;
	}

	public GridCell getTopHead() {
		return topHead;
	}

	public void setTopHead(GridCell topHead) {
		this.topHead = topHead;
	}

	public void setNeedParse(boolean needParse) {
		this.needParse = needParse;
	}

	public boolean isNeedParse() {
		return needParse;
	}

	public void setAddGroupCell(boolean add) {
		this.addGroupCell = add;
	}

	public boolean isAddGroupCell() {
		return addGroupCell;
	}

	public void setSaved(boolean save) {
		this.saved = save;
	}

	public boolean isSaved() {
		return saved;
	}

	public void parse(Object variableTable) throws ParseException {
		GridCell mainCell = null;
		VariableTable vt = (VariableTable) variableTable;
		// Headers come straight from the table; the previous headers are kept if either value is
		// missing.
		if (!needParse) {
			GridCell leftCell1 = (GridCell) vt.getObject("currentLeftHead");
			GridCell topCell1 = (GridCell) vt.getObject("currentTopHead");
			if (leftCell1 != null && topCell1 != null) {
				this.leftHead = leftCell1;
				this.topHead = topCell1;
				mainCell = (GridCell) vt.getObject("currentCell1");
			}
			return;
		}
		if (source == null) {
			return;
		}
		if (saved) {
			mainCell = (GridCell) vt.getObject("backCurrentCell");
		} else {
			mainCell = (GridCell) vt.getObject("currentCell");
		}
		// No anchor cell means the previous headers stay unchanged.
		if (mainCell == null)
			return;
		// If the anchor's own header for source has more than one extended cell, its template is
		// used; otherwise the nearest left head shared by source and the anchor's template, which
		// the anchor then maps to its concrete header.
		GridCell comLeftHead = mainCell.getLeftHead(source);
		if (comLeftHead != null && comLeftHead.getExtendCount() > 1)
			comLeftHead = comLeftHead.getSource();
		else
			comLeftHead = source.getCommonLeftHead(mainCell.getSource());
		leftHead = mainCell.getLeftHead(comLeftHead);
		// Resolving to the anchor itself means no distinct header was found, so the anchor's
		// parent left head is used.
		if(leftHead==mainCell)
		{
			leftHead=(GridCell)mainCell.getLeftHead();
		}
		// Same resolution for the column header.
		GridCell comTopHead = mainCell.getTopHead(source);
		if (comTopHead != null && comTopHead.getExtendCount() > 1)
			comTopHead = comTopHead.getSource();
		else
			comTopHead = source.getCommonTopHead(mainCell.getSource());
		topHead = mainCell.getTopHead(comTopHead);
		if(topHead==mainCell)
		{
			topHead=(GridCell)mainCell.getTopHead();
		}
	}

	// Walks 'offset' extended cells away from 'left', crossing into neighbouring groups when needed;
	// 'dir' is the first offset, whose sign keeps the direction once the offset is spent.
	private GridCell getLeftHead(GridCell left, GridCell source, int offset, int dir) {
		if (left == null)
			return null;
		if (left.getSource() == source) {
			if (offset == 0)
				return left;
			GridCell[] subCells = left.getExtendCells();
			// An unexpanded cell counts as a single step, moving offset one unit toward zero
			// before moving to the neighbour.
			if (subCells == null || subCells.length == 1) {
				if (offset <= 0)
					offset += 1;
				else
					offset -= 1;
			} else {
				int index = left.getIndex();
				int newIndex = index + offset;
				if (newIndex >= 0 && newIndex < subCells.length) {
					return subCells[newIndex];
				}
				// Spends the steps that fit in this group: at index 1 of 3 with offset 4, offset
				// becomes 4 - (3 - 1) = 2; at index 1 with offset -3, it becomes -3 + 2 = -1.
				if (offset > 0)
					offset -= subCells.length - index;
				else
					offset += index + 1;
			}
			left = neighborLeft(left, dir);
			return getLeftHead(left, source, offset, dir);
		}
		// Template differs from source, so descend into the child whose template leads to source,
		// entering at its last extended cell when moving backward and its first when moving
		// forward.
		left = childOf(left, source);
		if (left == null)
			return null;
		GridCell[] subCells = left.getExtendCells();
		if (subCells != null) {
			if (dir <= 0)
				left = subCells[subCells.length - 1];
			else
				left = subCells[0];
		}
		return getLeftHead(left, source, offset, dir);
	}

	/**
	 * Climbs parent left heads and returns the sibling one position before or after, taken from
	 * the first parent where that position exists; null when no ancestor has one.
	 */
	private GridCell neighborLeft(GridCell cell, int offset) {
		int step = 0;
		if (offset <= 0)
			step = -1;
		else
			step = 1;
		GridCell parent = (GridCell) cell.getLeftHead();
		for (; parent != null; parent = (GridCell) parent.getLeftHead()) {
			GridCell[] subCells = parent.getExtendCells();
			if (subCells != null) {
				int index = parent.getIndex();
				index += step;
				if (index >= 0 && index < subCells.length) {
					return subCells[index];
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first sub cell whose template reports child as one of its left heads, or null.
	 */
	private GridCell childOf(GridCell parent, GridCell child) {
		List subCells = parent.getSubCells();
		for (int i = 0; i < subCells.size(); i++) {
			GridCell cell = (GridCell) subCells.get(i);
			if (cell.getSource().isLeftHead(child))
				return cell;
		}
		return null;
	}

	/**
	 * Offset 0 returns leftHead itself; negative offsets walk backward and positive forward, with
	 * null once the headers run out.
	 */
	public GridCell getLeftHead(int offset) {
		return getLeftHead(leftHead, leftHead.getSource(), offset, offset);
	}

	// Walks 'offset' extended cells away from 'top', crossing into neighbouring groups when needed;
	// 'dir' is the first offset, whose sign keeps the direction once the offset is spent.
	private GridCell getTopHead(GridCell top, GridCell source, int offset, int dir) {
		if (top == null)
			return null;
		if (top.getSource() == source) {
			if (offset == 0)
				return top;
			GridCell[] subCells = top.getExtendCells();
			if (subCells == null || subCells.length == 1) {
				if (offset <= 0)
					offset += 1;
				else
					offset -= 1;
			} else {
				int index = top.getIndex();
				int newIndex = index + offset;
				if (newIndex >= 0 && newIndex < subCells.length) {
					return subCells[newIndex];
				}
				if (offset > 0)
					offset -= subCells.length - index;
				else
					offset += index + 1;
			}
			// Continues in the neighbouring column group, keeping the original direction in dir.
			top = neighborTop(top, dir);
			return getTopHead(top, source, offset, dir);
		}
		top = childOf(top, source);
		if (top == null)
			return null;
		GridCell[] subCells = top.getExtendCells();
		if (subCells != null) {
			if (dir <= 0)
				top = subCells[subCells.length - 1];
			else
				top = subCells[0];
		}
		return getTopHead(top, source, offset, dir);
	}

	/**
	 * Column counterpart of neighborLeft, climbing top heads instead.
	 */
	private GridCell neighborTop(GridCell cell, int offset) {
		int step = 0;
		if (offset <= 0)
			step = -1;
		else
			step = 1;
		GridCell parent = (GridCell) cell.getTopHead();
		for (; parent != null; parent = (GridCell) parent.getTopHead()) {
			GridCell[] subCells = parent.getExtendCells();
			if (subCells != null) {
				int index = parent.getIndex();
				index += step;
				if (index >= 0 && index < subCells.length) {
					return subCells[index];
				}
			}
		}
		return null;
	}

	/**
	 * Column counterpart of getLeftHead(int).
	 */
	public GridCell getTopHead(int offset) {
		return getTopHead(topHead, topHead.getSource(), offset, offset);
	}

	/**
	 * Finds the first expanded cell of source lying under both headers, returning null if either
	 * header is missing or nothing matches.
	 */
	private GridCell getCell(GridCell left, GridCell top) {
		if (left == null || top == null)
			return null;
		// A header that is itself an expansion of source is the answer.
		if (left.getSource() == source) {
			return left;
		}
		if (top.getSource() == source) {
			return top;
		}
		// left is the immediate parent of source, so source's expanded cells are scanned directly
		// under left for one that top also heads.
		if (left.getSource().isDirectLeftHead(source)) {
			int subSize = left.getSubSize();
			for (int i = 0; i < subSize; i++) {
				GridCell head = left.getSubCell(i);
				if (head.getSource() == source) {
					int count = head.getExtendCount();
					for (int j = 0; j < count; j++) {
						GridCell last = head.getExtendCell(j);
						if (top.isTopHead(last)) {
							return last;
						}
					}
				}
			}
			return null;
		} else if (top.getSource().isDirectTopHead(source)) {
			int subSize = top.getSubSize();
			for (int i = 0; i < subSize; i++) {
				GridCell head = top.getSubCell(i);
				if (head.getSource() == source) {
					int count = head.getExtendCount();
					for (int j = 0; j < count; j++) {
						GridCell last = head.getExtendCell(j);
						if (left.isLeftHead(last)) {
							return last;
						}
					}
				}
			}
			return null;
		} else if (left.getSource().isLeftHead(source)
				&& left.getSource() != source.getLeftHead()) {
			int subSize = left.getSubSize();
			for (int i = 0; i < subSize; i++) {
				GridCell head = left.getSubCell(i);
				if (head.getSource().isLeftHead(source)) {
					int count = head.getExtendCount();
					for (int j = 0; j < count; j++) {
						GridCell last = head.getExtendCell(j);
						last = getCell(last, top);
						if (last != null) {
							return last;
						}
					}
				}
			}
			return null;
		} else if (top.getSource().isTopHead(source)
				&& top.getSource() != source.getTopHead()) {
			int subSize = top.getSubSize();
			for (int i = 0; i < subSize; i++) {
				GridCell head = top.getSubCell(i);
				if (head.getSource().isTopHead(source)) {
					int count = head.getExtendCount();
					for (int j = 0; j < count; j++) {
						GridCell last = head.getExtendCell(j);
						last = getCell(left, last);
						if (last != null) {
							return last;
						}
					}
				}
			}
			return null;
		}
		return null;
	}

	public GridCell getCell() {
		return getCell(leftHead, topHead);
	}

	/**
	 * Returns null when the headers do not meet at a cell of source.
	 */
	public Object getValue(boolean format) {
		GridCell mainCell = getCell();
		if (mainCell == null)
			return null;
		return mainCell.getValue(format);
	}

	/**
	 * Same matching as getCell but gathers every match instead of stopping at the first; a null
	 * list starts a new one, and the list is returned.
	 */
	public List getCells(GridCell left, GridCell top, List cells) {
		if (cells == null)
			cells = new ArrayList();
		if (left.getSource() == source) {
			cells.add(left);
		} else if (top.getSource() == source) {
			cells.add(top);
		} else if (left.getSource().isDirectLeftHead(source)) {
			int subSize = left.getSubSize();
			for (int i = 0; i < subSize; i++) {
				GridCell head = left.getSubCell(i);
				if (head.getSource() == source) {
					int count = head.getExtendCount();
					for (int j = 0; j < count; j++) {
						GridCell last = head.getExtendCell(j);
						if (top.isTopHead(last)) {
							cells.add(last);
							// With addGroupCell set, a value of 3 adds the cell twice more, three
							// entries in total; values of 1 or less add nothing extra.
							int repeatTop = last
									.getIntProperty((short) 9);
							if (addGroupCell) {
								for (int k = 1; k < repeatTop; k++) {
									cells.add(last);
								}
							}
						}
					}
				}
			}
		} else if (top.getSource().isDirectTopHead(source)) {
			int subSize = top.getSubSize();
			for (int i = 0; i < subSize; i++) {
				GridCell head = top.getSubCell(i);
				if (head.getSource() == source) {
					int count = head.getExtendCount();
					for (int j = 0; j < count; j++) {
						GridCell last = head.getExtendCell(j);
						if (left.isLeftHead(last)) {
							cells.add(last);
							int repeatLeft = last
									.getIntProperty((short) 8);
							if (addGroupCell) {
								for (int k = 1; k < repeatLeft; k++) {
									cells.add(last);
								}
							}
						}
					}
				}
			}
		} else if (left.getSource().isLeftHead(source)
				&& left.getSource() != source.getLeftHead()) {
			int subSize = left.getSubSize();
			for (int i = 0; i < subSize; i++) {
				GridCell head = left.getSubCell(i);
				if (head.getSource().isLeftHead(source)) {
					int count = head.getExtendCount();
					for (int j = 0; j < count; j++) {
						GridCell last = head.getExtendCell(j);
						getCells(last, top, cells);
					}
					// Only the first sub cell leading toward source is expanded; later siblings
					// are skipped.
					break;
				}
			}
		} else if (top.getSource().isTopHead(source)
				&& top.getSource() != source.getTopHead()) {
			int subSize = top.getSubSize();
			for (int i = 0; i < subSize; i++) {
				GridCell head = top.getSubCell(i);
				if (head.getSource().isTopHead(source)) {
					int count = head.getExtendCount();
					for (int j = 0; j < count; j++) {
						GridCell last = head.getExtendCell(j);
						getCells(left, last, cells);
					}
					break;
				}
			}
		}
		return cells;
	}

	/**
	 * Uses the stored headers, so parse or the setters must have filled them first.
	 */
	public List getCells(List cells) {
		return getCells(leftHead, topHead, cells);
	}
}
