/*
 * Converts between a MaxCells grid and a SheetModel in both directions, using two fields that
 * setTransfer fills and the conversion methods may create or resize. transferCells copies every
 * non-merged MaxCell into the SheetModel and spreads each spanning cell over its whole block.
 * transferMaxCells goes the other way. It first applies the markCols or unmarkCols list to the
 * header flags, which in group mode also reorders columns. It then sizes the target from flagged
 * rows and columns, copies the visible cells with their new positions, and runs the deferred
 * formatting and build steps.
 */
package com.report.builder;

import com.garlevik.StringHelper;
import com.calvevio.grid.MaxCell;
import com.calvevio.grid.MaxCells;
import com.calvevio.grid.MaxGridRunException;

import java.util.ArrayList;
import java.util.Map;

public class CellTransfer {
   // 目标转换表
    private MaxCells targetCells = null ;
    //自定义转换表
    private SheetModel sourceGrid = null ;
    
    public CellTransfer() {}
    
    /**
     * Stores both references as given, and either may be null; transferCells then returns null
     * without targetCells, and transferMaxCells returns null without sourceGrid.
     */
    public void setTransfer(MaxCells cells, SheetModel grid) {
        targetCells = cells;
        sourceGrid = grid;
    }
    
    public SheetModel transferCells() {
        if(targetCells == null)
            return null;
        
        if(sourceGrid == null) {
            sourceGrid = new SheetModel();
        }
        
        // The grid is resized to the target's dimensions before any cell is read, so every index
        // the loops below use falls within the grid.
        sourceGrid.setSize(targetCells.getRowCount(), targetCells.getColCount());
        
        // 把targetCells 的属性 复制到 grid中
        sourceGrid.cloneProperties(targetCells.getProperties()); 
        GridCell gridCell = null ;
        MaxCell  cell = null ;
        for(int i = 0 ; i < targetCells.getRowCount(); i ++) {
            for(int j = 0 ; j < targetCells.getColCount(); j ++){
                gridCell = sourceGrid.getCell(i, j);
                cell     = targetCells.getCell(i, j);
                // Merged positions get no cell of their own here; they are filled by the span loop
                // of the cell that covers them.
                if(!targetCells.isMerged(i, j)) {
                	
                    if(gridCell == null) {
                        gridCell = sourceGrid.newCell(i, j);
                    }
                    gridCell.cloneProperties(cell.getProperties());

                    int rowSpan = gridCell.getIntProperty((short) 9);
                    int colSpan = gridCell.getIntProperty((short) 8);
                    // A cell with rowSpan 2 and colSpan 3 at (4,1) is stored in the six positions
                    // rows 4 to 5, columns 1 to 3, including its own; if either value is 0 or
                    // less, the loops write nothing.
                    if(rowSpan > 1 || colSpan > 1) {
                        for(int k = 0 ; k < rowSpan ; k ++) {
                            for(int n = 0 ; n < colSpan ; n ++) {
                                sourceGrid.setCell(i + k, j + n, gridCell, false);
                            }
                        }
                    }
                }
            }
        }
        
        return sourceGrid;
    }
    
    /**
     * Counts rows whose column-0 cell has boolean property 7 set; this count sets the row size of
     * the target in transferMaxCells.
     */
    private int countFlaggedRows() {
        int count = 0;
        
        GridCell cell = null;
        for(int i=0; i<sourceGrid.getRowCount(); i++) {
            cell = sourceGrid.getCell(i,0);
               
            // 统计有效行的个数
            if(cell.getBoolProperty((short) 7))
                count++;
        }
        return count;
    }
    
    /**
     * Same count over row 0, giving the target's column size.
     */
    private int countFlaggedCols() {
        int count = 0;
        
        GridCell cell = null;
        for(int j=0; j<sourceGrid.getColCount(); j++) {
            cell = sourceGrid.getCell(0,j);
            // 统计有效列的个数
            if(cell.getBoolProperty((short) 7))
                count++;
        }
        return count;
    }
    
    /**
     * Resolves a field name to a column index through the map in grid property 30022, whose keys
     * are lower case; a missing key makes parseInt fail, and the caught exception leaves -1.
     */
    private int lookupColumnIndex(String field){
	    	int cl=-1;
	    	if(field == null)
	    		return cl;

		Map fieldsLookup = (Map)sourceGrid.getProperty((short) 30022);
		if (fieldsLookup.size()>0){
			try{
				String colIndex = (String)fieldsLookup.get(field.toLowerCase());		// 注意 grid中的域统一为小写， 取值是注意转换
				cl=Integer.parseInt(colIndex);

			}catch(Exception e) {	}
		}
		return cl;
    	}
    
	private boolean hasGroupHeader(){
		int nGroup = sourceGrid.getIntProperty((short) 30023);
		if (nGroup>0)
			return true;
		
		return false;
	}
	
	/**
	 * With marked true, only the listed columns stay flagged, and with marked false the listed
	 * columns are cleared. The flag is int property 30025 when the grid has a group header, and
	 * boolean property 7 otherwise.
	 */
	private void markColumns(String cols, boolean marked){
		boolean hasGroup=hasGroupHeader();
		String[] fields = StringHelper.split(cols, ",");
		int col =0;
		int colCount = sourceGrid.getColCount();

		// Column 0 is never changed; it starts at 1.
		for(int i=1; i<colCount; i++){
			GridCell cell = sourceGrid.getCell(0, i);

			// Group mode first sets every header flag to the opposite of the requested state.
			// Plain mode clears property 7 only for a mark list, so an unmark list leaves the
			// other columns as they were.
			if (hasGroup){
				if (marked){
					cell.setIntProperty((short) 30025, 0);
				}else{
					cell.setIntProperty((short) 30025, 1);					
				}
			}else{
				if (marked){
					cell.setBoolProperty((short) 7, false);
				}		
			}
			
			// Each entry is tried as a field name, then as a plain number; an entry that fits
			// neither becomes column 0.
			for(int k = 0; k < fields.length; k++)
				{
					col = lookupColumnIndex(fields[k]);
					if (col <= -1){
						try{
							col=Integer.parseInt(fields[k]);
						}catch(Exception e) { col=0;}
					}

				// A header cell matches an entry when its int property 5 equals the resolved
				// column, so matching follows that property, not the loop position.
				if(hasGroup){
					if ((cell.getIntProperty((short) 5) == col) && !marked)
						cell.setIntProperty((short) 30025, 0);
					if ((cell.getIntProperty((short) 5) == col) && marked)
						cell.setIntProperty((short) 30025, 1);
				}else{
					if ((cell.getIntProperty((short) 5) == col) && !marked)			
						cell.setBoolProperty((short) 7, false);
					if ((cell.getIntProperty((short) 5) == col) && marked)			
						cell.setBoolProperty((short) 7, true);				
				}
			}
		}
		
		if (hasGroup){
			try{
				rearrangeColumns();
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads boolean 30026 from the source of the row's column-0 cell; rows without a cell or
	 * source count as not marked.
	 */
	private boolean isRowMarked(int row){
		GridCell cell = sourceGrid.getCell(row, 0);
				
		if (cell!=null){
			GridCell orignalCell = cell.getSource();
			if (orignalCell != null) 
				return orignalCell.getBoolProperty((short) 30026);
		}	
		
		return false;
	}
	
	/**
	 * Moves columns whose header flag 30025 is nonzero to the left of flag-0 columns, within rows
	 * from the group row (30023) to a computed last row.
	 */
	private void rearrangeColumns(){
		int orignalGRP = sourceGrid.getIntProperty((short) 30023);		// 分组讯息
		int lastLineNO = sourceGrid.getIntProperty((short) 30024);	// 最后一行行号
		
		// From row 30024 onward, the scan keeps the last row of an unbroken run whose column-0
		// source has 30025 equal to 100. Rows without a cell are skipped, and if the first row
		// breaks the run the result is -1, which makes the method return.
		if (lastLineNO > 0){
			int lastReportHeaderRowNO  = -1;
			for(int i=lastLineNO; i<sourceGrid.getRowCount(); i++){
				final GridCell rowCell = sourceGrid.getCell(i, 0);
				if (rowCell!=null){
					GridCell source = rowCell.getSource();	
					if (source == null || source.getIntProperty((short) 30025) != 100) break;
					lastReportHeaderRowNO=i;
				}
			}
			lastLineNO=lastReportHeaderRowNO;
			
		}else{
			lastLineNO=sourceGrid.getRowCount()-1;
		}
		
		// 重新排序，把ActiveInView=0的列往右移动
		if (orignalGRP>0){
			if (lastLineNO <= 0) 
				return;
			
			int cols=sourceGrid.getColCount();
			int backShiftedCols=0;
			// With header flags [0,1,1] in columns 1 to 3: column 2 swaps with column 1, giving
			// [1,0,1], then column 3 swaps with column 2, giving [1,1,0].
			for(int i=1; i<cols; i++){
				GridCell cell = sourceGrid.getCell(0, i);				
				int value = cell.getIntProperty((short) 30025);
				if (value!=0){

					int shiftCol=-1;
					// The loop runs downward and overwrites shiftCol on each hit, so it ends on
					// the leftmost flag-0 column.
					for(int j=i-1; j>=1; j--){
						GridCell cell0 = sourceGrid.getCell(0, j);
						int value0 = cell0.getIntProperty((short) 30025);
						if (value0==0)
							shiftCol=j;
					}
				
					if (shiftCol>0){
						cell.setIntProperty((short) 30025, 0);
						GridCell cell0 = sourceGrid.getCell(0, shiftCol);
						cell0.setIntProperty((short) 30025, 1);
						cell0.setIntProperty((short) 20, cell.getIntProperty((short) 20));
						// Only rows from the group row down are swapped, so header row 0 keeps its
						// cells; marked rows are also left in place.
						for(int y=orignalGRP; y<=lastLineNO; y++){
							// 标记的行不交换
							if  (!isRowMarked(y)){
								GridCell cellorginal= sourceGrid.getCell(y, i);
								GridCell cell0orginal= sourceGrid.getCell(y, shiftCol);
					
								// 列交换实现
								sourceGrid.setCell(y, shiftCol, cellorginal);
								sourceGrid.setCell(y, i, cell0orginal);
				        	}
						}
					}		
				}else
					backShiftedCols++;
			}
			
			// backShiftedCols counts columns whose flag was 0 when reached, not after swapping.
			// Any such count tags the unmarked cells of every flag-0 column with 30025 = 100.
			if (backShiftedCols>0){
				GridCell orignalCell = null;
				for(int i=1; i<cols; i++){
					GridCell cell = sourceGrid.getCell(0, i);
					int value = cell.getIntProperty((short) 30025);
					if (value==0){
						for(int y=orignalGRP; y<=lastLineNO; y++){
							// 标记的行不处理
							if  (!isRowMarked(y)){
								orignalCell = sourceGrid.getCell(y, i);
								if (orignalCell!=null)
									orignalCell.setIntProperty((short) 30025, 100);
							}
						}
					}
				}

			}
		}	
	}	
	
	/**
	 * 根据 grid 的 markCols 或 unmarkCols 属性修改列标识
	 */	
	private void applyMarkSettings(){
		String markCols = (String)sourceGrid.getProperty((short) 30021);		//需要显示出的列
		String unmarkCols = (String)sourceGrid.getProperty((short) 30020);	//不显示出的列
		
		// A mark list wins over an unmark list when both are present.
		if (markCols!=null)
			markColumns(markCols, true);
		else if (unmarkCols!=null)
			markColumns(unmarkCols, false);
		else
			return;
	}	
	
	public MaxCells transferMaxCells() {
		//1. 处理 markCols & unmarkCols
		if (sourceGrid == null) return null;
		
		applyMarkSettings();
		
        try {
            // These counts use property 7, while the copy loop below filters with isVisibleRow and
            // isVisibleCol.
            int rowCount = countFlaggedRows();
            int colCount = countFlaggedCols();

            if(targetCells == null)
                targetCells = new MaxCells(rowCount, colCount);
            else
                targetCells.setSize(rowCount, colCount);
            
            targetCells.setInstanceID(sourceGrid.getInstanceID());
            targetCells.cloneProperties(sourceGrid.getProperties());
            
            // Collects cells with boolean 57 for formatting after build.
            ArrayList deferred = new ArrayList();
                        
            int ii = 0;
            int jj = 0;
            // ii and jj are target indices, which advance only for visible rows and columns.
            for(int i = 0; i < sourceGrid.getRowCount(); i ++) {
            	if(sourceGrid.isVisibleRow(i)) {	
	                jj = 0;
	                for(int j = 0; j < sourceGrid.getColCount(); j ++) {
	                	//只传显示出的列
	                	if (sourceGrid.isVisibleCol(j)){
	                		GridCell gridCell = sourceGrid.getCell(i, j);
		                    // A missing or merged visible cell still advances jj, so its target
		                    // slot stays empty.
		                    if(gridCell == null || sourceGrid.isMerged(i, j)) {
		                        jj ++;
		                        continue; // merged cell 
		                    }

	                    	MaxCell cell = new MaxCell(targetCells);
	                    	cell.cloneProperties(gridCell.getProperties());                     
	                    	// Property 6 and 5 hold the cell's new row and column in the target.
	                    	cell.setIntProperty((short) 6, ii);
	                    	cell.setIntProperty((short) 5, jj);
	                    
	                    	// 标识当前对象所属的grid
	                	    if (gridCell.getSource() != null)
	                	    	cell.setProperty((short) 31, gridCell.getSource().getName());	                	    
	                	    	else
	                	    		cell.setProperty((short) 31, sourceGrid.getCell(0, 0).getName());                	         	    
	                    
	                        // The text from getValue(true) becomes property 10, while setValue
	                        // takes getValue(false).
	                        Object value  = gridCell.getValue(true);                      
	                        String sValue = "";
	                          
	                        if (value != null) 
	                        sValue	= value.toString();                        
	                        cell.setValue(gridCell.getValue(false));
	                       
	                        // 逐字插入换行
	                        if (sValue != null && sValue.length()>0){
	                    	    // With boolean 30015 set and int property 8 equal to 1, a newline
	                    	    // goes between each character, so "ABC" becomes "A\nB\nC".
	                    	    if ( (gridCell.getBoolProperty((short) 30015)) &&
	                    		   (gridCell.getIntProperty((short) 8) ==1) ) {	
	                    		  StringBuffer newValue=new StringBuffer();
				          
	                    		  for(int k=0; k<sValue.length();k++){
	                    			  newValue.append(sValue.charAt(k));
	                    		
	                    			  if ((k) != (sValue.length()-1))
	                    		   newValue.append("\n");
	                       	}
	                    	sValue = newValue.toString();
	                    	newValue = null;
	                    	      }
	                        }
	                        cell.setProperty((short) 10 , sValue);             
	                         
	                        // The j and i tests use source indices, so they apply to source column
	                        // 0 and row 0 even when those are hidden.
	                        if(j == 0){
	                        	cell.setIntProperty((short) 20, 0);
	                        }
	                         
	                        if(i == 0){ 
		                        cell.setIntProperty((short) 19, 0);
	                        }
	                    
	                    
	                        targetCells.setCell(ii, jj, cell);                    	
	                        if(cell.getBoolProperty((short) 57)) {
	                        	deferred.add(cell);
	                        }
	                         
	                        jj ++;
	                	}
	                }	
	                ii ++;
            	}
            }
            
            // build runs before the deferred pass, because getCell by row is read from the built
            // target.
            targetCells.build();
            MaxCell  cell = null;

            for(int i = 0 ; i < deferred.size(); i ++) {
                cell = (MaxCell)deferred.get(i);
                // Copies this cell's font style, font color and color to every other cell of its
                // target row from column 1 on.
                if(cell.getBoolProperty((short) 51)) {
                    for(int j = 1 ; j < targetCells.getColCount(); j ++){
                        MaxCell formatCell = targetCells.getCell(cell.getRow(), j);
                        if(formatCell != null) {
                            formatCell.setIntProperty((short) 14, cell.getFontStyle());
                            formatCell.setIntProperty((short) 12, cell.getFontColor());
                            formatCell.setIntProperty((short) 21, cell.getColor());
                        }
                    }
                }
            }
            
            // build2 runs only when a mark or unmark list was set.
            String markCols   = (String)sourceGrid.getProperty((short) 30021);
            String unmarkCols = (String)sourceGrid.getProperty((short) 30020);
            
            //当设置了 markCols or unmarkCols 时调用 build2
            if (markCols!=null || unmarkCols!=null)		
            	targetCells.build2();
        }
        catch(Exception e) {
            // Any failure is rethrown as MaxGridRunException after printing the cells; it is
            // unchecked, since the method declares no throws.
            String message = "转化过程出现了：" + e.getMessage() + "错误，详细信息请查阅日志输出";
            MaxGridRunException err = new MaxGridRunException(targetCells, message);
            err.printCells();
            throw err;
        }
        
        return targetCells;
 	}
}
