/*
 * Computes a dense rank of one value, either among the rows of a data set or among a list of
 * cells: ties share a place, and the next distinct value takes the following place. evaluate picks
 * the mode from whether the first argument is empty. Both modes read an optional Boolean order
 * from the third argument and an optional filter condition from the fourth, then count the
 * distinct values that rank ahead of the target. The data-set mode stores the parsed data set in
 * the shared variable table. The cell mode swaps the current cell there while filtering.
 */
package com.app.grid.functions;

import com.garlevik.ObjectConst;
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
import com.galvitor.values.RowGroup;
import com.galvitor.values.DataSetRow;
import com.galvitor.values.CellRef;
import com.report.values.sort.CellValueComparator;
import com.galvitor.values.DataTable;

import java.util.Collections;
import java.util.List;

/**
 * <p>Description: 数据集排序函数,支持数据集和单元格列表</p>
 *
 */
public class RankFunction
    extends MathCommand
    implements CallbackFace {
  /**
   * The count is left at -1 instead of a fixed number, and the rank methods check argument counts
   * themselves.
   */
  public RankFunction() {
    numberOfParameters = -1;
  }

  /**
   * Ranks the data set's current row within its current row group, using the field expression in
   * the second argument.
   */
  private Object rankByDataSet(final Node node, final EvaluatorFace evaluator) throws ParseException {
    int paramNum = node.getNumChildren();
    if (paramNum < 2) {
      throw new ParseException("排序至少需要两个参数");
    }
    Node tmp = node.getChild(0);
    if (tmp.isEmptyNode()) {
      throw new ParseException("选择函数第一个参数不能为空");
    }
    Object obj = evaluator.eval(tmp);
    DataTable dataSet = DataSetParser.parseDataSet(obj, varTable);
    if (dataSet == null) {
      throw new ParseException("排序函数:" + node.toString() + " 中 " + tmp.toString() + "不是一个有效的数据源");
    }
    // Stored in the shared table before the filter, sort and field evaluations below run.
    varTable.putObject("currDataSet", dataSet);
    RowGroup rowGroup = dataSet.getCurrentGroup();
    DataSetRow currRow = dataSet.getCurrentRow();
    tmp = node.getChild(1);
    if (tmp.isEmptyNode()) {
      throw new ParseException("数据集排序第二个参数不能为空,必须为字段");
    }
    // The default false means descending, so the largest value gets rank 1; true negates the
    // comparison so smaller values are counted and the smallest gets rank 1.
    boolean isAsc = false;
    if (paramNum >= 3) {
      Node orderNode = node.getChild(2);
      if (!orderNode.isEmptyNode()) {
        Object order = evaluator.eval(orderNode);
        order = VariableTool.getValue(order);
        if (order instanceof Boolean) {
          isAsc = ((Boolean) order).booleanValue();
        }
        else {
          throw new RuntimeException("orderno函数第3个参数应该为空或null或布尔型值");
        }
      }
    }
    //排序条件
    Node where = null;
    if (paramNum >= 4) {
      where = node.getChild(3);
    }
    // Only the group is filtered; currRow was captured beforehand, so a row the condition excludes
    // is still ranked against the remaining rows.
    rowGroup = rowGroup.filter(evaluator, where);
    rowGroup = rowGroup.sort(evaluator, tmp, null);
    int rowCount = rowGroup.getRowCount();
    int rank = 0;
    Object currVal = currRow.build(evaluator, tmp);
    currVal = VariableTool.get_Value(currVal);
    if (currVal == null) {
      currVal = new Integer(0);
    }
    rank = 1;
    Object temp = new Integer(0);
    // Example, descending, with group values 90, 85, 85, 70 and current 85: only the distinct
    // value 90 is greater, so rank ends at 2; a current 70 would get 3.
    for (int i = 0; i < rowCount; i++) {
      DataSetRow row = rowGroup.getRow(i);
      Object value = row.build(evaluator, tmp);
      value = VariableTool.get_Value(value);
      // Missing values, the current one too, rank as 0.
      if (value == null) {
        value = new Integer(0);
      }
      // The skip relies on the sort placing equal values next to each other; temp only matters
      // from the second row on.
      if (i > 0 && VariableTool.compareTo(value, temp) == 0) { //相同值只计一次,使并列名次相同
        continue;
      }
      else {
        temp = value;
      }
      int mark = VariableTool.compareTo(value, currVal);
      if (isAsc) {
        mark = -mark;
      }
      if (mark > 0) {
        rank++; //统计排在当前值前面的不同值个数
      }
    }
    return new Integer(rank);

  }

  /**
   * Ranks the referenced cell's value among the cells of the second argument. That argument must
   * be a cell reference, or a function returning a cell reference or a list. The tie rule and
   * order are the same as in rankByDataSet.
   */
  private Object rankByCells(final Node node, final EvaluatorFace evaluator) throws ParseException {
    int paramNum = node.getNumChildren();
    if (paramNum < 2) {
      throw new ParseException("单元格排序至少需要两个参数");
    }
    Node valueNode = node.getChild(1);
    Node where = null;
    boolean isAsc = false;
    if (paramNum >= 3) {
      Node orderNode = node.getChild(2);
      if (!orderNode.isEmptyNode()) {
        Object order = evaluator.eval(orderNode);
        order = VariableTool.getValue(order);
        if (order instanceof Boolean) {
          isAsc = ((Boolean) order).booleanValue();
        }
        else {
          throw new RuntimeException("orderno函数第3个参数应该为空或null或布尔型值");
        }
      }
    }
    if (paramNum >= 4) {
      where = node.getChild(3);
    }
    List l = null;
    GridCell cell = null;
    // Both the target cell and the cell list come from the second argument; for a plain cell
    // reference the list is its cells and the target is its own cell.
    if (valueNode instanceof VariableNodeFace) {
      VariableNodeFace varNode = (VariableNodeFace) valueNode;
      Variable var = varNode.getVar();
      if (var instanceof CellRef) {
        CellRef cellref = (CellRef) var;
        cellref.parse(varTable);
        l = cellref.getCells(null);
        cell = cellref.getCell();
      }
      else {
        throw new ParseException("单元格排序第二个参数必须为有效单元格");
      }
    }
    else if (valueNode instanceof FunctionNode) {
      Object obj = evaluator.eval(valueNode);
      // A returned reference is expanded to its cell list, then re-parsed with the need-parse flag
      // set before the target cell is read from it.
      if (obj instanceof CellRef) {
        CellRef cellref = (CellRef) obj;
        obj = cellref.getCells(null);
        cellref.setNeedParse(true);
        cellref.parse(varTable);
        cell = cellref.getCell();
      }
      if (obj instanceof List) {
        l = (List)obj;
        // A bare list names no target, so the source of the first cell in the list is parsed as
        // the target.
        if (cell == null && !l.isEmpty()) {
          CellRef cellref = new CellRef(((GridCell) l.get(0)).getSource());
          cellref.parse(varTable);
          cell = cellref.getCell();
        }
      }
      else {
        throw new ParseException("单元格排序第二个参数为函数必须返回列表");
      }
    }
    else {
      throw new ParseException("单元格求和第二个参数必须为单元格或者列表");
    }
    // The condition is evaluated once per cell, with that cell installed as currentCell; the
    // caller's currentCell is put back after the loop.
    if (where != null && !where.isEmptyNode()) {
      GridCell currCell = (GridCell) varTable.getObject("currentCell");
      varTable.putObject("backCurrentCell", currCell);
      for (int i = 0; i < l.size(); i++) {
        GridCell tempCell = (GridCell) l.get(i);
        varTable.putObject("currentCell", tempCell);
        Object value = evaluator.eval(where);
        if (!(value instanceof Boolean)) {
          throw new ParseException("单元格排序第四个参数条件参数应返回布尔值");
        }
        else {
          if (value.equals(Boolean.FALSE)) {
            // Decrementing i keeps the next cell, which shifts into slot i, from being skipped.
            l.remove(i--);
          }
        }
      }
      varTable.putObject("currentCell", currCell);
    }
    int rank = 0;
    // The target value comes from cell, not the list, so a target removed by the filter is still
    // ranked against the remaining cells.
    Object currVal = cell.getValue(false);
    currVal = VariableTool.get_Value(currVal);
    if (currVal == null) {
      currVal = ObjectConst.getInteger(0);
    }
    rank = 1;
    // The comparator's flag means descending, so the sort runs against the rank direction; equal
    // values still end up adjacent for the tie skip.
    Collections.sort(l, new CellValueComparator(isAsc));
    Object temp = new Integer(0);
    // The counting matches rankByDataSet: rank starts at 1 and grows once per distinct value ahead
    // of currVal. For example, values 10, 7, 7, 3 with current 7, descending, give 2.
    for (int i = 0; i < l.size(); i++) {
      cell = (GridCell) l.get(i);
      Object value = cell.getValue(false);
      value = VariableTool.get_Value(value);
      if (value == null) {
        value = ObjectConst.getInteger(0);
      }
      if (i > 0 && VariableTool.compareTo(value, temp) == 0) { //相同值只计一次,使并列名次相同
        continue;
      }
      else {
        temp = value;
      }
      int mark = VariableTool.compareTo(value, currVal);
      if (isAsc) {
        mark = -mark;
      }
      if (mark > 0) {
        rank++; //统计排在当前值前面的不同值个数
      }
    }
    return ObjectConst.getInteger(rank);
  }

  /**
   * An empty first argument selects rankByCells, which ranks among cells. Otherwise rankByDataSet
   * ranks the current row of the data set given by the first argument.
   */
  public Object evaluate(final Node node, final EvaluatorFace evaluator) throws ParseException {
    int paramNum = node.getNumChildren();
    if (paramNum < 2) {
      throw new ParseException("排序函数至少需要二个参数");
    }
    Node tmp = node.getChild(0);
    if (tmp.isEmptyNode()) {
      return rankByCells(node, evaluator);
    }
    else {
      return rankByDataSet(node, evaluator);
    }
  }

}
