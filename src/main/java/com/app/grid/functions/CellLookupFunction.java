/*
 * Formula function that finds the current cell's value in a key list and returns the entry at the
 * same index of a second list, or null otherwise.
 */
package com.app.grid.functions;

import com.garlevik.VariableTool;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.ParseException;
import com.report.builder.GridCell;

import java.util.List;
import java.util.Stack;

/**
 * 在第一个列表中查找当前单元格的值，返回第二个列表中相同位置的值
 */
public class CellLookupFunction extends MathCommand {
	public CellLookupFunction() {
		numberOfParameters = 2;
	}

	public void run(Stack s) throws ParseException {
		checkStack(s);

		// The last argument is on top of the stack, so the value list is popped before the key
		// list.
		Object objList=s.pop();
		Object objKeyList=s.pop();
		
		if(!(objKeyList instanceof List)||!(objList instanceof List)){
			s.push(null);
			return;
		}
				
		List keyList=(List) objKeyList;
		List list=(List) objList;
		
		GridCell currentCell=(GridCell) this.varTable.getObject("currentCell");
		Object currentValue=currentCell.getValue(false);
		
		Object obj=null;
		int i=0;
		Object key=null;
		for(i=0;i<keyList.size();i++){
			key=keyList.get(i);
			
			obj=VariableTool.getValue(key);
			if(VariableTool.equals(currentValue, obj)){
				// Keys [a,b], values [1] and value b match at index 1, which is out of range, so
				// the result is null.
				if(list.size()>i){
					obj=list.get(i);
					s.push(VariableTool.getValue(obj));
					return;
				}
				
				break;
			}
		}
		
		s.push(null);
		return;
	}
}
