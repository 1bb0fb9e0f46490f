/*
 * Resolves a variable's value from the grid around the cell stored under "currentCell" in the
 * VariableTable given to parse, and keeps it for getValue. parse chooses a direction from baseName
 * and scans for the nearest cell flagged with boolean property 30014. It then walks further in
 * that direction until it finds a non-null value. getValue only returns what the last parse left,
 * so parse must run first.
 */
package com.galvitor.values;

import com.calvevio.grid.VariableTable;
import com.calvevio.grid.evaluator.ParseException;
import com.report.builder.GridCell;
import com.report.builder.SheetModel;

/**
 * Variable taking its value from a key cell near the current cell.
 */
public class CellValueFunction extends AbstractVariable {

    /**
     * Holds the result between parse and getValue. It is not cleared when parse starts, so if
     * there is no current cell or no flagged cell, the value from an earlier parse stays.
     */
    private Object value=null;

    public CellValueFunction(String value)
    {
        baseName=value;
    }

    /**
     * For #TreeLeft# looks left of the current cell for the nearest key cell,
     * otherwise looks upwards; takes its value, or the first non-null value
     * of the cells beyond it.
     */
    public void parse(Object context) throws ParseException {

        GridCell cell=null;
        VariableTable vars=(VariableTable)context;
        cell=(GridCell)vars.getObject("currentCell");
        if (cell==null)
            return;
        SheetModel sm=cell.getCells();
        int row=cell.getIntProperty((short) 6);
        int col=cell.getIntProperty((short) 5);
        GridCell result=null;

        // String.valueOf turns a null baseName into "null", which takes the upward branch.
        if ("#TreeLeft#".equalsIgnoreCase(String.valueOf(baseName)))
        {
            // Scans leftward only down to column 1, so column 0 is never visited.
            for (int i=col-1; i>0;i--)
            {
                GridCell gc=sm.getCell(row,i);
                if (gc!=null && gc.getBoolProperty((short) 30014))
                {
                    result=gc;
                    break;
                }
            }
            if (result!=null)
            {
                col=result.getIntProperty((short) 5);
                value=result.getValue(false);
                // Example: the current cell is in column 5, the flagged cell in column 3 has a
                // null value, and column 2 holds "A". The loop reads column 2 and stops with "A".
                for (int i=col-1; i>0;i--)
                {
                    if (value!=null)
                        break;
                    result=sm.getCell(row,i);
                    if (result!=null)
                    {
                        value=result.getValue(false);
                    }
                }
            }
        }
        else
        {
            for (int i=row-1; i>0;i--)
            {
                GridCell gc=sm.getCell(i, col);
                if (gc!=null && gc.getBoolProperty((short) 30014))
                {
                    result=gc;
                    break;
                }
            }
            if (result!=null)
            {
                row=result.getIntProperty((short) 6);
                value=result.getValue(false);
                for (int i=row-1; i>0;i--)
                {
                    if (value!=null)
                        break;
                    result=sm.getCell(i, col);
                    if (result!=null)
                    {
                        value=result.getValue(false);
                    }
                }
            }
        }

    }

    public Object getValue(boolean computed) {
        return value;
    }

}
