/*
 * Joins the displayed values of a set of grid cells into one string. The cells come from the first
 * argument, which is either a cell reference or a function returning a cell reference or list. An
 * optional second argument sets the separator, and an optional third argument is a boolean
 * condition evaluated once per cell to filter the list before joining.
 */
package com.app.grid.functions;

import com.garlevik.Variable;
import com.garlevik.VariableTool;
import com.calvevio.grid.evaluator.CallbackFace;
import com.calvevio.grid.evaluator.EvaluatorFace;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.Node;
import com.calvevio.grid.evaluator.ParseException;
import com.calvevio.grid.evaluator.VariableNodeFace;
import com.report.builder.GridCell;
import com.galvitor.symbol.FunctionNode;
import com.galvitor.values.CellRef;

import java.util.List;

/**
 * 条件单元格合起来
 *
 */
public class CellJoinFunction extends MathCommand implements CallbackFace {

    public CellJoinFunction() {
        // A value of -1 lets the call take any number of arguments, so the count is checked in
        // evaluate instead.
        numberOfParameters = -1;
    }

    public Object evaluate(Node node, EvaluatorFace evaluator) throws ParseException {
        int count = node.getNumChildren();
        if( count < 1 )
            throw new ParseException("字符串和函数至少需要一个参数");

        Object var = null;
        Node child = node.getChild(0);

        // The separator defaults to ";" and keeps that default when the second argument is present
        // but empty.
        String link=";";
        if( count >= 2 )
        {
            child = node.getChild(1);
            if (!child.isEmptyNode()) {
                var = evaluator.eval(child);
                link = VariableTool.toString(var);
            }
        }

        Node condition= null;
        if( count >= 3 )
        {
            condition = node.getChild(2);
        }


        List cells = null;
        child = node.getChild(0);
        if( child instanceof VariableNodeFace ) {
            VariableNodeFace varNode = (VariableNodeFace) child;
            Variable refVar = varNode.getVar();
            if( !(refVar instanceof CellRef) )
                throw new ParseException("字符串和第一个参数必须为有效单元格");
            CellRef ref = (CellRef)refVar;
            // The reference is resolved against the variable table before its cells are read.
            ref.parse(varTable);
            cells = ref.getCells(null);
        }else
        if( child instanceof FunctionNode )
        {
            var = evaluator.eval(child);

            if( var instanceof CellRef ) {
                CellRef ref = (CellRef) var;  //如果得到的是单元格而不是列表，强制转化列表
                var = ref.getCells(null);
            }

            if (var instanceof List) {
                cells = (List) var;
            } else {
                throw new ParseException("字符串和第一个参数为函数必须返回列表");
            }
        }else
        {
            throw new ParseException("字符串和第一个参数必须为单元格或者列表");
        }


        // An empty third argument behaves like an absent one, so no filtering happens.
        if( condition!=null && !condition.isEmptyNode()) {
            GridCell currCell = (GridCell) varTable.getObject("currentCell");

            varTable.putObject("backCurrentCell", currCell);   //记录后背值
            for (int i = 0; i < cells.size(); i++) {
                GridCell cell = (GridCell) cells.get(i);

                // The condition reads the cell under test through "currentCell", so it is swapped
                // in before each evaluation and the caller's cell is put back afterwards.
                varTable.putObject("currentCell", cell);

                Object ret = evaluator.eval(condition);

                if (ret instanceof Boolean) {
                    if (ret.equals(Boolean.FALSE))
                        cells.remove(i--);
                } else
                    throw new ParseException("单元格求和第三个参数条件参数应返回布尔值");

            }

            varTable.putObject("currentCell", currCell);   //回复值
        }


        String sRet = "";
        GridCell cell=null;
        for(int i=0;i<cells.size();i++ ) {
            cell = (GridCell)cells.get(i);

            // Cells whose value is null add neither text nor a separator. For example, values "a",
            // null and "b" with link "," give "a,b".
            var = VariableTool.get_Value(cell.getValue(false));

            if( var!=null ) {
                if (sRet.length() > 0) {
                    sRet = sRet.concat(link).concat(VariableTool.toString(var));
                } else
                    sRet = VariableTool.toString(var);
            }
        }
        // The result is an empty string when no cell has a value.
        return sRet;
    }

}
