/*
 * Turns a picture expression into image bytes or a file reference and marks the cell being built
 * as a picture. evaluate returns "" when the first argument is empty; otherwise evaluatePicture
 * does the work. That method resolves the first argument to a DataTable through DataSetParser and
 * stores it in varTable as "currDataSet". It then reads an optional boolean file flag and
 * evaluates the picture field. Raw bytes have a leading header removed, and property 4 of the
 * current GridCell is set to the byte-picture or file-picture type.
 */
package com.app.grid.functions;

import com.garlevik.PictureTool;
import com.garlevik.VariableTool;
import com.calvevio.grid.MaxCellConstant;
import com.calvevio.grid.evaluator.CallbackFace;
import com.calvevio.grid.evaluator.EvaluatorFace;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.Node;
import com.calvevio.grid.evaluator.ParseException;
import com.report.builder.GridCell;
import com.galvitor.values.DataTable;

/**
 * 图片函数
 */

public class PictureFunction extends MathCommand implements CallbackFace {

	public PictureFunction() {
		// Set to -1; evaluatePicture checks for at least two arguments itself.
		numberOfParameters = -1;
	}

	/**
	 * 求图片数据
	 * @param node Node
	 * @param evaluator EvaluatorFace
	 * @return Object
	 */
	private Object evaluatePicture(Node node, EvaluatorFace evaluator) throws
			ParseException {
		DataTable dataSet;
		int i;
		int paraNum = node.getNumChildren();
		if (paraNum < 2) {
			throw new ParseException("图片函数至少需要两个参数");
		}
		Node node1 = node.getChild(0);
		if (node1.isEmptyNode()) {
			throw new ParseException("图片函数第一个参数不能为空");
		}
		// 分析数据源
		Object value = evaluator.eval(node1);
		dataSet = DataSetParser.parseDataSet(value,
											   varTable);
		if (dataSet == null) {
			throw new ParseException("图片函数:" + node.toString() +
									 " 中 " + node1.toString() + "不是一个有效的数据源");
		}
		// The data set is stored before the field expression is evaluated, so that evaluation runs
		// with it present in varTable.
		varTable.putObject("currDataSet", dataSet);
		// 第二个参数为图片字段
		Node node2 = node.getChild(1);
		if (node2.isEmptyNode()) {
			throw new ParseException("图片函数第二个参数不能为空,必须为字段");
		}
		// 第三个参数文件标志
		boolean isFile = false;
		// The third argument is optional; when it is absent or empty, isFile stays false. A value
		// that is not Boolean after VariableTool.getValue raises a RuntimeException rather than a
		// ParseException.
		if (paraNum >= 3) {
			Node node3 = node.getChild(2);
			if (!node3.isEmptyNode()) {
				Object result = evaluator.eval(node3);
				result = VariableTool.getValue(result);
				if (result instanceof Boolean) {
					isFile = (Boolean) result;
				}
				else {
					throw new RuntimeException("图片函数第3个参数应该为空或null或布尔型值");
				}
			}
		}
		// 求图片数据
		value = evaluator.eval(node2);
		// A null field value returns null before the cell type is changed.
		if (value == null) {
			return null;
		}
		if ( value instanceof byte[] || isFile) {
			if (!isFile) {
				// 去掉图片数据前面的头部字节
				i = PictureTool.pictureBlobImage( (byte[]) value);
				byte[] data = new byte[ ( (byte[]) value).length - i];
				System.arraycopy(value, i, data, 0, data.length);
				value = data;
			}
			GridCell currentCell = (GridCell) varTable.getObject(
					"currentCell");
			// The byte-picture type is always set first and then overwritten with the file-picture
			// type when isFile is true; "currentCell" must be present in varTable.
			currentCell.setProperty((short) 4,
									MaxCellConstant.CELL_TYPE_BYTEPICTURE);
			if (isFile) {
				currentCell.setProperty((short) 4,
										MaxCellConstant.CELL_TYPE_FILEPICTURE);
			}
			return value;

		}
		else {
			throw new RuntimeException("图片函数应该返回byte[]类型数据");
		}
	}

	/**
	 * 求值空白机能
	 * @param node Node
	 * @param evaluator EvaluatorFace
	 * @return Object
	 */
	private Object evaluateEmpty(Node node, EvaluatorFace evaluator) throws
			ParseException {
		// Both parameters are ignored; the result is always an empty string.
		return "";
	}

	/**
	 * 计算图片函数
	 * @param node Node
	 * @param evaluator EvaluatorFace
	 * @return Object
	 * @throws ParseException
	 */
	public Object evaluate(Node node, EvaluatorFace evaluator) throws
			ParseException {
		int paraNum = node.getNumChildren();
		if (paraNum < 1) {
			throw new ParseException("求和函数至少需要二个参数");
		}
		// 求值空函数就是返回空白
		Node node1 = node.getChild(0);
		// An empty first argument returns blank before evaluatePicture runs, so its two-argument
		// check is not reached.
		if (node1.isEmptyNode()) {
			return this.evaluateEmpty(node, evaluator);
		}
		else {
			return this.evaluatePicture(node, evaluator);
		}
	}
}
