/*
 * Turns names from a grid formula into variables. createVariable takes the sheet from the
 * "currCells" table entry and resolveVariable tries, in order: ThisValue, a real cell reference, a
 * ":" parameter, the two tree markers, a literal value, and finally a data set column.
 * findRealCellVariable strips optional "#" and "$" prefixes before parsing a cell address.
 */
package com.galvitor.values;

import com.garlevik.Variable;
import com.garlevik.VariableTool;
import com.calvevio.grid.evaluator.ParseException;
import com.calvevio.grid.util.CellPoint;
import com.report.builder.SheetModel;
import com.report.builder.GridCell;
import com.galvitor.symbol.VariableFactory;

public class GridVariableFactory extends VariableFactory {
    public Variable createNumber(Object obj) throws ParseException {
        obj = VariableTool.parse((String) obj);
        return new ConstantValueNode(obj);
    }

    public Variable createConstant(Object obj) throws ParseException {
        return new ConstantValueNode(obj);
    }

    public Variable createConstant(String s, Object obj) throws ParseException {
        return new ConstantValueNode(s, obj);
    }

    public Variable createVariable(String name) throws ParseException {
        SheetModel cells = (SheetModel) varTable.getObject("currCells");
        if (null == cells) {
            throw new ParseException("处理错误: Cells NULL");
        }

        return resolveVariable(cells, name);
    }

    private Variable resolveVariable(SheetModel cells, String name)
            throws ParseException {
        if (null == name) {
            return new ConstantValueNode(null);
        }

        name = name.trim();

        // for ThisValue
        if (name.equalsIgnoreCase("ThisValue")) {
            return new CurrentCellVariable(cells);
        }

        // for cell value
        {
            // Any name that findRealCellVariable maps to an existing cell is returned here, before
            // the parameter, marker and literal checks run.
            Variable varCell = findRealCellVariable(cells, name);
            if (varCell != null) {
                return varCell;
            }
        }

        // for parameter
        if (name.charAt(0) == ':') {
            String refname = name.substring(1);
            VariableReference varRef = new VariableReference(refname);
            if (false == varRef.checkParam()) {
                throw new ParseException("无法识别的参数: " + refname);
            }
            return varRef;
        }

        // for string or others
        if (name.equalsIgnoreCase("#TreeLeft#")
                || name.equalsIgnoreCase("#TreeTop#")) {
            return new CellValueFunction(name);
        }

        Object value = VariableTool.parse(name);
        // Identity check: only when VariableTool.parse hands back the very same String is the name
        // taken as not a literal, and so as a column, possibly "table.column", resolved later by
        // DataSetColumnVariable.parse.
        if (value == name) {
            // 可能是对外部数据集的引用
            return new DataSetColumnVariable(name);
        }
        return new ConstantValueNode(value);
    }

    private CellRef findRealCellVariable(SheetModel cells, String name) {
        GridCell cell = null;

        int iRow = 0;
        int iCol = 0;
        boolean bSave = false;
        boolean bNeedParse = true;

        // Both "@0" and "@@0" leave row and column at 0 without going through CellPoint.
        if (name != null
                && (name.equalsIgnoreCase("@0") || name.equalsIgnoreCase("@@0"))) {
            if (name.equalsIgnoreCase("@0")) {
                iRow = 0;
            }
            if (name.equalsIgnoreCase("@@0")) {
                iCol = 0;
            }
        } else {
            // The "#" prefix must come before "$": "#$A1" marks the cell saved and unparsed, while
            // in "$#A1" the "#" stays in the name handed to CellPoint.
            if (name.charAt(0) == '#') {
                name = name.substring(1);
                bSave = true;
            }
            if (name.charAt(0) == '$') {
                name = name.substring(1);
                bNeedParse = false;
            }

            CellPoint cellPt = new CellPoint(name);

            iRow = cellPt.Row();
            iCol = cellPt.Col();
        }

        // 查找
        cell = cells.getRealCell(iRow, iCol);
        if (cell != null) {
            CellRef cellRef = new CellRef(cell);
            cellRef.setNeedParse(bNeedParse);
            cellRef.setSaved(bSave);
            return cellRef;
        }
        // No existing cell at that point: null lets resolveVariable go on to the next case.
        return null;
    }
}
