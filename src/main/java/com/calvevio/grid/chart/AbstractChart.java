package com.calvevio.grid.chart;

import com.garlevik.ShortMap;
import com.garlevik.VariableTool;
import com.galvitor.symbol.ExpressionParser;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.imagemap.ImageMapUtils;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.data.category.DefaultCategoryDataset;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Paint;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * A chart cell's chart, drawn with JFreeChart from the cell's chart properties (11xxx) and the
 * data the chart function adds; exportChart gives the PNG bytes that become the cell's value.
 * Properties read: 11084 title, 11052 / 11053 x / y axis ("title,..."), 11034 3D look,
 * 11030 / 11031 picture width / height, 11086 &gt; 0 image map of tips.
 */
public abstract class AbstractChart {
	public String chartName;
	public String mapUrl;
	public int newWidth;
	public int newHight;
	protected ShortMap props = new ShortMap((short) 1);
	protected Object title;
	protected Object xTitle;
	protected Object yTitle;
	protected DefaultCategoryDataset dataset = new DefaultCategoryDataset();
	protected Paint[] colors = new ChartColor().getColors();
	private ChartWarings warings;
	private ExpressionParser expression;
	private JFreeChart chart;

	protected abstract JFreeChart createChart();

	public void setPropertys(ShortMap props) {
		this.props = props;
	}

	protected String text(int code) {
		return VariableTool.toString(props.get((short) code));
	}

	protected int intProperty(int code) {
		return VariableTool.intValue(props.get((short) code), -1);
	}

	protected boolean is3D() {
		return VariableTool.booleanValue(props.get((short) 11034), false);
	}

	/**
	 * Null for an empty or non-numeric value.
	 */
	protected static Number number(Object value) {
		value = VariableTool.getValue(value);
		if (value == null || value instanceof Number)
			return (Number) value;
		double d = VariableTool.doubleValue(value, Double.NaN);
		return Double.isNaN(d) ? null : Double.valueOf(d);
	}

	public void initChart() {
		title = text(11084);
		xTitle = text(11052).split(",")[0];
		yTitle = text(11053).split(",")[0];
	}

	public Object getTitle() {
		return title;
	}

	public void setTitle(Object title) {
		this.title = title;
	}

	public Object getXTitle() {
		return xTitle;
	}

	public void setXTitle(Object xTitle) {
		this.xTitle = xTitle;
	}

	public Object getYTitle() {
		return yTitle;
	}

	public void setYTitle(Object yTitle) {
		this.yTitle = yTitle;
	}

	/**
	 * One value or a list of values, categories numbered from 1.
	 */
	public void addValue(Object x, Object y, Object z, Object w) {
		List values = x instanceof List ? (List) x : Collections.singletonList(x);
		for (int i = 0; i < values.size(); i++)
			dataset.addValue(number(values.get(i)), "", String.valueOf(i + 1));
	}

	/**
	 * One series: y values over the x categories, named by the first z value (or numbered).
	 */
	public void addListValue(List x, List y, List z) {
		String series = z.isEmpty() ? String.valueOf(dataset.getRowCount() + 1) : VariableTool.toString(z.get(0));
		for (int i = 0; i < y.size(); i++)
			dataset.addValue(number(y.get(i)), series, i < x.size() ? VariableTool.toString(x.get(i)) : String.valueOf(i + 1));
	}

	/**
	 * Time data (start, end, name, series); only time charts take it.
	 */
	public void addListValue2(List x, List x2, List y, List z) {
		throw new IllegalStateException("图表类型不支持时间轴数据");
	}

	/**
	 * Called once all data is added.
	 */
	public void finishData() {
	}

	public void setChartWarings(ChartWarings warings) {
		this.warings = warings;
	}

	public void setExpression(ExpressionParser expression) {
		this.expression = expression;
	}

	/**
	 * Draws the chart; a line warning becomes a labelled marker at its value.
	 */
	public void build() {
		chart = createChart();
		for (int i = 0; warings != null && i < warings.items.size(); i++) {
			ChartWaring waring = (ChartWaring) warings.items.get(i);
			Number value = number(waring.getLineValue());
			if (waring.isLine() && value != null && chart.getPlot() instanceof CategoryPlot) {
				ValueMarker marker = new ValueMarker(value.doubleValue(), Color.RED, new BasicStroke(1.5f));
				marker.setLabel(waring.getLineName());
				((CategoryPlot) chart.getPlot()).addRangeMarker(marker);
			}
		}
	}

	/**
	 * PNG bytes, at the chart's own size (11030 / 11031) when set, else the cell's, else 400x300.
	 */
	public Object exportChart(int w, int h) {
		newWidth = intProperty(11030) > 0 ? intProperty(11030) : w > 0 ? w : 400;
		newHight = intProperty(11031) > 0 ? intProperty(11031) : h > 0 ? h : 300;
		ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ChartUtils.writeChartAsPNG(out, chart, newWidth, newHight, info);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		if (intProperty(11086) > 0)
			mapUrl = ImageMapUtils.getImageMap(chartName, info);
		return out.toByteArray();
	}

	public void clear() {
		dataset.clear();
		chart = null;
	}
}
