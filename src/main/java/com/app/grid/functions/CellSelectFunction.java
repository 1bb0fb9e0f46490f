/*
 * Formula function that resolves a cell reference against chosen left and top header cells,
 * optionally filters the resulting cells with a condition, and returns the reference, the filtered
 * list, or null. Arguments are read from raw parse nodes: the last is always the cell, and the
 * ones before it are optional. While the condition runs, the header cells and each candidate cell
 * are exposed in the shared variable table.
 */
package com.app.grid.functions;

import com.garlevik.Variable;
import com.calvevio.grid.evaluator.CallbackFace;
import com.calvevio.grid.evaluator.EvaluatorFace;
import com.calvevio.grid.evaluator.FunctionNodeFace;
import com.calvevio.grid.evaluator.LeftValueFace;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.Node;
import com.calvevio.grid.evaluator.ParseException;
import com.calvevio.grid.evaluator.VariableNodeFace;
import com.report.builder.SheetModel;
import com.report.builder.GridCell;
import com.galvitor.values.CellRef;

import java.util.List;

/**
 * 用于选择单元格，参数依次为：左表头、上表头、条件、是否检查公共表头，最后一个参数为单元格
  */
public class CellSelectFunction extends MathCommand implements CallbackFace,LeftValueFace {
	public CellSelectFunction() {
		numberOfParameters = -1;
	}

	public Object evaluate(Node node, EvaluatorFace evaluator) throws ParseException {
		SheetModel sheet = (SheetModel) varTable.getObject("currCells");
		if (sheet == null)
			throw new ParseException("Cells 处理错误: Cells NULL");

		// Index of the last child, the cell argument; five children give num 4, so every optional
		// argument is present.
		int num = node.getNumChildren() - 1;

		GridCell leftHead = null;
		GridCell topHead = null;
		
		// Both heads default to cell (0,0) when their arguments are omitted or empty.
		leftHead = sheet.getCell(0, 0);
		topHead = sheet.getCell(0, 0);
		
		// 处理左表头
		if (num >= 1) {
			Node child = node.getChild(0);
			if (child.isEmptyNode())
				leftHead = sheet.getCell(0, 0); // 空为0,0
			else {
				Object nObj = null;
				if (child instanceof VariableNodeFace) {
					VariableNodeFace vn = (VariableNodeFace) child;
					nObj = vn.getVar();
				} else if (child instanceof FunctionNodeFace) {
					nObj = evaluator.eval(child);
				}
				// A head argument that is neither a variable nor a function call, or that does not
				// yield a CellRef, makes the whole selection null.
				if (nObj == null || !(nObj instanceof CellRef))
					return null;

				CellRef cref = (CellRef) nObj;
				cref.parse(varTable);
				leftHead = cref.getCell();
			}
		}
			
		//处理上表头
		if (num >= 2) {
			Node child = node.getChild(1);
			if(child.isEmptyNode())
				topHead=sheet.getCell(0, 0);
			else{
				Object nObj = null;
				if (child instanceof VariableNodeFace) {
					VariableNodeFace vn = (VariableNodeFace) child;
					nObj = vn.getVar();
				} else if (child instanceof FunctionNodeFace) {
					nObj = evaluator.eval(child);
				}
				if (nObj == null || !(nObj instanceof CellRef))
					return null;
	
				CellRef cref = (CellRef) nObj;
				cref.parse(varTable);
				topHead = cref.getCell();
			}
		}
		
		Node conditionNode = null;
		// 处理条件参数
		if(num>=3){
			conditionNode=node.getChild(2);
		}
		
		boolean checkHead = false;
		//检查表头是否符合公共表头
		if(num>=4){
			Node chNode = node.getChild(3);
			if (chNode != null && !chNode.isEmptyNode()) {
				Object obj = evaluator.eval(chNode);
				if (!(obj instanceof Boolean))
					throw new ParseException("单元格选择函数第四个参数条件参数应返回布尔值");

				Boolean bo = (Boolean) obj;
				checkHead = bo.booleanValue();
			} 
		}
		
		// 处理单元格
		Node child = node.getChild(num);
		// The cell argument must be a plain variable node; its variable is treated as a CellRef
		// whose source is the root cell.
		if (child == null || child.isEmptyNode() || !(child instanceof VariableNodeFace))
			throw new ParseException("单元格函数必须针对单元格操作");

		VariableNodeFace vnf = (VariableNodeFace) child;
		Variable gv = vnf.getVar();
		CellRef cr = (CellRef) gv;
		GridCell root = cr.getSource();
		
		//当前Cell和选择出的Cell是否为同一公共表头之下
		if(checkHead && !this.matchesCommonHeads(sheet,leftHead,topHead)){
			return null;
		}
		
		
		cr = new CellRef(root, leftHead,topHead);
		cr.setNeedParse(false);
		cr.parse(varTable);
		
		if(conditionNode==null||conditionNode.isEmptyNode()){//空
			return cr;
		}
		
		// Candidate cells for the condition; failing cells are removed from this list in place.
		List srcList=cr.getCells(null);
		
		// Put back in the finally block, so any earlier currentCell1 survives filtering even when
		// the condition throws.
		GridCell savedCell1 = (GridCell) this.varTable.getObject("currentCell1");
		try{								
			//cr:原单元格
			this.varTable.putObject("currentLeftHead", leftHead);
			this.varTable.putObject("currentTopHead", topHead);
			int i=0;
			GridCell srcCell=null;
			Object obj=null;
			for(i=0;i<srcList.size();){
				srcCell=(GridCell) srcList.get(i);
				this.varTable.putObject("currentCell1", srcCell);
				
				obj=evaluator.eval(conditionNode);
				if(!(obj instanceof Boolean)){
					throw new ParseException("单元格选择函数第三个参数条件参数应返回布尔值");
				}
				
				if(obj.equals(Boolean.FALSE)){
					// Decrementing before the loop's increment keeps i on the element that slid
					// into the removed slot.
					srcList.remove(i--);
				}
				
				i++;
			}
		}finally{
			this.varTable.removeObject("currentLeftHead");
			this.varTable.removeObject("currentTopHead");
			this.varTable.putObject("currentCell1", savedCell1);
		}
		
		// An empty result after filtering is reported as null, not as an empty list.
		if(srcList.size()>0){
			return srcList;
		}
		
		return null;
	}
	

	
	/**
	 * 判定当前的Cell和新的左表头、上表头是否有同一公共表头
	 */
	private boolean matchesCommonHeads(SheetModel sheet, GridCell leftHead,GridCell topHead) {
		// The common header found from the actual cells must have the same source as the one found
		// between their sources; this must hold for both the left and the top heads.
		GridCell currentCell=(GridCell)sheet.getVarTable().getObject("currentCell");
		
		GridCell mapCell=null;
		boolean result1=false;
		GridCell sourceHead=leftHead.getSource().getCommonLeftHead(currentCell.getSource());
		mapCell=leftHead.getCommonLeftHead(currentCell);
		
		if(mapCell!=null&&mapCell.getSource()==sourceHead){
			result1=true;
		}
		
		sourceHead=topHead.getSource().getCommonTopHead(currentCell.getSource());
		mapCell=topHead.getCommonTopHead(currentCell);
		if(result1&&mapCell!=null&&mapCell.getSource()==sourceHead){
			return true;
		}
		
		return false;
	}


	
}
