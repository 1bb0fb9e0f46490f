/*
 * Implements a chart function for grid cells. evaluate turns the first argument into a chart type
 * and reads the current cell's properties to build a data-spec parser, warning lines and an
 * expression parser. Only when the second argument is empty does it call buildChart, which
 * evaluates titles, loads series data through parseValues, resolves warning lines, exports the
 * image at the cell's size and writes map data and any size growth back to the sheet. evaluate
 * sets the fields buildChart reads, so it must run first on each call.
 */
package com.app.grid.functions;

import com.garlevik.ShortMap;
import com.garlevik.Variable;
import com.garlevik.VariableTool;
import com.calvevio.grid.MaxCellConstant;
import com.calvevio.grid.chart.AbstractChart;
import com.calvevio.grid.chart.ChartManager;
import com.calvevio.grid.chart.ChartWaring;
import com.calvevio.grid.chart.ChartWarings;
import com.calvevio.grid.evaluator.CallbackFace;
import com.calvevio.grid.evaluator.EvaluatorFace;
import com.calvevio.grid.evaluator.FunctionNodeFace;
import com.calvevio.grid.evaluator.MathCommand;
import com.calvevio.grid.evaluator.Node;
import com.calvevio.grid.evaluator.ParseException;
import com.calvevio.grid.evaluator.VariableNodeFace;
import com.report.builder.SheetModel;
import com.report.builder.GridCell;
import com.galvitor.symbol.ExpressionParser;
import com.galvitor.values.GridVariableFactory;
import com.galvitor.values.CellRef;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class ChartFunction extends MathCommand implements CallbackFace{
	/**
	 * Created anew by each evaluate call; buildChart consumes its tokens without resetting the
	 * index.
	 */
	private chartParser parser = null;
	private ChartWarings chartWarings = null;
	private ExpressionParser expressionParser = null;
	
	/**
	 * Integer from the first argument; it selects the parser mode and the chart implementation.
	 */
	private int chartType = 0;
	public ChartFunction()
	{
		numberOfParameters = -1;
	}
	
	/**
	 * Turns one axis expression into a list. An empty or null node gives an empty list. A
	 * cell-reference variable expands to its cells, including group cells. Any other variable
	 * gives a one-element list with its value. A function node must return a List or a CellRef,
	 * and a CellRef is expanded. Every other node kind is rejected.
	 */
	private List parseValues(Node n,EvaluatorFace evaluator)throws ParseException
	{
		if(n == null || n.isEmptyNode())
		{
			return new ArrayList();
		}
		Object returnValue = evaluator.eval(n);
		List v = null;
		if(n instanceof VariableNodeFace){
			//参数是一个单元格或单元格区域,数组
			VariableNodeFace vnf = (VariableNodeFace)n;
			Variable var = vnf.getVar();
			if(var instanceof CellRef){
				//参数是一个区域
				CellRef cellRef = (CellRef) var;
				// The reference is resolved against varTable before its cells are read.
				cellRef.parse(varTable);
				cellRef.setAddGroupCell(true);
				v = cellRef.getCells(null);
			}else{
				v = new ArrayList();
				//其他变量
				returnValue = evaluator.eval(n);
				v.add(returnValue);
			}
		}else if(n instanceof FunctionNodeFace)
		{
			//参数是一个函数
			Object ovalue = evaluator.eval(n);
			if(ovalue instanceof CellRef){
				((CellRef)ovalue).setAddGroupCell(true);
				ovalue = ((CellRef)ovalue).getCells(null);
			}
			if(ovalue instanceof List)
			{
				v = (List)ovalue;
			}else{
				throw new ParseException("单元格必须返回列表");
			}
		}else{
			throw new ParseException("参数必须为单元格或者列表");
		}
		// getCells may give null; callers always receive a list.
		if(v == null)
		{
			v = new ArrayList();
		}
		return v;
	}
	
	/**
	 * Uses the fields set by evaluate and returns whatever exportChart produces, which becomes the
	 * function's result.
	 */
	private Object buildChart(Node aNode, EvaluatorFace evaluator)throws ParseException
	{
		SheetModel cells = (SheetModel)varTable.getObject("currCells");
		GridCell cell = (GridCell)varTable.getObject("currentCell");
		// Marks the current cell as a picture cell before the chart is rendered into it.
		cell.setProperty((short) 4,MaxCellConstant.CELL_TYPE_BYTEPICTURE);
		int h,w;
		// These are the target image size; any growth of the exported image beyond them is
		// compared later.
		h = cells.getRowHeight(cell);
		w = cells.getColWidth(cell);
		
		AbstractChart achart = ChartManager.createChart(chartType);
		//图表名称使用当前系统的毫秒和一个随机数结合
	    String sr = new Long(System.currentTimeMillis()).toString();
	    double rr =Math.random();
	    String rs = new Double(rr).toString();
	    rs =  rs.substring(2, 5);//生成一个字符串
	    sr += rs;
		achart.chartName = "map"+sr;
		ShortMap smap = cell.getProperties();
		achart.setPropertys(smap);
		//调用生成图像的初始化函数
		achart.initChart();
		
		Object v;
		Node n1;
		//解析标题
		n1 = expressionParser.parse(VariableTool.toString(achart.getTitle()));
		if(n1 != null && !n1.isEmptyNode())
		{
			v = evaluator.eval(n1);
			achart.setTitle(v);
		}else{
			achart.setTitle("");
		}
		//解析X轴的标题
		n1 = expressionParser.parse(VariableTool.toString(achart.getXTitle()));
		if(n1 != null && !n1.isEmptyNode())
		{
			v = evaluator.eval(n1);
			achart.setXTitle(v);
		}else{
			achart.setXTitle("");
		}
		//解析Y轴的标题
		n1 = expressionParser.parse(VariableTool.toString(achart.getYTitle()));
		if(n1 != null && !n1.isEmptyNode())
		{
			v = evaluator.eval(n1);
			achart.setYTitle(v);
		}else{
			achart.setYTitle("");
		}
		//根据MODEL 解析并加载数据
		while(parser.hasMoreTokens())
		{
			if(parser.singleMode){
				//单个模式
				String s = (String)parser.nextToken();
				n1 = expressionParser.parse(s);
				v = evaluator.eval(n1);
				achart.addValue(v, null, null, null);
			}else if(parser.timeMode)
			{
				//时间轴模式 X轴是时间(开始时间和结束时间),Y 轴是数据值,Z相同
				chartTimeXYZ xyz = (chartTimeXYZ)parser.nextToken();
				n1 = expressionParser.parse(xyz.getX());
				//解析X轴;
				if(n1.isEmptyNode())
				{
					throw new ParseException("图表开始时间轴不能为空");
				}
				List vx = parseValues(n1,evaluator);
				//解析X轴2,X轴在时间轴模式下有两个分量
				n1 = expressionParser.parse(xyz.getX2());
				if(n1.isEmptyNode())
				{
					throw new ParseException("图表结束时间轴不能为空");
				}
				List vx1 = parseValues(n1,evaluator);
				//解析Y轴
				n1 = expressionParser.parse(xyz.getY());
				if(n1.isEmptyNode())
				{
					throw new ParseException("图表函数Y轴不能为空");
				}
				List ey = parseValues(n1,evaluator);
				//解析Z轴
				n1 = expressionParser.parse(xyz.getZ());
				List ez = parseValues(n1,evaluator);
				achart.addListValue2(vx, vx1, ey, ez);
			}else{
				//普通模式，有一个X轴，可能有多个y和z
				chartXYZ xyz = (chartXYZ)parser.nextToken();
				n1 = expressionParser.parse(xyz.getX());
				//解析X轴;
				if(n1.isEmptyNode())
				{
					throw new ParseException("图表函数X轴不能为空");
				}
				List vx = parseValues(n1,evaluator);
				for(int i=0;i<xyz.countTokens();i++)
				{
					//解析Y轴
					n1 = expressionParser.parse(xyz.getY(i));
					if(n1.isEmptyNode())
					{
						throw new ParseException("图表函数Y轴不能为空");
					}
					List ey = parseValues(n1,evaluator);
					//解析Z轴
					n1 = expressionParser.parse(xyz.getZ(i));
					List ez = parseValues(n1,evaluator);
					achart.addListValue(vx, ey, ez);
				}
			}
		}
		// finishData runs after all series are added and before warnings are resolved and the
		// chart is built.
		achart.finishData();
		//处理警戒线
		while(chartWarings.hasMoreTokens())
		{
			ChartWaring waring = chartWarings.nextToken();
			if(waring.isLine())
			{
				n1 = expressionParser.parse(waring.getLineName());
				v = evaluator.eval(n1);
				String label = VariableTool.toString(v);
				waring.setLineName(label);
				n1 = expressionParser.parse(VariableTool.toString(waring.getLineValue()));
				if(n1 != null && !n1.isEmptyNode())
				{
					v = evaluator.eval(n1);
					waring.setLineValue(v);
				}else{
					throw new ParseException("警戒值不能为空");
				}
			}
		}
		achart.setChartWarings(chartWarings);
		achart.setExpression(expressionParser);
		achart.build();
		v = achart.exportChart(w,h);
		// Property 11092 gets the chart name only when a map URL exists; otherwise 11087 is
		// cleared to null.
		if(achart.mapUrl != null)
		{
			cell.setProperty((short) 11087,achart.mapUrl);
			cell.setProperty((short) 11092,achart.chartName);
		}else{
			cell.setProperty((short) 11087,null);
		}		
		if(achart.newWidth != w
				|| achart.newHight != h)
		{
			//图片大小与单元格大小不对称,需要调整
			int r2,c2;
			// r2 is property 6 plus property 9 minus one; for example, 3 and 2 give 4. c2 uses
			// properties 5 and 8 the same way.
			r2 = cell.getIntProperty((short) 6)
				+ cell.getIntProperty((short) 9) - 1;
			c2 = cell.getIntProperty((short) 5)
				+ cell.getIntProperty((short) 8) - 1;
					
			GridCell cl2 = null;
			// Only growth is applied. If w is 100 and newWidth is 130, property 20 of the cell at
			// row 0, column c2 rises by 30. A smaller image changes nothing.
			if(achart.newWidth - w > 0)
			{
				cl2 = cells.getCell(0, c2);
				if(cl2 != null)
				{
					int tx = cl2.getIntProperty((short) 20)
								+ achart.newWidth - w;
					cl2.setIntProperty((short) 20, tx);
				}
			}
			if(achart.newHight - h > 0)
			{
				// Height overflow is added to property 19 of the cell at row r2, column 0, in the
				// same way.
				cl2 = cells.getCell(r2, 0);
				if(cl2 != null)
				{
					int tx2 = cl2.getIntProperty((short) 19)
								+ achart.newHight - h;
					cl2.setIntProperty((short) 19, tx2);
				}
			}
		}
		//清除图表数据
		achart.clear();
		achart = null;
		
		return v;
	}

	@Override
	public Object evaluate(Node aNode, EvaluatorFace evaluator)
			throws ParseException {
		// Child 0 gives the chart type and child 1 decides whether the chart is built now.
		int childCount = aNode.getNumChildren();
		if(childCount < 2)
		{
			throw new ParseException("图表函数至少需要五个参数");
		}
		Node n1 = aNode.getChild(0);
		if(n1.isEmptyNode())
		{
			throw new ParseException("图表函数第一个参数不能为空");
		}
		Object oValue = evaluator.eval(n1);
		chartType = VariableTool.intValue(oValue);
		n1 = aNode.getChild(1);
		SheetModel cells = (SheetModel) varTable.getObject("currCells");
		GridCell cell = (GridCell) varTable.getObject("currentCell");
		// Property 11023 holds the data-spec text. The two ParserString calls read properties
		// 11081 and 11065 with different flags into one warnings list.
		parser = new chartParser((String) cell
				.getProperty((short) 11023),chartType);
		chartWarings = new ChartWarings();
		chartWarings.ParserString((String)cell.getProperty((short) 11081), true);
		chartWarings.ParserString((String)cell.getProperty((short) 11065), false);
		expressionParser = new ExpressionParser(new GridVariableFactory(), cells
				.getVarTable());
		
		if(n1.isEmptyNode()){
			return buildChart(aNode,evaluator);
		}
		// A non-empty second argument skips rendering, and the function returns null.
		return null;
	}
	//图表数据
	class chartParser
	{
		private String text = "";
		private boolean timeMode = false;
		private boolean singleMode = false;
		private ArrayList tokens = new ArrayList(2);
		private int tokenIndex = 0;
		/**
		 * Kind 4 selects time mode and kind 7 selects single mode. Any other kind uses the normal
		 * X/Y/Z format.
		 */
		public chartParser(String _text,int chartKind)
		{
			text = _text;
			timeMode = (chartKind == 4);
			singleMode = (chartKind == 7);	
			tokenize();
		}
		private void tokenize()
		{
			// Single mode keeps the whole text as one expression token. Other modes split on "|",
			// and StringTokenizer and the length check drop empty parts.
			if(singleMode)
			{
				tokens.add(text);
				return;
			}
			tokenIndex = 0;
			StringTokenizer tt = new StringTokenizer(text,"|");
			while(tt.hasMoreTokens())
			{
				String value = tt.nextToken();
				if(value != null && value.length() > 0)
				{
					if(timeMode)
					{
						tokens.add(new chartTimeXYZ(value));
					}else{
						tokens.add(new chartXYZ(value));
					}
				}
			}
		}
		public boolean hasMoreTokens()
		{
			if(tokenIndex < tokens.size()){
				return true;
			}else{
				return false;
			}
		}
		public Object nextToken()
		{
			Object o = tokens.get(tokenIndex);
			tokenIndex++;
			return o;
		}
	}
	/**
	 * Parses "S,E/Z,Y" into x="S", x2="E", z="Z" and y="Y"; Z comes before Y, and Y defaults to
	 * "".
	 */
	class chartTimeXYZ
	{
		private String text = "";
		private String x = "";
		private String x2 = "";
		private String y = "";
		private String z = "";
		public chartTimeXYZ(String _text)
		{
			text = _text;
			parseTimeFields();
		}
		
		private void parseTimeFields()
		{
			if(text == null || text.length() == 0)return;			
			String tokens[] = null;
			String xtext[] = text.split("/",2);
			//处理时间轴
			tokens = xtext[0].split(",",2);
			x = tokens[0];
			x2 = tokens[1];
			//处理z Y
			tokens = xtext[1].split(",",2);
			z = tokens[0];
			y = tokens.length > 1 ? tokens[1] : "";
		}
		public String getX()
		{
			return x;
		}
		public String getX2()
		{
			return x2;
		}
		public String getY()
		{
			return y;
		}
		public String getZ()
		{
			return z;
		}			
	}
	/**
	 * Parses "X/Z1,Y1;Z2,Y2". The text must split into exactly two "/" tokens; otherwise x stays
	 * "" and there are no pairs. For example, "A/B,C;D" gives x="A", z=["B","D"] and y=["C",""].
	 */
	class chartXYZ
	{
		private String text = "";
		private String x = "";
		private ArrayList zValues = new ArrayList(3);
		private ArrayList yValues = new ArrayList(3);
		public chartXYZ(String _text)
		{
			
			text = _text;
			parseXYZFields();
		}
		private void parseXYZFields()
		{
			StringTokenizer tt = new StringTokenizer(text,"/");
			if(tt.countTokens() != 2)return;
			//处理X轴
			x = tt.nextToken();
			String xText = tt.nextToken();
			//处理Y轴
			tt = new StringTokenizer(xText,";");
			String yz[];
			while (tt.hasMoreTokens())
			{
				// Splits on the first comma only, so any further commas stay inside the y
				// expression.
				yz = tt.nextToken().split(",",2);
				if(yz.length >0)
					zValues.add(yz[0]);
				yValues.add(yz.length >1 ? yz[1] : "");
			}
		}
		/**
		 * Counts z entries; each ';' part adds one z, and an empty y when it has none.
		 */
		public int countTokens()
		{
			return zValues.size();
		}
		public String getX()
		{
			return x;
		}
		public String getY(int i)
		{
			return (String)yValues.get(i);
		}
		public String getZ(int i)
		{
			return (String)zValues.get(i);
		}
	}
}
