/*
 * Holds a report sheet as a grid of GridCell objects and drives the build of every cell. Row 0 and
 * column 0 hold header cells whose properties 7, 19 and 20 give visibility, height and width. A
 * merged region is stored by putting the same main cell object at every covered position; a
 * position is covered when the cell's stored row and column (properties 6 and 5) differ from it.
 * buildCells runs fixed phases in order: prepare expressions, queue cells, build data cells, then
 * chart cells, then deferred cells, then link spans, delete the rows or columns folded into
 * auto-merged cells, and lay out the rest. Row and column insertion shift stored positions, and
 * insertRow2/insertCol2 also rewrite cell references inside formula properties.
 */
package com.report.builder;

import com.garlevik.ObjectConst;
import com.garlevik.ShortMap;
import com.garlevik.VariableTool;
import com.calvevio.grid.MaxCellConstant;
import com.calvevio.grid.VariableTable;
import com.calvevio.grid.util.CellPoint;
import com.calvevio.grid.util.Queue;
import com.report.error.CellPendingException;
import com.report.error.NoDataException;
import com.galvitor.symbol.FunctionRegistry;
import com.galvitor.values.DataTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 报表工作表模型：保存单元格网格，并负责构建所有单元格
 */
public class SheetModel  implements Cloneable{

	/**
	 * The cell grid; covered positions of a merged region hold the same GridCell object as the
	 * main position, so identity and contains checks see one cell.
	 */
	private Table grid;

	/**
	 * Shared with expression evaluation: the constructor hands it to FunctionRegistry, and
	 * buildCells stores the cell being built under "currentCell" and calls clear on it when it
	 * ends, on success or failure.
	 */
	private VariableTable variables;

	/**
	 * Cells waiting to be built; filled by prepareCalculate and enqueueCalcCell and drained by
	 * buildCells, which puts a cell back here when it reports CellPendingException.
	 */
	private Queue calcQueue;
	
	/**
	 * 唯一标识这是一个什么报表实例
	 */
	private String instanceID =null;

	/**
	 * Sheet-level properties keyed by short; setProperty drops null values, so a null can never be
	 * stored through it.
	 */
	private ShortMap properties =null;
	
	/**
	 * Holds one of the SUBREP_ values below and starts as SUBREP_NONE.
	 */
	private int subReportType ;
	public static int SUBREP_NONE = 0;
	public static int SUBREP_IMPORT = 1;
	public static int SUBREP_EMBED = 2;
	/**
	 * 构建过程当中的阶段标志
	 */
	private Integer state=MaxCellConstant.CELLS_STATE_NORMAL;
	
	/**
	 * Starts with a 1x1 grid; newCell and the size setters grow it later.
	 */
	public SheetModel() {
		super();
		grid = new Table(1, 1);
		calcQueue = new Queue();
		variables = new VariableTable();
		FunctionRegistry.getInstance().setVarTable(variables);
		properties = new ShortMap((short)10);
		subReportType = SUBREP_NONE;
	}
	
	public VariableTable getVarTable(){
		return this.variables;
	}

	/**
	 * Returns null for a negative or out-of-range index instead of passing it to the grid; several
	 * scans below rely on this when they probe one position past the end.
	 */
	public GridCell getCell(int rowIdx, int colIdx) {
		if (grid.getRowCount() > rowIdx && grid.getColCount() > colIdx 
				&& rowIdx >= 0 && colIdx >= 0)
			return (GridCell) grid.getCell(rowIdx, colIdx);
		return null;
	}

	/**
	 * 取得真正位置的单元格。因为有可能由于上面的代码发生行或列的增加，原位置的
	 * 单元格对象成为一个错误的索引对象
	 * 
	 * @param rowIdx
	 * @param colIdx
	 * @return
	 */
	public GridCell getRealCell(int rowIdx, int colIdx) {
		// Fast path: the cell at the position is a source cell whose design name equals the
		// position's Excel-style name, compared ignoring case.
		if (grid.getRowCount() > rowIdx && grid.getColCount() > colIdx
				&& rowIdx >= 0 && colIdx >= 0) {
			GridCell cell = (GridCell) grid.getCell(rowIdx, colIdx);
			String designName = CellPoint.toExcelName(rowIdx, colIdx);
			if (cell != null && cell.isSource()
					&& designName.equalsIgnoreCase(cell.getDesignName()))
				return cell;
			// Otherwise the first source cell in row-major order carrying that design name is
			// returned.
			for (int i = 0; i < grid.getRowCount(); i++) {
				for (int j = 0; j < grid.getColCount(); j++) {
					GridCell realCell = (GridCell) grid.getCell(i, j);
					if (realCell != null
							&& realCell.isSource()
							&& designName.equalsIgnoreCase(realCell
									.getDesignName()))
						return realCell;
				}
			}
			// No source cell carries the name, so the fallback is whatever sits at the position,
			// which may be null or a non-source cell.
			return cell;
		}
		return null;
	}

	/**
	 * A covered position also counts as occupied, since getCell returns its main cell. The grid
	 * grows so row and col become valid, e.g. newCell(4, 2) on a 1x1 grid makes it 5 rows by 3
	 * columns.
	 */
	public GridCell newCell(int row, int col) {
		GridCell cell = getCell(row, col);
		if (cell != null)
			throw new RuntimeException("无法新建已经存在的单元格：" + cell.getName());
		if (grid.getRowCount() <= row)
			grid.setRowCount(row + 1);
		if (grid.getColCount() <= col)
			grid.setColCount(col + 1);

		cell = new GridCell(this, row, col);
		grid.setCell(row, col, cell);
		return cell;
	}

	public int getRowCount() {
		return grid.getRowCount();
	}

	public int getColCount() {
		return grid.getColCount();
	}

	public void setRowCount(int rowCount) {
		grid.setRowCount(rowCount);
	}

	public void setColCount(int colCount) {
		grid.setColCount(colCount);
	}

	/**
	 * 判断这个单元格是否包含在某一个合并单元里面
	 * 
	 * @param rowIdx
	 * @param colIdx
	 * @return
	 */
	public boolean isMerged(int rowIdx, int colIdx) {
		// An empty position or a main position gives false; only a cell found away from its own
		// stored row and column marks a covered position.
		GridCell cell = getCell(rowIdx, colIdx);
		if (cell == null)
			return false;
		// 属性6为行号，属性5为列号
		if (cell.getIntProperty((short) 6) == rowIdx
				&& cell.getIntProperty((short) 5) == colIdx)
			return false;
		return true;
	}

	public void setSize(int rows, int cols) {
		grid.setSize(rows, cols);
	}

	/**
	 * Parses an Excel-style name through CellPoint; a null or empty name returns null without
	 * parsing.
	 */
	public GridCell getCell(String cellname) {
		if (cellname == null || cellname.length() <= 0)
			return null;
		CellPoint pos = new CellPoint(cellname);
		return getCell(pos.Row(), pos.Col());
	}
	
	/**
	 * Cells are collected before any prepareExpression call, so only cells present at that moment
	 * are prepared; the corner (0,0) and covered positions are skipped, so each main cell appears
	 * once.
	 */
	private void prepareCells(){
		List cells = new ArrayList(20);
		for (int i = 0; i < getRowCount(); i++) {
			for (int j = 0; j < getColCount(); j++) {
				if (i == 0 && j == 0)
					continue;

				GridCell cell = getCell(i, j);
				if (cell == null || isMerged(i, j)) {
					continue;
				}
				cells.add(cell);
			}
		}
		for (int i = 0; i < cells.size(); i++) {
			GridCell cell = (GridCell) cells.get(i);
			cell.prepareExpression();
		}
	}

	/**
	 * 将要编译的单元格放入计算队列，并让各单元格做计算前的准备
	 */
	private void prepareCalculate() {
		// The queue is rebuilt from scratch, so cells left from an earlier build are dropped.
		this.calcQueue.clear();
		// 统计所有应该计算的单元格,不包括已经合并的单元格
		for (int i = 0; i < getRowCount(); i++) {
			for (int j = 0; j < getColCount(); j++) {
				GridCell cell = getCell(i, j);
				// Unlike the loops below, this one includes (0,0), so the corner cell is queued
				// and built too; only main positions are queued.
				if (!isMerged(i, j) && cell != null)
					calcQueue.enqueue(cell);
			}
		}
		// Every queued cell except the corner is prepared before any cell is built.
		for (int i = 0; i < getRowCount(); i++) {
			for (int j = 0; j < getColCount(); j++) {
				if (i == 0 && j == 0)
					continue;

				GridCell cell = getCell(i, j);
				if (cell == null || isMerged(i, j)) {
					continue;
				}

				cell.prepareCalculate();
			}
		}
		// 收集左表头和上表头都是左上角单元格的子单元格
		GridCell selfCell = getCell(0, 0);
		// Requires a cell at (0,0). Its sub-cell list is refilled with every cell whose left and
		// top heads are both the corner; the contains check stops a spanning cell from being added
		// once per covered position.
		List groupCells = selfCell.getSubCells();
		if (groupCells != null) {
			groupCells.clear();
			for (int i = 0; i < getRowCount(); i++) {
				for (int j = 0; j < getColCount(); j++) {
					GridCell cell = getCell(i, j);
					if (cell != null && cell.getLeftHead() == selfCell
							&& cell.getTopHead() == selfCell) {
						if (!groupCells.contains(cell))
							groupCells.add(cell);
					}
				}
			}
		}
	}

	/**
	 * Points every position of the span at the cell, rows from property 6 to getEndRow and columns
	 * from property 5 to getEndCol, leaving the start position as it is.
	 */
	private void fillSpanCells(GridCell cell) {
		int endRow = cell.getEndRow();
		int endCol = cell.getEndCol();
		try {
			int rowIdx = cell.getIntProperty((short) 6);
			int colIdx = cell.getIntProperty((short) 5);
			for (int i = rowIdx; i <= endRow; i++) {
				for (int j = colIdx; j <= endCol; j++) {
					if (i == rowIdx && j == colIdx)
						continue;
					grid.setCell(i, j, cell);
				}
			}
		} catch (IndexOutOfBoundsException e) {
			throw e;
		}
	}

	/**
	 * 填充合并单元格，将合并区域内的其他位置都指向主单元格
	 */
	public void addMergedCells() {
		// Starts at (1,1), so header row and column are untouched; positions filled earlier in the
		// scan are now covered and skipped. Example: a main cell at (2,2) ending at (3,4) fills
		// (2,3), (2,4) and (3,2) through (3,4).
		for (int i = 1; i < getRowCount(); i++) {
			for (int j = 1; j < getColCount(); j++) {
				GridCell cell = getCell(i, j);
				if (cell == null)
					continue;
				if (isMerged(i, j))
					continue;

				fillSpanCells(cell);
			}
		}
	}

	/**
	 * 移除合并单元格，当重新编译模板时候需要将填充的合并单元移除 
	 */
	public void removeMergedCells() {
		// Nulls only covered positions from (1,1) on and keeps main cells, so a later
		// addMergedCells can refill spans that changed meanwhile.
		for (int i = 1; i < getRowCount(); i++) {
			for (int j = 1; j < getColCount(); j++) {
				if (isMerged(i, j))
					grid.setCell(i, j, null);
			}
		}
	}

	/**
	 * <p>1、计算所有单元格编译表达式和执行其他逻辑<br></p>
	 * <p>2、构建所有的非图表类型的单元格属性信息<br></p>
	 * <p>3、构建所有的图表类型的单元格属性信息<br></p>
	 * 
	 */
	public void buildCells() {
		try {
			prepareCells();
			// prepareCalculate still needs filled merged positions (for isMerged and the corner's
			// sub-cell list), so covered positions are cleared only after it; the queue then holds
			// main cells only.
			prepareCalculate();
			//去除掉重排之前合并单元格
			removeMergedCells();
			GridCell cell = null;
			// 等待延迟处理的图表类型单元格
			Queue graphQueue = new Queue();
			// 等待下一个周期处理的单元格
			Queue nextQueue = new Queue();
			// A cell throwing CellPendingException goes to the back of this queue and is retried
			// after the cells behind it; NoDataException moves it to nextQueue. Cells added
			// through enqueueCalcCell during a build are built in this loop too.
			while (!calcQueue.isEmpty()) {
				cell = (GridCell) calcQueue.dequeue();
				// 属性4为单元格类型
				if(MaxCellConstant.CELL_TYPE_CHART.equals(cell.getProperty((short) 4))){
					// 图表单元格推迟到其他单元格构建完成后再编译
					graphQueue.enqueue(cell);
					continue;
				}
				try {
					// 构建报表的表达式
					variables.putObject("currentCell", cell);
					cell.build();
				} catch (CellPendingException e) {
					// 放回计算队列，稍后重新计算
					calcQueue.enqueue(cell);
				} catch (NoDataException e) {
					// 下一个循环周期再计算
					nextQueue.enqueue(cell);
				}
			}
			// getState reports the phase; nothing resets it, so after a failure it keeps the last
			// value set here.
			state = MaxCellConstant.CELLS_STATE_GRAPH;
			// 重新初始化数据表格（3：重置并定位到根分组）
			initDataSource(3);
			
			// Chart cells are built only after every data cell, with each data table rewound to
			// its root group just above; an exception here ends the whole build.
			while(!graphQueue.isEmpty()){
				cell = (GridCell)graphQueue.dequeue();
				// 最后编译图表
				variables.putObject("currentCell", cell);
				cell.build();	
			}
			state = MaxCellConstant.CELLS_STATE_NEXT;
			// 循环所有非本轮循环的数据单元,计算数据和表达式
			while (!nextQueue.isEmpty()) {
				// Deferred cells get one more build; a NoDataException now escapes and ends
				// buildCells.
				cell = (GridCell) nextQueue.dequeue();
				// 构建报表的表达式
				variables.putObject("currentCell", cell);
				cell.build();
			}
			// 计算出自动合并单元最后的大小
			linkSpanCells();
			// 重排以后填充合并单元
			addMergedCells();
			// Order matters: linkSpanCells sets spans, addMergedCells spreads them into the grid,
			// adjustSpans needs those filled positions to shrink spans while deleting rows or
			// columns, and adjustLayout works on what remains.
			adjustSpans();
			adjustLayout();
			state = MaxCellConstant.CELLS_STATE_FINISHED;
		} catch (Throwable e) {
			// Any failure is printed and rethrown as a RuntimeException carrying only the message
			// text.
			e.printStackTrace();
			throw new RuntimeException(e.getMessage());
		} finally {
			variables.clear(); 
		}
	}



	/**
	 * 对标记为自动合并的单元格，按其跨度移除多余的行或列
	 */
	private void adjustSpans() {
		// Explicit indexes are used because rows and columns are deleted during the walk; the row
		// and column counts are re-read at every loop test.
		int row = 0;
		int col = 0;
		boolean moveRow = false;
		boolean moveCol = false;
		while (row<getRowCount()) {
			col =0;
			while (col < this.getColCount()) {
				moveRow = true;
				moveCol = true;
				GridCell cell = getCell(row, col);
				// 属性30016：单元格被标记为自动合并
				if(cell!=null&&cell.getBoolProperty((short) 30016)){
					// 属性3为访问方向
					boolean isVerticalForce = MaxCellConstant.CELL_ACCESS_VERTICAL
							.equals(cell
									.getProperty((short) 3));
					// Vertical access: the row span (property 9) is folded into the start row by
					// deleting rows bottom-up, so rows still to be deleted keep their indexes.
					// Example: start row 4 with span 3 deletes row 6, then row 5.
					if (isVerticalForce) {
						int startRow = cell
								.getIntProperty((short) 6);
						// 如果这个单元占用了2行以上的位置
						int fittingSize = cell
								.getIntProperty((short) 9);
						int index = 1;
						while (index < fittingSize) {
							this.removeRow(startRow + fittingSize - index);
							index++;
							// 行的下标是不移动的，因为删除掉本行，后一行就成了新的本行
							moveRow = false;
						}
					} else {
						// Other access: the column span (property 8) is folded the same way,
						// deleting columns from startCol + span - 1 down to startCol + 1.
						int startCol = cell
								.getIntProperty((short) 5);
						// 如果这个单元占用了2列以上的位置
						int fittingSize = cell
								.getIntProperty((short) 8);
						int index = 1;
						while (index < fittingSize) {
							this.removeCol(startCol + fittingSize - index);
							index++;
							moveCol = false;
						}
					}
				}
				// After deleting rows the inner loop stops and the same row is scanned again from
				// column 0; removeRow has lowered property 9 of cells met in each deleted row, so
				// the next read sees the reduced span.
				if(!moveRow)break;
				// After deleting columns the column index is not advanced, so the same position is
				// checked again with the span removeCol lowered.
				if(moveCol)
				  col++;
			}
			if(moveRow)row++;
		}
	}
 

	/**
	 * 计算自动合并单元格的跨度，并构建所有单元格的属性
	 */
	private void linkSpanCells() {
		// 重新初始化各个数据表格
		initDataSource(3);

		// Data tables are rewound to their root groups first. The scan runs row by row, left to
		// right, so a main cell is always met before the empty cells that extend it.
		for (int i = 0; i < getRowCount(); i++) {
			for (int j = 0; j < getColCount(); j++) {
				GridCell cell = getCell(i, j);
				
				// 属性30014：可与前面的单元格合并
				if (cell != null
						&& cell
								.getBoolProperty((short) 30014)
						&& cell.getValue(false) == null) {
					
					// Vertical access searches left along the row, any other access up the column;
					// the search stops below index 1, so header cells never become main cells.
					int mainIndex = j - 1;
					boolean isVertical = MaxCellConstant.CELL_ACCESS_VERTICAL
							.equals(cell
									.getProperty((short) 3));
					if (!isVertical)
						mainIndex = i - 1;
					//向前查找一个有值的主单元格
					GridCell mainCell = null;
					// Steps back over empty positions and over cells that are not mergeable or
					// have no value, stopping at the nearest mergeable cell with a value.
					while (true) {
						if(mainIndex<1){
							mainCell = null;
							break;
						}else{
							if (isVertical)
								mainCell = getCell(i, mainIndex);
							else
								mainCell = getCell(mainIndex, j);
							if (mainCell == null || !mainCell.getBoolProperty((short) 30014)
									|| mainCell.getValue(false) == null) {
								mainIndex--;
								continue;
							} else{
								break;
							}
						}
					}

					// 主单元格的跨度延伸到当前单元格
					if (mainCell != null) {
						if (isVertical) {
							// The span runs from the main cell to the current cell inclusive: j -
							// 1 - mainIndex + 2 equals j - mainIndex + 1. Example: main cell in
							// column 2 and current cell in column 5 give a span of 4.
							mainCell.setIntProperty(
									(short) 8, j - 1
											- mainIndex + 2);
							mainCell.setBoolProperty(
									(short) 30016, true);
						} else {
							// Row span from the main row to this row inclusive: main cell in row 3
							// and current cell in row 6 give 4. Each later empty cell in the same
							// run rewrites the span with a larger value, so the last one sets the
							// final size.
							mainCell.setIntProperty((short) 9, i-1-mainIndex+2);
							mainCell.setBoolProperty((short) 30016, true);
						}
					}
				}
				//检查迭代符合条件的单元
				if(cell!=null&&cell.getBoolProperty((short) 30014)
						&&cell.getBoolProperty((short) 30015)){
					//获取合并区域的行数
					int span = cell.getIntProperty((short) 9);
					// Property 30015 stays true only when the row span is above 1; then the header
					// at (0, j), which must exist, takes property 30017 as its property 20, the
					// value getColWidth sums as width.
					cell.setBoolProperty((short) 30015,span>1);
					//如果是竖向迭代的，设置表头的标示
					if(span>1){
						GridCell headCell = getCell(0,j);
						headCell.setIntProperty((short) 20, cell.getIntProperty((short) 30017));
					}
				}
				//计算单元格属性
				if(cell!=null){
				    // Every non-null cell has its properties built with currentCell pointing at
				    // it, before addMergedCells refills covered positions.
				    variables.putObject("currentCell", cell);				
					cell.buildProperties();
				}
				
			}
		}
	}

	/**
	 * Row 0 and negative indexes are ignored, so header rows are never deleted.
	 */
	private void removeRow(int rowIndex) {
		if (rowIndex <= 0)
			return;
		// 判断本行的所有单元格的rowspan属性是否需要改变
		for (int i = 1; i < getColCount(); i++) {
			// Cells crossing the removed row, including main cells reached through a covered
			// position, lose one row of span; a span of 1 stays 1, and column 0 is skipped.
			GridCell cell = getCell(rowIndex, i);
			if (cell != null) {
				int rowSpan = cell.getIntProperty((short) 9);
				if (rowSpan > 1)
					cell.setIntProperty((short) 9,
							rowSpan - 1);
			}
		}
		// 将本行之下的所有行上移
		for (int i = rowIndex + 1; i < getRowCount(); i++) {
			for (int j = 0; j < getColCount(); j++) {
				// Only main positions move, so a spanning cell's stored row drops at most once;
				// moveCell rewrites properties only, and deleteRow then removes the grid row
				// itself.
				if (!isMerged(i, j)) {
					GridCell cell = getCell(i, j);
					if (cell != null)
						moveCell(cell, -1, 0);
				}
			}
		}
		grid.deleteRow(rowIndex);
	}

	/**
	 * Column counterpart of removeRow: column 0 is ignored, spans (property 8) above 1 in the
	 * removed column shrink by one, main cells to the right move one left, then the grid column is
	 * deleted.
	 */
	private void removeCol(int colIndex) {
		if (colIndex <= 0)
			return;
		//判断本列的所有单元格的colspan属性是否需要改变
		for(int i=1; i<getRowCount(); i++) {
			GridCell cell = getCell(i, colIndex);
			if(cell!=null) {
				int colSpan = cell.getIntProperty((short) 8);
				if(colSpan>1){
					cell.setIntProperty((short) 8, colSpan-1);
				}
			}
		}
		//将本列之右的所有列左移
		for(int j=colIndex+1;j<getColCount();j++){
			for(int i=0; i<getRowCount(); i++) {				
				if(!isMerged(i, j)){
					GridCell cell = getCell(i, j);
					if(cell!=null)
						moveCell(cell,0,-1);					
				}					
			}			
		}
		grid.deleteCol(colIndex);
 
	}

	/**
	 * 移动单元格属性，此动作只是改变了单元格rowIndex和colIndex头属性
	 * 
	 * @param cell
	 * @param rows
	 * @param cols
	 */
	private void moveCell(GridCell cell, int rows, int cols) {
		// Offsets are added to the stored row (6) and column (5), and a negative result throws.
		// Example: a cell stored at row 3 moved by (-1, 0) records row 2.
		int rowIdx =cell.getIntProperty((short) 6);
		cell.setIntProperty((short) 6, rowIdx + rows);
		rowIdx =cell.getIntProperty((short) 6);
		if(rowIdx<0){
			throw new RuntimeException("moveCell 行不能小于0");
		}
		int colIdx =cell.getIntProperty((short) 5);
		cell.setIntProperty((short) 5, colIdx + cols);
		colIdx =cell.getIntProperty((short) 5);
		if(colIdx<0){
			throw new RuntimeException("moveCell 列不能小于0");
		}
	}

	public Integer getState() {
		return state;
	}

	/**
	 * 判断某一行是不是可以扩充的行，由该行第0列的单元格决定
	 * @param row
	 * @return
	 */
	private boolean canExpandRow(int row) {
		// 第0行总是视为可扩充
		if (row == 0)
			return true;
		// Column 0 holds the row header; a row without one counts as expandable.
		GridCell cell = getCell(row, 0);
		if (cell == null)
			return true;
		return cell.canExpand();
	}

	/**
	 * 收缩到实际使用的最大列数，并对不可扩充的行调整单元格的对齐布局
	 */
	private void adjustLayout() {
		// maxCol becomes one past the rightmost occupied column over rows 1 and below, never less
		// than 1; row 0 is not consulted. Example: if the farthest data cell is in column 4, the
		// grid is cut to 5 columns.
		int maxCol = 1;
		int colCount = getColCount();
		int rowCount = getRowCount();
		for (int i = 1; i < rowCount; i++) {
			int j;
			for (j = colCount - 1; j >= 1; j--) {
				GridCell cell = getCell(i, j);
				if (cell != null)
					break;
			}
			if (j + 1 > maxCol)
				maxCol = j + 1;
		}
		//调整当前最大列数
		grid.setColCount(maxCol);
		rowCount = getRowCount();
		colCount = maxCol;
		for (int i = 1; i < rowCount; i++) {
			// Only rows whose header forbids expansion are laid out.
			if (!canExpandRow(i)) {
				int j;
				boolean isAlignRight = false;
				// The first right-aligned cell (property 30) from the left is handled alone, since
				// adjustCellLayout moves it and the cells to its right, then recurses leftward.
				for (j = 1; j < colCount; j++) {
					GridCell cell = getCell(i, j);
					// 属性30：右对齐
					if (cell != null&&cell.getBoolProperty((short) 30)) {
						adjustCellLayout(cell);
						isAlignRight = true;
						break;
					}
				}
				// 没有找到右对齐的单元格
				if (!isAlignRight) {
					// Otherwise each cell is widened into free columns, right to left; j starts at
					// colCount, where getCell returns null.
					for (j = colCount; j >= 1; j--) {
						GridCell cell = getCell(i, j);
						if (cell != null) {
							adjustCellLayout(cell);
						}
					}
				}
			}
		}
	}

	/**
	 * Empties every position of the cell's current span, start included, so it can be moved or
	 * resized without old positions still pointing at it.
	 */
	private void clearSpanCells(GridCell cell) { 
		int rowIdx = cell.getIntProperty((short) 6);
		int colIdx = cell.getIntProperty((short) 5);
		for (int i = rowIdx; i <= cell.getEndRow(); i++) {
			for (int j = colIdx; j <= cell.getEndCol(); j++) {
				grid.setCell(i, j, null);
			}
		}
	}

	/**
	 * Points every position of the span, start included, at the cell; paired with clearSpanCells
	 * after the cell's position or size changed.
	 */
	private void fillSpanAll(GridCell cell) {
		int rowIdx = cell.getIntProperty((short) 6);
		int colIdx = cell.getIntProperty((short) 5);
		for (int i = rowIdx; i <= cell.getEndRow(); i++) {
			for (int j = colIdx; j <= cell.getEndCol(); j++) {
				grid.setCell(i, j, cell);
			}
		}
	}

	/**
	 * 调整单元格的位置，如果单元格设置成向右对齐，需要将之移动到最右边；
	 * 否则将单元格向右扩展，填满右侧的空白列
	 * 
	 * @param cell
	 */
	private void adjustCellLayout(GridCell cell) {
		// Start row and column are read before any move, so the recursion below uses the original
		// start column; colSpan starts as the end column, not a width.
		int rowIndex = cell.getIntProperty((short) 6);
		int colIndex = cell.getIntProperty((short) 5);
		int colCount = getColCount();
		int colSpan = cell.getEndCol();
		// Right-aligned: colSpan becomes the end column of the rightmost occupied position in the
		// row, and noDataNum the empty columns after it. Example: 8 columns and a rightmost span
		// ending at column 5 give 8 - 5 - 1 = 2.
		if (cell.getBoolProperty((short) 30)) {
			for (int i = colCount; i >= colIndex; i--) {
				if (getCell(rowIndex, i) != null) {
					colSpan = getCell(rowIndex, i).getEndCol();
					break;
				}
			} 
			int noDataNum = colCount - colSpan - 1;
			if (noDataNum > 0) {
				// Cells shift right by noDataNum starting from the rightmost, so each lands on
				// columns that are empty or just vacated; each is cleared, moved and refilled so
				// the grid matches its new position.
				for (int i = colSpan; i >= colIndex; i--) {
					GridCell cellOfMovedCol = getCell(rowIndex, i);
					if (cellOfMovedCol != null) {
						//从表格当中将合并单元格去除
						clearSpanCells(cellOfMovedCol);
						moveCell(cellOfMovedCol, 0, noDataNum);
						//将合并单元格填充
						fillSpanAll(cellOfMovedCol);
						// Goes on left of the span's old start, past the columns it now fills.
						i = cellOfMovedCol.getIntProperty((short) 5) - noDataNum;
					}
				}
			}
			// The neighbour left of the original start column is then laid out the same way; the
			// start column drops on each call and the recursion stops at column 1.
			if (colIndex > 1 && getCell(rowIndex, colIndex - 1) != null)
				adjustCellLayout(getCell(rowIndex, colIndex - 1));
		} else {
			// Otherwise the empty positions right after the cell's end are counted up to the first
			// occupied one, and the span grows by that count. Example: end column 3, columns 4 and
			// 5 empty, column 6 occupied give 2.
			int noDataNum = 0;
			for (int i = colSpan + 1; i < colCount; i++) {
				if (getCell(rowIndex, i) == null)
					noDataNum++;
				else
					break;
			}
			//noDataNum表示从当前单元格起始其右侧有几个空余列
			if (noDataNum > 0) {
				//从表格当中将合并单元格去除
				clearSpanCells(cell);
				cell.expandSize(0, noDataNum);
				//将合并单元格填充
				fillSpanAll(cell);
			}
		}
	}

	public void setCell(int row, int col, GridCell cell) {
		setCell(row, col, cell, true);
	}

	/**
	 * With isSpan true the cell's stored row and column become this position, making it the main
	 * position; with false it keeps its stored position, so this position reads as covered if that
	 * differs.
	 */
	public void setCell(int row, int col, GridCell cell, boolean isSpan) {
		grid.setCell(row, col, cell);
		if (isSpan && cell != null) {
			cell.setIntProperty((short) 6, row);
			cell.setIntProperty((short) 5, col);
		}
	}

	/**
	 * Cells queued while buildCells drains calcQueue are built in the same pass; cells queued
	 * outside a build are dropped when prepareCalculate clears the queue.
	 */
	public void enqueueCalcCell(GridCell cell) {
		calcQueue.enqueue(cell);
	}

	/**
	 * After the grid inserts rows, moveCell raises the stored row of every non-null position from
	 * row + count down. Example: row 3 and count 2 process positions from row 5 on, each by +2.
	 */
	public void insertRow(int row, int count) {
		grid.addRows(row, count);
		// 本行以下的行位置发生了变化
		for (int i = row + count; i < getRowCount(); i++) {
			for (int j = 0; j < getColCount(); j++) {
				GridCell cell = getCell(i, j);
				if (cell != null)
					moveCell(cell, count, 0);
			}
		}
	}

	/**
	 * 在insertRow2的时候，将公式中的行引用随之变化
	 * 
	 * @param row
	 * @param count
	 */
	public void insertRow2(int row, int count) {
		// -1 for the column makes shiftReferences leave columns alone while rows at or after row
		// shift by count.
		insertRow(row, count);
		// 调整各单元格公式中的行引用
		shiftReferences(row, -1, count, 0);
	}

	/**
	 * 新增行或列后对各单元格中的引用进行相应的调整
	 * 
	 * @param insertRow
	 *            新增行，为-1时不调整行
	 * @param insertCol
	 *            新增列，为-1时不调整列
	 * @param rows
	 *            行的增量
	 * @param cols
	 *            列的增量
	 */
	private void shiftReferences(int insertRow, int insertCol, int rows, int cols) {
		// 循环所有单元格
		for (int i = 0; i < grid.getRowCount(); i++) {
			// Every grid position is visited, header row and column included.
			for (int j = 0; j < grid.getColCount(); j++) {
				shiftCellFormula(i, j, insertRow, insertCol, rows, cols);
			}
		}
	}

	private void shiftCellFormula(int row, int col, int insertRow,
			int insertCol, int rows, int cols) {
		GridCell cell = (GridCell) grid.getCell(row, col);
		if (cell != null) {
			// Rewritten formulas are written back through setCellProperty into this same map.
			ShortMap properties = cell.getProperties();
			shiftProperties(properties, row, col, insertRow, insertCol, rows,
					cols);
		}
	}

	/**
	 * 调整属性中公式里的单元格引用
	 * 
	 * @param properties
	 * @param row
	 * @param col
	 * @param insertRow
	 * @param insertCol
	 * @param rows
	 * @param cols
	 */
	private void shiftProperties(ShortMap properties, int row, int col,
			int insertRow, int insertCol, int rows, int cols) {
		if (properties == null)
			return;
		for (int i = 0; i < properties.size(); i++) {
			// Keys 11, 10, 46, 25 and 24 are the only ones treated as formulas, and their values
			// must be Strings for the cast below.
			short key = properties.getKey(i);
			// 只处理含有公式的属性
			if (key == 11
					|| key == 10
					|| key == 46
					|| key == 25
					|| key == 24) {
				// 取得公式
				String formula = (String) properties.getValue(i);
				if (formula == null || formula.trim().length() == 0)
					continue;
				// buffer stays null until the first cell reference and is then seeded with all
				// text before it, so a formula without references is never written back.
				StringBuffer buffer = null;
				int len = formula.length();
				boolean toConstants = false;
				for (int j = 0; j < len; j++) {
					char ch = formula.charAt(j);
					// Quoted text, escapes included, is copied whole; an unterminated quote
					// throws.
					if (ch == '\'' || ch == '\"') {
						// 引用的内容是常量
						int quotePos = scanQuotation(formula, j, '\\');
						if (quotePos < 0) {
							// 分析表达式错误
							throw new RuntimeException("新增行或列，分析表达式错误");
						}
						if (buffer != null) {
							buffer.append(formula.substring(j, quotePos + 1));
						}
						j = quotePos;
					} else if (isOperatorChar(ch)) {
						// 运算符号原样保留
						if (buffer != null)
							buffer.append(ch);
					} else {
						// 标识符：可能是单元格引用，也可能是数据源
						int expressEnd = findOperatorEnd(formula, j);
						int dotPos = j;
						for (; dotPos < expressEnd; dotPos++) {
							char opc = formula.charAt(dotPos);
							if (opc == '.') {
								break;
							}
						}
						// isCellReference rejects a name followed by '.', so a dotted token such
						// as A1.x is copied unchanged and only bare names such as B3 are
						// rewritten.
						if (isCellReference(formula, j, dotPos)) {
							if (buffer == null) {
								buffer = new StringBuffer(64);
								buffer.append(formula.substring(0, j));
							}
							if (!rewriteReference(formula, j, dotPos,
									insertRow, insertCol, cols, rows, buffer)) {
								// 分析表达式错误
								throw new RuntimeException("新增行或列，分析表达式错误");
							}
						} else if (buffer != null) {
							buffer.append(formula.substring(j, dotPos));
						}
						if (dotPos < expressEnd) {
							if (buffer != null)
								// 点号剩下的还拷回去
								buffer.append(formula.substring(dotPos,
										expressEnd));
						}
						// Leaves j on the identifier's last character so the loop's j++ lands on
						// the operator that ended it.
						j = expressEnd - 1;
					}
				}
				if (toConstants == false && buffer != null) {
					// 写入新的表达式
					setCellProperty(row, col, key, buffer.toString());
				}
			}
		}
	}

	private void setCellProperty(int row, int col, short key, String value) {
		GridCell cell = (GridCell) grid.getCell(row, col);
		if (cell != null) {
			cell.setProperty(key, value);
		}
	}

	private boolean rewriteReference(String text, int start, int end,
			int insertRow, int insertCol, int cols, int rows, StringBuffer buffer) {
		// Returns false only when a one-step removal (count -1) hits the referenced row or column
		// itself, which makes the caller throw. Example: insertCol 3 with count 2 moves a
		// reference whose CellPosition column is 3 or more two columns right.
		String ref = text.substring(start, end);
		CellPosition pos = new CellPosition(ref);
		if (insertCol != -1) {
			// 如果是 列删除动作的话，不允许调整对应的公式
			if (cols == -1 && pos.getColumn() == insertCol)
				return false;
			// 所有不小于insertCol的列标号后移
			if (pos.getColumn() >= insertCol) {
				pos.addColumn(cols);
			}
		}
		if (insertRow != -1) {
			// 如果是 行删除动作的话，不允许调整对应的公式
			if (rows == -1 && pos.getRow() == insertRow)
				return false;
			// 所有不小于insertRow的行标号后移
			if (pos.getRow() >= insertRow) {
				pos.addRow(rows);
			}
		}
		//未指定插入的行和列时，行列同时偏移
		if (insertRow == -1 && insertCol == -1) {
			pos.addCol(cols);
			pos.addRow(rows);
		}
		// The new position is checked against the current grid size, which already includes the
		// inserted rows or columns; a position outside it keeps the original text.
		if (pos.getRow() < getRowCount() && pos.getColumn() < getColCount()) {
			String newRef = pos.toExcelNotation();
			buffer.append(newRef);
		} else {
			buffer.append(ref);
		}
		return true;
	}

	/**
	 * 判断是否是单元格标示
	 * 
	 * @param text
	 * @param start
	 * @param end
	 * @return
	 */
	private final boolean isCellReference(String text, int start, int end) {
		// 连续字母
		int pos = start;
		// Letters build a base-26 column number with A = 1, case ignored, so AA = 27, checked
		// against getColCount after each letter. Example: in a 10x5 grid C4 passes, while F2 fails
		// at F (6).
		int colIndex = 0;
		char ch;
		for (; pos < end; pos++) {
			ch = text.charAt(pos);
			if (ch >= 'A' && ch <= 'Z') {
				colIndex *= 26;
				colIndex += ch - 'A' + 1;
			} else if (ch >= 'a' && ch <= 'z') {
				colIndex *= 26;
				colIndex += ch - 'a' + 1;
			} else {
				break;
			}
			if (colIndex >= getColCount())
				return false;
		}
		// 字母和数字必须至少有一个
		if (!(pos != start && pos != end && colIndex < getColCount()))
			return false;

		// 取得行号
		int row = 0;
		// Digits must follow the letters and reach end, and the row must be below getRowCount.
		for (; pos < end; pos++) {
			ch = text.charAt(pos);
			if (Character.isDigit(ch)) {
				row *= 10;
				row += ch - '0';
				if (row >= getRowCount())
					return false;
			} else {
				break;
			}
		}
		//字母和数字必须完全匹配一段完整的字符串
		if (pos != end || row >= getRowCount())
			return false;
		// Past the token, whitespace is skipped; the name counts as a reference at end of text or
		// before any character other than '.'.
		while (true) {
			if (pos >= text.length())
				return true;
			ch = text.charAt(pos);
			if (!Character.isWhitespace(ch))
				break;
			pos++;
		}
		return (ch != '.');
	}

	/**
	 * Returns the first operator index at or after pos, or the length when none follows.
	 */
	private int findOperatorEnd(String scanExpr, int pos) {
		int exprLen = scanExpr.length();
		for (; pos < exprLen; pos++) {
			if (isOperatorChar(scanExpr.charAt(pos))) {
				break;
			}
		}
		return pos;
	}

	/**
	 * Whitespace counts as an operator, so identifiers never contain spaces; '.' and quotes are
	 * not operators.
	 */
	private boolean isOperatorChar(char ch) {
		return Character.isWhitespace(ch) || ch == '+' || ch == '-'
				|| ch == '*' || ch == '/' || ch == '=' || ch == '&'
				|| ch == '|' || ch == '!' || ch == ':' || ch == '>'
				|| ch == '<' || ch == '(' || ch == ')' || ch == '['
				|| ch == ']' || ch == '{' || ch == '}' || ch == ',' || ch == ';';
	}

	/**
	 * 此方法用来找出引号的闭合位置，
	 * 
	 * @param exprStr
	 *            被扫描的字符串
	 * @param from
	 *            开始扫描的位置 必须是引号的第一个
	 * @param escapeChar
	 *            转义符号
	 * @return 最后一个引号的位置，如果没找到或格式出错，返回负数
	 */
	public int scanQuotation(String exprStr, int from, char escapeChar) {
		// Only the same quote character closes, and the escape skips itself and the next
		// character. Example: for 'it\'s' starting at 0, the escaped quote is skipped and 6 is
		// returned.
		if (exprStr.charAt(from) != '\"' && exprStr.charAt(from) != '\'')
			return -1;
		char quoteChar = exprStr.charAt(from);
		int len = exprStr.length();
		for (int i = from + 1; i < len;) {
			char ch = exprStr.charAt(i);
			if (ch == escapeChar) {
				// 越过转义和被转义的字符
				i += 2;
			} else if (ch == quoteChar) {
				return i;
			} else {
				i++;
			}
		}
		return -1;
	}

	/**
	 * Affected rows run from the first to the last expandable data row, and row 0 moves too; with
	 * no expandable row, startRow is -1 and no column is added to the grid.
	 */
	public void insertCol(int col, int count) {
		// 新插入列之左的所有列的位置和标志都不需要改变
		insertCol(col, count, findFirstRow(), findLastRow(), true);
	}

	/**
	 * 在insertCol2的时候，将公式中列引用随之变化
	 * 
	 * @param col
	 * @param count
	 */
	public void insertCol2(int col, int count) {
		insertCol(col, count);
		shiftReferences(-1, col, 0, count);
	}

	/**
	 * @param col
	 * @param count
	 * @param startRow
	 *            受影响的起始行，不大于0时不在表格中添加列
	 * @param endRow
	 *            受影响的结束行
	 * @param incRowName
	 *            是否同时移动第0行的单元格
	 */
	private void insertCol(int col, int count, int startRow, int endRow,
			boolean incRowName) {
		// Cells from col + count rightward get their stored column raised by count, only in row 0
		// when incRowName and in rows startRow to endRow; the row loop runs one past the last row,
		// where getCell returns null.
		if (startRow > 0) {
			grid.addCols(col, count, startRow, endRow, incRowName);
		}
		for (int j = col + count; j < getColCount(); j++) {
			for (int i = 0; i <= getRowCount(); i++) {
				if ((incRowName && i == 0) || (i >= startRow && i <= endRow)) {
					GridCell cell = getCell(i, j);
					if (cell != null)
						moveCell(cell, 0, count);
				}
			}
		}
	}

	/**
	 * 找到第一个可以扩充的行（第0行除外）
	 * 
	 * @return
	 */
	private int findFirstRow() {
		// Returns the first row from 1 whose header allows expansion, or -1; findLastRow does the
		// same from the bottom.
		int rowCount = getRowCount();
		for (int i = 1; i < rowCount; i++) {
			if (canExpandRow(i)) {
				return i;
			}
		}
		return -1;
	}

	private int findLastRow() {
		int rowCount = getRowCount();
		for (int i = rowCount - 1; i >= 1; i--) {
			if (canExpandRow(i)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @param type
	 *            位1：重置当前分组和当前行；位2：当前分组为空时定位到根分组
	 */
	public void initDataSource(int type) {
		// Bit 1 clears each table's current group and row; bit 2 then gives a table without a
		// current group its root group. With 3 every non-null table ends on its root group; with 2
		// existing groups stay.
		Map datas = variables.getDatas();
		if (datas == null)
			return;
		Iterator it = datas.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			DataTable table = (DataTable) entry.getValue();
			if (table != null && (type & 0x01) == 0x01) {
				table.setCurrentGroup(null);
				table.setCurrentRow(null);
			}
			if ((type & 0x02) == 0x02) {
				if (table != null && table.getCurrentGroup() == null)
					table.setCurrentGroup(table.getRootGroup());
			}
		}
	}
	public static void main(String[] args) {

	}

	public String getInstanceID() {
		return instanceID;
	}

	public void setInstanceID(String instanceID) {
		this.instanceID = instanceID;
	}

	public int getRowHeight(GridCell cell) {
		int rowIndex = cell.getIntProperty((short) 6);
		int colIndex = cell.getIntProperty((short) 5);
		return getRowHeight(rowIndex, colIndex);
	}

	/**
	 * A covered position resolves to its main cell, so heights are summed over the whole span;
	 * hidden or header-less rows add nothing. Example: rows 2-4 with row 3 hidden and heights 20
	 * and 30 give 50.
	 */
	public int getRowHeight(int rowIndex, int colIndex) {
		GridCell cell = (GridCell) grid.getCell(rowIndex, colIndex);
		if (cell == null)
			return 0;
		int startRow = cell.getIntProperty((short) 6);
		int endRow = cell.getEndRow();
		int height = 0;
		// 累加第0列中可见行头的高度（属性7为可见，属性19为高度）
		for (int i = startRow; i <= endRow; i++) { 
			cell = (GridCell) grid.getCell(i, 0);
			
			if (cell != null 
					&& cell
						.getBoolProperty((short) 7)) {
				height += VariableTool.intValue(cell
					.getProperty((short) 19));
			}
		}
		return height;
	}

	public int getColWidth(GridCell cell) {
		int rowIndex = cell.getIntProperty((short) 6);
		int colIndex = cell.getIntProperty((short) 5);
		return getColWidth(rowIndex, colIndex);
	}

	/**
	 * Column counterpart of getRowHeight, summing visible header widths (property 20) in row 0
	 * across the span.
	 */
	public int getColWidth(int rowIndex, int colIndex) {
		GridCell cell = (GridCell) grid.getCell(rowIndex, colIndex);
		if (cell == null)
			return 0;
		int startCol = cell.getIntProperty((short) 5);
		int endCol = cell.getEndCol();
		int width = 0;
		// 累加第0行中可见列头的宽度（属性7为可见，属性20为宽度）
		for (int i = startCol; i <= endCol; i++) {
			cell = (GridCell) grid.getCell(0, i);
			if (cell != null
					&& cell
							.getBoolProperty((short) 7)) {
				width += VariableTool.intValue(cell
						.getProperty((short) 20));
			}
		}
		return width;
	}
	
	/**
	 * Null entries are skipped, and a null map does nothing.
	 */
	public void cloneProperties(ShortMap properties ){
		if(properties==null) return;
		for(int i=0;i<properties.size();i++){
			short key = properties.getKey(i);
			Object value = properties.getValue(i);
			if(value==null)continue;
			setProperty(key,value);
		}
	}
	
	public void setProperty(short index, Object value) {
		if (value == null)
			return;
		properties.put(index, value);
	}
	
	public void setIntProperty(short index, int value) {
		Object propVal = ObjectConst.getInteger(value);
		setProperty(index,propVal);
	}

	public void setBoolProperty(short index, boolean value) {
		Object propVal = Boolean.valueOf(value);
		setProperty(index,propVal);
	}

	public Object getProperty(short index) {
		return properties.get(index);
	}
	

	/**
	 * A missing property reads as -1 here and as false in getBoolProperty, so a stored -1 looks
	 * the same as an absent value.
	 */
	public int getIntProperty(short index) {
		Object value = getProperty(index);
		if (value == null)
			return -1;
		return VariableTool.intValue(value);
	}

	public boolean getBoolProperty(short index) {
		Object value = getProperty(index);
		if (value == null)
			return false;
		return VariableTool.booleanValue(value);
	}
	public ShortMap getProperties(){
		return this.properties;
	}
	
	/**
	 * A column without a header cell counts as visible; otherwise the header's property 7 decides.
	 */
	public boolean isVisibleCol(int colIndex){
		GridCell cell = this.getCell(0, colIndex);
		if(cell==null) return true;
		return cell.getBoolProperty((short) 7);
		
	}
	public boolean isVisibleRow(int rowIndex){
		GridCell cell = this.getCell(rowIndex,0);
		if(cell==null) return true;
		return cell.getBoolProperty((short) 7);
	}

	/**
	 * 将源字符串按源字符集编码，再按目的字符集解析
	 * 
	 * @param strIn  : 源字符串 
	 * @param sourceChar :   原字符集  
	 * @param targetChar :   目的字符集 
	 * 
	 * @return
	 */
	public String CodeTran(String strIn,String sourceChar,String targetChar){
		// Encodes with sourceChar, or the platform default when it is null or empty, then decodes
		// as targetChar; a null or empty targetChar, or any exception such as an unknown charset,
		// returns the input unchanged.
		byte[] b;    
		if (strIn == null)    
			return strIn;    
		if(targetChar != null && targetChar.length()>0){
			try {   
				if (sourceChar != null && sourceChar.length()>0){   
					b = strIn.getBytes(sourceChar); 
				}else{
					b = strIn.getBytes();
				}
				return new String(b,targetChar);
			} catch(Exception e) {   
				return strIn;
			}
		}    
		return strIn;
	}

	public int getSubReportType() {
		return subReportType;
	}

	public void setSubReportType(int subReportType) {
		this.subReportType = subReportType;
	}
}
