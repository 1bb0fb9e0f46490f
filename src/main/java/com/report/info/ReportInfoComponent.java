/*
 * Wraps the TmaxReportInfo held by the project component and exposes its report file path, grid
 * flag, timestamps, and the data sources and parameters the report uses. Data sources and
 * parameters come from the component's "UseDataSources" and "UseParams" property collections. Each
 * entry is looked up by name in the project's lists. The results are cached in fields on first
 * access. getParamsArrayIncludeSource merges the report's parameters with those of
 * custom-parameter data sources into one sorted array.
 */
package com.report.info;

import com.welvoLio.components.Project;
import com.welvoLio.components.ProjectComponent;
import com.welvoLio.params.SortIndexComparator;
import com.maxcontrol.maxproject.TmaxReportInfo;
import com.calvevio.datasource.MaxCustomParamsSourceFace;
import com.calvevio.datasource.MaxDataSourceListFace;
import com.calvevio.datasource.MaxRootDataSourceFace;
import com.calvevio.param.MaxParamBaseFace;
import com.calvevio.param.MaxParamListFace;
import com.calvevio.report.MaxReportInfoFace;
import com.pelnovia.props.HexStreamReader;
import com.pelnovia.props.PropertyParser;
import com.torvemex.util.StringHelper2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ReportInfoComponent extends ProjectComponent implements MaxReportInfoFace{
	private MaxRootDataSourceFace [] dataSources = null;
	private MaxParamBaseFace [] params = null;
	private int runType = 0;
	
	/**
	 * Casts the base component, so any other type stored there raises ClassCastException.
	 */
	protected TmaxReportInfo reportInfo(){
		return (TmaxReportInfo)baseComponent;
	}
	public ReportInfoComponent() throws Exception{
		super();
	}
	
	public ReportInfoComponent(TmaxReportInfo obj, Project thisProject)throws Exception{
		super(obj, thisProject);
	}
	
	public int getRunType(){
		return runType;
	}
	
	public void setrunType(int tp){
		runType = tp;
	}
	
	public String getReportFileName(){
		String reportPath =  thisProject.getRealPath() + "reports";
		// The report name and ".xml" are appended directly to the normalized path, e.g. a report
		// named Sales yields that path followed by "Sales.xml".
		reportPath = StringHelper2.getAbstractPath(reportPath);
		return reportPath+ reportInfo().getReportName() + ".xml";
	}
	
	public String getABSFileName(){
		return reportInfo().getReportName();
	}
	
	public boolean IsGridReport(){
		return reportInfo().getIsGridReport();
	}
	
	public MaxRootDataSourceFace [] getDataSourceArray() throws Exception{
		// After loading, the array is non-null even when empty, so loading runs once until clear()
		// resets it.
		if(dataSources == null) loadDataSources();
		return dataSources;
	}
	
	public MaxRootDataSourceFace getDataSource(String comName) throws Exception{
		if(comName == null || comName.length() <= 0)
			return null;
		if(dataSources == null) loadDataSources();
		if(dataSources != null){
			for(int s = 0; s < dataSources.length; s++){
				// Names compare case-insensitively and the first match wins.
				if(comName.equalsIgnoreCase(dataSources[s].getName())){
					return dataSources[s];
				}
			}
		}else{
			return null;
		}
			
		return null;
	}
	
	protected void ana_other_pro_values(HashMap other_values)throws Exception{
		String other_pro = getOtherProp();
		try{
			// The two collections are read in order: data sources first, then parameters. Any
			// exception is swallowed, leaving neither key or only the first one stored.
			HexStreamReader sr = new HexStreamReader (other_pro);
			String [] tmp = sr.readCollection();
			//有数据源
			other_values.put("UseDataSources".toLowerCase(),tmp);
			tmp = sr.readCollection();
			//有参数
			other_values.put("UseParams".toLowerCase(),tmp);
		}catch(Exception e){
		}
	}
	
	private void loadDataSources() throws Exception{
		List tmp = new ArrayList();
		MaxDataSourceListFace dList = thisProject.getDataSourceList();
		// Each entry names a data source under "DataSource". Names the project list cannot find
		// are dropped without error.
		String [] ss=(String[]) getOtherProp("UseDataSources");
		PropertyParser  pp = new PropertyParser (ss);
		while(pp.hasMoreProperty()){
			String useDataS = pp.getProperty("DataSource");
			MaxRootDataSourceFace ds = dList.findDataSource(useDataS);
			if(ds != null)
				tmp.add(ds);
			pp.NextProperty();
		}
		dataSources = new MaxRootDataSourceFace[tmp.size()];
		tmp.toArray(dataSources);
	}
	
	public MaxParamBaseFace [] getParamArray()throws Exception{
		if(params == null) loadParams();
		return params;
	}
	
	public MaxParamBaseFace getParam(String prCaption) throws Exception{
		if(prCaption == null || prCaption.length() <= 0)
			return null;
		if(params == null) loadParams();
		if(params != null){
			for(int s = 0; s < params.length; s++){
				if(prCaption.equalsIgnoreCase(params[s].getName())){
					return params[s];
				}
			}
		}else
			return null;
		return null;
	}
	
	private void loadParams()throws Exception{
		List tmp = new ArrayList();
		MaxParamListFace dList = thisProject.getParamList();
		String [] ss=(String[]) getOtherProp("UseParams");
		PropertyParser pp = new PropertyParser(ss);
		while(pp.hasMoreProperty()){
			String useParam = pp.getProperty("Param");
			String runValue = pp.getProperty("Value");
			String sortIndex = pp.getProperty("SortIndex");
			MaxParamBaseFace p = dList.findParam(useParam);
			if(p!=null){
				boolean notEdit = p.isNotEdit();
				// Only editable parameters get their run value and sort index overwritten.
				// Non-editable ones are still included with their existing sort index.
				if(notEdit == false){//如果参数可编辑
					// The stored run value is applied only when the parameter's getUseDefValue()
					// is true.
					if(p.getUseDefValue() == true){
						p.setrunValue(runValue);
					}
					int ind = 0;
					try{
						// A missing or non-numeric SortIndex, such as "abc", falls back to 0.
						ind = Integer.parseInt(sortIndex);
					}catch(Exception e){
						ind = 0;
					}
					p.setSortIndex(ind);
				}
				tmp.add(p);
			}
			pp.NextProperty();
		}
		params = new MaxParamBaseFace[tmp.size()];
		tmp.toArray(params);
		SortIndexComparator comparator = new SortIndexComparator();
		// Sorting by SortIndexComparator runs after any sort indexes were assigned above.
		Arrays.sort(params, comparator);
	}
	
	private boolean containsParam(MaxParamBaseFace p, List ls){
		for(int s = 0; s < ls.size(); s++){
			MaxParamBaseFace pb = (MaxParamBaseFace) ls.get(s);
			// Null list entries are skipped. Names compare case-insensitively.
			if(pb==null)continue;
			if(p.getName().equalsIgnoreCase(pb.getName())){
				return true;
			}
		}
		return false;
	}
	
	// Report params plus those of custom-param data sources, skipping names already present
	public MaxParamBaseFace [] getParamsArrayIncludeSource()throws Exception{
		List tmp = new ArrayList();
		// Report parameters are added first, so on a name clash the report's own parameter is
		// kept.
		MaxParamBaseFace[] tmpp = getParamArray();
		if(tmpp!=null){
			for(int s = 0; s < tmpp.length; s++){
				tmp.add(tmpp[s]);
			}
		}
		MaxRootDataSourceFace [] dataSources = getDataSourceArray();
		if(dataSources != null){
			for(int d = 0; d < dataSources.length; d++){
				if(dataSources[d]instanceof MaxCustomParamsSourceFace){
					tmpp = ((MaxCustomParamsSourceFace)dataSources[d]).getParamArray();
					if(tmpp!=null){
						for(int s = 0; s < tmpp.length; s++){
							// A source parameter "Year" is skipped if the list already holds
							// "year".
							if(!containsParam(tmpp[s], tmp))
								tmp.add(tmpp[s]);
						}
					}
				}
			}
		}
	
		tmpp = new MaxParamBaseFace[tmp.size()];
		tmp.toArray(tmpp);
		SortIndexComparator comparator = new SortIndexComparator();
		// The merged list is re-sorted, so source parameters interleave with report parameters by
		// sort index.
		Arrays.sort(tmpp, comparator);
		return tmpp;
	}
	
	
	protected void _toXmlText(StringBuffer xml, Object pro_xml){
		super._toXmlText(xml, pro_xml);
	}
	public void clear(){
		// Only the data source cache is dropped. Cached parameters stay until the object is
		// replaced.
		dataSources = null;
	}
	public Date getCreateTime(){
		String dt = reportInfo().getCreateTime();
		if(dt!=null && dt.length()>0){
			try{
				// An empty, missing or unparseable timestamp falls through to the current time, so
				// callers cannot tell a stored value from the fallback.
				SimpleDateFormat sf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				   return sf.parse(dt);
			}catch(Exception e){}
		}
		return new Date();
	}
	public Date getModifyTime(){
		// Parsed the same way as the creation time, with the same current-time fallback.
		String dt = reportInfo().getModifyTime();
		if(dt!=null && dt.length()>0){
			try{
				SimpleDateFormat sf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				   return sf.parse(dt);
			}catch(Exception e){}
		}
		return new Date();
	}
}
