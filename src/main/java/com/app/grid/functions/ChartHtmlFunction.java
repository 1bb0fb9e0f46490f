/*
 * Implements FusionChart: it evaluates five arguments (chart type, XML data, tag id and two
 * further strings) and builds an HTML fragment. The fragment holds the XML in a hidden textarea,
 * an empty div, and a script that creates a FusionCharts object sized to the current cell, feeds
 * it the textarea's contents and renders into the div. The fragment is stored as property 11110 on
 * the "currentCell" object, and the function itself evaluates to null. Text placed into HTML goes
 * through escapeHtml, and text placed into JavaScript string literals goes through escapeJs.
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

/** 
 *  FusionChart(图表类型,XML数据,TagID,参数4,参数5)
 *  本函数通过表达式语言解释器实现的
 */
public class ChartHtmlFunction extends MathCommand implements CallbackFace {
	public ChartHtmlFunction() {
		// 参数个数不固定
		this.numberOfParameters = -1;
	}

	// node:当前待解析的方法名节点,evaluator:语句解析器
	public Object evaluate(Node node, EvaluatorFace evaluator) throws ParseException {
  
		// 检查参数个数
		int childCount = node.getNumChildren();
		if (childCount < 5)
			throw new ParseException("FusionChart至少需要五个参数");
		
		// 取得第1个参数，图表类型不能为空
		Node childNode = node.getChild(0);
		// Only the first two arguments are checked for empty nodes; the other three are simply
		// converted with VariableTool.toString.
		if (childNode.isEmptyNode())
			throw new ParseException("FusionChart第一个参数不能为空");
		String vChartTag = VariableTool.toString(evaluator.eval(childNode));
		
		// 取得第2个参数：XML数据不能为空
		childNode = node.getChild(1);
		if (childNode.isEmptyNode())
			throw new ParseException("FusionChart第二个参数不能为空");
		Object vXml = evaluator.eval(childNode);
		
		// 取得第3个参数：TagID
	    childNode = node.getChild(2);
		String vTagID = VariableTool.toString(evaluator.eval(childNode));
		
		// 取得第4个参数
	    childNode = node.getChild(3);
		String vLegend = VariableTool.toString(evaluator.eval(childNode));
		
		// 取得第5个参数
	    childNode = node.getChild(4);
		String vTitleX = VariableTool.toString(evaluator.eval(childNode));
		
		SheetModel sheetModel = (SheetModel)this.varTable.getObject("currCells");
		GridCell currCell = (GridCell)this.varTable.getObject("currentCell");
		// The cell's pixel size from the sheet model becomes the width and height arguments of the
		// chart constructor, with width first.
		int ch = sheetModel.getRowHeight(currCell);
		int cw = sheetModel.getColWidth(currCell);
		//写入到Cell属性中
		StringBuffer sb = new StringBuffer(1000);
		//加入XML数据
		String htmlTagID = escapeHtml(vTagID);
		String jsTagID = escapeJs(vTagID);
		sb.append("<textarea id=\"".concat(htmlTagID).concat("_DataXML\" style=\"display:none\">"));
		// Entity escaping stops data such as "</textarea>" from closing the element, and the
		// browser decodes the entities again, so the textarea's value is the original XML.
		sb.append(escapeHtml(VariableTool.toString(vXml)));
		sb.append("</textarea>");
//		加入图表Div
		sb.append("<div id=\"".concat(htmlTagID).concat("_div\" align=\"center\"></div>"));
//		加入图表运行脚本
		sb.append("<script type=\"text/javascript\">\n");
//		创建图表对象
		sb.append("var chart = new FusionCharts(\"");
		// The literal "_HTTP_SERVER_" is put in front of the chart type exactly as written.
		sb.append("_HTTP_SERVER_".concat(escapeJs(vChartTag)).concat("\",\""));
		sb.append(jsTagID.concat("\",\""));
		sb.append(String.valueOf(cw).concat("\",\""));
		sb.append(String.valueOf(ch).concat("\",\""));
		sb.append(escapeJs(vLegend).concat("\",\""));
		sb.append(escapeJs(vTitleX).concat("\");\n"));
		// The script looks up the textarea through document.all using the same "_DataXML" suffix
		// given to its id above.
		sb.append("chart.setDataXML(document.all[\"".concat(jsTagID).concat("_DataXML\"].value);\n"));
		sb.append("chart.render(\"".concat(jsTagID).concat("_div\");\n"));
		sb.append("</script>");
		//HTML源码输出到单元格属性中
		currCell.setProperty((short) 11110, sb.toString()); 
		return null;
	}

	/**
	 * Returns "" for null; otherwise it replaces & < > " and ' with entities, so a"b becomes
	 * a&quot;b.
	 */
	private static String escapeHtml(String s) {
		if (s == null)
			return "";
		StringBuilder out = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Returns "" for null; backslash, both quotes, newline, carriage return and tab get short
	 * escapes, so a\b becomes a\\b.
	 */
	private static String escapeJs(String s) {
		if (s == null)
			return "";
		StringBuilder out = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': out.append("\\\\"); break;
			case '"': out.append("\\\""); break;
			case '\'': out.append("\\'"); break;
			case '\n': out.append("\\n"); break;
			case '\r': out.append("\\r"); break;
			case '\t': out.append("\\t"); break;
			default:
				if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '/' || c == '\u2028' || c == '\u2029')
					out.append(String.format("\\u%04X", (int) c));
				else
					out.append(c);
			}
		}
		return out.toString();
	}
}
