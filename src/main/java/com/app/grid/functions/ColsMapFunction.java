/*
 * Builds a lookup table from two parallel lists and stores it on the current sheet model, then
 * optionally records a row range and flags individual rows on that model. Keys are stringified and
 * lowercased, values are stringified, and pairing stops at the shorter list. A third list argument
 * supplies a first and last row, and a fourth supplies row numbers to flag. In each case the flag
 * is set on the source of the column-0 cell of the row. The function always returns null, so it is
 * used only for these side effects on the model.
 */
package com.app.grid.functions;

import com.garlevik.VariableTool;
import com.calvevio.grid.evaluator.CallbackFace;
import com.calvevio.grid.evaluator.EvaluatorFace;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.Node;
import com.calvevio.grid.evaluator.ParseException;
import com.report.builder.SheetModel;
import com.report.builder.GridCell;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  自动行列对应函数
 */
public class ColsMapFunction extends MathCommand implements CallbackFace {

    public ColsMapFunction() {
        numberOfParameters = -1;
    }

    public Object evaluate(Node node, EvaluatorFace evaluator) throws ParseException {

        int count = node.getNumChildren();
        // The sheet model must already be in the variable table under "currCells". It is checked
        // before the argument count, so a missing model is reported first.
        SheetModel model = (SheetModel) varTable.getObject("currCells");

        if(model == null )
            throw new ParseException("ColsMap 处理错误: Cells NULL");

        if( count < 2 )
            throw new ParseException("ColsMap函数至少需要两个参数");

        List keys=null,values=null;
        String sKey;
        String sVal;
        Node child = node.getChild(0);
        if (child.isEmptyNode()) {
            throw new ParseException("ColsMap函数第一个参数不能为空");
        }
        Object ret = evaluator.eval(child);
        if (ret instanceof List) {
            keys=(List) ret;
            child = node.getChild(1);
            if (child.isEmptyNode()) {
                throw new ParseException("ColsMap函数第二个参数不能为空");
            }
            ret = evaluator.eval(child);
            if (ret instanceof List) {
                values = (List)ret;
                // Only index pairs that exist in both lists are used. For example, 3 keys and 2
                // values give 2 entries.
                int size = keys.size();

                if( size > values.size() )
                    size = values.size();

                Map map = new HashMap();

                for(int i=0;i<size;i++ )
                {
                    sKey = VariableTool.toString(keys.get(i));
                    if( sKey==null )
                        sKey="NULL";

                    sKey = sKey.toLowerCase();
                    // Keys are compared after lowercasing, so for duplicates such as "A" and "a"
                    // the first pair wins.
                    if( !map.containsKey(sKey))
                    {
                        sVal = VariableTool.toString(values.get(i));
                        map.put(sKey,sVal);
                    }
                }
                model.setProperty((short) 30022, map);

                if( count >= 3 )
                {
                    child = node.getChild(2);
                    if (child.isEmptyNode()) {
                        // An empty third argument ends the call here, so a fourth argument is
                        // never evaluated.
                        return null;
                    }
                    ret = evaluator.eval(child);
                    if (ret instanceof List)
                    {
                        // Missing entries keep these defaults, and unparsable ones become -1. For
                        // example, [3] gives first 3 and last -1, so no row is marked, but both
                        // values are still stored.
                        int firstLine=0, lastLine=-1;
                        values=(List)ret;

                        if( values.size()>=1)
                            firstLine=VariableTool.intValue(values.get(0),-1);
                        if( values.size()>=2)
                            lastLine=VariableTool.intValue(values.get(1),-1);

                        // Only a non-reversed range marks its last row. For example, [2,5] sets
                        // the integer property on row 5's source cell.
                        if( lastLine>=firstLine) {
                            GridCell cell = model.getCell(lastLine, 0);
                            if (cell != null)
                            {
                                cell = cell.getSource();
                                if (cell != null)
                                    cell.setIntProperty((short) 30025, 100);
                            }
                        }
                        model.setIntProperty((short) 30023,firstLine);
                        model.setIntProperty((short) 30024,lastLine);

                    }
                }


                if( count >= 4 )
                {
                    child = node.getChild(3);
                    if (child.isEmptyNode()) {
                        return null;
                    }
                    ret = evaluator.eval(child);
                    if (ret instanceof List)
                    {
                        int line;
                        values=(List)ret;

                        for(int i=0;i<values.size();i++ )
                        {
                            line = VariableTool.intValue(values.get(i),-1);

                            // The scan stops at the first non-positive number. For example,
                            // [4,0,7] flags only row 4.
                            if( line <= 0 )
                                break;

                            // Rows with no cell, or a cell with no source, are skipped silently.
                            GridCell cell = model.getCell(line, 0);
                            if (cell != null)
                            {
                                cell = cell.getSource();
                                if (cell != null)
                                    cell.setBoolProperty((short) 30026, true);
                            }
                        }
                    }
                }




            }
            else
            {
                throw new ParseException("ColsMap函数第二个参数应该为一个列表");
            }
        } else {
            throw new ParseException("ColsMap函数第一个参数应该为一个列表");
        }


        // Null is returned on every successful path.
        return null;
    }

}
