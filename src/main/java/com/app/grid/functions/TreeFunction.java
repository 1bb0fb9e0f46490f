/*
 * Implements a sheet formula function that turns a data set with id and parent-id columns into a
 * multi-level grouped layout in the sheet being prepared. evaluate reads the arguments into
 * fields, then buildTree links the data rows into a tree under a root holding the top value, and
 * layout counts depths. applyLayout uses the deepest path to insert rows or columns around the
 * cell stored under "prepareCell", writes one group formula per tree level, widens neighbouring
 * spans, and can add subtotal rows. The fields set by evaluate are the state that buildTree and
 * applyLayout read, so evaluate must run first.
 */
package com.app.grid.functions;

import com.garlevik.VariableTool;
import com.calvevio.grid.MaxCellConstant;
import com.calvevio.grid.evaluator.CallbackFace;
import com.calvevio.grid.evaluator.EvaluatorFace;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.Node;
import com.calvevio.grid.evaluator.ParseException;
import com.calvevio.grid.evaluator.PrepareFace;
import com.calvevio.grid.util.CellPoint;
import com.report.builder.GridCell;
import com.report.builder.SheetModel;
import com.galvitor.values.DataTable;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class TreeFunction extends MathCommand implements CallbackFace, PrepareFace {

	private String dataSetName;
	private String idField;
	private String parentField;
	private String firstExtraField = "";
	private String secondExtraField = "";
	private String condition = "";
	/**
	 * Value that first-level rows must have in the parent column; stays null when the fourth
	 * argument is empty.
	 */
	private Object topValue = null;
	/**
	 * -1 means no level was given; in column mode it also decides whether flag 30015 is set on
	 * each group cell.
	 */
	private int groupLevel = -1;
	private boolean showTotalRow = false;
	private int totalLevel = -1;
	/**
	 * Synthetic root whose value is the unquoted top value; its maxDepth counts the root too, so
	 * one data level below the top gives 2.
	 */
	private TreeNode root = new TreeNode();

	public TreeFunction() {
		numberOfParameters = -1;// dynamic number
	}

	/**
	 * Tree node whose counters are filled only by layout() after all children are attached.
	 */
	class TreeNode {

		private boolean hasChildren = false;
		private Object value = null;
		private int depth = 0;
		private int maxDepth = 0;
		private int leafCount = 0;
		private TreeNode parent = null;
		private List children = new ArrayList(10);

		public TreeNode() {
		}

		private void addChild(TreeNode child) {
			child.parent = this;
			children.add(child);
		}

		/**
		 * Walks from a node up to the root and raises each ancestor's maxDepth to its distance
		 * plus one: for root→A→B with leaf B, B gets 1, A gets 2 and root gets 3.
		 */
		private int updateMaxDepth(TreeNode node) {
			int d = 0;
			TreeNode n = node;
			while (n != null) {
				d += 1;
				if (n != null && n.maxDepth < d) {
					n.maxDepth = d;
				}
				n = n.parent;
			}

			return d;
		}

		/**
		 * Recursive pass that sets depth from the parent before descending, sums leaves bottom-up,
		 * and calls updateMaxDepth once per leaf so the root ends with the longest path length.
		 */
		private void computeLayout(TreeNode target) {
			List kids = target.children;
			target.hasChildren = (kids.size() > 0);
			if (target.parent != null) {
				target.depth = target.parent.depth + 1;
			}
			for (int i = 0; i < kids.size(); i++) {
				TreeNode child = (TreeNode) kids.get(i);
				// A child without children adds 1 here and 0 after its own recursion; a child with
				// children adds only its own leaf total, so leafCount counts leaves.
				if (child.children.size() <= 0) {
					target.leafCount += 1;
				}
				computeLayout(child);
				target.leafCount = target.leafCount + child.leafCount;
			}
			if (!target.hasChildren) {
				updateMaxDepth(target);
			}
		}

		private void layout() {
			this.computeLayout(this);
		}

		public String toString() {
			return String.valueOf(value);
		}

	}

	// dataTable columns are indexed from 1 to N
	private void attachChildren(List rows, TreeNode parentNode, int keyIndex, int valueIndex) {
		// Matches each row's parent column to the node's value and recurses depth-first on each
		// new child. Removing matched rows keeps each row from being attached twice, so a cycle in
		// the data cannot recurse forever. Rows whose parent never matches a reached node are left
		// out of the tree.
		int i = 0;
		Object[] rowData;
		while (i < rows.size()) {
			rowData = (Object[]) rows.get(i);
			Object key = rowData[keyIndex - 1];
			int c = VariableTool.compareTo(key, parentNode.value);
			if (c == 0) {
				TreeNode child = new TreeNode();
				child.value = rowData[valueIndex - 1];
				parentNode.addChild(child);
				rows.remove(i);
				attachChildren(rows, child, keyIndex, valueIndex);
				// Descendants may have been removed from before i, so the scan starts over.
				i = 0;
			} else {
				i++;
			}
		}

	}

	// returns the cell at (i, j), creating it from the template's properties if missing;
	// clearContent resets it to an empty, unmerged cell
	private GridCell getOrCreateCell(SheetModel sheet, GridCell template, int i, int j,
			boolean clearContent) {
		GridCell cell = sheet.getCell(i, j);
		if (cell == null) {
			cell = new GridCell(sheet, i, j);
			// Template properties are copied only into new cells; an existing cell keeps its own
			// even when clearContent is true.
			cell.cloneProperties(template.getProperties());
		}
		if (clearContent) {
			cell.setIntProperty((short) 3, 1);
			cell.setIntProperty((short) 4, 0);
			cell.setProperty((short) 11, "");
			cell.setProperty((short) 10, "");
			cell.setIntProperty((short) 9, 1);
			cell.setIntProperty((short) 8, 1);
			cell.setBoolProperty((short) 30015, false);
		}
		return cell;
	}

	/**
	 * Builds formula literal text: null gives null, a string loses one pair of outer single quotes
	 * and gets double quotes, so 'A01' becomes "A01", and other values such as 0 are written as
	 * is.
	 */
	private String quoteValue(Object value) {
		if (value == null) {
			return "null";
		}
		if (value instanceof String) {
			String v = String.valueOf(value);
			if (v.length() > 0 && v.startsWith("'") && v.endsWith("'")) {
				v = v.substring(1, v.length() - 1);
			}
			return "\"".concat(v).concat("\"");
		} else {
			return String.valueOf(value);
		}
	}

	/**
	 * Same quote stripping as quoteValue but returns the raw value, so the root compares equal to
	 * parent values read from the data.
	 */
	private Object unquoteValue(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof String) {
			String v = String.valueOf(value);
			if (v.length() > 0 && v.startsWith("'") && v.endsWith("'")) {
				v = v.substring(1, v.length() - 1);
			}
			return v;
		} else {
			return value;
		}
	}

	private void applyLayout() {
		// With one data level or none there is nothing to expand, and the sheet is left unchanged.
		if (root.maxDepth <= 2) {
			return;
		}
		GridCell prepareCell = (GridCell) varTable.getObject("prepareCell");
		SheetModel sheet = (SheetModel) varTable.getObject("prepareCells");
		if (prepareCell == null) {
			return;
		}
		int row = prepareCell.getIntProperty((short) 6);
		int col = prepareCell.getIntProperty((short) 5);
		Object accessMode = prepareCell.getProperty((short) 3);
		// Common prefix of each level's formula; with data set ds, id field id, no extra fields
		// and no condition it is =group(ds,id,,,
		String formula = "=group(".concat(this.dataSetName).concat(",").concat(this.idField).concat(",")
				.concat(this.firstExtraField).concat(",").concat(this.secondExtraField).concat(",");
		if (this.condition != null && this.condition.length() > 0) {
			formula = formula.concat(this.condition).concat(" and ");
		}
		String rowCondition = "";
		// Paired with addMergedCells at the end; all insertions and span edits happen between the
		// two calls.
		sheet.removeMergedCells();
		if (MaxCellConstant.CELL_ACCESS_HORIZONTAL.equals(accessMode)) {
			int rowSpan = prepareCell.getIntProperty((short) 9);
			// Adds rowSpan rows per level beyond the first: maxDepth 4 with rowSpan 1 inserts 2
			// rows, giving group cells at row, row+1 and row+2.
			sheet.insertRow2(row + 1, (root.maxDepth - 2) * rowSpan);
			GridCell templateCell = sheet.getCell(row, 0);
			for (int i = row; i < row + rowSpan + (root.maxDepth - 2) * rowSpan; i++) {
				GridCell cell = this.getOrCreateCell(sheet, templateCell, i, 0, true);
				sheet.setCell(i, 0, cell, true);
			}
			for (int i = row; i < row + rowSpan + (root.maxDepth - 2) * rowSpan; i += rowSpan) {
				GridCell cell = this.getOrCreateCell(sheet, prepareCell, i, col, false);
				if (i == row) {
					// First level filters on the top value, e.g. ' pid=0)'; each later level
					// filters on the cell just above it and excludes null parents, with true as a
					// further argument.
					rowCondition = " ".concat(this.parentField).concat("=")
							.concat(this.quoteValue(this.topValue)).concat(")");
				} else {
					String parentCellName = CellPoint.toExcelName(i - 1, col);
					rowCondition = " ".concat(this.parentField).concat("=").concat(parentCellName).concat(" and ")
							.concat(this.parentField).concat("!=null").concat(",true)");
				}
				String groupFormula = formula.concat(rowCondition);
				cell.setProperty((short) 11, groupFormula);
				sheet.setCell(i, col, cell, true);
			}

			// expend templates and slices
			for (int i = 1; i < sheet.getColCount(); i++) {
				if (i == col) {
					continue;
				}
				GridCell cell = sheet.getCell(row, i);
				if (sheet.isMerged(row, i)) {
					continue;
				}
				// Walks upward past empty or merged positions, stopping at row 1, to find the cell
				// whose span covers this column at the group row.
				int j = row;
				while (j > 1) {
					if (cell == null || sheet.isMerged(j, i)) {
						j--;
						cell = sheet.getCell(j, i);
						continue;
					} else {
						break;
					}
				}
				if (cell != null) {
					int oldRowSpan = cell.getIntProperty((short) 9);
					// Extends a span that starts at the group row or starts above and reaches past
					// it: a cell at row-2 with span 4 grows, one with span 3 does not.
					if ((j < row && oldRowSpan > row - j + 1) || j == row) {
						cell.setIntProperty((short) 9, oldRowSpan + (root.maxDepth - 2) * rowSpan);
					}
				}
			}

		} else {
			// Column mode mirrors the row branch, inserting colSpan columns per extra level and
			// referring each level to the cell colSpan columns to its left.
			int colSpan = prepareCell.getIntProperty((short) 8);
			sheet.insertCol2(col + 1, (root.maxDepth - 2) * colSpan);
			GridCell templateCell = sheet.getCell(0, col);
			for (int i = col; i < col + colSpan + (root.maxDepth - 2) * colSpan; i++) {
				GridCell cell = this.getOrCreateCell(sheet, templateCell, 0, i, true);
				sheet.setCell(0, i, cell, true);
			}
			for (int i = col; i < col + colSpan + (root.maxDepth - 2) * colSpan; i += colSpan) {
				GridCell cell = this.getOrCreateCell(sheet, prepareCell, row, i, false);
				if (i == col) {
					rowCondition = " ".concat(this.parentField).concat("=")
							.concat(this.quoteValue(this.topValue)).concat(")");
				} else {
					String parentCellName = CellPoint.toExcelName(row, i - colSpan);
					rowCondition = " ".concat(this.parentField).concat("=").concat(parentCellName).concat(" and ")
							.concat(this.parentField).concat("!=null").concat(",true)");
				}
				String groupFormula = formula.concat(rowCondition);
				if (this.groupLevel != -1) {
					cell.setBoolProperty((short) 30015, true);
				} else {
					cell.setBoolProperty((short) 30015, false);
				}
				cell.setIntProperty((short) 30017, this.groupLevel);
				cell.setProperty((short) 11, groupFormula);
				sheet.setCell(row, i, cell, true);
			}

			// expend templates and slices
			for (int i = 1; i < sheet.getRowCount(); i++) {
				if (i == row) {
					continue;
				}
				GridCell cell = sheet.getCell(i, col);
				if (sheet.isMerged(i, col)) {
					continue;
				}
				int j = col;
				// Same upward search as in row mode, but walking left along the row, stopping at
				// column 1.
				while (j > 1) {
					if (cell == null || sheet.isMerged(i, j)) {
						j--;
						cell = sheet.getCell(i, j);
						continue;
					} else {
						break;
					}
				}
				if (cell != null) {
					int oldColSpan = cell.getIntProperty((short) 8);
					if ((j < col && oldColSpan > col - j + 1) || j == col) {
						cell.setIntProperty((short) 8, oldColSpan + (root.maxDepth - 2) * colSpan);
					}
				}
			}

			// Subtotals add maxDepth-2 rows below the group row; the level cells are then given
			// shrinking heights.
			if (this.showTotalRow) {
				sheet.insertRow2(row + 1, root.maxDepth - 2);
				int level = 0;
				int width = colSpan + (root.maxDepth - 2) * colSpan;
				for (int i = col; i < col + width; i += colSpan) {
					GridCell cell = sheet.getCell(row, i);
					// For maxDepth 4 the levels get heights 3, 2 and 1, so each deeper level
					// leaves one more row under it for its total.
					int span = root.maxDepth - 1 - level;
					cell.setIntProperty((short) 9, span);
					cell.setIntProperty((short) 8, colSpan);
					if (level > 0) {
						// Below each level after the first goes the 合计 label, spanning the
						// remaining level columns (span*colSpan wide when that exceeds one).
						GridCell sumCell = sheet.getCell(row + span, i);
						if (sumCell == null) {
							sumCell = this.getOrCreateCell(sheet, prepareCell, row + span, i, true);
							sheet.setCell(row + span, i, sumCell, true);
						}
						sumCell.setProperty((short) 11, "合计");
						sumCell.setIntProperty((short) 21, this.totalLevel);
						if (span * colSpan > 1) {
							sumCell.setIntProperty((short) 8, span * colSpan);
						}
						// The column just right of the level block gets a sum formula on the same
						// total row, pointing at that column's group-row cell.
						sumCell = sheet.getCell(row + span, col + width);
						if (sumCell == null) {
							GridCell srcCell = sheet.getCell(row, col + width);
							sumCell = this.getOrCreateCell(sheet, srcCell, row + span, col + width, true);
							sheet.setCell(row + span, col + width, sumCell, true);
						}
						String name = CellPoint.toExcelName(row, col + width);
						sumCell.setProperty((short) 11, new StringBuffer("=sum(,").append(name).append(")").toString());
						sumCell.setIntProperty((short) 21, this.totalLevel);
					}
					level++;

				}
				// Fills empty cells in the inserted rows with cleared copies of the cell above, so
				// later passes find a cell at every position.
				for (int i = row + 1; i < row + root.maxDepth - 1; i++) {
					for (int j = 0; j < sheet.getColCount(); j++) {
						GridCell cellX = sheet.getCell(i, j);
						if (cellX == null) {
							GridCell srcCell = sheet.getCell(i - 1, j);
							if (srcCell != null) {
								cellX = this.getOrCreateCell(sheet, srcCell, i, j, true);
								sheet.setCell(i, j, cellX, true);
							}
						}
					}
				}
			}
		}
		sheet.addMergedCells();
	}

	/**
	 * Column numbers from getColumnNo are 1-based and rows are read from 1 to the row count,
	 * matching the index-1 access in attachChildren.
	 */
	private int buildTree(DataTable dataTable) {
		List rows = new ArrayList(100);
		int valueIndex = dataTable.getColumnNo(this.idField);
		int keyIndex = dataTable.getColumnNo(this.parentField);
		int rc = dataTable.getRowCount();
		this.root.value = this.unquoteValue(this.topValue);
		for (int i = 1; i <= rc; i++) {
			Object[] rowData = dataTable.getRowData(i);
			rows.add(rowData);
		}
		this.attachChildren(rows, this.root, keyIndex, valueIndex);
		this.root.layout();

		rows.clear();
		rows = null;
		// Runs only after layout(), because applyLayout decides how many rows or columns to insert
		// from root.maxDepth.
		this.applyLayout();
		return this.root.maxDepth;
	}

	/**
	 * Argument order: data set, id field, parent field, top value, then optional first and second
	 * extra fields, condition, group level, show-total flag and total level. Missing or empty
	 * optional arguments keep their field defaults.
	 */
	public Object evaluate(Node node, EvaluatorFace evaluator) throws ParseException {

		int np = node.getNumChildren();
		// Throws ParseException when fewer than four arguments are given, when any of the first
		// three is empty, or when the first does not name a usable data set.
		if (np < 4) {
			throw new ParseException("Tree 函数至少需要四个参数");
		}
		Node child = node.getChild(0);
		if (child.isEmptyNode()) {
			throw new ParseException("Tree 第一个参数必须为数据集名称");
		}
		Object dsName = evaluator.eval(child);
		DataTable dataTable = DataSetParser.parseDataSet(dsName, this.varTable);
		if (dataTable == null) {
			throw new ParseException(new StringBuffer("Tree函数:").append(node.toString()).append(" 中 ")
					.append(child.toString()).append("不是一个有效的数据源").toString());
		}
		this.dataSetName = String.valueOf(dsName);
		child = node.getChild(1);
		if (child.isEmptyNode()) {
			throw new ParseException("Tree函数第二个参数不能为空,必须为ID字段");
		}
		this.idField = String.valueOf(evaluator.eval(child));
		child = node.getChild(2);
		if (child.isEmptyNode()) {
			throw new ParseException("Tree函数第三个参数不能为空,必须为PID字段");
		}
		this.parentField = String.valueOf(evaluator.eval(child));
		child = node.getChild(3);
		if (!child.isEmptyNode()) {
			this.topValue = evaluator.eval(child);
		}
		System.out.println(new StringBuffer("Report mess: tree top value:").append(this.topValue).toString());
		child = null;
		if (np >= 5) {
			child = node.getChild(4);
			if (child != null && !child.isEmptyNode()) {
				this.firstExtraField = String.valueOf(evaluator.eval(child));
			}
		}
		if (np >= 6) {
			child = node.getChild(5);
			if (child != null && !child.isEmptyNode()) {
				this.secondExtraField = String.valueOf(evaluator.eval(child));
			}
		}
		if (np >= 7) {
			child = node.getChild(6);
			if (child != null && !child.isEmptyNode()) {
				this.condition = String.valueOf(evaluator.eval(child));
			}
		}
		if (np >= 8) {
			child = node.getChild(7);
			if (child != null && !child.isEmptyNode()) {
				Object v = evaluator.eval(child);
				this.groupLevel = VariableTool.intValue(v, -1);
			}
		}
		if (np >= 9) {
			child = node.getChild(8);
			if (child != null && !child.isEmptyNode()) {
				Object v = evaluator.eval(child);
				this.showTotalRow = VariableTool.booleanValue(v, false);
			}
		}
		if (np >= 10) {
			child = node.getChild(9);
			if (child != null && !child.isEmptyNode()) {
				Object v = evaluator.eval(child);
				this.totalLevel = VariableTool.intValue(v, -1);
			}
		}
		// The grouped layout is produced as a side effect on the sheet held in the variable table.
		this.buildTree(dataTable);

		// The returned text is the same fixed message whatever the arguments or data.
		return "无法执行的函数：Tree";
	}

	/**
	 * Standalone entry point that prints each character of a fixed string on its own line, then
	 * the integer RGB of white (-1, all bits set).
	 */
	public static void main(String[] args) {
		String ss = "厕所test测试";
		for (int i = 0; i < ss.length(); i++) {
			System.out.println("==>" + ss.charAt(i));
		}
		System.out.println(Color.WHITE.getRGB());
	}

}
